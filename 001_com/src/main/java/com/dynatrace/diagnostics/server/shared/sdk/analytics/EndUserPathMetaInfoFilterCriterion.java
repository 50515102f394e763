package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.datacenter.ExecPathMetaInfo;
import com.dynatrace.diagnostics.core.datacenter.SessionBasedPurePathMetadataDataProvider;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.beans.PropertyChangeEvent;

/**
 * This class represents a data filter criterion based on the end user path boolean. From
 * the user point of view, it allows to limit the scope to either server paths only or end
 * user paths only (or both).
 * 
 */

public class EndUserPathMetaInfoFilterCriterion
		extends ExecPathMetaInfoFilterCriterion {

	private static final String TYPE_ID = "enduserpath";
	private final static String ANALYZE_END_USER_PATH_KEY = "analyzeEndUserPath";
	private final static String ANALYZE_SERVER_PATH_KEY = "analyzeServerPath";
	private final static String ANALYZE_CLIENT_ERRORS_KEY = "analyzeClientErrors";

	/**
	 * Also serves as the memento key for the active flag.
	 */
	protected final static String PROPERTY_ACTIVE = "isActive";

	/**
	 * Would end user paths be considered by this criterion
	 */
	private boolean analyzeEndUserPath;

	/**
	 * Would server paths be considered by this criterion
	 */
	private boolean analyzeServerPath;

	private boolean analyzeClientErrors;

	/**
	 * flag that indicates if the filter is currently active
	 */
	private boolean active = true;

	public EndUserPathMetaInfoFilterCriterion() {
		// Delegates to the two-flag constructor, so client error filtering starts off.
		this(true, true);
	}

	public EndUserPathMetaInfoFilterCriterion(boolean analyzeEndUserPath,
			boolean analyzeServerPath, boolean analyzeErrors) {
		super();
		this.analyzeEndUserPath = analyzeEndUserPath;
		this.analyzeServerPath = analyzeServerPath;
		this.analyzeClientErrors = analyzeErrors;
	}
	
	public EndUserPathMetaInfoFilterCriterion(boolean analyzeEndUserPath,
			boolean analyzeServerPath) {
		super();
		this.analyzeEndUserPath = analyzeEndUserPath;
		this.analyzeServerPath = analyzeServerPath;
		this.analyzeClientErrors = false;
	}
	
	public void setAnalyzeEndUserPath(boolean analyzeEndUserPath) {
		this.analyzeEndUserPath = analyzeEndUserPath;
	}

	public void setAnalyzeServerPath(boolean analyzeServerPath) {
		this.analyzeServerPath = analyzeServerPath;
	}

	/**
	 * Returns false for every event, as does changesSummary.
	 */
	@Override
	public boolean changesState(PropertyChangeEvent event) {
		return false;
	}

	@Override
	public boolean changesSummary(PropertyChangeEvent event) {
		return false;
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return new EndUserPathMetaInfoFilterCriterion(analyzeEndUserPath,
				analyzeServerPath);
	}

	@Override
	public String getSummary() {
		// Only the two path kind flags appear in the summary; analyzeClientErrors and active do
		// not change it.
		return TextUtils.merge(Messages.EndUserPathMetaInfoFilterCriterion_SUMMARY_WITH_BOOLEAN_FLAGS,
				new Object[] { analyzeEndUserPath, analyzeServerPath });
	}

	@Override
	public boolean isReportable() {
		return false;
	}

	/**
	 * uses the summary as string representation
	 */
	@Override
	public String toString() {
		return getSummary();
	}

	@Override
	public String getTypeId() {
		return TYPE_ID;
	}

	@Override
	public boolean isActive() {
		return active;
	}
	
	public void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public boolean isApplicableForDashboards() {
		return true;
	}

	@Override
	protected void restoreConfiguration(MementoInterface theMemento,
			StatefulObjectCacheInterface theCache) {
		// A missing key restores its flag as false, except active, which restores as true to match
		// the field default.
		this.analyzeEndUserPath = theMemento.getBoolean(
				ANALYZE_END_USER_PATH_KEY, false);
		this.analyzeServerPath = theMemento.getBoolean(ANALYZE_SERVER_PATH_KEY,
				false);
		this.analyzeClientErrors = theMemento.getBoolean(ANALYZE_CLIENT_ERRORS_KEY,
				false);
		this.active = theMemento.getBoolean(PROPERTY_ACTIVE, true);
	}

	@Override
	protected void saveConfiguration(MementoInterface theMemento,
			MementoCacheInterface theCache) {
		theMemento.putBoolean(ANALYZE_END_USER_PATH_KEY, analyzeEndUserPath);
		theMemento.putBoolean(ANALYZE_SERVER_PATH_KEY, analyzeServerPath);
		theMemento.putBoolean(ANALYZE_CLIENT_ERRORS_KEY, analyzeClientErrors);
		theMemento.putBoolean(PROPERTY_ACTIVE, this.active);
	}

	/**
	 * Decides if the provided exec path is to be considered or not
	 * @param info the meta info
	 * @param dataProvider the metadata data provider
	 * @return true if this filter criterion considers the given exec path, depending
	 * on the fact if it is an end user path or not (as well as other configuration flags)
	 */
	@Override
	public boolean matches(ExecPathMetaInfo info,
			SessionBasedPurePathMetadataDataProvider dataProvider)
			{
		// The path kind picks which flag applies. An end user path passes only when
		// analyzeEndUserPath is set, and any other path only when analyzeServerPath is set. When
		// analyzeClientErrors is on, the path must also have a client error detected; when it is
		// off, the second test always passes. With both kind flags false, nothing matches.
		return ((info.isEndUserPath()) ? analyzeEndUserPath : analyzeServerPath)
				&& (!analyzeClientErrors || info.isClientErrorDetected());
	}

	@Override
	public int getPriority() {
		return HIGH_PRIORITY;
	}

	public boolean isAnalyzeEndUserPath() {
		return analyzeEndUserPath;
	}

	public boolean isAnalyzeServerPath() {
		return analyzeServerPath;
	}

}
