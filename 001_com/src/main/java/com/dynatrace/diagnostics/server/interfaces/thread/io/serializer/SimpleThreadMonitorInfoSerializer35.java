/*
 * Writes a SimpleThreadMonitorInfo as its object id, then its wait count, then its class name as a
 * direct string. Reading takes the same three fields in the same order into a new instance, so the
 * two methods must change together.
 */
package com.dynatrace.diagnostics.server.interfaces.thread.io.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.interfaces.thread.data.SimpleThreadMonitorInfo;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class SimpleThreadMonitorInfoSerializer35<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface> extends
	DefaultSerializer<SimpleThreadMonitorInfo, EmitterType, ResolverType>
{

	public SimpleThreadMonitorInfoSerializer35(Version version)
	{
		super(version);
	}

	@Override
	public SimpleThreadMonitorInfoSerializer35<EmitterType, ResolverType> newInstance(Version version)
	{
		return new SimpleThreadMonitorInfoSerializer35<EmitterType, ResolverType>(version);
	}

	@Override
	public void serialize(SimpleThreadMonitorInfo object, DataOutputInterface doi, EmitterType cei) throws IOException
	{
		// These fields must be written in the order deserialize reads them.
		doi.writeInt(object.getObjectId());
		doi.writeInt(object.getWaitCount());
		cei.emitStringDirect(doi, object.getClassName());
	}

	@Override
	public SimpleThreadMonitorInfo deserialize(DataInputInterface dii, ResolverType cri) throws IOException
	{
		SimpleThreadMonitorInfo ret = new SimpleThreadMonitorInfo();
		ret.setObjectId(dii.readInt());
		ret.setWaitCount(dii.readInt());
		// Pairs with emitStringDirect in serialize.
		ret.setClassName(cri.resolveStringDirect(dii));
		return ret;
	}

}
