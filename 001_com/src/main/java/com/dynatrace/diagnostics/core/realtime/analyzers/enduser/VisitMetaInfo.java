/*
 * Declares the per-visit meta information contract on top of VisitMetaInfoInterface: it is updated
 * from end-user actions, answers detail queries at a chosen operating-system or user-agent level,
 * and can be written and read back through the serialization interfaces. Most members restate
 * inherited methods with @Override and add no new behavior.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.core.datacenter.shared.AbstractEuNodeAttachment;
import com.dynatrace.diagnostics.core.realtime.measures.WebrequestMeasure;
import com.dynatrace.diagnostics.sdk.uem.Bandwidth;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.types.visit.VisitMetaInfoInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public interface VisitMetaInfo extends VisitMetaInfoInterface {

	/**
	 * Takes the abstract action type, so browser and mobile actions feed the same method.
	 */
	public void update(AbstractEuNodeAttachment action);

	@Override
	public VisitMetaInfoInterface.VisitType getType();

	@Override
	public String getOsFamily();

	@Override
	public String getOsName();

	@Override
	public Bandwidth getBandwidth();

	@Override
	public String getApplicationVersion();

	@Override
	public void setApplicationVersion(String applicationVersion);

	@Override
	public String getClientTypeName();


	@Override
	public ClientLocationInterface.Channel getChannel();

	/**
	 * Overloaded on the detail-level enum, so the type of the level argument picks whether
	 * operating-system or user-agent detail is returned.
	 */
	public String getDetail(WebrequestMeasure.OperatingSystemDetailLevel level);

	public String getDetail(WebrequestMeasure.UserAgentDetailLevel level);

	/**
	 * Writes through an emitter; deserialize is the reading counterpart and takes a resolver
	 * instead, and both may throw IOException.
	 */
	public void serialize(DataOutputInterface out, ClientServerEmitterInterface localString) throws IOException;

	public void deserialize(DataInputInterface in, ClientServerResolverInterface resolver) throws IOException;


	@Override
	public String getCarrierName();

	@Override
	public void setCarrierName(String carrierName);

}
