/*
 * Configures a measure over end-user media streams. A StringMatcher selects streams by URL, a
 * media type filters audio or video, and an evaluation criterion picks which stream value is
 * measured. A bitset and an optional regex control how results are split. The criterion is derived
 * from the metric reference's key ID whenever a reference passes through the two-argument
 * constructor or setMetricReference. Config matching compares only the URL matcher, after an exact
 * class check, and state is persisted through mementos with the matcher in its own child.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.string.RegExSupport;
import com.dynatrace.diagnostics.sdk.string.StringMatcher;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.EnumSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Measures end-user streaming media elements.
 * Media streams are matched by their request URI against the defined string match.
 */
@SerializedBy({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
		"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
public class EndUserStreamingMediaMeasure extends PathBasedMeasure<MeasureConfig>{

	// Memento keys shared by saveState and restoreState; the URL matcher is stored as a child
	// memento under the media-name key.
	private static final String MEDIA_TYPE_KEY = "mediatype";
	private static final String EVALUATION_CRITERION_KEY = "evaluationcriterion";
	private static final String SPLITTING_BITSET_KEY = "splittingbitset";
	private static final String MEDIA_NAME_MATCH_KEY = "medianamematch";
	private static final String TRANSFORMATION_REGEX_KEY = "transformationregex";

	// Bit indices for setSplitting and getSplitting; each constant names one bit of
	// splittingBitset, so SPLIT_START_TYPE is bit 2, value 4.
	public static final int SPLIT_MEDIA_URL = 0;
	public static final int SPLIT_MEDIA_TYPE = 1;
	public static final int SPLIT_START_TYPE = 2;

	/**
	 * Defines the type of media to measure.
	 */
	public static enum MediaType {
		ALL (Messages.EndUserStreamingMediaMeasure_MEDIA_TYPE_ALL),
		AUDIO (Messages.EndUserStreamingMediaMeasure_MEDIA_TYPE_AUDIO),
		VIDEO (Messages.EndUserStreamingMediaMeasure_MEDIA_TYPE_VIDEO);
		
		private final String displayName;

		MediaType(String displayName){
			this.displayName = displayName;
		}
		/**
		 * Out-of-range ordinals, negatives included, fall back to ALL instead of throwing, unlike
		 * EvaluationCriterion.fromOrd.
		 */
		public static MediaType fromOrdinal(int ordinal) {
			if (ordinal >= 0 && ordinal < values().length) {
				return values()[ordinal];
			} else {
				return ALL;
			}
		}
		public String getDisplayName(){return displayName;}
	}
	
	/**
	 * This enumeration defines which value of a media stream the
	 * measure evaluates.
	 */
	public static enum EvaluationCriterion{
		/** Count value. */
		Count("Media Stream - Count"), //$NON-NLS-1$
		/** Duration of stream. */
		Duration("Media Stream - Length"), //$NON-NLS-1$
		/** Play Time. */
		PlayTime("Media Stream - Play Time"), //$NON-NLS-1$
		/** Play Ratio. */
		PlayRatio("Media Stream - Play Ratio"), //$NON-NLS-1$
		/** Viewed Percentage. */
		ViewedPercentage("Media Stream - Viewed Percentage"), //$NON-NLS-1$
		/** Rebuffer Time. */
		BufferTime("Media Stream - Rebuffer Time"), //$NON-NLS-1$
		/** Rebuffer Events. */
		BufferEvents("Media Stream - Rebuffer Events"), //$NON-NLS-1$
		/** Rebuffer Ratio. */
		BufferRatio("Media Stream - Rebuffer Ratio"), //$NON-NLS-1$
		/** Media URL. */
		MediaUrl("Media Stream - URI"); //$NON-NLS-1$

		/**
		 * This string links a metric reference to a criterion: updateEvaluationCriterion compares
		 * a reference's key ID against it.
		 */
		private String metricKeyId;

		private EvaluationCriterion(String metricKeyId) {
			this.metricKeyId = metricKeyId;
		}

		/**
		 * Any value outside 0 to 8, negatives included, raises IndexOutOfBoundsException, since
		 * there are nine constants.
		 */
		public static EvaluationCriterion fromOrd(byte ord) {
			if ((ord >= 0) && (ord < values().length)) {
				return values()[ord];
			}
			throw new IndexOutOfBoundsException("Invalid ordinal");//$NON-NLS-1$
		}

		/**
		 * Returns the unique ID of this metric.
		 * @return the metric key ID.
		 */
		public String getMetricKeyId() {
			return metricKeyId;
		}
	}
	
	private StringMatcher mediaUrlMatch = new StringMatcher();
	private MediaType mediaType = MediaType.ALL;
	// Each bit holds one of the SPLIT_ flags; zero means no splitting is enabled.
	private int splittingBitset = 0;

	// Starts as Duration; updateEvaluationCriterion and restoreState may replace it.
	private EvaluationCriterion evaluationCriterion = EvaluationCriterion.Duration;
	private String transformationRegex = "";
	
	public EndUserStreamingMediaMeasure() {
	}
	

	public EndUserStreamingMediaMeasure(MetricReferenceInterface metricRef) {
		super(metricRef);
	}

	// Sets the criterion from the metric key, then resolves the media type with Enum.valueOf,
	// which needs the exact constant name such as "AUDIO"; an unknown name throws
	// IllegalArgumentException and null throws NullPointerException.
	public EndUserStreamingMediaMeasure(MetricReferenceInterface metricRef, String mediasType) {
		super(metricRef);
		updateEvaluationCriterion(metricRef);
		mediaType =  MediaType.valueOf(mediasType);
	}

	// A null reference changes nothing. Otherwise the key ID is compared with each criterion's
	// metric key ID, so "Media Stream - Play Time" selects PlayTime; a key ID that matches none
	// selects Count rather than keeping the previous criterion.
	private void updateEvaluationCriterion(MetricReferenceInterface metricRef) {
		if(metricRef != null) {
			String mrTmp = metricRef.getKeyId();
			boolean found = false;
			for(EvaluationCriterion ec : EvaluationCriterion.values()) {
				if(ec.getMetricKeyId().equals(mrTmp)) {
					evaluationCriterion = ec;
					found = true;
					break;
				}
			}
			if(!found)
				evaluationCriterion = EvaluationCriterion.Count;
		}
	}

	@Override
	public void setMetricReference(MetricReferenceInterface metricReference) {
		// The superclass stores the reference first, then the criterion is recomputed from it so
		// the two agree.
		super.setMetricReference(metricReference);
		updateEvaluationCriterion(metricReference);
	}
	
	@Override
	public MeasureType getInitialMeasureType() {
		return MeasureType.EndUserStreamingMediaMeasure;
	}
	
	@Override
	public final EnumSet<ServiceContext> getSupportedServiceContexts() {
		// This class extends PathBasedMeasure directly, so it declares the END_USER context itself
		// in both overrides.
		return EnumSet.of(ServiceContext.END_USER);
	}

	@Override
	public ServiceContext getServiceContext() {
		return ServiceContext.END_USER;
	}	
	
	
	/**
	 * Will only match the measure configuration without regarding on runtime properties. This can be 
	 * useful when searching for already existing measure configuration.
	 */
	@Override
	public boolean matchesConfig(MeasureInterface<?> measure) {
		// Exact class equality is required before matches runs; matches additionally rejects other
		// types with its own instanceof test.
		if (getClass() != measure.getClass()) {
			return false;
		}
		if (!matches(measure)) {
			return false;
		}
		return true;
	}

	@Override
	public boolean matchesSourceGroup(MeasureInterface<?> other) {
		if (getClass() != other.getClass()) {
			return false;
		}
		if (!matches(other)) {
			return false;
		}
		// The inherited source-group check runs only once the URL matchers agree.
		if (!super.matchesSourceGroup(other)) {
			return false;
		}
		return true;
	}

	// Only the URL matcher decides. This measure's matcher is applied to the other measure's
	// pattern string, so media type, criterion, splitting and regex play no part. A null argument
	// fails the instanceof test and returns false.
	protected boolean matches(MeasureInterface<?> other) {
		if(!(other instanceof EndUserStreamingMediaMeasure)){
			return false;
		}
		EndUserStreamingMediaMeasure measure = (EndUserStreamingMediaMeasure) other;
		if (!this.mediaUrlMatch.matches(measure.getMediaUrlMatch().getPattern())) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		// Adds nothing of its own after the superclass text.
		StringBuilder result = new StringBuilder();
		result.append(super.toString());
		return result.toString();
	}
	
	@Override
	public EndUserStreamingMediaMeasure clone() {
		EndUserStreamingMediaMeasure clone = (EndUserStreamingMediaMeasure) super.clone();
		// Replacing the field with a clone keeps the copy from holding the same matcher object as
		// the original.
		clone.mediaUrlMatch = this.mediaUrlMatch.clone();
		return clone;
	}

	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
		super.restoreState(memento, cache);
		// Criterion and bitset fall back to their current values, but a missing media type or
		// regex resets to ALL or the empty string whatever was set before.
		this.evaluationCriterion = memento.getEnum(EVALUATION_CRITERION_KEY, this.evaluationCriterion);
		this.mediaType = memento.getEnum(MEDIA_TYPE_KEY, MediaType.ALL);
		this.splittingBitset = memento.getInteger(SPLITTING_BITSET_KEY, this.splittingBitset);
		this.transformationRegex = memento.getString(TRANSFORMATION_REGEX_KEY, "");

		// The matcher is restored in place only when the child exists; otherwise the current
		// matcher is kept.
		MementoInterface mediaUrlMatchChild = memento.getChild(MEDIA_NAME_MATCH_KEY);
		if (mediaUrlMatchChild  != null) {
			this.mediaUrlMatch.restoreState(mediaUrlMatchChild, cache);
		}
	}
	
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		super.saveState(memento, cache);
		memento.putEnum(EVALUATION_CRITERION_KEY, this.evaluationCriterion);
		memento.putInteger(SPLITTING_BITSET_KEY, this.splittingBitset);
		memento.putEnum(MEDIA_TYPE_KEY, this.mediaType);
		memento.putString(TRANSFORMATION_REGEX_KEY, this.transformationRegex);

		// The child is written every time, so a memento saved here always carries a matcher for
		// restoreState to read.
		MementoInterface mediaUrlMatchChild = memento.createChild(MEDIA_NAME_MATCH_KEY);
		this.mediaUrlMatch.saveState(mediaUrlMatchChild, cache);
	}
	
	/**
	 * This method creates the string used for splits. Therefore
	 * the string from the splitting-element is transformed if regex
	 * is available.
	 * @return the TransformationRegex applied string
	 */
	public String createSplittingString(String str){
		// A null or empty regex returns the input unchanged. Otherwise the pattern is compiled on
		// every call, so an invalid regex throws PatternSyntaxException here rather than when it
		// is set. A null input is still returned as null, and a non-null input whose extraction
		// yields null becomes the empty string.
		String retString = str;
		if(getTransformationRegex() != null && !getTransformationRegex().isEmpty()){
			Pattern pattern = Pattern.compile(getTransformationRegex());
			if(str != null){
				retString = extractFirstGroup(pattern, str);
				if(retString == null){
					retString = "";
				}
			}
		}
		return retString;
	}
	
	/**
	 * This method checks if the compiled pattern matches the string.
	 * If there is a match it returns the first group.
	 * @return null if there is no match or the first group found.
	 */
	private String extractFirstGroup(Pattern pattern, String compMatch) {
		// The null check on pattern never fires when called from createSplittingString, which
		// always passes a compiled pattern; the result then comes entirely from RegExSupport.
		String retString = compMatch;
		if(pattern != null){
			Matcher matcher = pattern.matcher(compMatch);
			retString = RegExSupport.getFirstGroupForMatcher(matcher);
		}
		return retString;
	}


	public MediaType getMediaType() {
		return mediaType;
	}
	public void setMediaType(MediaType mediaType) {
		this.mediaType = mediaType;
	}
	
	public StringMatcher getMediaUrlMatch() {
		return mediaUrlMatch;
	}
	
	public void setMediaUrlMatch(StringMatcher mediaUrlMatch) {
		this.mediaUrlMatch = mediaUrlMatch;
	}
	
	// Sets or clears a single bit: setSplitting(0, true) followed by setSplitting(2, true) gives
	// bitset 5. Java uses only the low five bits of an int shift distance, so index 32 acts on bit
	// 0.
	public void setSplitting(int index, boolean value){
		if(value)
			splittingBitset |= 1 << index;
		else
			splittingBitset &= ~(1 << index);
	}
	
	// Replaces all flags at once; restoreState sets the field the same way from its integer key.
	public void setSplittingBitset(int bitset){
		splittingBitset = bitset;
	}
	
	public int getSplittingBitset(){
		return splittingBitset;
	}
	
	/**
	 * Gets the bit-state on the specified index.
	 * @return true if bit is set, otherwise false.
	 */
	public boolean getSplitting(int index){
		// With bitset 5, indices 0 and 2 return true and index 1 returns false; the same five-bit
		// shift rule applies.
		return (splittingBitset & (1 << index)) != 0;
	}

	public EvaluationCriterion getEvaluationCriterion() {
		return evaluationCriterion;
	}

	public void setEvaluationCriterion(EvaluationCriterion evaluationCriterion) {
		this.evaluationCriterion = evaluationCriterion;
	}

	public String getTransformationRegex() {
		return transformationRegex;
	}
	// The value is stored without compiling; the pattern is first checked when
	// createSplittingString runs.
	public void setTransformationRegex(String transformationRegex) {
		this.transformationRegex = transformationRegex;
	}

}
