package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;
import com.dynatrace.diagnostics.util.IntervalSet;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.List;

/**
 * ---------------------------------------------------------------------------
 * The summary attachment of third party resources of a domain.
 * ---------------------------------------------------------------------------
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public final class EuThirdPartySummaryNodeAttachment extends AbstractNodeAttachment {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Node attachment type number
	 */
	public static final AttachmentType<EuThirdPartySummaryNodeAttachment> TYPE 
						= AttachmentType.create(35);
	
	// third party domain
	private String domain;
	
	// indication whether Resource Timing information is present
	private boolean resourceTimingAvailable = false;
	
	// image resources
	private int imagesSuccessful;
	private int imagesFailed;
	private int imagesInterrupted;
	private int imagesCached;
	
	private int imagesWithImpact;
	private int imagesWithNetworkTiming;
	
	// script resources
	private int scriptSuccessful;
	private int scriptFailed;
	private int scriptInterrupted;
	private int scriptCached;
	
	private int scriptWithImpact;
	private int scriptWithNetworkTiming;
	
	// css resources
	private int cssSuccessful;
	private int cssFailed;
	private int cssInterrupted;
	private int cssCached;
	
	// other resources
	private int otherSuccessful;
	private int otherFailed;
	private int otherInterrupted;
	private int otherCached;
	
	// custom resources
	private int customCount;
	
	// duration interval sets per resource type
	private IntervalSet imageDurations;
	private IntervalSet imageW3CDurations;
	private IntervalSet scriptDurations;
	private IntervalSet scriptW3CDurations;
	/**
	 * Css and other resources have a single set each. It counts toward the W3C totals, minimum
	 * start and maximum stop, but not toward getTotalDurations or getMaxStop.
	 */
	private IntervalSet cssDurations;
	private IntervalSet otherDurations;
	private IntervalSet customDurations;
	
	/**
	 * Averages are stored as given and never recomputed from the interval sets. getGlobalSummary
	 * combines them weighted by count.
	 */
	private long imagesAverageDuration;
	private long scriptAverageDuration;
	private long customAverageDuration;
	
	/**
	 * Long.MAX_VALUE marks that no minimum has been recorded. Constructors and add methods
	 * overwrite it only when the matching count is above zero. getGlobalSummary relies on it so
	 * that Math.min ignores elements without resources.
	 */
	private long imagesMinDuration = Long.MAX_VALUE;
	private long scriptMinDuration =  Long.MAX_VALUE;
	private long customMinDuration =  Long.MAX_VALUE;
	
	/**
	 * A 0 default lets Math.max in getGlobalSummary ignore elements without resources.
	 */
	private long imagesMaxDuration;
	private long scriptMaxDuration;
	private long customMaxDuration;
	
	private long imagesAverageNetworkDuration;
	private long scriptAverageNetworkDuration;
	private long cssAverageNetworkDuration;
	private long otherAverageNetworkDuration;

	/**
	 * This uses the same Long.MAX_VALUE convention for network minimums. For css and other
	 * resources, only the network minimum exists.
	 */
	private long imagesMinNetworkDuration =  Long.MAX_VALUE;
	private long scriptMinNetworkDuration =  Long.MAX_VALUE;
	private long cssMinNetworkDuration =  Long.MAX_VALUE;
	private long otherMinNetworkDuration =  Long.MAX_VALUE;

	private long imagesMaxNetworkDuration;
	private long scriptMaxNetworkDuration;
	private long cssMaxNetworkDuration;
	private long otherMaxNetworkDuration;
	
	// W3C Navigation Timing - navigationStart time
	private long W3CNavigationStart;
	
	// list of the slowest resources for domain page
	private List<EuThirdPartyNodeAttachment> slowestResources;
	
	/**
	 * Creates an empty attachment.
	 */
	public EuThirdPartySummaryNodeAttachment(){
		// Counts are zero, minimums are Long.MAX_VALUE and all interval sets are null until set.
		super(TYPE);
	}
	
	/**
	 * Creates a new node attachment instance with undetermined values of resources.
	 * 
	 * @param domain Domain of current resource.
	 * @param slowestResources Slowest statistic per each domain
	 * @param resourceTimingAvailable Resource Timing statistic available flag
	 */
	public EuThirdPartySummaryNodeAttachment(String domain, List<EuThirdPartyNodeAttachment> slowestResources, 
			boolean resourceTimingAvailable){
		// Counts and durations keep their defaults; this form is meant to be filled through the
		// add methods, as getGlobalSummary does.
		super(TYPE);
		this.domain = domain;
		
		// The list is stored as given, not copied, so later changes by the caller show through.
		this.slowestResources = slowestResources;
		this.resourceTimingAvailable = resourceTimingAvailable;
	}

	/**
	 * Creates a new node attachment instance.
	 * 
	 * @param domain Domain of current resource.
	 * @param imagesSuccessful Number of successful images.
	 * @param imagesFailed Number of failed images.
	 * @param imagesInterrupted Number of interrupted images.
	 * @param imageDurations Duration set of all images for domain.
	 * @param imagesAverageDuration Average duration of all images for domain.
	 * @param imagesMinDuration Minimal duration of all images for domain.
	 * @param imagesMaxDuration Maximal duration of all images for domain.
	 * @param scriptSuccessful Number of successful scripts.
	 * @param scriptDurations Duration set of all scripts for domain.
	 * @param scriptAverageDuration Average duration of all scripts for domain.
	 * @param scriptMinDuration Minimal duration of all scripts for domain.
	 * @param scriptMaxDuration Maximal duration of all scripts for domain.
	 * @param customCount Number of custom resources.
	 * @param customDurations Duration set of all custom resources for domain.
	 * @param customAverageDuration Average duration of all custom resources for domain.
	 * @param customMinDuration Minimal duration of all custom resources for domain.
	 * @param customMaxDuration Maximal duration of all custom resources for domain.
	 * @param slowestResources Slowest statistic per each domain.
	 */
	public EuThirdPartySummaryNodeAttachment(String domain,
			int imagesSuccessful, int imagesFailed, int imagesInterrupted,
			IntervalSet imageDurations, long imagesAverageDuration,
			long imagesMinDuration, long imagesMaxDuration, int scriptSuccessful,
			IntervalSet scriptDurations, long scriptAverageDuration,
			long scriptMinDuration, long scriptMaxDuration,
			int customCount, IntervalSet customDurations,
			long customAverageDuration, long customMinDuration,
			long customMaxDuration,
			List<EuThirdPartyNodeAttachment> slowestResources) {
		super(TYPE);
		this.domain = domain;
		
		this.imagesSuccessful = imagesSuccessful;
		this.imagesFailed = imagesFailed;
		this.imagesInterrupted = imagesInterrupted;
		this.imageDurations = imageDurations;
		
		this.imagesAverageDuration = imagesAverageDuration;
		// Min and max are taken only if at least one image exists; otherwise the Long.MAX_VALUE
		// and 0 defaults stay, whatever was passed.
		if (imagesSuccessful + imagesFailed + imagesInterrupted > 0) {			
			this.imagesMinDuration = imagesMinDuration;
			this.imagesMaxDuration = imagesMaxDuration;
		}
		
		this.scriptSuccessful = scriptSuccessful;
		this.scriptDurations = scriptDurations;
		
		this.scriptAverageDuration = scriptAverageDuration;
		// Only scriptSuccessful is tested because failed and interrupted scripts are not
		// parameters here and stay 0. The test therefore equals the total script count.
		if (scriptSuccessful > 0) {			
			this.scriptMinDuration = scriptMinDuration;
			this.scriptMaxDuration = scriptMaxDuration;
		}
		
		
		
		this.customCount = customCount;
		this.customDurations = customDurations;
		
		this.customAverageDuration = customAverageDuration;
		
		// With no custom resources, the min keeps Long.MAX_VALUE and the max keeps 0.
		if (customCount > 0) {			
			this.customMinDuration = customMinDuration;
			this.customMaxDuration = customMaxDuration;
		}
		
		this.slowestResources = slowestResources;
	}
	
	/**
	 * Creates a new node attachment instance including cached counts, without W3C resource timing.
	 * 
	 * @param domain Domain of current resource.
	 * @param imagesSuccessful Number of successful images.
	 * @param imagesFailed Number of failed images.
	 * @param imagesInterrupted Number of interrupted images.
	 * @param imagesCached Number of cached images.
	 * @param imageDurations Duration set of all images for domain.
	 * @param imagesAverageDuration Average duration of all images for domain.
	 * @param imagesMinDuration Minimal duration of all images for domain.
	 * @param imagesMaxDuration Maximal duration of all images for domain.
	 * @param scriptSuccessful Number of successful scripts.
	 * @param scriptCached Number of cached scripts.
	 * @param scriptDurations Duration set of all scripts for domain.
	 * @param scriptAverageDuration Average duration of all scripts for domain.
	 * @param scriptMinDuration Minimal duration of all scripts for domain.
	 * @param scriptMaxDuration Maximal duration of all scripts for domain.
	 * @param customCount Number of custom resources.
	 * @param customDurations Duration set of all custom resources for domain.
	 * @param customAverageDuration Average duration of all custom resources for domain.
	 * @param customMinDuration Minimal duration of all custom resources for domain.
	 * @param customMaxDuration Maximal duration of all custom resources for domain.
	 * @param slowestResources Slowest statistic per each domain.
	 */
	public EuThirdPartySummaryNodeAttachment(String domain,
			int imagesSuccessful, int imagesFailed, int imagesInterrupted, int imagesCached,
			IntervalSet imageDurations, long imagesAverageDuration,
			long imagesMinDuration, long imagesMaxDuration, int scriptSuccessful, int scriptCached,
			IntervalSet scriptDurations, long scriptAverageDuration,
			long scriptMinDuration, long scriptMaxDuration,
			int customCount, IntervalSet customDurations,
			long customAverageDuration, long customMinDuration,
			long customMaxDuration,
			List<EuThirdPartyNodeAttachment> slowestResources) {
		super(TYPE);
		this.domain = domain;
		
		this.imagesSuccessful = imagesSuccessful;
		this.imagesFailed = imagesFailed;
		this.imagesInterrupted = imagesInterrupted;
		this.imagesCached = imagesCached;
		this.imageDurations = imageDurations;
		
		this.imagesAverageDuration = imagesAverageDuration;
		// This uses the same guard as the constructor above. Cached images are not part of it, so
		// cached-only input keeps the defaults.
		if (imagesSuccessful + imagesFailed + imagesInterrupted > 0) {			
			this.imagesMinDuration = imagesMinDuration;
			this.imagesMaxDuration = imagesMaxDuration;
		}
		
		this.scriptSuccessful = scriptSuccessful;
		this.scriptCached = scriptCached;
		this.scriptDurations = scriptDurations;
		
		this.scriptAverageDuration = scriptAverageDuration;
		if (scriptSuccessful > 0) {			
			this.scriptMinDuration = scriptMinDuration;
			this.scriptMaxDuration = scriptMaxDuration;
		}
		
		
		
		this.customCount = customCount;
		this.customDurations = customDurations;
		
		this.customAverageDuration = customAverageDuration;
		
		if (customCount > 0) {			
			this.customMinDuration = customMinDuration;
			this.customMaxDuration = customMaxDuration;
		}
		
		this.slowestResources = slowestResources;
	}
	
	/**
	 * Save images summary information.
	 * @param imagesSuccessful Number of successful images.
	 * @param imagesFailed Number of failed images.
	 * @param imagesInterrupted Number of interrupted images.
	 * @param imagesCached Number of cached images.
	 * @param imagesWithImpact Number of images with impact.
	 * @param imagesWithNetworkTiming Number of images with Resource Timing statistic.
	 * @param imageDurations Duration set of all images for domain.
	 * @param imagesAverageDuration Average duration of all images for domain.
	 * @param imagesMinDuration Minimal duration of all images for domain.
	 * @param imagesMaxDuration Maximal duration of all images for domain.
	 * @param imageW3CDurations W3C duration set of all images for domain.
	 * @param imagesAverageNetworkDuration Average Resource Timing duration of all images for domain.
	 * @param imagesMinNetworkDuration Minimal Resource Timing duration of all images for domain.
	 * @param imagesMaxNetworkDuration Maximal Resource Timing duration of all images for domain.
	 */
	public void addImagesSummaryInformation(int imagesSuccessful, int imagesFailed, int imagesInterrupted, int imagesCached,
			int imagesWithImpact, int imagesWithNetworkTiming,
			IntervalSet imageDurations, long imagesAverageDuration,
			long imagesMinDuration, long imagesMaxDuration, IntervalSet imageW3CDurations,
			long imagesAverageNetworkDuration, long imagesMinNetworkDuration, 
			long imagesMaxNetworkDuration) {
		this.imagesSuccessful = imagesSuccessful;
		this.imagesFailed = imagesFailed;
		this.imagesInterrupted = imagesInterrupted;
		this.imagesCached = imagesCached;
		this.imageDurations = imageDurations;
		this.imageW3CDurations = imageW3CDurations;
		
		this.imagesAverageDuration = imagesAverageDuration;
		this.imagesAverageNetworkDuration = imagesAverageNetworkDuration;
		
		this.imagesWithImpact = imagesWithImpact;
		this.imagesWithNetworkTiming = imagesWithNetworkTiming;
		
		// The guard reads the counts assigned above, so those assignments must come first. With
		// zero images, min and max (including network min and max) keep their previous values,
		// which are Long.MAX_VALUE and 0 on a fresh object. The passed values are dropped.
		// Averages, counts and sets are stored regardless.
		if (getTotalImageCount() > 0) {			
			this.imagesMinDuration = imagesMinDuration;
			this.imagesMaxDuration = imagesMaxDuration;
			
			this.imagesMinNetworkDuration = imagesMinNetworkDuration;
			this.imagesMaxNetworkDuration = imagesMaxNetworkDuration;
		}
	}
	
	/**
	 * Save script summary information.
	 * @param scriptSuccessful Number of successful scripts.
	 * @param scriptFailed Number of failed scripts.
	 * @param scriptInterrupted Number of interrupted scripts.
	 * @param scriptCached Number of cached scripts.
	 * @param scriptWithImpact Number of scripts with impact.
	 * @param scriptWithNetworkTiming Number of scripts with Resource Timing statistic.
	 * @param scriptDurations Duration set of all scripts for domain.
	 * @param scriptAverageDuration Average duration of all scripts for domain.
	 * @param scriptMinDuration Minimal duration of all scripts for domain.
	 * @param scriptMaxDuration Maximal duration of all scripts for domain.
	 * @param scriptW3CDurations W3C duration set of all scripts for domain.
	 * @param scriptAverageNetworkDuration Average Resource Timing duration of all scripts for domain.
	 * @param scriptMinNetworkDuration Minimal Resource Timing duration of all scripts for domain.
	 * @param scriptMaxNetworkDuration Maximal Resource Timing duration of all scripts for domain.
	 */
	public void addScriptSummaryInformation(int scriptSuccessful, int scriptFailed, int scriptInterrupted,
			int scriptCached, int scriptWithImpact, int scriptWithNetworkTiming,
			IntervalSet scriptDurations, long scriptAverageDuration,
			long scriptMinDuration, long scriptMaxDuration, IntervalSet scriptW3CDurations,
			long scriptAverageNetworkDuration, long scriptMinNetworkDuration, 
			long scriptMaxNetworkDuration) {
		this.scriptSuccessful = scriptSuccessful;
		this.scriptFailed = scriptFailed;
		this.scriptInterrupted = scriptInterrupted;
		this.scriptCached = scriptCached;
		this.scriptDurations = scriptDurations;
		this.scriptW3CDurations = scriptW3CDurations;
		
		this.scriptAverageDuration = scriptAverageDuration;
		
		this.scriptWithImpact = scriptWithImpact;
		this.scriptWithNetworkTiming = scriptWithNetworkTiming;
		
		// As for images, this reads counts set above. With no scripts, the previous min and max
		// stay and the passed ones are ignored.
		if (getTotalScriptCount() > 0) {			
			this.scriptMinDuration = scriptMinDuration;
			this.scriptMaxDuration = scriptMaxDuration;
			
			this.scriptMinNetworkDuration = scriptMinNetworkDuration;
			this.scriptMaxNetworkDuration = scriptMaxNetworkDuration;
		}
		
		this.scriptAverageNetworkDuration = scriptAverageNetworkDuration;
	}
	
	/**
	 * Save css summary information.
	 * @param cssSuccessful Number of successful css resources.
	 * @param cssFailed Number of failed css resources.
	 * @param cssInterrupted Number of interrupted css resources.
	 * @param cssCached Number of cached css resources.
	 * @param cssDurations IntervalSet of css resources.
	 * @param cssAverageNetworkDuration Average css resource network duration.
	 * @param cssMinNetworkDuration Minimum css resource network duration.
	 * @param cssMaxNetworkDuration Maximum css resource network duration.
	 */
	public void addCSSSummaryInformation(int cssSuccessful, int cssFailed, int cssInterrupted,
			int cssCached, IntervalSet cssDurations, long cssAverageNetworkDuration, 
			long cssMinNetworkDuration, long cssMaxNetworkDuration) {
		this.cssSuccessful = cssSuccessful;
		this.cssFailed = cssFailed;
		this.cssInterrupted = cssInterrupted;
		this.cssCached = cssCached;
		this.cssDurations = cssDurations;
		
		this.cssAverageNetworkDuration = cssAverageNetworkDuration;
		
		// The guard uses the full css count because css has no network-timing count. With no css
		// resources, the previous min and max stay.
		if (getTotalCssCount() > 0) {
			this.cssMinNetworkDuration = cssMinNetworkDuration;
			this.cssMaxNetworkDuration = cssMaxNetworkDuration;
		}
	}
	
	/**
	 * Save information about other resources.
	 * @param otherSuccessful Number of successful other resources.
	 * @param otherFailed Number of failed other resources.
	 * @param otherInterrupted Number of interrupted other resources.
	 * @param otherCached Number of cached other resources.
	 * @param otherDurations IntervalSet of other resources.
	 * @param otherAverageNetworkDuration Average other resource network duration.
	 * @param otherMinNetworkDuration Minimum other resource network duration.
	 * @param otherMaxNetworkDuration Maximum other resource network duration.
	 */
	public void addOtherResourcesSummaryInformation(int otherSuccessful, int otherFailed, int otherInterrupted,
			int otherCached, IntervalSet otherDurations, long otherAverageNetworkDuration, 
			long otherMinNetworkDuration, long otherMaxNetworkDuration) {
		this.otherSuccessful = otherSuccessful;
		this.otherFailed = otherFailed;
		this.otherInterrupted = otherInterrupted;
		this.otherCached = otherCached;
		this.otherDurations = otherDurations;
		
		this.otherAverageNetworkDuration = otherAverageNetworkDuration;
		
		if (getTotalOtherCount() > 0) {
			this.otherMinNetworkDuration = otherMinNetworkDuration;
			this.otherMaxNetworkDuration = otherMaxNetworkDuration;
		}
	}
	
	/**
	 * Save information about custom resources 
	 * @param customCount Number of custom resources.
	 * @param customDurations Duration set of all custom resources for domain.
	 * @param customAverageDuration Average duration of all custom resources for domain.
	 * @param customMinDuration Minimal duration of all custom resources for domain.
	 * @param customMaxDuration Maximal duration of all custom resources for domain.
	 */
	public void addCustomSummaryInformation(int customCount, IntervalSet customDurations,
			long customAverageDuration, long customMinDuration, long customMaxDuration) {
		// Unlike the other add methods, this has no count guard. Min and max are stored as passed
		// even when customCount is 0.
		this.customCount = customCount;
		this.customDurations = customDurations;
		this.customAverageDuration = customAverageDuration;
		this.customMinDuration = customMinDuration;
		this.customMaxDuration = customMaxDuration;
	}
	
	/**
	 * Returns domain which was evaluated.
	 * @return String domain name.
	 */
	public String getDomain(){
		return domain;
	}
	
	/**
	 * Sets domain to object.
	 * @param domain the domain to set
	 */
	public void setDomain(String domain) {
		this.domain = domain;
	}

	/**
	 * Calculates and returns Interval Set of durations from all resources.
	 * @return Interval Set with all resources durations.
	 */
	public IntervalSet getTotalDurations(){
		// Only image, script and custom sets are merged here; css and other sets appear only in
		// the W3C totals. A new set is built on each call, null parts are skipped, and the result
		// is never null.
		IntervalSet all = new IntervalSet();
		
		if (imageDurations != null){
			all.addAll(imageDurations);
		}
		
		if (scriptDurations != null){
			all.addAll(scriptDurations);
		}
		
		if (customDurations != null){
			all.addAll(customDurations);
		}
		
		return all;
	}

	/**
	 * Calculates and returns Interval Set of W3C durations from image, script, other and css resources.
	 * @return Interval Set with W3C resources durations.
	 */
	public IntervalSet getTotalW3CDurations(){
		// The css and other sets, which have no separate W3C variant, join the W3C image and
		// script sets here. Custom durations are left out.
		IntervalSet all = new IntervalSet();
		
		if (imageW3CDurations != null){
			all.addAll(imageW3CDurations);
		}
		
		if (scriptW3CDurations != null){
			all.addAll(scriptW3CDurations);
		}
		
		if (otherDurations != null){
			all.addAll(otherDurations);
		}
		
		if (cssDurations != null){
			all.addAll(cssDurations);
		}
		
		return all;
	}

	/**
	 * Returns total durations of all resources.
	 * @return double total duration
	 */
	public double getTotalDuration(){
		IntervalSet all = getTotalDurations();
		return all.getSize();
	}

	/**
	 * Returns total durations of all W3C resources.
	 * @return double total duration duration
	 */
	public double getTotalW3CDuration(){
		IntervalSet all = getTotalW3CDurations();
		return all.getSize();
	}

	/**
	 * Returns number of successful images.
	 * @return Number of successful images.
	 */
	public int getImagesSuccessful() {
		return imagesSuccessful;
	}
	
	/**
	 * Sets imagesSuccessful attribute of images object.
	 * @param imagesSuccessful Number of successful images to set.
	 */
	public void setImagesSuccessful(int imagesSuccessful) {
		// Setters change only their own field. Changing a count does not touch min or max, so the
		// Long.MAX_VALUE rule is kept only by the constructors and add methods.
		this.imagesSuccessful = imagesSuccessful;
	}

	/**
	 * Returns number of failed images.
	 * @return Number of failed images.
	 */
	public int getImagesFailed() {
		return imagesFailed;
	}

	/**
	 * Sets imagesFailed attribute of images object.
	 * @param imagesFailed Number of failed images to set.
	 */
	public void setImagesFailed(int imagesFailed) {
		this.imagesFailed = imagesFailed;
	}
	
	/**
	 * Returns number of cached images.
	 * @return Number of cached images.
	 */
	public int getImagesCached() {
		return imagesCached;
	}

	/**
	 * Sets number of cached images.
	 * @param imagesCached Number of cached images to set.
	 */
	public void setImagesCached(int imagesCached) {
		this.imagesCached = imagesCached;
	}

	/**
	 * Returns number of interrupted images.
	 * @return Number of interrupted images.
	 */
	public int getImagesInterrupted() {
		return imagesInterrupted;
	}

	/**
	 * Sets imagesInterrupted attribute of images object.
	 * @param imagesInterrupted Number of interrupted images to set.
	 */
	public void setImagesInterrupted(int imagesInterrupted) {
		this.imagesInterrupted = imagesInterrupted;
	}

	/**
	 * Returns total duration of images
	 * @return Total duration of images.
	 */
	public double getImagesDuration(){
		// A null set reads as 0 here instead of throwing; the other single-type duration getters
		// do the same.
		if (imageDurations != null){
			return imageDurations.getSize();
		}
		return 0;
	}

	/**
	 * Returns set of all images durations.
	 * @return Set of all images durations.
	 */
	public IntervalSet getImageDurations() {
		return imageDurations;
	}

	/**
	 * Sets durations attribute of images object.
	 * @param imageDurations Images durations to set.
	 */
	public void setImageDurations(IntervalSet imageDurations) {
		this.imageDurations = imageDurations;
	}

	/**
	 * Returns averages durations of images.
	 * @return Average of images durations.
	 */
	public long getImagesAverageDuration() {
		return this.imagesAverageDuration;
	}

	/**
	 * Sets imagesAverageDuration attribute of images object.
	 * @param imagesAverageDuration Average of duration to set.
	 */
	public void setImagesAverageDuration(long imagesAverageDuration) {
		this.imagesAverageDuration = imagesAverageDuration;
	}

	/**
	 * Returns minimal duration of images.
	 * @return Minimal of images durations.
	 */
	public long getImagesMinDuration() {
		return imagesMinDuration;
	}

	/**
	 * Sets image minimal duration.
	 * @param imagesMinDuration Minimal of images duration.
	 */
	public void setImagesMinDuration(long imagesMinDuration) {
		this.imagesMinDuration = imagesMinDuration;
	}

	/**
	 * Returns maximal duration of images.
	 * @return Maximal of images durations.
	 */
	public long getImagesMaxDuration() {
		return imagesMaxDuration;
	}

	/**
	 * Sets maximal duration of images.
	 * @param imagesMaxDuration Maximal of images durations
	 */
	public void setImagesMaxDuration(long imagesMaxDuration) {
		this.imagesMaxDuration = imagesMaxDuration;
	}
	
	/**
	 * Returns total duration of all script resources.
	 * @return Total script duration.
	 */
	public double getScriptDuration(){
		if (scriptDurations != null){
			return scriptDurations.getSize();
		}
		return 0;
	}

	/**
	 * Returns interval set of all script resources.
	 * @return Set of script durations.
	 */
	public IntervalSet getScriptDurations() {
		return scriptDurations;
	}

	/**
	 * Sets Interval set for script resources durations.
	 * @param scriptDurations Script durations to set.
	 */
	public void setScriptDurations(IntervalSet scriptDurations) {
		this.scriptDurations = scriptDurations;
	}
	
	/**
	 * Returns average of script durations.
	 * @return Average of script durations.
	 */
	public long getScriptAverageDuration(){
		return scriptAverageDuration;
	}

	/**
	 * Sets average script duration.
	 * @param scriptAverageDuration Average script duration to set.
	 */
	public void setScriptAverageDuration(long scriptAverageDuration) {
		this.scriptAverageDuration = scriptAverageDuration;
	}

	/**
	 * Returns minimal duration of script resources.
	 * @return Minimal of script durations.
	 */
	public long getScriptMinDuration() {
		return scriptMinDuration;
	}

	/**
	 * Sets minimal duration of script resources.
	 * @param scriptMinDuration Minimal duration of script to set.
	 */
	public void setScriptMinDuration(long scriptMinDuration) {
		this.scriptMinDuration = scriptMinDuration;
	}

	/**
	 * Returns maximal duration of script resources.
	 * @return Maximal of script durations.
	 */
	public long getScriptMaxDuration() {
		return scriptMaxDuration;
	}

	/**
	 * Sets maximal duration of script resources.
	 * @param scriptMaxDuration Maximal duration of script to set.
	 */
	public void setScriptMaxDuration(long scriptMaxDuration) {
		this.scriptMaxDuration = scriptMaxDuration;
	}

	/**
	 * Returns list of slowest resources.
	 * @return List of slowest resources.
	 */
	public List<EuThirdPartyNodeAttachment> getSlowestResources() {
		// This returns the held list itself, so changes by the caller affect this attachment.
		return slowestResources;
	}

	/**
	 * Returns number of custom resources associated with domain.
	 * @return Count of custom resources.
	 */
	public int getCustomCount() {
		return customCount;
	}

	/**
	 * Sets number of custom resources in domain.
	 * @param customCount Number of custom resources.
	 */
	public void setCustomCount(int customCount) {
		this.customCount = customCount;
	}
	
	/**
	 * Returns total duration of all custom resources.
	 * @return Double value of custom durations.
	 */
	public double getCustomDuration(){
		if (customDurations != null){
			return customDurations.getSize();
		}
		return 0;
	}

	/**
	 * Returns custom resources durations interval Set.
	 * @return Custom resources durations IntervalSet.
	 */
	public IntervalSet getCustomDurations() {
		return customDurations;
	}

	/**
	 * Set durations IntervalSet of all custom resources.
	 * @param customDurations Custom resources durations IntervalSet to set.
	 */
	public void setCustomDurations(IntervalSet customDurations) {
		this.customDurations = customDurations;
	}
	
	/**
	 * Returns average duration of custom resources.
	 * @return Average of custom resources durations.
	 */
	public long getCustomAverageDuration() {
		return this.customAverageDuration;
	}

	/**
	 * Sets average duration of custom resources.
	 * @param customAverageDuration Average duration of custom resources to set.
	 */
	public void setCustomAverageDuration(long customAverageDuration) {
		this.customAverageDuration = customAverageDuration;
	}

	/**
	 * Returns minimal duration of custom resources.
	 * @return Minimal duration of custom resources.
	 */
	public long getCustomMinDuration() {
		return customMinDuration;
	}

	/**
	 * Sets minimal duration of custom resources.
	 * @param customMinDuration Minimal duration of custom resources.
	 */
	public void setCustomMinDuration(long customMinDuration) {
		this.customMinDuration = customMinDuration;
	}

	/**
	 * Returns maximal duration of custom resources.
	 * @return Maximal duration of custom resources.
	 */
	public long getCustomMaxDuration() {
		return customMaxDuration;
	}

	/**
	 * Sets maximal duration of custom resources.
	 * @param customMaxDuration Maximal duration of custom resources.
	 */
	public void setCustomMaxDuration(long customMaxDuration) {
		this.customMaxDuration = customMaxDuration;
	}

	/**
	 * Returns total duration of css resources.
	 * @return Size of css resources IntervalSet.
	 */
	public double getCssDuration() {
		if (cssDurations != null) {
			return cssDurations.getSize();
		}
		return 0;
	}
	
	/**
	 * Returns css resource intervals
	 * @return IntervalSet of Css resources.
	 */
	public IntervalSet getCssDurations() {
		return cssDurations;
	}

	/**
	 * Sets css resources intervals set.
	 * @param cssDurations Css resources to set.
	 */
	public void setCssDurations(IntervalSet cssDurations) {
		this.cssDurations = cssDurations;
	}

	/**
	 * Returns other resources IntervalSet duration size.
	 * @return Size of other resources IntervalSet.
	 */
	public double getOtherDuration() {
		if (otherDurations != null) {
			return otherDurations.getSize();
		}
		return 0;
	}

	/**
	 * Returns other resources IntervalSet.
	 * @return IntervalSet of other resources durations.
	 */
	public IntervalSet getOtherDurations() {
		return otherDurations;
	}

	/**
	 * Set other resources IntervalSet
	 * @param otherDurations Other resources IntervalSet to set.
	 */
	public void setOtherDurations(IntervalSet otherDurations) {
		this.otherDurations = otherDurations;
	}

	/**
	 * Sets also slowest domain resources in attachment.
	 * @param slowestResources Slowest resources to set.
	 */
	public void setSlowestResources(List<EuThirdPartyNodeAttachment> slowestResources) {
		// The list is kept by reference, not copied.
		this.slowestResources = slowestResources;
	}

	/**
	 * @return the imagesAverageNetworkDuration
	 */
	public long getImagesAverageNetworkDuration() {
		return imagesAverageNetworkDuration;
	}

	/**
	 * @param imagesAverageNetworkDuration the imagesAverageNetworkDuration to set
	 */
	public void setImagesAverageNetworkDuration(long imagesAverageNetworkDuration) {
		this.imagesAverageNetworkDuration = imagesAverageNetworkDuration;
	}

	/**
	 * @return the imagesMinNetworkDuration
	 */
	public long getImagesMinNetworkDuration() {
		return imagesMinNetworkDuration;
	}

	/**
	 * @param imagesMinNetworkDuration the imagesMinNetworkDuration to set
	 */
	public void setImagesMinNetworkDuration(long imagesMinNetworkDuration) {
		this.imagesMinNetworkDuration = imagesMinNetworkDuration;
	}

	/**
	 * @return the imagesMaxNetworkDuration
	 */
	public long getImagesMaxNetworkDuration() {
		return imagesMaxNetworkDuration;
	}

	/**
	 * @param imagesMaxNetworkDuration the imagesMaxNetworkDuration to set
	 */
	public void setImagesMaxNetworkDuration(long imagesMaxNetworkDuration) {
		this.imagesMaxNetworkDuration = imagesMaxNetworkDuration;
	}

	/**
	 * @return the scriptAverageNetworkDuration
	 */
	public long getScriptAverageNetworkDuration() {
		return scriptAverageNetworkDuration;
	}

	/**
	 * @param scriptAverageNetworkDuration the scriptAverageNetworkDuration to set
	 */
	public void setScriptAverageNetworkDuration(long scriptAverageNetworkDuration) {
		this.scriptAverageNetworkDuration = scriptAverageNetworkDuration;
	}

	/**
	 * @return the cssAverageNetworkDuration
	 */
	public long getCssAverageNetworkDuration() {
		return cssAverageNetworkDuration;
	}

	/**
	 * @param cssAverageNetworkDuration the cssAverageNetworkDuration to set
	 */
	public void setCssAverageNetworkDuration(long cssAverageNetworkDuration) {
		this.cssAverageNetworkDuration = cssAverageNetworkDuration;
	}

	/**
	 * @return the cssMinNetworkDuration
	 */
	public long getCssMinNetworkDuration() {
		return cssMinNetworkDuration;
	}

	/**
	 * @param cssMinNetworkDuration the cssMinNetworkDuration to set
	 */
	public void setCssMinNetworkDuration(long cssMinNetworkDuration) {
		this.cssMinNetworkDuration = cssMinNetworkDuration;
	}

	/**
	 * @return the cssMaxNetworkDuration
	 */
	public long getCssMaxNetworkDuration() {
		return cssMaxNetworkDuration;
	}

	/**
	 * @param cssMaxNetworkDuration the cssMaxNetworkDuration to set
	 */
	public void setCssMaxNetworkDuration(long cssMaxNetworkDuration) {
		this.cssMaxNetworkDuration = cssMaxNetworkDuration;
	}
	

	/**
	 * @return the otherAverageNetworkDuration
	 */
	public long getOtherAverageNetworkDuration() {
		return otherAverageNetworkDuration;
	}

	/**
	 * @param otherAverageNetworkDuration the otherAverageNetworkDuration to set
	 */
	public void setOtherAverageNetworkDuration(long otherAverageNetworkDuration) {
		this.otherAverageNetworkDuration = otherAverageNetworkDuration;
	}

	/**
	 * @return the otherMinNetworkDuration
	 */
	public long getOtherMinNetworkDuration() {
		return otherMinNetworkDuration;
	}

	/**
	 * @param otherMinNetworkDuration the otherMinNetworkDuration to set
	 */
	public void setOtherMinNetworkDuration(long otherMinNetworkDuration) {
		this.otherMinNetworkDuration = otherMinNetworkDuration;
	}

	/**
	 * @return the otherMaxNetworkDuration
	 */
	public long getOtherMaxNetworkDuration() {
		return otherMaxNetworkDuration;
	}

	/**
	 * @param otherMaxNetworkDuration the otherMaxNetworkDuration to set
	 */
	public void setOtherMaxNetworkDuration(long otherMaxNetworkDuration) {
		this.otherMaxNetworkDuration = otherMaxNetworkDuration;
	}


	/**
	 * @return the resourceTimingAvailable
	 */
	public boolean isResourceTimingAvailable() {
		return resourceTimingAvailable;
	}

	/**
	 * @param resourceTimingAvailable the resourceTimingAvailable to set
	 */
	public void setResourceTimingAvailable(boolean resourceTimingAvailable) {
		this.resourceTimingAvailable = resourceTimingAvailable;
	}

	/**
	 * @return the scriptSuccessful
	 */
	public int getScriptSuccessful() {
		return scriptSuccessful;
	}

	/**
	 * @param scriptSuccessful the scriptSuccessful to set
	 */
	public void setScriptSuccessful(int scriptSuccessful) {
		this.scriptSuccessful = scriptSuccessful;
	}

	/**
	 * @return the scriptFailed
	 */
	public int getScriptFailed() {
		return scriptFailed;
	}

	/**
	 * @param scriptFailed the scriptFailed to set
	 */
	public void setScriptFailed(int scriptFailed) {
		this.scriptFailed = scriptFailed;
	}

	/**
	 * @return the scriptInterrupted
	 */
	public int getScriptInterrupted() {
		return scriptInterrupted;
	}

	/**
	 * @param scriptInterrupted the scriptInterrupted to set
	 */
	public void setScriptInterrupted(int scriptInterrupted) {
		this.scriptInterrupted = scriptInterrupted;
	}

	/**
	 * @return the scriptMinNetworkDuration
	 */
	public long getScriptMinNetworkDuration() {
		return scriptMinNetworkDuration;
	}

	/**
	 * @param scriptMinNetworkDuration the scriptMinNetworkDuration to set
	 */
	public void setScriptMinNetworkDuration(long scriptMinNetworkDuration) {
		this.scriptMinNetworkDuration = scriptMinNetworkDuration;
	}

	/**
	 * @return the scriptMaxNetworkDuration
	 */
	public long getScriptMaxNetworkDuration() {
		return scriptMaxNetworkDuration;
	}

	/**
	 * @param scriptMaxNetworkDuration the scriptMaxNetworkDuration to set
	 */
	public void setScriptMaxNetworkDuration(long scriptMaxNetworkDuration) {
		this.scriptMaxNetworkDuration = scriptMaxNetworkDuration;
	}

	/**
	 * @return the cssSuccessful
	 */
	public int getCssSuccessful() {
		return cssSuccessful;
	}

	/**
	 * @param cssSuccessful the cssSuccessful to set
	 */
	public void setCssSuccessful(int cssSuccessful) {
		this.cssSuccessful = cssSuccessful;
	}

	/**
	 * @return the cssFailed
	 */
	public int getCssFailed() {
		return cssFailed;
	}

	/**
	 * @param cssFailed the cssFailed to set
	 */
	public void setCssFailed(int cssFailed) {
		this.cssFailed = cssFailed;
	}

	/**
	 * @return the cssInterrupted
	 */
	public int getCssInterrupted() {
		return cssInterrupted;
	}

	/**
	 * @param cssInterrupted the cssInterrupted to set
	 */
	public void setCssInterrupted(int cssInterrupted) {
		this.cssInterrupted = cssInterrupted;
	}

	/**
	 * @return the otherSuccessful
	 */
	public int getOtherSuccessful() {
		return otherSuccessful;
	}

	/**
	 * @param otherSuccessful the otherSuccessful to set
	 */
	public void setOtherSuccessful(int otherSuccessful) {
		this.otherSuccessful = otherSuccessful;
	}

	/**
	 * @return the otherFailed
	 */
	public int getOtherFailed() {
		return otherFailed;
	}

	/**
	 * @param otherFailed the otherFailed to set
	 */
	public void setOtherFailed(int otherFailed) {
		this.otherFailed = otherFailed;
	}

	/**
	 * @return the otherInterrupted
	 */
	public int getOtherInterrupted() {
		return otherInterrupted;
	}

	/**
	 * @param otherInterrupted the otherInterrupted to set
	 */
	public void setOtherInterrupted(int otherInterrupted) {
		this.otherInterrupted = otherInterrupted;
	}

	/**
	 * @return the imagesWithImpact
	 */
	public int getImagesWithImpact() {
		return imagesWithImpact;
	}

	/**
	 * @param imagesWithImpact the imagesWithImpact to set
	 */
	public void setImagesWithImpact(int imagesWithImpact) {
		this.imagesWithImpact = imagesWithImpact;
	}

	/**
	 * @return the imagesWithNetworkTiming
	 */
	public int getImagesWithNetworkTiming() {
		return imagesWithNetworkTiming;
	}

	/**
	 * @param imagesWithNetworkTiming the imagesWithNetworkTiming to set
	 */
	public void setImagesWithNetworkTiming(int imagesWithNetworkTiming) {
		this.imagesWithNetworkTiming = imagesWithNetworkTiming;
	}

	/**
	 * @return the scriptCached
	 */
	public int getScriptCached() {
		return scriptCached;
	}

	/**
	 * @param scriptCached the scriptCached to set
	 */
	public void setScriptCached(int scriptCached) {
		this.scriptCached = scriptCached;
	}

	/**
	 * @return the scriptWithImpact
	 */
	public int getScriptWithImpact() {
		return scriptWithImpact;
	}

	/**
	 * @param scriptWithImpact the scriptWithImpact to set
	 */
	public void setScriptWithImpact(int scriptWithImpact) {
		this.scriptWithImpact = scriptWithImpact;
	}

	/**
	 * @return the scriptWithNetworkTiming
	 */
	public int getScriptWithNetworkTiming() {
		return scriptWithNetworkTiming;
	}

	/**
	 * @param scriptWithNetworkTiming the scriptWithNetworkTiming to set
	 */
	public void setScriptWithNetworkTiming(int scriptWithNetworkTiming) {
		this.scriptWithNetworkTiming = scriptWithNetworkTiming;
	}

	/**
	 * @return the cssCached
	 */
	public int getCssCached() {
		return cssCached;
	}

	/**
	 * @param cssCached the cssCached to set
	 */
	public void setCssCached(int cssCached) {
		this.cssCached = cssCached;
	}

	/**
	 * @return the otherCached
	 */
	public int getOtherCached() {
		return otherCached;
	}

	/**
	 * @param otherCached the otherCached to set
	 */
	public void setOtherCached(int otherCached) {
		this.otherCached = otherCached;
	}

	/**
	 * @return the w3CNavigationStart
	 */
	public long getW3CNavigationStart() {
		// Neither toString nor getGlobalSummary reads this value, so a global summary always holds
		// 0 here.
		return W3CNavigationStart;
	}

	/**
	 * @param w3cNavigationStart the w3CNavigationStart to set
	 */
	public void setW3CNavigationStart(long w3cNavigationStart) {
		W3CNavigationStart = w3cNavigationStart;
	}

	/**
	 * Returns minimal start time of all resources in Interval Set.
	 * @return Minimal start time.
	 */
	public double getMinStart(){
		// Double.MAX_VALUE marks that no set has been seen yet. This method also includes css and
		// other sets, which getMaxStop and getTotalDurations leave out.
		double min = Double.MAX_VALUE;
		
		if (imageDurations != null){
			min = Math.min(min, imageDurations.getMinStart());
		}
		
		if (scriptDurations != null){
			min = Math.min(min, scriptDurations.getMinStart());
		}
		
		if (customDurations != null){
			min = Math.min(min, customDurations.getMinStart());
		}
		
		if (cssDurations != null){
			min = Math.min(min, cssDurations.getMinStart());
		}
		
		if (otherDurations != null){
			min = Math.min(min, otherDurations.getMinStart());
		}
		
		// With no set present, 0 is returned instead of the sentinel. A set whose minimum start is
		// exactly Double.MAX_VALUE also ends up as 0.
		if (min == Double.MAX_VALUE){
			min = 0;
		}
		
		return min;
	}
	
	/**
	 * Returns minimal start time of all W3C resources in Interval Set.
	 * @return Minimal start time.
	 */
	public double getMinW3CStart(){
		// This uses the same sentinel handling as getMinStart, covering the W3C image and script
		// sets plus css and other.
		double min = Double.MAX_VALUE;
		
		if (imageW3CDurations != null){
			min = Math.min(min, imageW3CDurations.getMinStart());
		}
		
		if (scriptW3CDurations != null){
			min = Math.min(min, scriptW3CDurations.getMinStart());
		}
		
		if (cssDurations != null){
			min = Math.min(min, cssDurations.getMinStart());
		}
		
		if (otherDurations != null){
			min = Math.min(min, otherDurations.getMinStart());
		}
		
		if (min == Double.MAX_VALUE){
			min = 0;
		}
		
		return min;
	}
	
	/**
	 * Returns maximal stop time of image, script and custom resources in Interval Set.
	 * @return Maximal stop time.
	 */
	public double getMaxStop(){
		// Starting at 0 means the result is never negative and is 0 when image, script and custom
		// sets are all null.
		double max = 0;
		
		if (imageDurations != null){
			max = Math.max(max, imageDurations.getMaxEnd());
		}
		
		if (scriptDurations != null){
			max = Math.max(max, scriptDurations.getMaxEnd());
		}
		
		if (customDurations != null){
			max = Math.max(max, customDurations.getMaxEnd());
		}
		
		return max;
	}

	/**
	 * Returns maximal stop time of all W3C resources in Interval Set.
	 * @return Maximal stop time.
	 */
	public double getMaxW3CStop(){
		// This starts at 0 like getMaxStop, but covers the W3C image and script sets plus the
		// other and css sets.
		double max = 0;
		
		if (imageW3CDurations != null){
			max = Math.max(max, imageW3CDurations.getMaxEnd());
		}
		
		if (scriptW3CDurations != null){
			max = Math.max(max, scriptW3CDurations.getMaxEnd());
		}
		
		if (otherDurations != null){
			max = Math.max(max, otherDurations.getMaxEnd());
		}
		
		if (cssDurations != null){
			max = Math.max(max, cssDurations.getMaxEnd());
		}
		
		return max;
	}
	
	/**
	 * Returns image W3C resources Duration.
	 * @return Returns double value with image durations.
	 */
	public double getImageW3Duration() {
		if (imageW3CDurations != null) {
			return imageW3CDurations.getSize();
		}
		return 0;
	}

	/**
	 * Returns script W3C resources Duration.
	 * @return Returns double value with script durations.
	 */
	public double getScriptW3Duration() {
		if (scriptW3CDurations != null) {
			return scriptW3CDurations.getSize();
		}
		return 0;
	}

	/**
	 * Returns W3C image durations.
	 * @return IntervalSet of W3C image durations.
	 */
	public IntervalSet getImageW3CDurations() {
		return imageW3CDurations;
	}

	/**
	 * Sets W3C images resources durations set.
	 * @param imageW3CDurations IntervalSet of image durations to set.
	 */
	public void setImageW3CDurations(IntervalSet imageW3CDurations) {
		this.imageW3CDurations = imageW3CDurations;
	}

	/**
	 * Returns W3C script durations.
	 * @return IntervalSet of W3C script durations.
	 */
	public IntervalSet getScriptW3CDurations() {
		return scriptW3CDurations;
	}

	/**
	 * Sets W3C script resources durations set.
	 * @param scriptW3CDurations IntervalSet of script durations to set.
	 */
	public void setScriptW3CDurations(IntervalSet scriptW3CDurations) {
		this.scriptW3CDurations = scriptW3CDurations;
	}
	
	/**
	 * Provides string with all attributes and their values
	 */
	@Override
	public String toString() {
		// Categories without resources print their min as Long.MAX_VALUE. minStart and maxStop
		// come from the non-W3C methods. A null domain prints as the text null.
		StringBuilder sb = new StringBuilder();
		
		sb.append("ID_EuThirdPartyNodeSummaryAttachment[");
		sb.append("domain=");
		sb.append(domain);
		sb.append(", imagesSuccessful=");
		sb.append(imagesSuccessful);
		sb.append(", imagesFailed=");
		sb.append(imagesFailed);
		sb.append(", imagesInterrupted=");
		sb.append(imagesInterrupted);
		sb.append(", imagesCached=");
		sb.append(imagesCached);
		sb.append(", imagesWithImpact=");
		sb.append(imagesWithImpact);
		sb.append(", imagesWithNetworkTiming=");
		sb.append(imagesWithNetworkTiming);
		sb.append(", imagesDuration=");
		sb.append(imageDurations == null ? 0.0 : imageDurations.getSize());
		sb.append(", imagesAverageDuration=");
		sb.append(imagesAverageDuration);
		sb.append(", imagesMinDuration=");
		sb.append(imagesMinDuration);
		sb.append(", imagesMaxDuration=");
		sb.append(imagesMaxDuration);
		sb.append(", imagesAverageNetworkDuration=");
		sb.append(imagesAverageNetworkDuration);
		sb.append(", imagesMinNetworkDuration=");
		sb.append(imagesMinNetworkDuration);
		sb.append(", imagesMaxNetworkDuration=");
		sb.append(imagesMaxNetworkDuration);
		sb.append(", scriptSuccessful=");
		sb.append(scriptSuccessful);
		sb.append(", scriptFailed=");
		sb.append(scriptFailed);
		sb.append(", scriptInterrupted=");
		sb.append(scriptInterrupted);
		sb.append(", scriptCached=");
		sb.append(scriptCached);
		sb.append(", scriptWithImpact=");
		sb.append(scriptWithImpact);
		sb.append(", scriptWithNetworkTimings=");
		sb.append(scriptWithNetworkTiming);
		sb.append(", scriptDuration=");
		sb.append(scriptDurations == null ? 0.0 : scriptDurations.getSize());
		sb.append(", scriptAverageDuration=");
		sb.append(scriptAverageDuration);
		sb.append(", scriptMinDuration=");
		sb.append(scriptMinDuration);
		sb.append(", scriptMaxDuration=");
		sb.append(scriptMaxDuration);
		sb.append(", scriptAverageNetworkDuration=");
		sb.append(scriptAverageNetworkDuration);
		sb.append(", scriptMinNetworkDuration=");
		sb.append(scriptMinNetworkDuration);
		sb.append(", scriptMaxNetworkDuration=");
		sb.append(scriptMaxNetworkDuration);
		sb.append(", cssSuccessful=");
		sb.append(cssSuccessful);
		sb.append(", cssFailed=");
		sb.append(cssFailed);
		sb.append(", cssInterrupted=");
		sb.append(cssInterrupted);
		sb.append(", cssCache=");
		sb.append(cssCached);
		sb.append(", cssDuration=");
		sb.append(cssDurations == null ? 0.0 : cssDurations.getSize());
		sb.append(", cssAverageNetworkDuration=");
		sb.append(cssAverageNetworkDuration);
		sb.append(", cssMinNetworkDuration=");
		sb.append(cssMinNetworkDuration);
		sb.append(", cssMaxNetworkDuration=");
		sb.append(cssMaxNetworkDuration);
		sb.append(", otherSuccessful=");
		sb.append(otherSuccessful);
		sb.append(", otherFailed=");
		sb.append(otherFailed);
		sb.append(", otherInterrupted=");
		sb.append(otherInterrupted);
		sb.append(", otherCachedCount=");
		sb.append(otherCached);
		sb.append(", otherDuration=");
		sb.append(otherDurations == null ? 0.0 : otherDurations.getSize());
		sb.append(", otherAverageNetworkDuration=");
		sb.append(otherAverageNetworkDuration);
		sb.append(", otherMinNetworkDuration=");
		sb.append(otherMinNetworkDuration);
		sb.append(", otherMaxNetworkDuration=");
		sb.append(otherMaxNetworkDuration);
		sb.append(", customCount=");
		sb.append(customCount);
		sb.append(", customDuration=");
		sb.append(customDurations == null ? 0.0 : customDurations.getSize());
		sb.append(", customAverageDuration=");
		sb.append(customAverageDuration);
		sb.append(", customMinDuration=");
		sb.append(customMinDuration);
		sb.append(", customMaxDuration=");
		sb.append(customMaxDuration);
		sb.append(", minStart=");
		sb.append(getMinStart());
		sb.append(", maxStop=");
		sb.append(getMaxStop());
		sb.append("]");
		return sb.toString();
	}
	
	/**
	 * Method returns description of current attachment
	 * @return String domain from summary
	 */
	public String getDescription() {
		// This is null for summaries built by getGlobalSummary.
		return domain;
	}

	/**
	 * Returns number of all images reported.
	 * @return Number of images.
	 */
	public int getTotalImageCount() {
		// Cached images are not part of this total; imagesCached is kept apart. The same holds for
		// the script, css and other totals below.
		return imagesSuccessful + imagesFailed + imagesInterrupted;
	}
	
	/**
	 * Returns number of all scripts reported.
	 * @return Number of scripts.
	 */
	public int getTotalScriptCount() {
		return scriptSuccessful + scriptFailed + scriptInterrupted;
	}
	
	/**
	 * Returns number of all css resources reported.
	 * @return Number of css.
	 */
	public int getTotalCssCount() {
		return cssSuccessful + cssFailed + cssInterrupted;
	}
	
	/**
	 * Returns number of all other resources reported.
	 * @return Number of other resources.
	 */
	public int getTotalOtherCount() {
		return otherSuccessful + otherFailed + otherInterrupted;
	}
	
	/**
	 * Returns global summary from given list. Method returns attachment without any domain and slowest resources.
	 * @param list List of EuThirdPartySummaryNodeAttachment that should be joined and returned.
	 * @return EuThirdPartySummaryNodeAttachment object
	 */
	public static EuThirdPartySummaryNodeAttachment getGlobalSummary(List<EuThirdPartySummaryNodeAttachment> list) {
		// The result always has a null domain, null slowest resources and a W3C navigation start
		// of 0. A null or empty list yields all counts, averages and maxima at 0. Elements of the
		// list must be non-null.
		boolean resourceTimingAvailable = false;
		
		
		int imagesSuccessful = 0;
		int imagesFailed = 0;
		int imagesInterrupted = 0;
		int imagesCached = 0;
		
		int imagesWithImpact = 0;
		int imagesWithNetworkTiming = 0;
		
		int scriptSuccessful = 0;
		int scriptFailed = 0;
		int scriptInterrupted = 0;
		int scriptCached = 0;
		
		int scriptWithImpact = 0;
		int scriptWithNetworkTiming = 0;
		
		int cssSuccessful = 0;
		int cssFailed = 0;
		int cssInterrupted = 0;
		int cssCached = 0;
		
		int otherSuccessful = 0;
		int otherFailed = 0;
		int otherInterrupted = 0;
		int otherCached = 0;
		
		int customCount = 0;
			
		// merged duration interval sets per resource type
		IntervalSet imageDurations = new IntervalSet();
		IntervalSet imageW3CDurations = new IntervalSet();
		IntervalSet scriptDurations = new IntervalSet();
		IntervalSet scriptW3CDurations = new IntervalSet();
		IntervalSet cssDurations = new IntervalSet();
		IntervalSet otherDurations = new IntervalSet();
		IntervalSet customDurations = new IntervalSet();
		
		long imagesAverageDuration = 0;
		long scriptAverageDuration = 0;
		long customAverageDuration = 0;
		
		long imagesMinDuration = Long.MAX_VALUE;
		long scriptMinDuration =  Long.MAX_VALUE;
		long customMinDuration =  Long.MAX_VALUE;
		
		long imagesMaxDuration = 0;
		long scriptMaxDuration = 0;
		long customMaxDuration = 0;
		
		long imagesAverageNetworkDuration = 0;
		long scriptAverageNetworkDuration = 0;
		long cssAverageNetworkDuration = 0;
		long otherAverageNetworkDuration = 0;

		long imagesMinNetworkDuration =  Long.MAX_VALUE;
		long scriptMinNetworkDuration =  Long.MAX_VALUE;
		long cssMinNetworkDuration =  Long.MAX_VALUE;
		long otherMinNetworkDuration =  Long.MAX_VALUE;

		long imagesMaxNetworkDuration = 0;
		long scriptMaxNetworkDuration = 0;
		long cssMaxNetworkDuration = 0;
		long otherMaxNetworkDuration = 0;
		
	
		if (list != null) {
			for (EuThirdPartySummaryNodeAttachment attachment: list) {
				// This is true if any single element has Resource Timing.
				resourceTimingAvailable = resourceTimingAvailable || attachment.isResourceTimingAvailable();
				
				//images
				if (attachment.getImageDurations() != null) {
					imageDurations.addAll(attachment.getImageDurations());
				}
				if (attachment.getImageW3CDurations() != null) {
					imageW3CDurations.addAll(attachment.getImageW3CDurations());
				}
				// The running average stands for imagesWithImpact images and the element's average
				// for its own count. Example: 100 over 3 images plus 200 over 1 gives (300 + 200)
				// / 4 = 125. Long division truncates, so 100 over 1 and 101 over 1 give 100. This
				// must run before imagesWithImpact is increased below, or the old average would be
				// weighted by the new total. The guard keeps the divisor above zero.
				if (attachment.getImagesWithImpact() > 0) {
					
					// average duration weighted by the number of images with impact
					imagesAverageDuration = (imagesAverageDuration * imagesWithImpact 
							+ attachment.getImagesAverageDuration() * attachment.getImagesWithImpact())
							/ (imagesWithImpact + attachment.getImagesWithImpact());
				}
				
				if (attachment.getImagesWithNetworkTiming() > 0) {
					// The same running weighted mean, weighted by imagesWithNetworkTiming instead
					// of the impact count.
					imagesAverageNetworkDuration = (imagesAverageNetworkDuration * imagesWithNetworkTiming
						+ attachment.getImagesAverageNetworkDuration() * attachment.getImagesWithNetworkTiming() )
							/ (imagesWithNetworkTiming + attachment.getImagesWithNetworkTiming());
				}
				
				
				imagesSuccessful += attachment.getImagesSuccessful();
				imagesFailed += attachment.getImagesFailed();
				imagesInterrupted += attachment.getImagesInterrupted();
				imagesCached += attachment.getImagesCached();
				
				// This must stay after both average updates above, which read the count from
				// before this element.
				imagesWithImpact += attachment.getImagesWithImpact();
				imagesWithNetworkTiming += attachment.getImagesWithNetworkTiming();
				
				// An element with no images still holds the Long.MAX_VALUE min and 0 max defaults,
				// so it leaves the running min and max unchanged. A min set through
				// setImagesMinDuration bypasses that default and takes part as given.
				imagesMinDuration = Math.min(imagesMinDuration, attachment.getImagesMinDuration()); 
				imagesMaxDuration = Math.max(imagesMaxDuration, attachment.getImagesMaxDuration());
				
				imagesMinNetworkDuration = Math.min(imagesMinNetworkDuration, attachment.getImagesMinNetworkDuration());
				imagesMaxNetworkDuration = Math.max(imagesMaxNetworkDuration, attachment.getImagesMaxNetworkDuration());
				
				// scripts
				if (attachment.getScriptDurations() != null) {
					scriptDurations.addAll(attachment.getScriptDurations());
				}
				if (attachment.getScriptW3CDurations() != null) {
					scriptW3CDurations.addAll(attachment.getScriptW3CDurations());
				}

				// Scripts use the same weighted mean as images, weighted by scriptWithImpact; the
				// count is increased only further down.
				if (attachment.getScriptWithImpact() > 0) {
					
					// average duration weighted by the number of scripts with impact
					scriptAverageDuration = (scriptAverageDuration * scriptWithImpact 
							+ attachment.getScriptAverageDuration() * attachment.getScriptWithImpact())
							/ (scriptWithImpact + attachment.getScriptWithImpact());
				}
				
				if (attachment.getScriptWithNetworkTiming() > 0) {
					scriptAverageNetworkDuration = (scriptAverageNetworkDuration * scriptWithNetworkTiming
						+ attachment.getScriptAverageNetworkDuration() * attachment.getScriptWithNetworkTiming() )
							/ (scriptWithNetworkTiming + attachment.getScriptWithNetworkTiming());
				}
				
				scriptSuccessful += attachment.getScriptSuccessful();
				scriptFailed += attachment.getScriptFailed();
				scriptInterrupted += attachment.getScriptInterrupted();
				scriptCached += attachment.getScriptCached();
				
				scriptWithImpact += attachment.getScriptWithImpact();
				scriptWithNetworkTiming += attachment.getScriptWithNetworkTiming();
				
				scriptMinDuration = Math.min(scriptMinDuration, attachment.getScriptMinDuration());
				scriptMaxDuration = Math.max(scriptMaxDuration, attachment.getScriptMaxDuration());
				
				scriptMinNetworkDuration = Math.min(scriptMinNetworkDuration, attachment.getScriptMinNetworkDuration());
				scriptMaxNetworkDuration = Math.max(scriptMaxNetworkDuration, attachment.getScriptMaxNetworkDuration());

				/// custom	
				if (attachment.getCustomDurations() != null) {
					customDurations.addAll(attachment.getCustomDurations());
				}
				// Custom resources have no impact count, so customCount itself is the weight.
				// Example: 50 over 2 plus 80 over 2 gives (100 + 160) / 4 = 65.
				if (attachment.getCustomCount() > 0) {
					customAverageDuration = (customAverageDuration * customCount
							+ attachment.getCustomAverageDuration() * attachment.getCustomCount())
							/ (customCount + attachment.getCustomCount());
				}
				// This must follow the average above, which needs the count from before this
				// element.
				customCount += attachment.getCustomCount();
				
				customMinDuration = Math.min(customMinDuration, attachment.getCustomMinDuration());
				customMaxDuration = Math.max(customMaxDuration, attachment.getCustomMaxDuration());

				// CSS
				if (attachment.getCssDurations() != null) {
					cssDurations.addAll(attachment.getCssDurations());
				}
				
				// Css has no network-timing count, so the weight is the full css count. The
				// running count is summed inline from counters that are not yet increased.
				// Example: 3 css at 40 plus an element with 1 at 80 gives (120 + 80) / 4 = 50.
				if (attachment.getTotalCssCount() > 0) {
					cssAverageNetworkDuration = (cssAverageNetworkDuration * (cssSuccessful  + cssFailed + cssInterrupted)
						+ attachment.getCssAverageNetworkDuration()  * attachment.getTotalCssCount())
							/ (cssSuccessful  + cssFailed + cssInterrupted + attachment.getTotalCssCount());
				}

				// The counters must be increased only after the average above, which reads their
				// old values.
				cssSuccessful += attachment.getCssSuccessful();
				cssFailed += attachment.getCssFailed();
				cssInterrupted += attachment.getCssInterrupted();
				cssCached += attachment.getCssCached();

				cssMinNetworkDuration = Math.min(cssMinNetworkDuration, attachment.getCssMinNetworkDuration());
				cssMaxNetworkDuration = Math.max(cssMaxNetworkDuration, attachment.getCssMaxNetworkDuration());
				
				// Other
				if (attachment.getOtherDurations() != null) {
					otherDurations.addAll(attachment.getOtherDurations());
				}
				
				// As for css, the weight is the full count of other resources, taken before the
				// increments below.
				if (attachment.getTotalOtherCount() > 0) {
					otherAverageNetworkDuration = (otherAverageNetworkDuration * (otherSuccessful  + otherFailed + otherInterrupted)
						+ attachment.getOtherAverageNetworkDuration()  * attachment.getTotalOtherCount())
							/ (otherSuccessful  + otherFailed + otherInterrupted + attachment.getTotalOtherCount());
				}

				otherSuccessful += attachment.getOtherSuccessful();
				otherFailed += attachment.getOtherFailed();
				otherInterrupted += attachment.getOtherInterrupted();
				otherCached += attachment.getOtherCached();

				otherMinNetworkDuration = Math.min(otherMinNetworkDuration, attachment.getOtherMinNetworkDuration());
				otherMaxNetworkDuration = Math.max(otherMaxNetworkDuration, attachment.getOtherMaxNetworkDuration());
			}
		}
		
		// The test uses the impact count, not the total image count. When the total image count is
		// zero, addImagesSummaryInformation skips min and max, so the summary keeps its
		// Long.MAX_VALUE default anyway. This 0 reaches the summary only when images exist but
		// none of them had impact.
		if (imagesWithImpact == 0) {
			imagesMinDuration = 0;
		}
		// This is keyed on imagesWithNetworkTiming, while addImagesSummaryInformation guards the
		// network min with the total image count. Images without network timing therefore store 0
		// here.
		if (imagesWithNetworkTiming == 0) {
			imagesMinNetworkDuration = 0;
		}
		if (scriptWithImpact == 0) {
			scriptMinDuration = 0;
		}
		if (scriptWithNetworkTiming == 0) {
			scriptMinNetworkDuration = 0;
		}
		// addCustomSummaryInformation stores min and max without a count guard, so with no custom
		// resources this 0 does reach the summary.
		if (customCount == 0) {
			customMinDuration = 0;
		}
		// This is keyed on the same total that addOtherResourcesSummaryInformation tests. When the
		// total is zero, that method skips the min and the summary keeps Long.MAX_VALUE rather
		// than this 0. The same holds for the css reset below.
		if (otherSuccessful + otherFailed + otherInterrupted == 0) {
			otherMinNetworkDuration = 0;
		}
		if (cssSuccessful + cssFailed + cssInterrupted == 0) {
			cssMinNetworkDuration = 0;
		}
		
		// Counts start at zero and mins at Long.MAX_VALUE here; the add calls below fill them.
		// Those calls run their guards against the merged counts.
		EuThirdPartySummaryNodeAttachment summary = new EuThirdPartySummaryNodeAttachment(null, null, resourceTimingAvailable);
		
		// The merged IntervalSets built in this method are handed over and stored as they are.
		summary.addImagesSummaryInformation(imagesSuccessful, imagesFailed, imagesInterrupted, imagesCached, 
				imagesWithImpact, imagesWithNetworkTiming, imageDurations, imagesAverageDuration, 
				imagesMinDuration, imagesMaxDuration, imageW3CDurations, imagesAverageNetworkDuration, 
				imagesMinNetworkDuration, imagesMaxNetworkDuration);
		
		summary.addScriptSummaryInformation(scriptSuccessful, scriptFailed, scriptInterrupted, scriptCached, 
				scriptWithImpact, scriptWithNetworkTiming, scriptDurations, scriptAverageDuration, 
				scriptMinDuration, scriptMaxDuration, scriptW3CDurations, scriptAverageNetworkDuration, 
				scriptMinNetworkDuration, scriptMaxNetworkDuration);
		
		summary.addCSSSummaryInformation(cssSuccessful, cssFailed, cssInterrupted, cssCached, 
				cssDurations, cssAverageNetworkDuration, cssMinNetworkDuration, 
				cssMaxNetworkDuration);
		
		summary.addOtherResourcesSummaryInformation(otherSuccessful, otherFailed, otherInterrupted, otherCached, 
				otherDurations, otherAverageNetworkDuration, otherMinNetworkDuration, 
				otherMaxNetworkDuration);
		
		// Because addCustomSummaryInformation has no guard, the custom min passed here, 0 when
		// there are no custom resources, is what the summary holds.
		summary.addCustomSummaryInformation(customCount, customDurations, customAverageDuration,
				customMinDuration, customMaxDuration);
		
		return summary;
	}

	/**
	 * Returns flag for any using of W3C resources duration timing
	 */
	public boolean hasW3CResourceTimingResources() {
		// Css and other resources count in full, while images and scripts count only through their
		// network-timing counts. A single css or other resource makes this true even if no image
		// or script had network timing.
		return imagesWithNetworkTiming + scriptWithNetworkTiming + getTotalCssCount() + getTotalOtherCount() > 0;
	}
}
