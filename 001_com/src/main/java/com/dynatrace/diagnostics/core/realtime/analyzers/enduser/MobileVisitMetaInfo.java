/*
 * Holds the device, operating system, application and network details of a native mobile visit.
 * Values come from the full constructor or are merged in from action attachments through update.
 * They travel between processes through serialize and deserialize, which must write and read the
 * fields in the same order. The OS family is derived from the OS name by prefix, and the two
 * getDetail methods map measure detail levels onto these fields.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.core.datacenter.shared.AbstractEuNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.core.realtime.measures.WebrequestMeasure;
import com.dynatrace.diagnostics.sdk.uem.Bandwidth;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.events.GpsLocation;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.types.visit.MobileVisitMetaInfoInterface;
import com.dynatrace.diagnostics.types.visit.VisitMetaInfoInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class MobileVisitMetaInfo extends AbstractVisitMetaInfo implements MobileVisitMetaInfoInterface {
	
	/**
	 * Prefixes that updateOs tests the OS name against; the matching prefix itself becomes the
	 * family.
	 */
	private static String macOsName = "Mac OS";
	private static String iosName = "iOS";
	private static String androidName = "Android";
	
	private String visitorId;
	private String deviceName;
	private String manufacturer;
	/**
	 * Only updateOs sets this field, from osName. It keeps its previous value when the name
	 * matches none of the known prefixes, and it is never serialized.
	 */
	private String osFamily;
	private String osName;
	private String applicationName;
	private String applicationId;
	private String applicationBuildVersion;
	private String mobileAdkVersion;
	private String resolution;
	private String connectionType;
	/**
	 * Serialized as its string form and rebuilt with GpsLocation.locationFromString.
	 */
	private GpsLocation gpsLocation;
	private String modelId;
	private String cpuInfo;
	private boolean rooted;
	/**
	 * Selects SyntheticAgent instead of MobileApp as the channel in getChannel.
	 */
	private boolean synthetic;

	/**
	 * Leaves this class's fields at their defaults; used where values are filled in later.
	 */
	public MobileVisitMetaInfo() {
	}
	
	public MobileVisitMetaInfo(String deviceName, String visitorId, String manufacturer, String osName,
			String connectionType, String applicationName, String applicationId, String applicationVersion, String applicationBuildVersion,
			String mobileAdkVersion, String resolution, String operatorName, float measuredBandwidth, GpsLocation gpsLocation, String modelId, String cpuInfo, boolean rooted, boolean synthetic)  {
		this.deviceName = deviceName;
		this.visitorId = visitorId;
		this.manufacturer = manufacturer;
		// The OS name goes through updateOs so the family is derived at the same time; a null name
		// leaves both unset.
		updateOs(osName);
		this.applicationName = applicationName;
		this.applicationId = applicationId;
		// applicationVersion, the carrier name and bandwidth are superclass state; the carrier
		// name is set through its setter.
		this.applicationVersion = applicationVersion;
		this.applicationBuildVersion = applicationBuildVersion;
		this.mobileAdkVersion = mobileAdkVersion;
		this.resolution = resolution;
		this.connectionType = connectionType;
		this.setCarrierName(operatorName);
		this.gpsLocation = gpsLocation;
		this.modelId = modelId;
		this.cpuInfo = cpuInfo;
		this.rooted = rooted;
		this.synthetic = synthetic;
		// The raw measured bandwidth is wrapped in a Bandwidth object stored in the superclass
		// field.
		this.bandwidth = new Bandwidth(measuredBandwidth);
	}

	public MobileVisitMetaInfo(DataInputInterface input, ClientServerResolverInterface r) throws IOException {
		// All state is read from the stream in the order that serialize writes it.
		deserialize(input, r);
	}
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.types.visit.MobileVisitMetaInfoInterface#update(com.dynatrace.diagnostics.core.datacenter.shared.AbstractEuNodeAttachment)
	 */
	@Override
	public void update(AbstractEuNodeAttachment node) {
		// The superclass merges its own fields first. The mobile fields below change only for
		// action attachments; other attachment types leave them as they are.
		super.update(node);
		if (node instanceof EuActionNodeAttachment) {
			EuActionNodeAttachment actionNode = (EuActionNodeAttachment) node;
			// Each string keeps its current value unless the attachment supplies a non-empty one,
			// so later actions override older values but never blank them out; for example, a set
			// deviceName survives an attachment whose device name is empty.
			visitorId = chooseNonEmptyString(visitorId, actionNode.getVisitorId());
			deviceName = chooseNonEmptyString(deviceName, actionNode.getDeviceName());
			manufacturer = chooseNonEmptyString(manufacturer, actionNode.getDeviceManufacturer());
			applicationId = chooseNonEmptyString(applicationId, actionNode.getApplicationId());
			applicationName = chooseNonEmptyString(applicationName, actionNode.getApplicationName());
			applicationVersion = chooseNonEmptyString(applicationVersion, actionNode.getApplicationVersion());
			applicationBuildVersion = chooseNonEmptyString(applicationBuildVersion, actionNode.getApplicationBuildVersion());
			mobileAdkVersion = chooseNonEmptyString(mobileAdkVersion, actionNode.getMobileAdkVersion());
			resolution = chooseNonEmptyString(resolution, actionNode.getResolution());
			connectionType = chooseNonEmptyString(connectionType, actionNode.getConnectionType());
			setCarrierName(chooseNonEmptyString(getCarrierName(), actionNode.getCarrierName()));
			gpsLocation = chooseGpsLocation(gpsLocation, actionNode.getGpsLocation());
			modelId = chooseNonEmptyString(modelId, actionNode.getModelId());
			cpuInfo = chooseNonEmptyString(cpuInfo, actionNode.getCpuInfo());
			// Unlike the strings, these booleans are copied unconditionally, so the latest action
			// attachment decides them.
			rooted = actionNode.isRooted();
			// A null OS from the attachment leaves both name and family untouched.
			updateOs(actionNode.getOs());
			synthetic = actionNode.isSynthetic();
		}
	}
	
	/**
	 * The merge rule for strings used by update: it prefers the candidate and keeps the current
	 * value when the candidate carries nothing.
	 */
	private String chooseNonEmptyString(String current, String candidate) {
		// Null and empty candidates both count as missing; compareTo against the empty literal is
		// zero only for an empty candidate.
		if ( (candidate == null) || (candidate.compareTo("") == 0))
			return current;
		else
			return candidate;
	}

	private GpsLocation chooseGpsLocation(GpsLocation current, GpsLocation candidate) {
		// For locations only null counts as missing.
		if (candidate == null)
			return current;
		else
			return candidate;
	}
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.types.visit.MobileVisitMetaInfoInterface#getType()
	 */
	@Override
	public VisitMetaInfoInterface.VisitType getType() {
		// The type is fixed, so every instance reports a native mobile visit.
		return VisitMetaInfoInterface.VisitType.NATIVE_MOBILE;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.types.visit.MobileVisitMetaInfoInterface#getOsFamily()
	 */
	@Override
	public String getOsFamily() {
		return osFamily;
	}
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.types.visit.MobileVisitMetaInfoInterface#getOsName()
	 */
	@Override
	public String getOsName() {
		return osName;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.types.visit.MobileVisitMetaInfoInterface#getClientTypeName()
	 */
	@Override
	public String getClientTypeName() {
		// The device name also serves as the client type name.
		return getDeviceName();
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.types.visit.MobileVisitMetaInfoInterface#getVisitorId()
	 */
	@Override
	public String getVisitorId() {
		return visitorId;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.types.visit.MobileVisitMetaInfoInterface#getDeviceName()
	 */
	@Override
	public String getDeviceName() {
		return deviceName;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.types.visit.MobileVisitMetaInfoInterface#getManufacturer()
	 */
	@Override
	public String getManufacturer() {
		return manufacturer;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.types.visit.MobileVisitMetaInfoInterface#getApplicationName()
	 */
	@Override
	public String getApplicationName() {
		return applicationName;
	}
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.types.visit.MobileVisitMetaInfoInterface#getChannel()
	 */
	@Override
	public ClientLocationInterface.Channel getChannel() {
		if(isSynthetic())
			return ClientLocationInterface.Channel.SyntheticAgent;
		else
			return ClientLocationInterface.Channel.MobileApp;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.types.visit.MobileVisitMetaInfoInterface#getApplicationId()
	 */
	@Override
	public String getApplicationId() {
		return applicationId;
	}
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.types.visit.MobileVisitMetaInfoInterface#getApplicationBuildVersion()
	 */
	@Override
	public String getApplicationBuildVersion() {
		return applicationBuildVersion;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.types.visit.MobileVisitMetaInfoInterface#getMobileAdkVersion()
	 */
	@Override
	public String getMobileAdkVersion() {
		return mobileAdkVersion;
	}
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.types.visit.MobileVisitMetaInfoInterface#getResolution()
	 */
	@Override
	public String getResolution() {
		return resolution;
	}
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.types.visit.MobileVisitMetaInfoInterface#getConnectionType()
	 */
	@Override
	public String getConnectionType() {
		return connectionType;
	}

	/**
	 * These setters skip the non-empty rule used by update, so they can store null or empty
	 * values.
	 */
	public void setConnectionType(String connectionType) {
		this.connectionType = connectionType;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.types.visit.MobileVisitMetaInfoInterface#getGpsLocation()
	 */
	@Override
	public GpsLocation getGpsLocation() {
		return gpsLocation;
	}

	public void setGpsLocation(GpsLocation gpsLocation) {
		this.gpsLocation = gpsLocation;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.types.visit.MobileVisitMetaInfoInterface#getModelId()
	 */
	@Override
	public String getModelId() {
		return modelId;
	}
	
	public void setModelId(String modelId) {
		this.modelId = modelId;
	}
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.types.visit.MobileVisitMetaInfoInterface#getCpuInfo()
	 */
	@Override
	public String getCpuInfo() {
		return cpuInfo;
	}

	public void setCpuInfo(String cpuInfo) {
		this.cpuInfo = cpuInfo;
	}
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.types.visit.MobileVisitMetaInfoInterface#isSynthetic()
	 */
	@Override
	public boolean isSynthetic() {
		return synthetic;
	}
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.types.visit.MobileVisitMetaInfoInterface#setSynthetic(boolean)
	 */
	@Override
	public void setSynthetic(boolean synthetic) {
		this.synthetic = synthetic;
	}
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.types.visit.MobileVisitMetaInfoInterface#isRooted()
	 */
	@Override
	public boolean isRooted() {
		return rooted;
	}
	
	public void setRooted(boolean rooted) {
		this.rooted = rooted;
	}
	
	private void updateOs(String os) {
		// A null name is ignored. Otherwise the name is stored as given, and the family comes from
		// the first prefix that matches, checked in the order Android, Mac OS, iOS. For example,
		// "Android 4.4" gives Android and "iOS 7.1" gives iOS, while a name matching none keeps
		// the earlier family.
		if (os != null) {
			osName = os;
			if (osName.startsWith(androidName))
				osFamily = androidName;
			else if (osName.startsWith(macOsName))
				osFamily = macOsName;
			else if (osName.startsWith(iosName))
				osFamily = iosName;
		}
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.types.visit.MobileVisitMetaInfoInterface#getDetail(com.dynatrace.diagnostics.core.realtime.measures.WebrequestMeasure.OperatingSystemDetailLevel)
	 */
	@Override
	public String getDetail(WebrequestMeasure.OperatingSystemDetailLevel dtl) {
		String result="";
		// Family returns the derived OS family; Version and any other level return the full OS
		// name.
		switch(dtl) {
			case Family :
				result = getOsFamily();
				break;
			case Version :
			default :
				result = getOsName();
		}
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.types.visit.MobileVisitMetaInfoInterface#getDetail(com.dynatrace.diagnostics.core.realtime.measures.WebrequestMeasure.UserAgentDetailLevel)
	 */
	@Override
	public String getDetail(WebrequestMeasure.UserAgentDetailLevel dtl) {
		String result="";
		// ClientType returns a fixed entry of the shared client-type table, Family the
		// manufacturer, UserAgent null, and Version and unlisted levels the device name.
		switch(dtl) {
			case ClientType :
				result = ClientLocationInterface.BROWSER_CLIENT_TPYE[2];
				break;
			case Family :
				result = getManufacturer();
				break;
			case Version :
				result = getDeviceName();
				break;
			case UserAgent :
				result = null;
				break;
			default :
				result = getDeviceName();
			
		}
		return result;		
	}
	

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.types.visit.MobileVisitMetaInfoInterface#serialize(com.dynatrace.diagnostics.util.interfaces.DataOutputInterface, com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface)
	 */
	@Override
	public void serialize(DataOutputInterface output, ClientServerEmitterInterface binEmitter) throws IOException {
		// The superclass writes its fields first. The order below is a format that deserialize
		// mirrors field by field, so a change must be made in both methods; osFamily is not
		// written because the reader rebuilds it from osName.
		super.serialize(output, binEmitter);
		
		binEmitter.emitString(output, connectionType);
		binEmitter.emitString(output, visitorId);
		
		binEmitter.emitString(output, deviceName);
		binEmitter.emitString(output, manufacturer);
		binEmitter.emitString(output, osName);
		binEmitter.emitString(output, applicationName);
		binEmitter.emitString(output, applicationId);
		binEmitter.emitString(output, applicationBuildVersion);
		binEmitter.emitString(output, mobileAdkVersion);
		binEmitter.emitString(output, resolution);
		binEmitter.emitString(output, getCarrierName());
		// A missing location is written as an empty string, which deserialize passes to
		// locationFromString.
		binEmitter.emitString(output, this.gpsLocation!=null ? gpsLocation.toString() : "");
		binEmitter.emitString(output, modelId);
		binEmitter.emitString(output, cpuInfo);
		// The booleans go straight to the output stream rather than through the emitter.
		output.writeBoolean(rooted);
		output.writeBoolean(synthetic);
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.types.visit.MobileVisitMetaInfoInterface#deserialize(com.dynatrace.diagnostics.util.interfaces.DataInputInterface, com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface)
	 */
	@Override
	public void deserialize(DataInputInterface input, ClientServerResolverInterface binResolver) throws IOException {
		super.deserialize(input, binResolver);
		
		// Reads in exactly the order serialize writes: connection type and visitor id first, then
		// the device and application fields.
		connectionType = binResolver.resolveString(input);
		visitorId = binResolver.resolveString(input);
		
		deviceName = binResolver.resolveString(input);
		manufacturer = binResolver.resolveString(input);
		// Routing the name through updateOs recomputes the family that serialize does not write.
		updateOs(binResolver.resolveString(input));
		applicationName = binResolver.resolveString(input);
		applicationId = binResolver.resolveString(input);
		applicationBuildVersion = binResolver.resolveString(input);
		mobileAdkVersion = binResolver.resolveString(input);
		resolution = binResolver.resolveString(input);
		setCarrierName(binResolver.resolveString(input));
		gpsLocation = GpsLocation.locationFromString(binResolver.resolveString(input));
		modelId = binResolver.resolveString(input);
		cpuInfo = binResolver.resolveString(input);
		rooted = input.readBoolean();
		synthetic = input.readBoolean();
	}

	@Override
	public String toString() {
		return "visitorid: " + visitorId + "; deviceName: "+ deviceName+"; manufacturer: "+manufacturer+
				"; applicationId: "+applicationId+"; applicationName: "+applicationName+"; applicationVersion: "+applicationVersion+
				"; applicationBuildVersion: "+applicationBuildVersion+"; mobileAdkVersion: "+mobileAdkVersion+"; resolution: "+resolution+
				"; carrierName: "+getCarrierName()+"; connectionType: "+connectionType+"; gpsLocation: "+(gpsLocation!=null ?
						gpsLocation.toString():"null")+"; modelId: "+modelId+"; cpuInfo: "+cpuInfo+
						"; isRooted: "+rooted+"; isSynthetic: "+synthetic;
	}
	
}
