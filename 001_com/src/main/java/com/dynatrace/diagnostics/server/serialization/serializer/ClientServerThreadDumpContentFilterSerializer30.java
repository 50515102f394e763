/*
 * Converts a thread dump content filter to and from a compact form. The form is the filter choice
 * as a short holding its enum ordinal, one option byte packing four boolean flags, then two
 * optional ints, each preceded by a presence boolean. serialize and deserialize must keep this
 * exact field order. deserialize builds a new ThreadDumpContentFilter on every call and returns it
 * cast to FilterType.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadDumpContentFilter;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerThreadDumpContentFilterSerializer30<
	FilterType extends ThreadDumpContentFilter,
	EmitterType extends ClientServerEmitterInterface, 
	ResolverType extends ClientServerResolverInterface
> 
	extends DefaultSerializer<FilterType, EmitterType, ResolverType> {

	/**
	 * These four constants are bit positions in the option byte: 0 for new threads, 1 for
	 * terminated threads, 2 for Dynatrace threads and 3 for hide idle monitors.
	 */
	private static final int ZERO_VALUE = 0;

	private static final int ONE_VALUE = 1;

	private static final int TWO_VALUE = 2;

	private static final int THREE_VALUE = 3;

	public ClientServerThreadDumpContentFilterSerializer30(Version version) {
		super(version);
	}

	@Override
	public AbstractSerializer<FilterType, FilterType, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version version) {
		return new ClientServerThreadDumpContentFilterSerializer30<FilterType, EmitterType, ResolverType>(version);
	}

	@Override
	public FilterType deserialize(DataInputInterface dataInput, ResolverType clientResolver) throws IOException {
		ThreadDumpContentFilter filter = new ThreadDumpContentFilter();
		short ordinal = dataInput.readShort();
		// The short is used as an index into Filter.values(), so the enum's declaration order is
		// part of the stream format. An out-of-range value throws ArrayIndexOutOfBoundsException.
		filter.setFilter(ThreadDumpContentFilter.Filter.values()[ordinal]);
		
		byte threadDumpOptions = dataInput.readByte();
		// Each flag is its bit shifted down to position 0 and masked with 1. For a byte of 9
		// (binary 1001), new threads and hide idle monitors come out true and the other two false.
		boolean showNewThreads = ((threadDumpOptions >> ZERO_VALUE) & 1) != 0;
		boolean showTerminatedThreads = ((threadDumpOptions >> ONE_VALUE) & 1) != 0;
		boolean showDynatraceThreads = ((threadDumpOptions >> TWO_VALUE) & 1) != 0;
		boolean hideIdleMonitors =  ((threadDumpOptions >> THREE_VALUE) & 1) != 0;
		
		filter.setShowNewThreads(showNewThreads);
		filter.setShowTerminatedThreads(showTerminatedThreads);
		filter.setShowDynatraceThreads(showDynatraceThreads);
		filter.setHideIdleMonitors(hideIdleMonitors);
		
		// A false presence flag means no int follows, and setThreadId is not called. The monitor
		// object id below works the same way.
		boolean hasThreadId = dataInput.readBoolean(); 
		if(hasThreadId) {			
			int threadId = dataInput.readInt();
			filter.setThreadId(threadId);
		}		
	
		boolean hasObjectId = dataInput.readBoolean(); 
		if(hasObjectId) {
			
			int objectId = dataInput.readInt();
			filter.setMonitorObjectId(objectId);
		}
			
		
		return (FilterType)filter;	
	}
	

	@Override
	public void serialize(FilterType obj, DataOutputInterface output, EmitterType clientEmitter) throws IOException {
		// Writes the ordinal of getComparisonFilter, which deserialize maps back through
		// Filter.values().
		output.writeShort((short)obj.getComparisonFilter().ordinal());
		
		byte threadDumpOptions = ZERO_VALUE;
		
		// Use bitwise OR to write options in the below order
		threadDumpOptions |= obj.isShowDynatraceThreads()?4:ZERO_VALUE;
		// The masks 1, 2, 4 and 8 equal 1 shifted by the bit positions that deserialize reads, so
		// the order of these lines does not change the byte. For example, new threads plus hide
		// idle monitors gives 1 | 8 = 9. The compound |= narrows the int result back to byte
		// implicitly.
		threadDumpOptions |= obj.isShowNewThreads()?1:ZERO_VALUE;
		threadDumpOptions |= obj.isShowTerminatedThreads()?2:ZERO_VALUE;
		threadDumpOptions |= obj.isHideIdleMonitors()?8:ZERO_VALUE;
		
		output.writeByte(threadDumpOptions);	
		
		Integer threadId = obj.getThreadId();
		// The presence boolean comes before the value, so a null Integer is read back as absent. A
		// non-null value is unboxed for writeInt.
		output.writeBoolean(threadId!=null);
		if(threadId!=null) {			
			output.writeInt(threadId);
		}
		
		Integer monitorObjectId = obj.getMonitorObjectId();
		output.writeBoolean(monitorObjectId!=null);
		if(monitorObjectId!=null) {
			output.writeInt(monitorObjectId);
		}
	}
}
