/*
 * Reads one method description from a serialized data stream and, when its id is valid, keeps a
 * method record and registers an API descriptor with APICenter. fill must be called before the
 * getters return anything; getApi resolves the stored API id through APICenter on every call.
 * reset drops only the method record.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

import com.dynatrace.diagnostics.core.serialization.interfaces.StringResolverInterface;
import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;
import com.dynatrace.diagnostics.global.transactionsampling.api.APICenter;
import com.dynatrace.diagnostics.global.transactionsampling.api.APIDescriptor;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public final class MethodEventRecord extends EventRecord {

	private MethodRecord methodRecord;
	private int methodId;
	private int apiId;

	public MethodEventRecord() {
		// Sets the event type code this record is read under.
		eventType = 0x42;
	}

	/**
	 * Reads every field in stream order whether or not the id turns out valid, so the stream stays
	 * positioned at the next record either way.
	 */
	public MethodEventRecord fill(DataInputInterface dii, StringResolverInterface sri, com.dynatrace.diagnostics.util.modern.Version version) throws IOException {
		methodId = dii.readInt();
		byte methodType = dii.readByte();
		int lineNumber = dii.readInt();

		String className = sri.resolveString(dii);
		String methodName = sri.resolveString(dii);
		String signature = sri.resolveString(dii);
		String apiName = sri.resolveString(dii);

		boolean isApiPublic = dii.readBoolean();
		boolean isApiStatic = dii.readBoolean();

		String sourceFileName = null;
		// Streams from version_6_3_0_release onward carry an extra source file name string; older
		// ones leave it null.
		if (version.isVersionGreaterOrEqual(com.dynatrace.diagnostics.util.modern.Version.version_6_3_0_release)) {
			sourceFileName = sri.resolveString(dii);
		}

		// Invalid ids, zero or negative, leave methodRecord and apiId untouched, so the previous
		// values remain.
		if (MethodEventRecord.isValidId(methodId)) {
			methodRecord = new MethodRecord(methodType, lineNumber, className, methodName, signature, sourceFileName);
			// Stores only the id returned by APICenter; getApi looks the descriptor up by that id
			// later.
			apiId = APICenter.createAPIDescriptor(apiName, isApiPublic, isApiStatic);
		}

		return this;
	}

	public MethodRecord getMethodRecord() {
		return this.methodRecord;
	}

	public APIDescriptor getApi() {
		return APICenter.getAPI(apiId);
	}

	public int getMethodId() {
		return methodId;
	}

	public boolean hasValidId() {
		return MethodEventRecord.isValidId(methodId);
	}

	/**
	 * Only strictly positive ids are valid, so 0 and -1 are rejected.
	 */
	public static boolean isValidId(int _id) {
		return _id > 0;
	}

	@Override
	public void reset() {
		methodRecord = null;
	}

}
