package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomSessionBasedRequest;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Request to delete dumps.
 * 
 * 
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ResourceDumpDeleteRequest extends CustomSessionBasedRequest {

	/**
	 * Reference to the dumps to delete
	 */
	protected List<StoredSessionReference> dumpReferences = new ArrayList<>(0);

	public ResourceDumpDeleteRequest(UUID uid, int type) {
		super(uid, type);
	}

	/**
	 * Sets the dumps to delete
	 * 
	 * @param storedSessionRefs
	 */
	public void setDumps(List<StoredSessionReference> storedSessionRefs) {
		// A null list is ignored and the current list kept, so getDumps never returns null.
		if (storedSessionRefs == null) {
			return;
		}
		// Stores the caller's list without copying. Later changes by the caller show up in
		// getDumps.
		this.dumpReferences = storedSessionRefs;
	}

	/**
	 * Return the dumps
	 * 
	 * @return list of {@link StoredSessionReference}
	 */
	public List<StoredSessionReference> getDumps() {
		return dumpReferences;
	}

	public boolean showInDialog() {
		return true;
	}
}
