package com.dynatrace.diagnostics.core.datacenter.shared;

import java.util.Collection;

/**
 * Holds the statistics of all the paths
 */
public class MultiplePurePathsStatistics implements PurePathStatisticsInterface {

	/**
	 * All has/contains flags only ever switch from false to true while paths are added. Nothing in
	 * addPurePath clears them.
	 */
	protected boolean hasBusinessTransactions;

	protected boolean hasSuspensionTime;

	protected boolean hasTaggedWebRequests;

	protected boolean hasWebRequests;

	protected boolean hasErrorsFailingTransactions;

	protected boolean hasErrorsFailingUEMAction;

	protected short apiCategories;

	protected long nrOfPurePaths;

	protected boolean containsServerSidePurePaths;

	protected boolean containsBrowserPaths;

	protected boolean containsUEMPaths;

	protected boolean containsNonProcessingPurePath;

	protected boolean hasErrors;

	protected boolean isBrowserError;

	/**
	 * Creates empty statistics.
	 */
	public MultiplePurePathsStatistics() {
	}

	/**
	 * Create a MultiPurePathsStatistics from a collection of PurePaths.
	 * 
	 * @param paths
	 */
	public MultiplePurePathsStatistics(
			final Collection<ExtendedPathIdentifier> paths) {
		addPurePaths(paths);
		// The browser error flag does not come from the paths. It stays false until
		// setBrowserError is called.
		this.isBrowserError = false;
	}

	/**
	 * Creates statistics from the given values.
	 * 
	 * @param hasBusinessTransactions
	 * @param hasSuspensionTime
	 * @param hasTaggedWebRequests
	 * @param hasWebRequests
	 * @param hasErrorsFailingTransactions
	 * @param hasErrorsFailingUEMAction
	 * @param apiCategories
	 * @param containsServerSidePurePaths
	 * @param containsBrowserPaths
	 * @param containsUEMPaths
	 * @param containsNonProcessingPurePath
	 * @param hasErrors
	 * @param nrOfPurePaths
	 */
	public MultiplePurePathsStatistics(boolean hasBusinessTransactions,
			boolean hasSuspensionTime, boolean hasTaggedWebRequests,
			boolean hasWebRequests, boolean hasErrorsFailingTransactions,
			boolean hasErrorsFailingUEMAction, short apiCategories,
			boolean containsServerSidePurePaths, boolean containsBrowserPaths,
			boolean containsUEMPaths, boolean containsNonProcessingPurePath,
			boolean hasErrors, long nrOfPurePaths) {
		this.hasBusinessTransactions = hasBusinessTransactions;
		this.hasSuspensionTime = hasSuspensionTime;
		this.hasTaggedWebRequests = hasTaggedWebRequests;
		this.hasWebRequests = hasWebRequests;
		this.hasErrorsFailingTransactions = hasErrorsFailingTransactions;
		this.hasErrorsFailingUEMAction = hasErrorsFailingUEMAction;

		this.apiCategories = apiCategories;
		this.containsServerSidePurePaths = containsServerSidePurePaths;
		this.containsBrowserPaths = containsBrowserPaths;
		this.containsUEMPaths = containsUEMPaths;
		this.containsNonProcessingPurePath = containsNonProcessingPurePath;
		this.hasErrors = hasErrors;
		this.nrOfPurePaths = nrOfPurePaths;

		isBrowserError = false;
	}

	/**
	 * Add this purePath to this stats.
	 * 
	 * @param id
	 */
	public void addPurePath(final ExtendedPathIdentifier id) {
		// Null ids are ignored and not counted in nrOfPurePaths.
		if (id == null) {
			return;
		}

		if (id.hasBusinessTransactions()) {
			hasBusinessTransactions = true;
		}
		if (id.hasSuspensionTime()) {
			hasSuspensionTime = true;
		}
		if (id.hasTaggedWebRequests()) {
			hasTaggedWebRequests = true;
		}
		if (id.hasWebRequestEntryPoint()) {
			hasWebRequests = true;
		}
		if (id.hasErrors()) {
			hasErrors = true;
		}
		if (id.hasErrorsFailingTransactions()) {
			hasErrorsFailingTransactions = true;
		}
		if (id.hasErrorsFailingUEMActions()) {
			hasErrorsFailingUEMAction = true;
		}

		// Each path falls into exactly one of browser, end-user or server-side. Browser is tested
		// first, so a path that is both browser and end-user counts as browser.
		if (isBrowserPath(id)) {
			containsBrowserPaths = true;
		} else if (isEndUserPath(id)) {
			containsUEMPaths = true;
		} else {
			containsServerSidePurePaths = true;
		}

		// Both helpers test the uplink flag together with the path's own classification, so a
		// path with an uplink only sets the flag of the kind it actually is.
		if (hasBrowserUplink(id)) {
			containsBrowserPaths = true;
		}
		if (hasEndUserUplink(id)) {
			containsUEMPaths = true;
		}

		if (!id.isPurePathProcessing()) {
			containsNonProcessingPurePath = true;
		}

		// Categories accumulate as a bit set, which containsAPICategory tests later.
		apiCategories = APICategory.mergeAndReturn(apiCategories,
				id.getAPICategories());

		// Counted once per non-null id, with no check for duplicates. Adding the same path twice
		// counts it twice.
		this.nrOfPurePaths++;
	}

	private boolean hasBrowserUplink(final ExtendedPathIdentifier id) {
		return id.hasUplink() && isBrowserPath(id);
	}

	private boolean hasEndUserUplink(final ExtendedPathIdentifier id) {
		return id.hasUplink() && isEndUserPath(id) && !isBrowserPath(id);
	}

	/**
	 * @return {@code true} if this multiple PurePath statistics contains at
	 *         least one PurePath which is not processing
	 */
	public boolean containsNonProcessingPurePath() {
		return this.containsNonProcessingPurePath;
	}

	/**
	 * Final because a constructor calls it. A subclass override would run before that subclass's
	 * fields are initialized. A null collection throws NullPointerException, while null elements
	 * are skipped.
	 */
	final public void addPurePaths(
			final Collection<ExtendedPathIdentifier> paths) {
		for (final ExtendedPathIdentifier id : paths) {
			addPurePath(id);
		}
	}

	/**
	 * @return true if this collection of PurePaths contains at least one
	 *         PurePath that contains business transaction information.
	 */
	public boolean hasBusinessTransactions() {
		return hasBusinessTransactions;
	}

	/**
	 * @return true if this collection of PurePaths contains at least one
	 *         PurePath that contains suspension time.
	 */
	public boolean hasSuspensionTime() {
		return hasSuspensionTime;
	}

	/**
	 * @return true if this collection of PurePaths contains at least one
	 *         PurePath that contains tagged web requests
	 */
	public boolean hasTaggedWebRequests() {
		return hasTaggedWebRequests;
	}

	/**
	 * @return true if this collection of PurePaths contains at least one
	 *         PurePath that contains a web request entry point.
	 */
	public boolean hasWebRequestEntryPoint() {
		return hasWebRequests;
	}

	/**
	 * @return true if this collection of PurePaths contains at least one
	 *         PurePath that has errors.
	 */
	public boolean hasErrors() {
		return hasErrors;
	}

	/**
	 * @return the browser error flag of this statistics.
	 */
	public boolean isBrowserError() {
		return isBrowserError;
	}

	public void setBrowserError(final boolean isBrowserError) {
		this.isBrowserError = isBrowserError;
	}

	/**
	 * @return true if this collection of PurePaths contains at least one
	 *         PurePath that has at least one error failing the transaction.
	 */
	public boolean hasErrorsFailingTransactions() {
		return hasErrorsFailingTransactions;
	}

	/**
	 * @return true if this collection of PurePaths contain at least one
	 *         PurePath that has at least one error failing the uem action.
	 */
	public boolean hasErrorsFailingUEMActions() {
		return hasErrorsFailingUEMAction;
	}

	/**
	 * @return how much PurePaths are maintained in this Statistics.
	 */
	public long getNrOfPurePaths() {
		return this.nrOfPurePaths;
	}

	/**
	 * @return true if this multiple pure path statistics contains at least one
	 *         server side pure path.
	 */
	public boolean containsServerSidePurePaths() {
		return containsServerSidePurePaths;
	}

	/**
	 * @return true if this multiple pure path statistics contains at least one
	 *         browser pure path.
	 */
	public boolean containsBrowserPaths() {
		return containsBrowserPaths;
	}

	/**
	 * @return true if this multiple pure path statistics contains at least one
	 *         end user pure path.
	 */
	public boolean containsEndUserPaths() {
		return containsUEMPaths;
	}

	/**
	 * @param id
	 * @return true if this pure path is a end user pure path.
	 */
	public static boolean isEndUserPath(final ExtendedPathIdentifier id) {
		return id.isEndUserPath();
	}

	/**
	 * @param id
	 * @return true if this pure path is a synthetic
	 */
	public static boolean isSynthetic(final ExtendedPathIdentifier id) {
		return id.isSynthetic();
	}

	/**
	 * @param id
	 * @return true if this is pure path is a browser pure path.
	 */
	public static boolean isBrowserPath(final ExtendedPathIdentifier id) {
		return id.isBrowserPath();
	}

	/**
	 * @return true if the given category is contained, false if not.
	 */
	public boolean containsAPICategory(APICategory category) {
		return category.isInBitSet(apiCategories);
	}

	/**
	 * @return short containing category bits.
	 */
	public short getAPICategories() {
		return apiCategories;
	}

}
