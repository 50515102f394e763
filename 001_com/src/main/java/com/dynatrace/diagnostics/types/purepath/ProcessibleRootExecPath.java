package com.dynatrace.diagnostics.types.purepath;

import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.application.ApplicationMatcherInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.PathAPIValue;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.types.purepath.uem.TransactionStateForUemCorrelation;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.google.common.base.Function;

import java.util.List;
import com.dynatrace.diagnostics.core.datacenter.shared.ErrorTransactionType;
import com.dynatrace.diagnostics.core.dcrum.CasUemDimensionDataInterface;
import com.dynatrace.diagnostics.core.dcrum.DimensionDataInterface;
import java.util.Collection;

/**
 * A root path as the server processes it: the read view plus what analyzers and post processing
 * set on it.
 */
public interface ProcessibleRootExecPath extends ProcessibleExecPath, RootExecPathInterface {

	/**
	 * How deep linked and child paths are followed from a root path; deeper ones are taken for a
	 * cyclic reference of paths.
	 */
	int MAX_SUBPATH_DEPTH = 100;

	@Override
	ProcessibleRootExecPath getRootPath();

	@Override
	List<? extends ProcessibleExecPath> getSubPaths();

	@Override
	ProcessibleExecPath getEntryPath();

	void setPurePathStoredDefect();

	void addWaitDuration(double waitduration);

	void addSyncDuration(double syncduration);

	void addSuspensionDuration(double suspensionduration);

	void addPurePathApi(String methodStringID, Integer noCount);

	void markUplinkPending();

	void setStoredInSession(boolean storedInSession);

	void setRootAPIValues(PathAPIValue[] apiParts);

	void setVisit(VisitInterface visit);

	void setApplicationName(String applicationName);

	/**
	 * @return the state of the path for its correlation with a user action, null if no user action may be linked to it
	 */
	TransactionStateForUemCorrelation getCorrelationInfo();

	void clearCorrelationInfo();

	List<BusinessTransactionData> getBusinessTransactionsDirect();

	void setBusinessTransactions(List<BusinessTransactionData> businessTransactionslist);

	void setUplink(ProcessibleRootExecPathLink uplink);

	ProcessibleRootExecPathWithLinks getUplinkRootPath();

	void addTransactionAttachment(TransactionAttachment attachment) throws IllegalStateException;

	<T extends TransactionAttachment> void removeTransactionAttachments(Class<T> keyType, Function<T, Void> function);

	void setStorageLocation(StoredSessionReference storedSessionReference, int id);

	CasUemDimensionDataInterface getCasUemData();

	void setCasUemData(CasUemDimensionDataInterface cuddi);

	Collection<DimensionDataInterface> getDcRumData();

	List<ErrorTransactionType> getErrorTransactionTypeForFailingUserActions();

	RealtimeAnalysisState getRealtimeAnalysisState();

	double getSelfCPUDuration();

	double getSelfExecDuration();

	/**
	 * Matches the name a PurePath carries while no application has been detected for it.
	 */
	ApplicationMatcherInterface DEFAULT_APPLICATION_NAME_MATCHER = new ApplicationMatcherInterface() {
		@Override
		public boolean matches(String applicationName) {
			return Application.DEFAULT_APPLICATION_NAME.equals(applicationName);
		}
	};
}
