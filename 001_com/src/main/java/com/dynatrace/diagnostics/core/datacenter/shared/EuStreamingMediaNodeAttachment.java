/*
 * Holds one streaming-media record a page reported: the media type and source, the duration,
 * whether a user started it and whether it was watched to the end, and the play and buffering
 * figures, together with the visit, client address, URL and user agent kept in the base class.
 * isAudio and isVideo compare the media type with the two constants and feed getMediaClassName.
 * getPlayRatio and getBufferRatio derive figures from the stored times, and each guards its
 * divisor. All fields are plain and mutable, filled by the full constructor or by setters after
 * the empty one.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * An audio or video a page played: its media type ("AUDIO" or "VIDEO"), source, length and how it
 * was played (who started it, how long, how often and how long it buffered).
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public final class EuStreamingMediaNodeAttachment extends AbstractEuNodeAttachment {

	private static final long serialVersionUID = 1L;

	/**
	 * 44 is among the ids listed in AbstractEuNodeAttachment.TYPE but not in
	 * AbstractEuInfoNodeAttachment.TYPE, which matches the base class this one extends.
	 */
	public static final byte ID = 44;
	public static final AttachmentType<EuStreamingMediaNodeAttachment> TYPE = AttachmentType.create(ID);

	public static final String MEDIA_TYPE_AUDIO = "AUDIO";
	public static final String MEDIA_TYPE_VIDEO = "VIDEO";

	private String mediaType;
	private String source;
	private float duration;
	private boolean userTriggered;
	private boolean watchedUntilEnd;
	private float maxPlayTime;
	private long playTime;
	private long bufferingCount;
	private long bufferingTime;

	/**
	 * Leaves every field null, zero or false until the setters fill it.
	 */
	public EuStreamingMediaNodeAttachment() {
		super(TYPE);
	}

	/**
	 * Takes no title, so title stays null unless setTitle is called.
	 */
	public EuStreamingMediaNodeAttachment(String mediaType, String source, float duration, boolean userTriggered, boolean watchedUntilEnd,
			float maxPlayTime, long playTime, long bufferingCount, long bufferingTime, String remoteIp, String url, String userAgent,
			String sessionId) {
		super(TYPE);
		this.mediaType = mediaType;
		this.source = source;
		this.duration = duration;
		this.userTriggered = userTriggered;
		this.watchedUntilEnd = watchedUntilEnd;
		this.maxPlayTime = maxPlayTime;
		this.playTime = playTime;
		this.bufferingCount = bufferingCount;
		this.bufferingTime = bufferingTime;
		this.remoteIp = remoteIp;
		this.url = url;
		this.userAgent = userAgent;
		this.sessionId = sessionId;
	}

	/**
	 * Calling equals on the constant gives false, not an exception, when mediaType is null.
	 */
	public boolean isAudio() {
		return MEDIA_TYPE_AUDIO.equals(mediaType);
	}

	public boolean isVideo() {
		return MEDIA_TYPE_VIDEO.equals(mediaType);
	}

	/**
	 * @return the name shown as the class of the media's node: "Video", "Audio" or the media type
	 */
	public String getMediaClassName() {
		// Video is tested first. Any other value, including null or a lower-case "video", is
		// returned unchanged because equals is case-sensitive.
		if (isVideo()) {
			return "Video";
		}
		if (isAudio()) {
			return "Audio";
		}
		return mediaType;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public float getDuration() {
		return duration;
	}

	public void setDuration(float duration) {
		this.duration = duration;
	}

	public boolean isUserTriggered() {
		return userTriggered;
	}

	public void setUserTriggered(boolean userTriggered) {
		this.userTriggered = userTriggered;
	}

	public boolean isWatchedUntilEnd() {
		return watchedUntilEnd;
	}

	public void setWatchedUntilEnd(boolean watchedUntilEnd) {
		this.watchedUntilEnd = watchedUntilEnd;
	}

	public float getMaxPlayTime() {
		return maxPlayTime;
	}

	public void setMaxPlayTime(float maxPlayTime) {
		this.maxPlayTime = maxPlayTime;
	}

	public long getPlayTime() {
		return playTime;
	}

	public void setPlayTime(long playTime) {
		this.playTime = playTime;
	}

	public long getBufferingCount() {
		return bufferingCount;
	}

	public void setBufferingCount(long bufferingCount) {
		this.bufferingCount = bufferingCount;
	}

	public long getBufferingTime() {
		return bufferingTime;
	}

	public void setBufferingTime(long bufferingTime) {
		this.bufferingTime = bufferingTime;
	}

	/**
	 * Play time per media duration; 0 without a duration.
	 */
	public float getPlayRatio() {
		// The long playTime is divided by the float duration, so the result is a float: playTime
		// 30 with duration 60.0 gives 0.5. A zero or negative duration returns 0 instead of
		// dividing.
		return duration > 0 ? playTime / duration : 0;
	}

	/**
	 * Buffering time in percent of the play time; 0 without play time.
	 */
	public float getBufferRatio() {
		// Multiplying by 100.0F first makes the division a float division: bufferingTime 1 with
		// playTime 60 gives about 1.67, where integer arithmetic would give 1.
		return playTime > 0 ? bufferingTime * 100.0F / playTime : 0;
	}

	@Override
	public String toString() {
		// Shows only the media type, source, duration and play time; the visit and the other play
		// details are left out.
		return "EuStreamingMediaNodeAttachment [mediaType=" + mediaType + ", source=" + source + ", duration=" + duration + ", playTime="
				+ playTime + "]";
	}
}
