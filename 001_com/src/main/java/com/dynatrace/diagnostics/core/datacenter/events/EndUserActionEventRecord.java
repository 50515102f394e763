/*
 * Represents one end-user beacon signal and turns its raw beacon text into typed fields. init must
 * run exactly once; it strips a hybrid marker from the session cookie and assigns a process-wide
 * id. A single-part beacon is parsed at once by BeaconData.parse and attached through
 * setBeaconData. For a multipart fragment only the part header is read, and its raw payload is
 * kept in processedBeaconData. BeaconData decodes '$'-separated, URL-encoded key=value pairs into
 * public fields, and serialize writes them back in that same form. initServerTime depends on
 * markAsOneAgentEvent having been called first when it applies.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.StringDebugProperty;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.sdk.agent.shared.Constants;
import com.dynatrace.diagnostics.util.LogUtil;
import com.dynatrace.diagnostics.util.NumberUtil;
import com.dynatrace.diagnostics.util.TimeProvider;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EndUserActionEventRecord extends EventRecord implements EndUserNavigationTimingsProvider, EndUserResourceTimingsProvider {

	private static final Logger logger = LoggerFactory.make();
	/**
	 * When this property is "debug", every value-decoding failure is logged in full; otherwise
	 * such failures go through the shared throttle.
	 */
	private static final StringDebugProperty logLevelProperty = DebugFlagUtils.getStringProperty("com.dynatrace.uem.correlation.loglevel", "info");
	/**
	 * The whole trimmed beacon must match, because init uses matches(). The groups are signal id,
	 * part number, total parts and payload; for example, "sid=12&p2_3=a%3D1" gives id 12, part 2
	 * of 3 and payload "a%3D1".
	 */
	private static final Pattern beaconDataPattern = Pattern.compile("sid=([0-9]+)&p([0-9]+)_([0-9]+)=(.*)");

	/**
	 * Shared by all records; init takes the next value for each record, and the value wraps around
	 * to negative numbers after Integer.MAX_VALUE.
	 */
	private static AtomicInteger idCounter = new AtomicInteger();
	/**
	 * Throttle state passed to LogUtil, so decode warnings from all records share one throttle.
	 */
	private static AtomicLong logThrottle = new AtomicLong();

	/**
	 * Typed view of one beacon's key/value payload; the key constants below are the wire names
	 * shared by parse, serialize and toString.
	 */
	public static class BeaconData {
		private static final String keyPreview = "PV";
		private static final String keyUrl = "url";
		private static final String keyTitle = "title";
		private static final String keySourceUrl = "sUrl";
		private static final String keySourceTitle = "sTitle";
		private static final String keyViewDuration = "vd";
		private static final String keyPageId = "pId";
		private static final String keyFrameId = "fId";
		private static final String keyParentFrameId = "pFId";
		private static final String keyRequestId = "rId";
		private static final String keyResponseId = "rpId";
		private static final String keyActions = "actions";
		private static final String keyActionsShort = "a";
		private static final String keyStreamingMedia = "s";
		private static final String keyThirdParty = "3p";
		private static final String keyResourceTimings = "rt";
		private static final String keyPerceivedRenderTime = "p";
		private static final String keyWindowWidth = "w";
		private static final String keyWindowHeight = "h";
		private static final String keySendingXhrTime = "time";
		private static final String keyTimeToFirstByte = "ttfb";
		private static final String keyDomReadyTime = "domR";
		private static final String keyAdjustLogLevel = "AdjLogLevel";
		private static final String keyAdjustRecording = "AdjRecording";
		private static final String keyUnloadType = "unload";
		private static final String keyBandwidth = "bw";
		private static final String keyMetaData = "md";
		private static final String keyNavigationTiming = "nt";
		private static final String keyAgentVersion = "dtV";
		private static final String keyAgentVersionShort = "v";
		private static final String keyInfo = "info";
		private static final String keyLatency = "latC";

		public String preview;
		public String url;
		public String title;
		public String sUrl;
		public String sTitle;
		public long viewDuration;
		public String frameId;
		public String pageId;
		public String parentFrameId;
		public String requestId;
		/**
		 * -1 means the beacon carried no "rpId" value.
		 */
		public int responseId = -1;
		public String actions;
		public String thirdParty;
		public String resourceTimings;
		/**
		 * This field and the two window sizes stay at -1 when the beacon lacks them.
		 */
		public int perceivedRenderTime = -1;
		public String perceivedRenderTimeSlowestImageSrc;
		public int browserWindowSizeWidth = -1;
		public int browserWindowSizeHeight = -1;
		public long sendingXhrJavaScriptTime;
		public String timeToFirstByteDebugInfo;
		public long domReadyJavaScriptTime;
		public String adjustLogLevel;
		public String adjustRecording;
		public String unloadType;
		/**
		 * Set by parseBandwidth; -1 marks a missing or unusable "bw" value, and serialize writes
		 * bandwidth only when it is positive.
		 */
		public float bandwidth = -1.0f;
		public String metaData;
		/**
		 * parse overwrites this with the map lookup, so a parsed beacon without "info" ends up
		 * with null here, not "".
		 */
		public String info =  "";
		public String navigationTiming;
		public int agentVersion;
		/**
		 * True only when actions came from the long "actions" key because the short "a" key was
		 * absent.
		 */
		public boolean oldActionFormat = false;
		public String streamingMedia;
		public int latency;
		public boolean customAction = false;

		/**
		 * Returns null for a null input, and also when any exception escapes the field extraction,
		 * so callers must handle null.
		 */
		public static BeaconData parse(String queryString) {
			if (queryString == null) {
				return null;
			}

			try {
				Map<String, String> map = new HashMap<String, String>();
				// Pairs are split on '$', not '&'; init replaces '&' with '$' before calling.
				// StringTokenizer also skips empty tokens, so "$$" does no harm.
				StringTokenizer st = new StringTokenizer(queryString, "$");
				while (st.hasMoreTokens()) {
					String token = st.nextToken();
					int pos = token.indexOf('=');

					// Tokens without '=' are dropped; "key=" stores an empty value.
					if (pos >= 0 && pos < token.length()) {
						// A malformed key escapes to the outer catch, so the whole beacon is
						// rejected. A bad value, by contrast, is handled below.
						String key = URLDecoder.decode(token.substring(0, pos), "UTF-8");
						String value = "";
						String encodedValue = token.substring(pos + 1);

						try {
							// If the value cannot be decoded it stays "", so only that one field
							// is lost while the rest of the beacon is kept.
							value = URLDecoder.decode(encodedValue, "UTF-8");
						} catch (Exception dee) {
							if (LogUtil.wouldLogThrotteled(logger, Level.WARNING, logThrottle) || "debug".equalsIgnoreCase(logLevelProperty.getValue())) {
								String message =
										"Failed to decode value for key [" +
										key +
										"] - Error [" +
										dee.getMessage() +
										"]: encodedValue=" +
										encodedValue +
										"    queryString=" +
										queryString;

								if ("debug".equalsIgnoreCase(logLevelProperty.getValue())) {
									logger.log(Level.WARNING, message);
								} else {
									LogUtil.logThrottledErrorMessage(logger, Level.WARNING, logThrottle, message + ". This message will be suppressed for the next 60s");
								}
							}
						}

						// If a key repeats, the last occurrence wins.
						map.put(key, value);
					}
				}

				BeaconData data = new BeaconData();
				data.url = map.get(BeaconData.keyUrl);
				data.preview = map.get(BeaconData.keyPreview);
				data.adjustLogLevel = map.get(BeaconData.keyAdjustLogLevel);
				data.adjustRecording = map.get(BeaconData.keyAdjustRecording);
				data.frameId = map.get(BeaconData.keyFrameId);
				data.pageId = map.get(BeaconData.keyPageId);
				// pageId falls back to frameId when it is missing or empty.
				if (data.pageId == null || data.pageId.length() == 0) {
					data.pageId = data.frameId;
				}
				data.parentFrameId = map.get(BeaconData.keyParentFrameId);
				data.requestId = map.get(BeaconData.keyRequestId);
				String responseId = map.get(BeaconData.keyResponseId);
				if (responseId != null && responseId.length() > 0) {
					data.responseId = NumberUtil.parseInt(responseId, queryString);
				}
				String title = map.get(keyTitle);
				if (title == null) {
					// Only a missing title is replaced; an empty "title=" stays empty.
					title = "Untitled Page";
				}
				data.title = title;
				data.actions = map.get(BeaconData.keyActionsShort);
				if (data.actions == null) {
					data.actions = map.get(BeaconData.keyActions);
					if (data.actions != null) {
						data.oldActionFormat = true;
					}
				}

				String viewDuration = map.get(keyViewDuration);
				// The presence of "vd" decides whether the source URL and source title are read at
				// all; without it they become "-" and viewDuration becomes -1.
				if (viewDuration != null) {
					data.viewDuration = NumberUtil.parseLong(viewDuration, queryString);
					data.sTitle = map.get(keySourceTitle);
					data.sUrl = map.get(keySourceUrl);

				} else {
					data.viewDuration = -1;
					data.sTitle = "-";
					data.sUrl = "-";
				}

				data.streamingMedia = map.get(BeaconData.keyStreamingMedia);
				data.thirdParty = map.get(BeaconData.keyThirdParty);
				data.resourceTimings = map.get(BeaconData.keyResourceTimings);
				String perceivedRenderTime = map.get(BeaconData.keyPerceivedRenderTime);
				if (perceivedRenderTime != null) {
					// The split takes a regex, so the pipe is escaped. For example,
					// "1234|hero.png" gives 1234 and the slowest image "hero.png"; "1234" alone
					// leaves the image source null.
					String[] parts = perceivedRenderTime.split("\\|");
					data.perceivedRenderTime = NumberUtil.parseInt(parts[0], queryString);
					if (parts.length > 1) {
						data.perceivedRenderTimeSlowestImageSrc = parts[1];
					}
				}

				data.browserWindowSizeWidth = NumberUtil.parseInt(map.get(BeaconData.keyWindowWidth), queryString);
				data.browserWindowSizeHeight = NumberUtil.parseInt(map.get(BeaconData.keyWindowHeight), queryString);
				data.sendingXhrJavaScriptTime = NumberUtil.parseLong(map.get(BeaconData.keySendingXhrTime), queryString);
				data.timeToFirstByteDebugInfo = map.get(BeaconData.keyTimeToFirstByte);
				String domReadyJavaScriptTime = map.get(BeaconData.keyDomReadyTime);
				// domReadyJavaScriptTime stays 0 when the key is missing or empty.
				if (domReadyJavaScriptTime != null && domReadyJavaScriptTime.length() > 0) {
					data.domReadyJavaScriptTime = NumberUtil.parseLong(domReadyJavaScriptTime, queryString);
				}
				data.unloadType = map.get(BeaconData.keyUnloadType);
				data.bandwidth = parseBandwidth(map.get(BeaconData.keyBandwidth));
				data.metaData = map.get(BeaconData.keyMetaData);
				data.navigationTiming = map.get(BeaconData.keyNavigationTiming);
				// "dtV" takes priority over "v"; a version that does not parse leaves agentVersion
				// at 0.
				String version = map.get(BeaconData.keyAgentVersion);
				if (version == null) {
					version = map.get(BeaconData.keyAgentVersionShort);
				}
				if (version != null) {
					try {
						data.agentVersion = Integer.parseInt(version);
					} catch (NumberFormatException e) {
						// an invalid version is ignored
					}
				}
				data.info = map.get(BeaconData.keyInfo);

				String latencyValue = map.get(BeaconData.keyLatency);
				if (latencyValue != null) {
					// This uses a plain Integer.parseInt, so a non-numeric "latC" reaches the
					// outer catch and parse returns null.
					data.latency = Integer.parseInt(latencyValue);
				}

				return data;
			} catch (Exception e) {
				logger.log(Level.WARNING, "Failed to parse action event '" + queryString + "': " + e.getClass() + ":" + e.getMessage());
				return null;
			}
		}

		/**
		 * Input has the form "<1-based image index>_<milliseconds>". For example, "6_250" uses
		 * table entry 5 and 0.25 s, giving size*8/0.25/1000 = size*0.032. It returns -1 when the
		 * input is missing, when '_' is absent or first, when the time is not positive, or when
		 * the index is outside the table.
		 */
		private static float parseBandwidth(String bwData) {
			if (bwData != null) {
				int pos = bwData.indexOf('_');
				if (pos > 0) {
					int imageIndex = NumberUtil.parseInt(bwData.substring(0, pos), bwData) - 1;
					float timeInMS = NumberUtil.parseFloat(bwData.substring(pos + 1), bwData);
					if (timeInMS > 0.0f && imageIndex >= 0 && imageIndex < Constants.BW_IMG_SIZE_WITH_OVERHEAD.length) {
						float imageSize = Constants.BW_IMG_SIZE_WITH_OVERHEAD[imageIndex];
						float seconds = timeInMS / 1000.0f;
						return imageSize * 8.0f / seconds / 1000.0f;
					}
				}
			}

			return -1.0f;
		}

		/**
		 * Produces the same '$'-joined, URL-encoded format that parse reads. Null fields are
		 * omitted, and boxed primitives are always written, even when they are 0 or -1. info is
		 * never written.
		 */
		public String serialize() {
			try {
				StringBuilder sb = new StringBuilder();
				appendParam(sb, BeaconData.keyActionsShort, actions);
				appendParam(sb, BeaconData.keyAgentVersion, Integer.valueOf(agentVersion));
				appendParam(sb, BeaconData.keySourceUrl, sUrl);
				appendParam(sb, BeaconData.keySourceTitle, sTitle);
				appendParam(sb, BeaconData.keyViewDuration, viewDuration);
				appendParam(sb, BeaconData.keyUrl, url);
				appendParam(sb, BeaconData.keyTitle, title);
				appendParam(sb, BeaconData.keyPreview, preview);
				appendParam(sb, BeaconData.keyAdjustLogLevel, adjustLogLevel);
				appendParam(sb, BeaconData.keyAdjustRecording, adjustRecording);
				appendParam(sb, BeaconData.keyFrameId, frameId);
				appendParam(sb, BeaconData.keyPageId, pageId);
				appendParam(sb, BeaconData.keyParentFrameId, parentFrameId);
				appendParam(sb, BeaconData.keyRequestId, requestId);
				appendParam(sb, BeaconData.keyResponseId, Integer.valueOf(responseId));
				appendParam(sb, BeaconData.keyStreamingMedia, streamingMedia);
				appendParam(sb, BeaconData.keyThirdParty, thirdParty);
				appendParam(sb, BeaconData.keyResourceTimings, resourceTimings);
				appendParam(sb, BeaconData.keyTimeToFirstByte, timeToFirstByteDebugInfo);
				appendParam(sb, BeaconData.keyDomReadyTime, domReadyJavaScriptTime);
				appendParam(sb, BeaconData.keyUnloadType, unloadType);
				appendParam(sb, BeaconData.keyNavigationTiming, navigationTiming);
				if (perceivedRenderTimeSlowestImageSrc != null) {
					// This rebuilds the "time|src" form that parse splits.
					appendParam(sb, BeaconData.keyPerceivedRenderTime, perceivedRenderTime + "|" + perceivedRenderTimeSlowestImageSrc);
				} else {
					appendParam(sb, BeaconData.keyPerceivedRenderTime, perceivedRenderTime);
				}
				appendParam(sb, BeaconData.keyWindowWidth, browserWindowSizeWidth);
				appendParam(sb, BeaconData.keyWindowHeight, browserWindowSizeHeight);
				if (bandwidth > 0.0f) {
					// Bandwidth is written back in the "<index>_<ms>" form, always with image 6.
					// The time is the image size divided by bandwidth/8. This uses BW_IMG_SIZE,
					// while parse uses BW_IMG_SIZE_WITH_OVERHEAD, so a value that is parsed again
					// need not equal the original.
					int imageIndex = 6;
					int requestTime = Math.round(Constants.BW_IMG_SIZE[imageIndex - 1] / (bandwidth / 8.0f));
					appendParam(sb, BeaconData.keyBandwidth, imageIndex + "_" + requestTime);
				}
				appendParam(sb, BeaconData.keyMetaData, metaData);
				appendParam(sb, BeaconData.keyLatency, latency);
				appendParam(sb, BeaconData.keySendingXhrTime, sendingXhrJavaScriptTime);
				return sb.toString();
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is a charset that every Java platform must support, so this only converts
				// the checked exception.
				throw new RuntimeException(e);
			}
		}

		/**
		 * Null values are skipped; '$' is written only between entries, so the result never starts
		 * with a separator.
		 */
		private static void appendParam(final StringBuilder sb, final String name, final Object value) throws UnsupportedEncodingException {
			if (value != null) {
				if (sb.length() > 0) {
					sb.append("$");
				}
				sb.append(name).append("=").append(URLEncoder.encode(value.toString(), "UTF-8"));
			}
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("QueryString[");
			appendDebugField(sb, BeaconData.keyAgentVersion, agentVersion);
			appendDebugField(sb, BeaconData.keySourceUrl, sUrl);
			appendDebugField(sb, BeaconData.keySourceTitle, sTitle);
			appendDebugField(sb, BeaconData.keyViewDuration, viewDuration);
			appendDebugField(sb, BeaconData.keyUrl, url);
			appendDebugField(sb, BeaconData.keyTitle, title);
			appendDebugField(sb, BeaconData.keyPreview, preview);
			appendDebugField(sb, BeaconData.keyAdjustLogLevel, adjustLogLevel);
			appendDebugField(sb, BeaconData.keyAdjustRecording, adjustRecording);
			appendDebugField(sb, BeaconData.keyFrameId, frameId);
			appendDebugField(sb, BeaconData.keyPageId, pageId);
			appendDebugField(sb, BeaconData.keyParentFrameId, parentFrameId);
			appendDebugField(sb, BeaconData.keyRequestId, requestId);
			appendDebugField(sb, BeaconData.keyResponseId, responseId);
			appendDebugField(sb, BeaconData.keyStreamingMedia, streamingMedia);
			appendDebugField(sb, BeaconData.keyActionsShort, actions);
			appendDebugField(sb, BeaconData.keyThirdParty, thirdParty);
			appendDebugField(sb, BeaconData.keyResourceTimings, resourceTimings);
			appendDebugField(sb, BeaconData.keySendingXhrTime, sendingXhrJavaScriptTime);
			appendDebugField(sb, BeaconData.keyTimeToFirstByte, timeToFirstByteDebugInfo);
			appendDebugField(sb, BeaconData.keyDomReadyTime, domReadyJavaScriptTime);
			appendDebugField(sb, BeaconData.keyUnloadType, unloadType);
			appendDebugField(sb, BeaconData.keyBandwidth, bandwidth);
			appendDebugField(sb, BeaconData.keyNavigationTiming, navigationTiming);
			appendDebugField(sb, BeaconData.keyMetaData, metaData);
			appendDebugField(sb, BeaconData.keyLatency, latency);
			if (perceivedRenderTimeSlowestImageSrc != null) {
				appendDebugField(sb, BeaconData.keyPerceivedRenderTime, perceivedRenderTime + "|" + perceivedRenderTimeSlowestImageSrc);
			} else {
				appendDebugField(sb, BeaconData.keyPerceivedRenderTime, perceivedRenderTime);
			}
			appendDebugField(sb, BeaconData.keyWindowWidth, browserWindowSizeWidth);
			appendDebugField(sb, BeaconData.keyWindowHeight, browserWindowSizeHeight);
			appendDebugField(sb, BeaconData.keyInfo, info);

			sb.append("\n  ]");
			return sb.toString();
		}

		/**
		 * Null values are left out, so absent string fields do not appear in the dump.
		 */
		private static void appendDebugField(final StringBuilder sb, String name, Object value) {
			if (value != null) {
				sb.append("\n    ").append(name).append(" = ").append(value);
			}
		}
	}

	/**
	 * Must be called exactly once per record. A second call throws before any field changes, and
	 * the same happens when the record is created as initialized.
	 */
	public void init(
			final EndUserSignalType signalType,
			final String sessionCookie,
			final String userAgent,
			final String remoteIP,
			final String application,
			final int latency,
			final long xhrReceivedAgentTicks,
			final String beaconData,
			final String referer) {
		if (initialized) {
			throw new IllegalStateException("The record can only be initialized once!");
		}

		// The id is taken before any parsing, so even records whose beacon fails to parse get a
		// unique id.
		this.id = idCounter.getAndIncrement();

		// dissect session cookie
		if (signalType == EndUserSignalType.UNKNOWN) {
			// try to determine if this is a mobile hybrid signal by looking for a '_h' suffix in the session cookie.
			if (sessionCookie != null && sessionCookie.endsWith("_h")) {
				this.sessionCookie = sessionCookie.substring(0, sessionCookie.length() - 2);
				this.mobileHybrid = true;
			} else {
				this.sessionCookie = sessionCookie;
				this.mobileHybrid = false;
			}
		} else {
			// With an explicit signal type the cookie is kept exactly as given, even if it ends in
			// "_h".
			this.sessionCookie = sessionCookie;
			this.mobileHybrid = signalType == EndUserSignalType.MOBILE_HYBRID;
		}

		this.userAgent = userAgent;
		this.remoteIP = remoteIP;
		this.application = application;
		this.xhrReceivedAgentTicks = xhrReceivedAgentTicks;
		this.referer = referer;

		long tmpId = 0;
		int tmpPartNum = 0;
		int tmpTotalNumParts = 0;
		String tmpData = null;

		if (beaconData != null) {
			// The beacon is trimmed before matching, so surrounding whitespace does not stop the
			// multipart pattern from matching.
			this.originalBeaconData = beaconData.trim();
			try {
				Matcher matcher = beaconDataPattern.matcher(originalBeaconData);
				// A multipart fragment is not parsed here; its payload is stored raw for later
				// assembly, and beaconData stays null.
				if (matcher.matches()) {
					tmpId = Long.parseLong(matcher.group(1));
					tmpPartNum = Integer.parseInt(matcher.group(2));
					tmpTotalNumParts = Integer.parseInt(matcher.group(3));
					tmpData = matcher.group(4);
				} else {
					tmpId = 0;
					tmpPartNum = 1;
					tmpTotalNumParts = 1;
					// A single-part beacon uses '&' separators, and these are rewritten to the '$'
					// that parse splits on. It is then counted as part 1 of 1 with signal id 0.
					tmpData = this.originalBeaconData.replace('&', '$');
					this.setBeaconData(BeaconData.parse(tmpData));
				}
			} catch (NumberFormatException nfe) {
				// invalid beacon data or sequence number
			}
		}

		// Without beacon data these end up as null and 0, 0, 0.
		this.processedBeaconData = tmpData;
		this.signalId = tmpId;
		this.partNumber = tmpPartNum;
		this.totalNumParts = tmpTotalNumParts;

		initialized = true;
		// A positive latency that the beacon supplied through setBeaconData takes priority; the
		// argument is used only when the field is still 0.
		if (this.latency == 0) {
			this.latency = latency;
		}

		// originalLatency keeps the unclamped value. For example, 15000 leaves originalLatency at
		// 15000 and sets latency to 0, as does any negative value.
		this.originalLatency = this.latency;
		if (this.latency < 0 || this.latency > 10000) {
			this.latency = 0;
		}
	}

	/**
	 * Selects how initServerTime interprets xhrReceivedAgentTicks; it is DYNATRACE until
	 * markAsOneAgentEvent is called.
	 */
	private enum EuAgentType {
		DYNATRACE,
		ONEAGENT
	}
	private EuAgentType agentType = EuAgentType.DYNATRACE;

	public int id;
	public String sessionCookie;
	public String userAgent;
	public String remoteIP;
	public String application;
	public String referer;
	public int latency;
	public int originalLatency;
	public long xhrReceivedAgentTicks;

	/**
	 * signalId, partNumber and totalNumParts come from the multipart header, or are 0/1/1 for a
	 * single-part beacon.
	 */
	public long signalId;
	public int partNumber;
	public int totalNumParts;
	public String originalBeaconData;
	private boolean mobileHybrid;

	private boolean initialized;

	/**
	 * Holds either the raw multipart payload or the single-part beacon with '&' replaced by '$'.
	 */
	private String processedBeaconData;
	private BeaconData beaconData;

	private long eventServerTime;
	/**
	 * Captured when the object is created, not when init runs.
	 */
	private final long constructionTime = TimeProvider.currentTimeMillis();

	public EndUserActionEventRecord() {
	}

	public String getProcessedBeaconData() {
		return processedBeaconData;
	}

	public void setProcessedBeaconData(String processedBeaconData) {
		this.processedBeaconData = processedBeaconData;
	}

	public BeaconData getBeaconData() {
		return beaconData;
	}

	/**
	 * Besides storing the data, this falls back to the beacon URL when the referer is blank, and
	 * takes a positive beacon latency. init only clamps latency when setBeaconData is called from
	 * within it.
	 */
	public void setBeaconData(BeaconData beaconData) {
		this.beaconData = beaconData;
		if (beaconData != null) {
			if (referer == null || referer.trim().length() == 0) {
				referer = beaconData.url;
			}

			if (beaconData.latency > 0) {
				this.latency = beaconData.latency;
			}
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("EndUserActionEventRecord[");

		sb.append("\n  sessionCookie = ").append(sessionCookie);
		sb.append("\n  userAgent = ").append(userAgent);
		sb.append("\n  remoteIP = ").append(remoteIP);
		sb.append("\n  application = ").append(application);
		sb.append("\n  latency = ").append(latency);
		sb.append("\n  referer = ").append(referer);
		sb.append("\n  original = ").append(originalBeaconData);
		if (beaconData != null) {
			sb.append("\n  beaconData = ").append(beaconData.toString());
		}

		sb.append("\n]");

		return sb.toString();
	}

	/**
	 * For OneAgent events the received ticks are used directly as the time; otherwise they are
	 * converted through the agent record. Call markAsOneAgentEvent first where it applies.
	 */
	public void initServerTime() {
		AgentRecord record = getAgentRecord();
		if (isOneAgentEvent()) {
			eventServerTime = xhrReceivedAgentTicks;
		} else {
			eventServerTime = (long) record.normalizeTime(record.ticksToTime(xhrReceivedAgentTicks));
		}
	}

	public long getEventServerTime() {
		return eventServerTime;
	}

	public boolean isMobileHybrid() {
		return this.mobileHybrid;
	}

	public long getConstructionTime() {
		 return constructionTime;
	}

	public void markAsOneAgentEvent() {
		this.agentType = EuAgentType.ONEAGENT;
	}

	public boolean isOneAgentEvent() {
		return this.agentType == EuAgentType.ONEAGENT;
	}

	/**
	 * Null until a BeaconData is attached, as is the case for multipart fragments.
	 */
	@Override
	public String getResourceTimings() {
		return beaconData != null ? beaconData.resourceTimings : null;
	}

	@Override
	public String getNavigationTimings() {
		return beaconData != null ? beaconData.navigationTiming : null;
	}

	@Override
	public String getClientIp() {
		return this.remoteIP;
	}

	@Override
	public String getSessionId() {
		return this.sessionCookie;
	}

	/**
	 * UNKNOWN makes init look for the "_h" cookie suffix; any other value decides hybrid status
	 * directly.
	 */
	public enum EndUserSignalType {
		UNKNOWN,
		REGULAR,
		MOBILE_HYBRID;
	}
}
