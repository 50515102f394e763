/*
 * Holds three privacy switches (IP masking, do-not-track and user action masking), all off by
 * default, and stores each one as a boolean under its own memento key.
 */
package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy({"com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory", 
	"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
public class DataPrivacyConfig extends AbstractEditableConfig {

    public static final String MEMENTO_TYPE_ID = "dataprivacyconfiguration";
	
	private boolean ipMasking;
	private boolean doNotTrack;
	private boolean userActionMasking;
	
	public static final String IP_MASKING = "ipmasking";
	
	public static final String DO_NOT_TRACK = "donottrack";
	
	public static final String USER_ACTION_MASKING = "useractionmasking";


	public DataPrivacyConfig() {
		ipMasking = false;
		doNotTrack = false;
		userActionMasking = false;
	}

	public boolean getIPMasking() {
		return ipMasking;
	}

	public void setIPMasking(boolean ip) {
		this.ipMasking = ip;
	}
	
	public boolean getDoNotTrack() {
		return doNotTrack;
	}

	public void setDoNotTrack(boolean doNotTrack) {
		this.doNotTrack = doNotTrack;
	}

	public boolean getUserActionMasking() {
		return userActionMasking;
	}

	public void setUserActionMasking(boolean obfuscation) {
		this.userActionMasking = obfuscation;
	}


	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface objectCache) {
	     // These keys match those read back in restoreValidatedState.
	     memento.putBoolean(IP_MASKING, ipMasking);
	     memento.putBoolean(DO_NOT_TRACK, doNotTrack);
	     memento.putBoolean(USER_ACTION_MASKING, userActionMasking);

	}

	@Override
	protected void restoreValidatedState(MementoInterface memento,
			StatefulObjectCacheInterface objectCache) {
		// Current values act as defaults, so a key absent from the memento leaves that flag as it
		// was.
		this.ipMasking= memento.getBoolean(IP_MASKING, ipMasking);
		this.doNotTrack	= memento.getBoolean(DO_NOT_TRACK, doNotTrack);
		this.userActionMasking = memento.getBoolean(USER_ACTION_MASKING, userActionMasking);
	}


	@Override
	public DataPrivacyConfig clone() {
		// Builds a new instance from the three flags instead of copying fields through
		// super.clone, so only these flags carry over to the copy.
		DataPrivacyConfig conf = new DataPrivacyConfig();
		conf.setIPMasking(ipMasking);
		conf.setDoNotTrack(doNotTrack);
		conf.setUserActionMasking(userActionMasking);
		
		return conf;
	}


	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}


}
