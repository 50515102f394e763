package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.realtime.analyzers.RealtimeAbstractAnalyzer;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserVisitMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;
import com.dynatrace.diagnostics.server.shared.rta.VisitActionMeasureFinder;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * <p>
 * Query operations of VisitStore, work on UniqueMeasureIdentifier objects.
 * If configured EuMeasures are dynamic, the matching dynamic measures of the
 * application are subscribed.
 * </p>
 */
public class VisitStoreQueries implements VisitActionMeasureFinder {
	/**
	 * The analyzer runs the lookups and subscriptions, and the measure center is asked whether a
	 * dynamic measure already exists.
	 */
	private RealtimeAbstractAnalyzer analyzer;
	private MeasureCenterInterface measureCenter;

	// visit unique measure identifier - helper to check individual measures
	// against visit
	private final EndUserVisitMeasure visitMeasure;
	/**
	 * This one reference is reused on every call: collectUmis rewrites its application and key
	 * ids. All public entry points are synchronized, so concurrent calls cannot interleave those
	 * writes.
	 */
	private final MeasureReference<MeasureConfig> visitMeasureReference;
	private final UniqueMeasureIdentifierInterface visitMeasureIdentifier;

	// unique identifiers found by the last lookup
	private List<UniqueMeasureIdentifierInterface> matchedUmis = null;

	public VisitStoreQueries(RealtimeAbstractAnalyzer analyzer,
	                         String application,
	                         MeasureCenterInterface measureCenter) {
		this.analyzer = analyzer;
		this.measureCenter = measureCenter;

		this.visitMeasure = new EndUserVisitMeasure();
		this.visitMeasureReference = new MeasureReference<MeasureConfig>(visitMeasure);

		this.visitMeasureIdentifier = new UniqueMeasureIdentifier(application, visitMeasureReference);
	}

	/**
	 * gets all active VisitMeasures, returns never null set of
	 * unique measure identifiers
	 *
	 * @return set of unique measure identifiers
	 */
	public synchronized Set<UniqueMeasureIdentifierInterface> getAllVisitUmis() {
		// Resets the action matcher, which findMatchingVisitActionMeasures leaves set on the
		// shared visit measure.
		visitMeasure.getActionMatcher().reset();
		// With collectAll set, every visit-class measure from the lookup is returned without
		// source group or application filtering.
		return collectUmis(true, "");
	}

	/**
	 * Gets all active VisitMeasures for the application name whose source
	 * group matches.
	 *
	 * @param appName name of application
	 * @return set of unique measure identifiers of appName
	 */
	public synchronized Set<UniqueMeasureIdentifierInterface> getVisitUmis(String appName) {
		visitMeasure.getActionMatcher().reset();
		return collectUmis(false, appName);
	}

	/**
	 * gets all active VisitActionMeasures for the application name, conform
	 * actions patterns, whose source group matches.
	 *
	 * @param appName       name of application
	 * @param actionPattern name pattern of actions
	 * @param typePattern   type pattern of actions
	 * @return set of unique measure identifiers of matchingActionmeasures
	 */
	@Override
	public synchronized Set<UniqueMeasureIdentifierInterface> findMatchingVisitActionMeasures(
			String appName,
			String actionPattern,
			String typePattern) {
		// These patterns stay on the shared visit measure until one of the other getters resets
		// the matcher.
		visitMeasure.getActionMatcher().getNameMatcher().setPattern(actionPattern);
		visitMeasure.getActionMatcher().getTypeMatcher().setPattern(typePattern);
		return collectUmis(false, appName);
	}

	/**
	 * Returns the visit-class identifiers from the lookup that pass the filters. For matching
	 * configs with dynamic config, it also subscribes the concrete dynamic measure if none exists
	 * yet. Newly subscribed identifiers are added to the result and to matchedUmis.
	 */
	private Set<UniqueMeasureIdentifierInterface> collectUmis(boolean collectAll, String appName) {
		Set<UniqueMeasureIdentifierInterface> matchingVisitMeasures = new HashSet<UniqueMeasureIdentifierInterface>();
		UniqueMeasureIdentifierInterface umiTemp;

		// The lookup is driven by this reference, so the application must be set before it runs.
		visitMeasureReference.setApplication(appName);
		visitMeasureReference.getMeasure().setFirstSourceApplicationUnSynced(appName);

		// matchedUmis is replaced on every call and appended to below, so the lookup must return a
		// modifiable list.
		matchedUmis = analyzer.measureLookUpValues(visitMeasureReference);

		int i, s;
		// The size is read once, so identifiers appended during the loop are not visited again in
		// this call.
		s = matchedUmis.size();
		for (i = 0; i < s; i++) {
			umiTemp = matchedUmis.get(i);

			// Null entries and entries without reference or measure are skipped.
			if (umiTemp != null
					&& umiTemp.getMeasureReference() != null
					&& umiTemp.getMeasureReference().getMeasure() != null) {

				MeasureReferenceInterface currMeasureConfig = umiTemp
						.getMeasureReference();
				MeasureInterface currMeasure = currMeasureConfig
						.getMeasure();


				// currMeasure not a visit measure -> continue
				if (currMeasure.getClass() != visitMeasure.getClass())
					continue;

				// current measure config is a visit measure
				// if all visits needed simply add the visit measure
				if (collectAll) {
					matchingVisitMeasures.add(umiTemp);
					// no need to do tests, continue loop
					continue;
				}

				// only measures whose source group matches the visit measure
				if (currMeasure.matchesSourceGroup(visitMeasure)) {

					// An already dynamic measure is only returned if it matches the current
					// application filter exactly.
					if (currMeasureConfig.isDynamic()) {

						// if it matches the current filter (application) add it
						if (currMeasureConfig.matchesExact(
								visitMeasureReference, true)) {
							// config matches application filter
							matchingVisitMeasures.add(umiTemp);
						}

					} else {

						if (currMeasureConfig.isDynamicConfig()) {

							// The visit reference now carries this config's ids for the rest of
							// this call, including the subscription checks and matches() below.
							String dynID = currMeasureConfig.getKeyId();

							// point the visit reference at the dynamic config
							visitMeasureReference.setApplication(appName);
							visitMeasureReference.setKeyId(dynID);
							visitMeasureReference
									.setParentKeyId(currMeasureConfig
											.getParentKeyId());
							visitMeasureReference
									.setMetricKeyId(currMeasureConfig
											.getMetricKeyId());
							visitMeasureReference
									.setMetricGroupKeyId(currMeasureConfig.getMetricGroupKeyId());

							// With the lookup cache disabled, only the measure center is asked.
							// Otherwise the analyzer is asked first, and an existing
							// measure-center subscription is reused.
							if (analyzer.isAnalyzerMeasureLookupCacheDisabled()) {

								boolean dynMeasureSubscribed = (measureCenter
										.isDynamicMeasureSubscribed(visitMeasureIdentifier) != null);

								// If already subscribed, only umiTemp is added further down.
								if (!dynMeasureSubscribed) {

									MeasureReferenceInterface newDynMRI = currMeasureConfig
											.cloneForNewDynamicMeasure();

									newDynMRI.setKeyId(dynID);
									newDynMRI.setParentKeyId(currMeasureConfig
											.getParentKeyId());
									newDynMRI.setMetricKeyId(currMeasureConfig
											.getMetricKeyId());

									// app for which the measurement gets
									// subscribed
									if (currMeasureConfig
											.isApplicationAggregated()) {
										// An application-aggregated config is not bound to
										// appName.
										newDynMRI.setApplication("");
									} else {
										newDynMRI.setApplication(appName);
									}
									newDynMRI
											.getMeasure()
											.setFirstSourceGroupIdUnSynced(
													currMeasureConfig
															.getMeasure()
															.getFirstSourceGroupId());

									UniqueMeasureIdentifierInterface newUMII = analyzer
											.subscribeMeasure(newDynMRI, true);

									// The contains check keeps matchedUmis free of duplicates.
									if (!matchedUmis.contains(newUMII)) {
										matchedUmis.add(newUMII);
									}

									// check if application aggregated config
									// compatible with requested application
									if (newDynMRI.matches(visitMeasureReference, true)) {
										// The new identifier is only returned if its reference is
										// compatible with the requested application.
										matchingVisitMeasures
												.add(newUMII);
									}

								}

							} else {

								boolean dynMeasureSubscribed = analyzer
										.isDynamicMeasureSubscribed(visitMeasureIdentifier.getMeasureReference());

								if (!dynMeasureSubscribed) {

									UniqueMeasureIdentifierInterface currentUmi = measureCenter
											.isDynamicMeasureSubscribed(visitMeasureIdentifier);

									if (currentUmi == null) {

										MeasureReferenceInterface newDynMRI = currMeasureConfig
												.cloneForNewDynamicMeasure();

										newDynMRI.setKeyId(dynID);
										newDynMRI.setParentKeyId(currMeasureConfig
												.getParentKeyId());
										newDynMRI.setMetricKeyId(currMeasureConfig.getMetricKeyId());

										// app for which the measurement gets
										// subscribed
										if (currMeasureConfig.isApplicationAggregated()) {
											newDynMRI.setApplication("");
										} else {
											newDynMRI.setApplication(appName);
										}
										newDynMRI
												.getMeasure()
												.setFirstSourceGroupIdUnSynced(
														currMeasureConfig
																.getMeasure()
																.getFirstSourceGroupId());

										UniqueMeasureIdentifierInterface newUMII = analyzer
												.subscribeMeasure(newDynMRI, true);

										if (!matchedUmis.contains(newUMII)) {
											matchedUmis.add(newUMII);
										}

										// check if application aggregated config
										// compatible with requested application
										if (newDynMRI.matches( visitMeasureReference, true)) {
											matchingVisitMeasures.add(newUMII);
										}

									} else {
										// already subscribed at the measure center
										analyzer.subscribeMeasure(currentUmi);
										// The reused subscription is recorded like a new one,
										// without duplicates.
										if (!matchedUmis.contains(currentUmi)) {
											matchedUmis.add(currentUmi);
										}

										if (currentUmi.getMeasureReference().matches(visitMeasureReference, true)) {
											matchingVisitMeasures.add(currentUmi);
										}

									}

								}

							}

						}

						// The config identifier itself is always returned for a non-dynamic
						// measure whose source group matches, whether or not a dynamic measure was
						// subscribed.
						matchingVisitMeasures.add(umiTemp);
					}

				}

			}

		}

		return matchingVisitMeasures;

	}
}
