package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomSessionBasedRequest;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Request for fetching content from a dump (Thread dumps, class histograms, sampling information).
 *
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public abstract class ResourceDumpContentRequest extends CustomSessionBasedRequest {

	/**
	 * Reference to the identified dump
	 */
	protected List<DumpMainIdRecord> dumpMainIdRecords = new ArrayList<>(0);

	protected ResourceDumpContentRequest(UUID uid, int type) {
		super(uid, type);
	}

	/**
	 * The dump to retrieve details for
	 * 
	 * @param dumpMainIdRecords
	 */
	public void setDumpMainIdRecords(List<DumpMainIdRecord> dumpMainIdRecords) {
		// A null list is ignored and the current list kept, so the field is never null.
		if (dumpMainIdRecords == null) {
			return;
		}
		// The caller's list is stored without copying. addDumpMainIdRecord and clear modify it, so
		// it must be mutable.
		this.dumpMainIdRecords = dumpMainIdRecords;
	}

	/**
	 * Adds a dump to the list of dumps to get the details for.
	 * @param dumpMainIdRecord
	 */
	public void addDumpMainIdRecord(DumpMainIdRecord dumpMainIdRecord) {
		this.dumpMainIdRecords.add(dumpMainIdRecord);
	}

	/**
	 * Return the reference to the dump.
	 * 
	 * @return {@link DumpMainIdRecord}
	 */
	public List<DumpMainIdRecord> getDumpMainIdRecords() {
		return dumpMainIdRecords;
	}

	public boolean showInDialog() {
		return true;
	}

	@Override
	public void clear() {
		super.clear();
		// Empties the list in place, which also empties a list passed to setDumpMainIdRecords.
		dumpMainIdRecords.clear();
	}

}
