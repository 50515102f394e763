/*
 * Holds the visit data shared by all visit kinds (bandwidth, application version and carrier name)
 * and defines the base serialized layout. Bandwidth is created from the first action attachment
 * passed to update and merged into on later ones. The getters substitute placeholders for unset
 * values. serialize and deserialize handle bandwidth and then application version in the same
 * order, and subclasses append their own fields after calling super.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.core.datacenter.shared.AbstractEuNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.core.realtime.measures.WebrequestMeasure;
import com.dynatrace.diagnostics.sdk.uem.Bandwidth;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.types.visit.OperatingSystemDetailLevelInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.google.common.base.Preconditions;

import java.io.IOException;

/**
 * Base implementation for a VisitMetaInfoInterface
 *
 */
public abstract class AbstractVisitMetaInfo implements VisitMetaInfo {

	/**
	 * String that holds the application's version.
	 */
	protected String applicationVersion;

	/**
	 * holds bandwidth information
	 */
	protected Bandwidth bandwidth;

	/**
	 * Holding information about the carrier
	 */
	protected String carrierName;

	@Override
	public void update(AbstractEuNodeAttachment attachment) {
		// Only action attachments carry bandwidth; any other attachment type leaves the state
		// unchanged.
		if (attachment instanceof EuActionNodeAttachment) {
			EuActionNodeAttachment usetAttachement = (EuActionNodeAttachment) attachment;
			if (bandwidth == null) {
				bandwidth = new Bandwidth(usetAttachement.getBandwidth());
			} else {
				bandwidth.update(usetAttachement.getBandwidth());
			}
		}
	}

	@Override
	public Bandwidth getBandwidth() {
		if (bandwidth == null) {
			// A new -1.0 placeholder is returned on each call and is not stored, so the field
			// stays null until update or deserialize sets it.
			return new Bandwidth(-1.0f);
		}
		return bandwidth;
	}

	@Override
	public String getApplicationVersion() {
		if (applicationVersion == null) {
			return "";
		}
		return applicationVersion;
	}

	@Override
	public void setApplicationVersion(String appVersion) {
		this.applicationVersion = appVersion;
	}

	@Override
	public void serialize(DataOutputInterface dataOutput, ClientServerEmitterInterface emitter) throws IOException {
		dataOutput.writeFloat(getBandwidth().getBandwidth());
		// An unset application version goes out as "" because of the getter, and carrierName is
		// not written at this level.
		emitter.emitString(dataOutput, getApplicationVersion());
	}

	@Override
	public void deserialize(DataInputInterface dataInput, ClientServerResolverInterface resolver) throws IOException {
		// The fields are read in the order serialize writes them, so the two methods must change
		// together.
		bandwidth = new Bandwidth(dataInput.readFloat());
		setApplicationVersion(resolver.resolveString(dataInput));
	}

	@Override
	public String getCarrierName() {
		return carrierName;
	}

	@Override
	public void setCarrierName(String carrier) {
		this.carrierName = carrier;
	}

	/*
	 * Delegates to the overload for WebrequestMeasure.OperatingSystemDetailLevel;
	 * any other level type is rejected.
	 */
	@Override
	public String getDetail(OperatingSystemDetailLevelInterface level) {
		// A null level also fails the instanceof test, so it throws IllegalStateException instead
		// of reaching the overload.
		Preconditions.checkState(level instanceof WebrequestMeasure.OperatingSystemDetailLevel);
		return getDetail((WebrequestMeasure.OperatingSystemDetailLevel) level);
	}
}
