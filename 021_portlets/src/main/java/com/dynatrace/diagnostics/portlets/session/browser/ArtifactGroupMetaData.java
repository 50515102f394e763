/*
 * Session metadata that stands for a named group of artifacts rather than a single stored session,
 * and is skipped by the two serialization factories named on it. The name falls back to a default
 * label, the key combines a fixed class name with the group name, and the size grows as member
 * sizes are added.
 */
package com.dynatrace.diagnostics.portlets.session.browser;

import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.util.serializer.IgnoredBySerializers;

@IgnoredBySerializers(value = {"com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory", "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory"})
public class ArtifactGroupMetaData
		extends StoredSessionMetaData {

	private static final String DEFAULT_GROUP_NAME = "Group";

	// Used when the constructor gets a null or empty name, so getName never returns null.
	private String name = DEFAULT_GROUP_NAME;
	private String keyId = null;

	public ArtifactGroupMetaData(String groupName) {
		//name must never be <code>null</code>:
		if (groupName != null && groupName.length() > 0) {
			name = groupName;
		}
		//key derived from the class name and the group name:
		keyId = StoredSessionMetaData.class.getCanonicalName() + name;
	}

	public ArtifactGroupMetaData(com.dynatrace.diagnostics.portlets.session.browser.EnumPresenter.ArtifactGroupType type) {
		this(EnumPresenter.getArtifactGroupTypeLabel(type));
	}

	public ArtifactGroupMetaData(SessionMetaDataInterface.State state) {
		this(EnumPresenter.getArtifactStateLabel(state));
	}

	@Override
	public String getName() {
		return name;
	}

	public String getKeyId() {
		return keyId;
	}

	// Accumulates member sizes onto the group's current size.
	public void addSize(long size) {
		setSize(getSize() + size);
	}

}
