package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.string.RegExSupport;
import com.dynatrace.diagnostics.sdk.string.StringMatcher;
import com.dynatrace.diagnostics.sdk.uem.Zone;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.util.KeyValuePair;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Define an EndUserPageActionMeasure which will measure user's pageactions
 */
@SerializedBy({ "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
		"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory" })
public class EndUserPageActionMeasure extends EndUserPathBasedMeasure<MeasureConfig> {

	/** Start Memento Keys *******************************************************************/
	private static final String SOURCE_ACTION_KEY = "sourceaction"; //$NON-NLS-1$
	private static final String EVALUATION_CRITERION_KEY = "evaluationcriterion"; //$NON-NLS-1$
	private static final String SOURCE_PAGE_MATCH_KEY = "sourcepagematch"; //$NON-NLS-1$
	private static final String TARGET_PAGE_MATCH_KEY = "targetpagematch"; //$NON-NLS-1$
	private static final String CUSTOM_ACTION_KEY = "customaction"; //$NON-NLS-1$

	private static final String SPLITTING_BITSET_KEY = "splittingbitset"; //$NON-NLS-1$
	private static final String TRANSFORMATION_REGEXES_KEY = "transformationregexes"; //$NON-NLS-1$
	private static final String REGEX_KEY = "regex"; //$NON-NLS-1$
	private static final String ID_KEY = "id"; //$NON-NLS-1$

	private static final String EVALUATION_KEY = "evaluation"; //$NON-NLS-1$
	private static final String THIRD_PARTY_DOMAIN_RULE_KEY = "thirdpartydomainrule"; //$NON-NLS-1$
	private static final String ADK_VALUE_RULE_KEY = "adkvaluerule";

	private static final String APDEX_ZONE_KEY = "apdexzone"; //$NON-NLS-1$

	private static final String METADATA_ID_KEY = "metadataid"; //$NON-NLS-1$
	private static final String CATEGORY_KEY = "category"; //$NON-NLS-1$
	private static final String TP_DURATION_RESOURCE_KEY = "tpdurationresource"; //$NON-NLS-1$
	private static final String TP_DURATION_TYPE_KEY = "tpdurationtype"; //$NON-NLS-1$
	private static final String TP_RESOURCE_STATE_KEY = "tpresourcestate"; //$NON-NLS-1$
	private static final String TP_DURATION_THRESHOLD_KEY = "tpDurationThreshold"; //$NON-NLS-1$
	/** End Memento Keys ********************************************************************/

	public static enum ResourceType {
		ALL, IMAGE, FAILED_IMAGES, SCRIPT, CUSTOM, STYLES, OTHER;

		/**
		 * An out-of-range ordinal falls back to ALL instead of failing. Ordinals follow
		 * declaration order, so new constants must be appended at the end to keep existing
		 * ordinals meaning the same thing.
		 */
		public static ResourceType fromOrdinal(int ord) {
			if ((ord < 0) || (ord >= values().length)) {
				return ALL;
			}

			return values()[ord];
		}
	}

	public static enum ResourceState {
		ALL, SUCCESSFUL, INTERRUPTED, FAILED, CACHED;

		/**
		 * An out-of-range ordinal yields ALL. Ordinals follow declaration order.
		 */
		public static ResourceState fromOrdinal(int ord) {
			if ((ord < 0) || (ord >= values().length)) {
				return ALL;
			}

			return values()[ord];
		}
	}

	public static enum DurationType {
		BUSY, AVG, MIN, MAX;

		/**
		 * An out-of-range ordinal yields BUSY, the field default. It does not yield the first
		 * "all" value like the sibling enums.
		 */
		public static DurationType fromOrdinal(int ord) {
			if ((ord < 0) || (ord >= values().length)) {
				return BUSY;
			}

			return values()[ord];
		}
	}

	public static enum Category {
		ALL, FIRST_PARTY, CDN, THIRD_PARTY;

		/**
		 * This takes a byte, so callers passing an int must narrow it first. An out-of-range
		 * ordinal yields ALL.
		 */
		public static Category fromOrdinal(byte ord) {
			if ((ord < 0) || (ord >= values().length)) {
				return ALL;
			}

			return values()[ord];
		}
	}

	public static enum EvaluationCriterion {
		FullyLoaded("Total Time"),
		DomReady("DOM Load Time"),
		Ttfb("Time To First Byte"),
		ClientTime("Client Time"),
		ServerTime("Server Time"),
		NetworkTime("Network Time"),
		CustomAction("Sub-action Duration"),
		Count("Count"),
		Apdex("Apdex"), //$NON-NLS-1$
		NetworkLatency("Network Latency"),
		SequentialCount("Sequential Page Action Count of Visit"),
		ThirdPartyDuration("Third party content load time"),
		ThirdPartyCount("Third party content count"),
		ThirdPartySlowResourceCount("Third party slow resource count"),
		NavigationTimingRedirection("URL redirection"),
		NavigationTimingDNS("DNS"),
		NavigationTimingConnect("Connect"),
		NavigationTimingSSL("SSL"),
		NavigationTimingRequest("Document request"),
		NavigationTimingResponse("Document response"),
		NavigationTimingProcessing("Processing"),
		NavigationTimingRequestStart("Request Start"),
		NavigationTimingDocumentDone("Document Fetch Done"),
		NavigationTimingDocumentInteractive("Document Interactive"),
		ResponseTime("Page Action PurePath Response Time"),
		PerceivedRenderTime("Perceived Render Time"),
		AdkValue("JavaScript ADK value"),
		UserActionCount("User Action Count"),
		CDNDuration("CDN content load time"),
		CDNCount("CDN content count"),
		CDNSlowResourceCount("CDN slow resource count"),
		ActionGroup("Page Actions - Action Group"),
		PerceivedRenderTimeSlowestImage("Slowest Image"),
		MetaData("Page Actions - Metadata"),
		W3CResourceCount("W3C Resource Count"),
		W3CResourceTiming("W3C Resource Timing");

		/**
		 * This label also serves as the metric key id that applyMetricReference matches against,
		 * so changing it changes that lookup.
		 */
		private String metricKeyId;

		private EvaluationCriterion(String metricKeyId) {
			this.metricKeyId = metricKeyId;
		}

		/**
		 * Unlike the other fromOrdinal helpers, an invalid ordinal throws here rather than falling
		 * back to a default.
		 */
		public static EvaluationCriterion fromOrd(byte ordinal) {
			if ((ordinal < 0) || (ordinal >= values().length)) {
				throw new IndexOutOfBoundsException("Invalid ordinal");
			}
			return EvaluationCriterion.values()[ordinal];
		}

		public String getMetricKeyId() {
			return metricKeyId;
		}
	}
	private EvaluationCriterion evaluationCriterion = EvaluationCriterion.FullyLoaded;

	// These constants are bit positions in splittingBitset and keys in transformationRegexes.
	// Their values must stay stable because both are persisted.
	public static final int SPLIT_ACTION_NAME = 0;
	public static final int SPLIT_SOURCE_PAGE = 1;
	public static final int SPLIT_SOURCE_URI = 2;
	public static final int SPLIT_TARGET_PAGE = 3;
	public static final int SPLIT_TARGET_URI = 4;
	public static final int SPLIT_ACTION_TYPE = 5;
	public static final int SPLIT_ADK_STRING = 6;
	public static final int SPLIT_SLOWEST_IMAGE_URL = 7;
	public static final int SPLIT_META_DATA_VALUE = 8;

	private PageMatcher sourcePageMatch = new PageMatcher();
	private PageMatcher targetPageMatch = new PageMatcher();

	private ActionMatcher actionMatch = new ActionMatcher();
	private ActionMatcher customActionMatch = new ActionMatcher();

	private StringMatcher urlMatcher = new StringMatcher();
	private StringMatcher adkValueMatcher = new StringMatcher();
	private int splittingBitset = 0;
	// Threshold default used when neither a setter nor a memento supplies a value.
	private int durationThreshold = 500;

	private String metaDataId = "";
	private Measure.Evaluation metadataEvaluation = Measure.Evaluation.stringValue;

	private Zone apdexZone = Zone.UNKNOWN;

	private ResourceType resourceType = ResourceType.ALL;
	private DurationType durationType = DurationType.BUSY;
	private ResourceState resourceState = ResourceState.ALL;
	private Category category = Category.ALL;

	/**
	 * A map from split dimension ID to pattern compiled from the regular
	 * expression used to transform the name for the corresponding split
	 * dimension.
	 *
	 * @see EndUserPageActionMeasure#createSplittingString
	 */
	private LinkedHashMap<Integer, Pattern> transformationRegexes = new LinkedHashMap<>();

	// A null reference leaves the current criterion unchanged. The key id is compared with each
	// criterion's display label, so renaming a label changes which stored key ids map to it. An
	// unknown key id falls back to Count, not to the FullyLoaded default.
	private void applyMetricReference(MetricReferenceInterface mri) {
		if (mri != null) {
			String keyId = mri.getKeyId();
			boolean found = false;

			for (EvaluationCriterion in : EvaluationCriterion.values()) {
				if (in.getMetricKeyId().equals(keyId)) {
					evaluationCriterion = in;
					found = true;
					break;
				}
			}

			if (!found) {
				evaluationCriterion = EvaluationCriterion.Count;
			}
		}
	}

	/**
	 * Creates an EndUserPageActionMeasure for {@link EvaluationCriterion#FullyLoaded} metric evaluation.
	 */
	public EndUserPageActionMeasure() {
	}

	/**
	 * Creates an EndUserPageActionMeasure.
	 *
	 * @param mri the metricReference.
	 */
	public EndUserPageActionMeasure(MetricReferenceInterface mri) {
		super(mri);
		applyMetricReference(mri);
	}

	@Override
	public void setMetricReference(MetricReferenceInterface mri) {
		super.setMetricReference(mri);
		applyMetricReference(mri);
	}

	@Override
	public MeasureType getInitialMeasureType() {
		return MeasureType.EndUserPageActionMeasure;
	}

	/**
	 * @return the metadata evaluation method.
	 */
	public Measure.Evaluation getMetadataEvaluation() {
		return metadataEvaluation;
	}

	/**
	 * Defines the metadata evaluation method to use.
	 *
	 * @param metadataEvaluation to set
	 */
	public void setMetadataEvaluation(Measure.Evaluation metadataEvaluation) {
		this.metadataEvaluation = metadataEvaluation;
	}

	@Override
	public boolean matchesConfig(MeasureInterface<?> measure) {
		// The exact class is compared, so a subclass instance never matches this measure, or the
		// reverse.
		if (this.getClass() != measure.getClass()) {
			return false;
		}
		if (!matches(measure)) {
			return false;
		}
		return true;
	}

	@Override
	public boolean matchesSourceGroup(MeasureInterface<?> measure) {
		if (this.getClass() != measure.getClass()) {
			return false;
		}
		if (!matches(measure)) {
			return false;
		}
		if (!super.matchesSourceGroup(measure)) {
			return false;
		}
		return true;
	}

	/**
	 * @return the page matcher for the source page of the EndUserPageAction.
	 */
	public PageMatcher getSourcePageMatch() {
		return sourcePageMatch;
	}

	/**
	 * @return the page matcher for the target page of the EndUserPageAction.
	 */
	public PageMatcher getTargetPageMatch() {
		return targetPageMatch;
	}

	/**
	 * @return the matcher for the EndUserPageAction.
	 */
	public ActionMatcher getActionMatch() {
		return actionMatch;
	}

	/**
	 * @return the matcher for the beacons action. The EndUserActionMatch will be matched against the beacons action
	 *         name and type attribute.
	 */
	public ActionMatcher getCustomActionMatch() {
		return customActionMatch;
	}

	/**
	 * @return the apdex zone.
	 */
	public Zone getApdexZone() {
		return apdexZone;
	}

	/**
	 * Defines the apdex zone to use.
	 *
	 * @param apdexZone to set.
	 */
	public void setApdexZone(Zone apdexZone) {
		this.apdexZone = apdexZone;
	}
	/**
	 * Turns splitting for a certain dimension on or off.
	 */
	public void setSplitting(int id, boolean on) {
		if (on) {
			this.splittingBitset |= (1 << id);
		} else {
			this.splittingBitset &= ~(1 << id);
		}
	}

	/**
	 * Sets the splitting bitset directly. Can be used to set all flags at once.
	 */
	public void setSplittingBitset(int splittingBitset) {
		this.splittingBitset = splittingBitset;
	}

	/**
	 * @return the splitting bitset. Can be used to get all flags at once.
	 */
	public int getSplittingBitset() {
		return this.splittingBitset;
	}

	/**
	 * @return true, if splitting is enabled for the given dimension.
	 */
	public boolean getSplitting(int id) {
		// This uses the same bit layout as setSplitting, so the ids must stay within 0..31 to map
		// to distinct bits.
		return (splittingBitset & (1 << id)) != 0;
	}

	/**
	 * @param id the split dimension ID.
	 * @param regex the regular expression to set.
	 */
	public void setTransformationRegex(int id, String regex) {
		// A negative id or a null regex is ignored. Re-setting the same pattern is a no-op, so its
		// insertion position in the map is kept. An empty regex, or one that fails to compile,
		// removes any earlier pattern for that id instead of keeping it.
		if ((id >= 0) && regex != null) {
			if (!transformationRegexes.containsKey(id)
					|| !transformationRegexes.get(id).pattern().equals(regex)) {
				if (regex.isEmpty()) {
					transformationRegexes.remove(id);
				} else {
					try {
						Pattern pattern = Pattern.compile(regex);
						transformationRegexes.put(id, pattern);
					} catch (PatternSyntaxException e){
						transformationRegexes.remove(id);
					}
				}
			}
		}
	}

	/**
	 * @param id the split dimension ID.
	 * @return the transformation regular expression for the given split
	 * dimension.
	 */
	public String getTransformationRegex(int id) {
		Pattern pattern = transformationRegexes.get(id);

		return pattern != null ? pattern.pattern() : ""; //$NON-NLS-1$
	}

	/**
	 * @return a list of key-value pairs which map the id of each split-dimension to the transformation
	 *         regular expression for that split dimension.
	 */
	public List<KeyValuePair<Integer, String>> getTransformationRegexes() {
		List<KeyValuePair<Integer, String>> regexes =
				new ArrayList<>();

		for (Map.Entry<Integer, Pattern> entry : transformationRegexes.entrySet()) {
			regexes.add(new KeyValuePair<>(entry.getKey(), entry.getValue().pattern()));
		}

		return regexes;
	}

	// Only source page, target page and action matchers take part. Evaluation criterion, custom
	// action, splitting and the other settings do not affect config or source-group matching.
	protected boolean matches(MeasureInterface<?> m) {
		if (!(m instanceof EndUserPageActionMeasure)) {
			return false;
		}
		EndUserPageActionMeasure measure = (EndUserPageActionMeasure)m;
		if (!this.getSourcePageMatch().matches(measure.getSourcePageMatch())) {
			return false;
		}
		if (!this.getTargetPageMatch().matches(measure.getTargetPageMatch())) {
			return false;
		}
		if (!this.getActionMatch().matches(measure.getActionMatch())) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Only the page matchers are appended to the base description; actions, criterion and
		// splitting settings are left out.
		StringBuilder builder = new StringBuilder();
		builder.append(super.toString());
		builder.append(", sourcePage="); //$NON-NLS-1$
		builder.append(sourcePageMatch.toString());
		builder.append(", targetPage="); //$NON-NLS-1$
		builder.append(targetPageMatch.toString());
		return builder.toString();
	}

	@Override
	public EndUserPageActionMeasure clone() {
		// Matchers are cloned and the regex map is copied, so edits through the getters of the
		// copy do not reach this measure. The Pattern instances themselves are shared, which is
		// harmless because java.util.regex.Pattern is immutable.
		EndUserPageActionMeasure measure = (EndUserPageActionMeasure)super.clone();

		measure.actionMatch = actionMatch.clone();
		measure.customActionMatch = customActionMatch.clone();
		measure.sourcePageMatch = sourcePageMatch.clone();
		measure.targetPageMatch = targetPageMatch.clone();
		measure.transformationRegexes =
				new LinkedHashMap<>(transformationRegexes);
		measure.urlMatcher = urlMatcher.clone();
		measure.adkValueMatcher = adkValueMatcher.clone();

		return measure;
	}

	/**
	 * @return the measure property which is evaluated.
	 */
	public EvaluationCriterion getEvaluationCriterion() {
		return evaluationCriterion;
	}

	/**
	 * @param evaluationCriterion set the measure property which is evaluated.
	 */
	public void setEvaluationCriterion(EvaluationCriterion evaluationCriterion) {
		this.evaluationCriterion = evaluationCriterion;
	}

	/**
	 * Initializes this object from a Memento.
	 *
	 * @param m a Memento that contains a serialization of this object.
	 * @param c the cache for stateful objects to be used.
	 * @throws IllegalArgumentException on parsing errors.
	 */
	@Override
	public void restoreState(MementoInterface m,
			StatefulObjectCacheInterface c) throws IllegalArgumentException {
		// Evaluation criterion, splitting bitset and duration threshold fall back to their current
		// values when absent. The other enum and string fields reset to fixed defaults.
		super.restoreState(m, c);
		evaluationCriterion = m.getEnum(EVALUATION_CRITERION_KEY, evaluationCriterion);
		splittingBitset = m.getInteger(SPLITTING_BITSET_KEY, splittingBitset);
		metadataEvaluation = m.getEnum(EVALUATION_KEY, Measure.Evaluation.stringValue);
		resourceType = m.getEnum(TP_DURATION_RESOURCE_KEY, ResourceType.ALL);
		durationType = m.getEnum(TP_DURATION_TYPE_KEY, DurationType.BUSY);
		durationThreshold = m.getInteger(TP_DURATION_THRESHOLD_KEY, durationThreshold);
		resourceState = m.getEnum(TP_RESOURCE_STATE_KEY, ResourceState.ALL);
		apdexZone = m.getEnum(APDEX_ZONE_KEY, Zone.UNKNOWN);
		metaDataId = m.getString(METADATA_ID_KEY, "");
		category = m.getEnum(CATEGORY_KEY, Category.ALL);

		// A missing child memento leaves that matcher as it was, not reset.
		MementoInterface sourcePageMemento = m.getChild(SOURCE_PAGE_MATCH_KEY);
		if (sourcePageMemento != null) {
			sourcePageMatch.restoreState(sourcePageMemento, c);
		}

		MementoInterface targetPageMemento = m.getChild(TARGET_PAGE_MATCH_KEY);
		if (targetPageMemento != null) {
			targetPageMatch.restoreState(targetPageMemento, c);
		}

		MementoInterface subMemento;
		subMemento = m.getChild(SOURCE_ACTION_KEY);
		if (subMemento != null) {
			actionMatch.restoreState(subMemento, c);
		}

		subMemento = m.getChild(CUSTOM_ACTION_KEY);
		if (subMemento != null) {
			customActionMatch.restoreState(subMemento, c);
		}

		subMemento = m.getChild(THIRD_PARTY_DOMAIN_RULE_KEY);
		if (subMemento != null) {
			urlMatcher.restoreState(subMemento, c);
		}

		subMemento = m.getChild(ADK_VALUE_RULE_KEY);
		if (subMemento != null) {
			adkValueMatcher.restoreState(subMemento, c);
		}

		// older load actions stored source and target page the other way round
		if (m.getVersion().isVersionLess(Version.version_6_3_0_release)) {
			// Older mementos stored the source and target page of load actions the other way
			// round. The swap applies only when the action name or type pattern is "_load_" and
			// the target matcher was restored still at its default. Both matchers are then re-read
			// from the opposite child mementos.
			boolean switchMatchers =
					(actionMatch.getNameMatcher().getPattern().equals("_load_") || //$NON-NLS-1$
							actionMatch.getTypeMatcher().getPattern().equals("_load_")) && //$NON-NLS-1$
							!this.targetPageMatch.isNonDefault();
			if (switchMatchers) {
				sourcePageMatch.restoreState(targetPageMemento, c);
				targetPageMatch.restoreState(sourcePageMemento, c);
			}
		}

		// Each transformation regex is a separate child under the same key. A child with no id
		// (read as -1) or no regex (read as null) is dropped by setTransformationRegex. Restoring
		// goes through the same validation as the setter, so an invalid stored pattern also clears
		// the entry.
		MementoInterface[] regexes = m.getChildren(TRANSFORMATION_REGEXES_KEY);

		if (regexes != null) {
			for (MementoInterface regex : regexes) {
				setTransformationRegex(regex.getInteger(ID_KEY, -1),
						regex.getString(REGEX_KEY, null));
			}
		}
	}

	@Override
	public void saveState(MementoInterface m, MementoCacheInterface c) {
		super.saveState(m, c);

		m.putEnum(EVALUATION_CRITERION_KEY, this.evaluationCriterion);
		m.putInteger(SPLITTING_BITSET_KEY, splittingBitset);
		m.putEnum(EVALUATION_KEY, metadataEvaluation);
		m.putEnum(TP_DURATION_RESOURCE_KEY, resourceType);
		m.putEnum(TP_DURATION_TYPE_KEY, durationType);
		m.putInteger(TP_DURATION_THRESHOLD_KEY, durationThreshold);
		m.putEnum(TP_RESOURCE_STATE_KEY, resourceState);
		m.putEnum(APDEX_ZONE_KEY, apdexZone);
		m.putString(METADATA_ID_KEY, metaDataId);
		m.putEnum(CATEGORY_KEY, category);


		MementoInterface subMemento;
		subMemento = m.createChild(SOURCE_PAGE_MATCH_KEY);
		sourcePageMatch.saveState(subMemento, c);

		subMemento = m.createChild(TARGET_PAGE_MATCH_KEY);
		targetPageMatch.saveState(subMemento, c);

		subMemento = m.createChild(SOURCE_ACTION_KEY);
		actionMatch.saveState(subMemento, c);

		subMemento = m.createChild(CUSTOM_ACTION_KEY);
		customActionMatch.saveState(subMemento, c);

		subMemento = m.createChild(THIRD_PARTY_DOMAIN_RULE_KEY);
		urlMatcher.saveState(subMemento, c);

		subMemento = m.createChild(ADK_VALUE_RULE_KEY);
		adkValueMatcher.saveState(subMemento, c);

		// Children are written in the map's insertion order. Restoring replays them in that order,
		// so the order survives a save and restore.
		for (Map.Entry<Integer, Pattern> regexEntry : transformationRegexes
				.entrySet()) {
			subMemento = m.createChild(TRANSFORMATION_REGEXES_KEY);
			subMemento.putString(REGEX_KEY, regexEntry.getValue().pattern());
			subMemento.putInteger(ID_KEY, regexEntry.getKey());
		}
	}

	/**
	 * Creates a title-string from the given dimension names, as dimension 0 is
	 * usually the action name and each additional dimension the source or
	 * destination page eventually most prefixed with "on page".<br>
	 * Example: "MyAction on page 'foo.html'"
	 */
	public String createSplittingString(String actionName,
			String actionType, String sourcePageName,
			String sourcePageURI, String networkTechName, String destinationPageName,
			String destinationPageURI, String countryName) {
		// With no dimension enabled, the result is empty. If a transformation regex yields null
		// for any enabled dimension, the whole result is also "", not a partial title. Example
		// with bits 0, 1 and 3 set: "Buy on page 'cart' -> 'checkout'". " on page " appears only
		// when an action part and a source part are both present. " -> " appears only when some
		// left-hand part precedes a target part.
		if (splittingBitset == 0) {
			return ""; //$NON-NLS-1$
		}

		boolean hasActionNames = getSplitting(SPLIT_ACTION_NAME) && actionName != null;
		if (hasActionNames) {
			actionName = applyTransformationRegex(SPLIT_ACTION_NAME, actionName);

			if (actionName == null) {
				return "";
			}

			// Special-case for load-actions
			if ("_load_".equals(actionName)) { //$NON-NLS-1$
				actionName = TextUtils.merge(Messages.EndUserPageActionMeasure_LOAD_ACTION_SPLITTING,
						new Object[] {
						destinationPageURI
						});
			}
		}

		final boolean hasActionType = getSplitting(SPLIT_ACTION_TYPE) && actionType != null;
		if (hasActionType) {
			actionType = applyTransformationRegex(SPLIT_ACTION_TYPE, actionType);

			if (actionType == null) {
				return "";
			}
		}

		final boolean hasSourcePageName = getSplitting(SPLIT_SOURCE_PAGE) && sourcePageName != null;
		if (hasSourcePageName) {
			sourcePageName = applyTransformationRegex(SPLIT_SOURCE_PAGE, sourcePageName);

			if (sourcePageName == null) {
				return "";
			}
		}

		// Despite its name, this flag tracks the source URI dimension, and the next flag tracks
		// the target page name. The output keeps that order: action name, action type, source
		// page, source URI, then " -> ", target page, target URI.
		final boolean hasDestinationPageName = getSplitting(SPLIT_SOURCE_URI) && sourcePageURI != null;
		if (hasDestinationPageName) {
			sourcePageURI = applyTransformationRegex(SPLIT_SOURCE_URI, sourcePageURI);

			if (sourcePageURI == null) {
				return "";
			}
		}

		final boolean hasDestinationURI = getSplitting(SPLIT_TARGET_PAGE) && destinationPageName != null;
		if (hasDestinationURI) {
			destinationPageName = applyTransformationRegex(SPLIT_TARGET_PAGE, destinationPageName);

			if (destinationPageName == null) {
				return "";
			}
		}

		final boolean hasTargetURI = getSplitting(SPLIT_TARGET_URI) && destinationPageURI != null;
		if (hasTargetURI) {
			destinationPageURI = applyTransformationRegex(SPLIT_TARGET_URI, destinationPageURI);

			if (destinationPageURI == null) {
				return "";
			}
		}

		StringBuilder sb = new StringBuilder();

		if (hasActionNames || hasActionType) {
			if (hasActionNames) {
				sb.append(actionName);
			}
			if (hasActionType) {
				if (hasActionNames) {
					sb.append(", "); //$NON-NLS-1$
				}
				sb.append(actionType);
			}

			if (hasSourcePageName || hasDestinationPageName) {
				sb.append(" on page "); //$NON-NLS-1$
			}
		}

		if (hasSourcePageName) {
			sb.append('\'');
			sb.append(sourcePageName);
			sb.append('\'');
		}
		if (hasDestinationPageName) {
			if (hasSourcePageName) {
				sb.append(", "); //$NON-NLS-1$
			}
			sb.append('\'');
			sb.append(sourcePageURI);
			sb.append('\'');
		}

		if ((hasActionNames || hasActionType || hasSourcePageName || hasDestinationPageName)
				&& (hasDestinationURI || hasTargetURI)) {
			sb.append(" -> "); //$NON-NLS-1$
		}

		if (hasDestinationURI) {
			sb.append('\'');
			sb.append(destinationPageName);
			sb.append('\'');
		}
		if (hasTargetURI) {
			if (hasDestinationURI) {
				sb.append(", "); //$NON-NLS-1$
			}
			sb.append('\'');
			sb.append(destinationPageURI);
			sb.append('\'');
		}

		return sb.toString();
	}

	/**
	 * @return the transformed name in case the transformation regex has been defined by the user. Otherwise the
	 *         given name will be returned.
	 */
	private String applyTransformationRegex(int splitId, String name) {
		Pattern pattern = transformationRegexes.get(splitId);

		if (pattern != null) {
			Matcher matcher = pattern.matcher(name);

			return RegExSupport.getFirstGroupForMatcher(matcher);
		}

		return name;
	}

	@Override
	public ServiceContext getServiceContext() {
		return ServiceContext.END_USER;
	}

	/**
	 * Returns the matcher for the domain of beacons.
	 *
	 * @return the matcher for the thirdparty domain rule
	 */
	public StringMatcher getUrlMatcher() {
		return urlMatcher;
	}

	/**
	 * Returns the matcher for the javascript ADK variable rule
	 *
	 * @return the matcher for the ADK value
	 */
	public StringMatcher getAdkValueMatcher() {
		return adkValueMatcher;
	}

	/**
	 * @return the resource type of tracked beacons
	 */
	public ResourceType getResourceType() {
		return resourceType;
	}

	/**
	 * Defines the resource type for tracked beacons
	 *
	 * @param resourceType The resource type to use
	 */
	public void setResourceType(ResourceType resourceType) {
		this.resourceType = resourceType;
	}

	/**
	 * @return the duration type of tracked beacons
	 */
	public DurationType getDurationType() {
		return durationType;
	}

	/**
	 * Sets the duration type for tracked beacons
	 *
	 * @param durationType The duration type to use
	 */
	public void setDurationType(DurationType durationType) {
		this.durationType = durationType;
	}

	/**
	 * @return the resource state of tracked beacons
	 */
	public ResourceState getResourceState() {
		return resourceState;
	}

	/**
	 * Sets the resource state for tracked beacons
	 *
	 * @param resourceState The resource state to use
	 */
	public void setResourceState(ResourceState resourceState) {
		this.resourceState = resourceState;
	}

	/**
	 * @return the duration threshold
	 */
	public int getDurationThreshold() {
		return durationThreshold;
	}

	/**
	 * Sets the duration threshold
	 *
	 * @param durationThreshold The threshold to use
	 */
	public void setDurationThreshold(int durationThreshold) {
		this.durationThreshold = durationThreshold;
	}

	/**
	 * @param targetPageMatch Set the page matcher for the target page of the EndUserPageAction.
	 */
	public void setTargetPageMatch(PageMatcher targetPageMatch) {
		// This replaces the reference rather than copying it, so later changes to the passed
		// matcher affect this measure.
		this.targetPageMatch = targetPageMatch;
	}

	public String getMetaDataId() {
		return metaDataId;
	}

	public void setMetaDataId(String metaDataId) {
		this.metaDataId = metaDataId;
	}

	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	// A null input gives "". This applies the regex whenever one is configured for the ADK
	// dimension, without checking the splitting bit.
	public String createADKStringSplitting(String adkString){
		if(adkString == null)
			return "";

		final boolean hasAdkString = transformationRegexes.get(SPLIT_ADK_STRING) != null;

		if(hasAdkString){
			adkString = applyTransformationRegex(SPLIT_ADK_STRING, adkString);
			if(adkString == null)
				return "";
		}

		return adkString;
	}

	// Without a regex for this dimension, the input is returned as given. A regex that yields null
	// turns the result into "".
	public String createSlowestImageURLStringSplitting(String slowestImageURLString){
		final boolean hasSlowestImageURL = transformationRegexes.get(SPLIT_SLOWEST_IMAGE_URL) != null;
		if(hasSlowestImageURL){
			slowestImageURLString = applyTransformationRegex(SPLIT_SLOWEST_IMAGE_URL, slowestImageURLString);
			if(slowestImageURLString == null)
				return "";
		}
		return slowestImageURLString;
	}
	// An empty or null metadata id always gives "". A key missing from the map, or a regex that
	// yields null, also ends as "". The map is read only when an id is configured.
	public String createMetaDataSplitting(HashMap<String, String> metaData){
		String metaDataValue = ""; //$NON-NLS-1$

		if(metaDataId != null && !metaDataId.isEmpty()){
			metaDataValue = metaData.get(metaDataId);
			boolean hasMetaDataId = metaDataValue != null && transformationRegexes.get(SPLIT_META_DATA_VALUE) != null;
			if(hasMetaDataId){
				metaDataValue = applyTransformationRegex(SPLIT_META_DATA_VALUE, metaDataValue);
			}
		}
		if(metaDataValue == null){
			metaDataValue = ""; //$NON-NLS-1$
		}
		return metaDataValue;
	}
}
