package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.core.analytics.useragent.UserAgentInfo;
import com.dynatrace.diagnostics.core.analytics.useragent.UserAgentParser;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractEuNodeAttachment;
import com.dynatrace.diagnostics.core.realtime.measures.WebrequestMeasure;
import com.dynatrace.diagnostics.sdk.uem.Bandwidth;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.types.purepath.BrowserVisitMetaInfoInterface;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.types.visit.VisitMetaInfoInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * The user agent string is parsed only when a query needs it. NO_AGENT_INFO, compared by identity,
 * marks "not parsed yet".
 */
public class BrowserVisitMetaInfo extends AbstractVisitMetaInfo implements BrowserVisitMetaInfoInterface {

	/**
	 * Minimal default information, will be resolved Just in Time when actually required!
	 */
	private static final UserAgentInfo NO_AGENT_INFO = new UserAgentInfo("none");

	/** holds the actually expensive UserAgentInfo - resolve Just in Time !! */
	private UserAgentInfo userAgentInfo = NO_AGENT_INFO;

	/** holds the raw userAgentString, serves as JIT: check for this one! */
	private String userAgentString = null;

	/** no-arg constructor */
	public BrowserVisitMetaInfo() {
		// no-op
	}

	public BrowserVisitMetaInfo(DataInputInterface dataInput, ClientServerResolverInterface resolver) throws IOException {
		// Reads the fields in serialize order; the user agent stays unparsed until it is first
		// queried.
		deserialize(dataInput, resolver);
	}

	/**
	 * Constructor for external, simple usage. One could also just create a UserAgentInfo instance and use another constructor accepting this
	 * instance - no difference, please use whatever is preferred.
	 *
	 * @param userAgentString
	 *            to use while resolving and creating visit
	 * @param bandwidth
	 *            bandwidth of the visit
	 */
	public BrowserVisitMetaInfo(String userAgentString, float bandwidth) {
		this.userAgentString = userAgentString;
		// The application version stays null here and is reported as an empty string.
		super.bandwidth = new Bandwidth(bandwidth);
	}

	/**
	 * Constructor for (more) internal, optimized usage (no UserAgentInfo recreation, reuse UserAgentInfo)
	 *
	 * @param userAgentInfo
	 *            to use while resolving and creating visit
	 */
	public BrowserVisitMetaInfo(UserAgentInfo userAgentInfo) {
		// The given info is reused as is and not parsed again, since it is not the NO_AGENT_INFO
		// instance.
		this.userAgentInfo = userAgentInfo;
		this.userAgentString = userAgentInfo.getUserAgentString();
	}

	/**
	 * Constructor for external, simple usage. One could also just create a UserAgentInfo instance and use another constructor accepting this
	 * instance - no difference, please use whatever is preferred.
	 *
	 * @param userAgentString
	 *            to use while resolving and creating visit
	 * @param bandwidth
	 *            bandwidth of the visit
	 * @param carrier
	 *            name of the carrier
	 * @param applicationVersion
	 *            string of the application's version
	 */
	public BrowserVisitMetaInfo(String userAgentString, float bandwidth, String carrier, String applicationVersion) {
		this.userAgentString = userAgentString;
		setCarrierName(carrier);
		super.bandwidth = new Bandwidth(bandwidth);
		setApplicationVersion(applicationVersion);
	}

	/**
	 * Takes over the user agent string of the attachment; the UserAgentInfo is resolved again when next required.
	 */
	@Override
	public void update(AbstractEuNodeAttachment attachment) {
		super.update(attachment);

		// The parsed info is reset so the next query parses the new string. A null user agent
		// leaves queries answered by NO_AGENT_INFO.
		this.userAgentString = attachment.getUserAgent();
		this.userAgentInfo = NO_AGENT_INFO;
	}

	@Override
	public VisitMetaInfoInterface.VisitType getType() {
		return VisitMetaInfoInterface.VisitType.BROWSER;
	}

	/** force resolving of UserAgentString, when actually required */
	private UserAgentInfo resolveUserAgentInfo() {
		// Parses at most once per string; with a null string the placeholder info is returned.
		if ((this.userAgentInfo == NO_AGENT_INFO) && (this.userAgentString != null)) {
			this.userAgentInfo = UserAgentParser.instance().parse(this.userAgentString);
		}
		return this.userAgentInfo;
	}

	@Override
	public String getOsFamily() {
		return resolveUserAgentInfo().getOsFamily();
	}

	@Override
	public String getOsName() {
		return resolveUserAgentInfo().getOsName();
	}

	@Override
	public String getClientTypeName() {
		return getBrowserWithVersion();
	}

	@Override
	public ClientLocationInterface.Channel getChannel() {
		// The check order decides overlaps: a mobile robot reports MobileBrowser. DesktopBrowser
		// is the fallback, and isDesktop is not consulted.
		if (isMobile()) {
			return ClientLocationInterface.Channel.MobileBrowser;
		}
		if (isRobot()) {
			return ClientLocationInterface.Channel.Robot;
		}
		if (isSynthetic()) {
			return ClientLocationInterface.Channel.SyntheticAgent;
		}
		return ClientLocationInterface.Channel.DesktopBrowser;
	}

	@Override
	public String getUserAgent() {
		return this.userAgentString;
	}

	/**
	 * @return the browser name with its version
	 */
	public String getBrowserWithVersion() {
		return resolveUserAgentInfo().getUaNameWithVersion();
	}

	/**
	 * @return the version string
	 */
	@Override
	public String getBrowserVersion() {
		return resolveUserAgentInfo().getUaVersion();
	}

	@Override
	public String getBrowserFamily() {
		return resolveUserAgentInfo().getUaFamily();
	}

	@Override
	public String getDetail(WebrequestMeasure.UserAgentDetailLevel level) {
		return resolveUserAgentInfo().getDetail(level);
	}

	@Override
	public String getDetail(WebrequestMeasure.OperatingSystemDetailLevel level) {
		return resolveUserAgentInfo().getDetail(level);
	}

	/** @return whether the visit happened on desktop */
	@Override
	public boolean isDesktop() {
		return resolveUserAgentInfo().isDesktop();
	}

	@Override
	public boolean isMobile() {
		return resolveUserAgentInfo().isMobile();
	}

	@Override
	public boolean isRobot() {
		return resolveUserAgentInfo().isRobot();
	}

	@Override
	public boolean isSynthetic() {
		return resolveUserAgentInfo().isSynthetic();
	}

	@Override
	public boolean isDynatraceSynthetic() {
		return resolveUserAgentInfo().isDynatraceSynthetic();
	}

	@Override
	public void serialize(DataOutputInterface dataOutput, ClientServerEmitterInterface emitter) throws IOException {
		// Written after the base fields: the user agent, then the carrier. deserialize reads them
		// in this order.
		super.serialize(dataOutput, emitter);
		emitter.emitString(dataOutput, this.userAgentString);
		emitter.emitString(dataOutput, getCarrierName());
	}

	@Override
	public void deserialize(DataInputInterface dataInput, ClientServerResolverInterface resolver) throws IOException {
		super.deserialize(dataInput, resolver);
		this.userAgentString = resolver.resolveString(dataInput);
		setCarrierName(resolver.resolveString(dataInput));
	}

	@Override
	public String toString() {
		// Uses the field without parsing, so it shows the placeholder info until some query has
		// resolved it.
		return this.userAgentInfo.toString() + "-" + getCarrierName();
	}
}
