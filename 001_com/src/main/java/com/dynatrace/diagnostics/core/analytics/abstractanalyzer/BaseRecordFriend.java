package com.dynatrace.diagnostics.core.analytics.abstractanalyzer;

import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;

import java.util.Collection;

/**
 * Helper class to grant access to non-public functions of BaseRecord tree.
 */
public abstract class BaseRecordFriend {


	/**
	 * The private constructor together with abstract makes this a holder of static helpers only.
	 */
	private BaseRecordFriend() {
	}


	/**
	 * Gives callers outside the class tree access to the protected addExecPaths; null or empty
	 * input changes nothing.
	 */
	public static void addExecPathInfos(final BaseRecord baseRecord, final Collection<ExtendedPathIdentifier> newExecPathInfos) {
		baseRecord.addExecPaths(newExecPathInfos);
	}


	/**
	 * Merges given's drilldown data in baseRecord.
	 */
	public static void addDrilldownData(final BaseRecord baseRecord, final BaseRecord other) {
		baseRecord.addDrilldownData(other);
	}


	/**
	 * Adds the <code>ExtendedPathIdentifier</code> from <code>repi</code> and the visit ID to <code>baseRecord</code>.
	 */
	public static void addDrilldownData(final BaseRecord baseRecord, final RootExecPathInterface repi) {
		baseRecord.addDrilldownData(repi);
	}

}
