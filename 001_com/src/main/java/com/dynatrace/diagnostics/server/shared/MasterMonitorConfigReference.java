/*
 * Wraps one master monitor configuration as a reference object that can be stored in and restored
 * from mementos under the type id "mastermonitor". It also carries an optional session reference
 * that ties the monitor to a system profile. That session reference is not written by the listed
 * serialization factories. It is filled in on restore from a SessionReferenceProvider in the
 * restore cache, and it can be renamed when the matching system profile is renamed.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.global.SessionReferenceProvider;
import com.dynatrace.diagnostics.scheduling.api.config.MasterMonitorConfigurableReference;
import com.dynatrace.diagnostics.sdk.core.ReferenceObject;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.Initializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
		"com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory",
		"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
public class MasterMonitorConfigReference extends ReferenceObject<MasterMonitorConfig>
		implements MasterMonitorConfigurableReference<MasterMonitorConfig> {

	// The annotation keeps the session reference out of all three listed serialization factories.
	// When the parent is a CoreApplicationConfig, the named serializer initializes it instead, and
	// it takes no part in comparison once initialized. It may be null, and getSystemProfileId and
	// applySystemProfileName both check for that.
	@ExcludeFromSerializer(
		value = { "com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory",
				"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
				"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory",
				 },
		initializedBy = @Initializer(serializer="com.dynatrace.diagnostics.core.serialization.serializer.AbstractCoreApplicationConfigSerializer30"),
		initializedIfParent = "com.dynatrace.diagnostics.global.CoreApplicationConfig",
		compareIfInitialized = false)
	private SessionReference sessionReference;
	
	public MasterMonitorConfigReference() {
		super();
	}
	
	public MasterMonitorConfigReference(MasterMonitorConfig masterMonitorConfig) {
		// Uses an empty key id; pass a key id through the two-argument constructor when the
		// reference must be identifiable.
		super("", masterMonitorConfig);
	}

	public MasterMonitorConfigReference(String keyId, MasterMonitorConfig masterMonitorConfig) {
		super(keyId, masterMonitorConfig);
	}

	@Override
	protected MasterMonitorConfig createDataObjectInstance(MementoInterface parentMemento) {
		return new MasterMonitorConfig();
	}

	@Override
	public String getMementoTypeId() {
		return "mastermonitor";
	}
	
	@Override
	public MasterMonitorConfigReference clone() {
		return (MasterMonitorConfigReference)super.clone();
	}


	@Override
	public ReferenceObjectInterface.ReferenceObjectType getReferenceObjectType() {
		return ReferenceObjectInterface.ReferenceObjectType.masterMonitor;
	}
	
	// The key id doubles as the text form and, through getDisplayName, as the display name.
	@Override
	public String toString() {
		return getKeyId();
	}


	// Renames only a reference whose unique session id equals sessionId. It builds a new
	// SessionReference that keeps the old type and uses sessionName; with no session reference
	// set, it does nothing.
	public void applySystemProfileName(String sessionId, String sessionName) {
		if (sessionReference == null)
			return;
		if (sessionReference.getUniqueSessionId().equals(sessionId)) {
			this.sessionReference = SessionReference.createSessionReference(sessionReference.getType(), sessionName);
		}
	}
	
	public SessionReference getSessionReference() {
		return sessionReference;
	}

	public void setSessionReference(SessionReference sessionReference) {
		this.sessionReference = sessionReference;
	}
	
	// Returns null when no session reference is set; otherwise it returns that reference's unique
	// session id.
	public String getSystemProfileId() {
		if (this.sessionReference == null)
			return null;
		return this.sessionReference.getUniqueSessionId();
	}
	
	// Runs the inherited restore first. It then replaces the session reference with the one
	// offered by a SessionReferenceProvider attribute of the cache. If the cache holds no
	// provider, the current value stays as it was.
	@Override
	protected void restoreValidatedState(MementoInterface objectMemento, StatefulObjectCacheInterface cache) {
		super.restoreValidatedState(objectMemento, cache);
		
		SessionReferenceProvider sessionRefProvider = cache.getAttribute(SessionReferenceProvider.class);
		if (sessionRefProvider != null) {
			this.setSessionReference(sessionRefProvider.getSessionReference());
		}
	}


	public String getDisplayName() {
		return getKeyId();
	}
}
