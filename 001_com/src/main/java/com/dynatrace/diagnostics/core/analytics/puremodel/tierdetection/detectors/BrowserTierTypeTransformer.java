/*
 * Refines a generic JavaScript browser tier type into a more specific kind (desktop, mobile
 * browser, mobile native, synthetic or robot) using the root path the transformer was created for.
 * The visit attached to the root path is consulted first. When there is no visit, the end-user
 * action attachment on the root path's first node is used, and its user agent string is parsed
 * where needed. Any other input type, any non-end-user path and any unresolved case returns the
 * input type unchanged.
 */
package com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.detectors;

import com.dynatrace.diagnostics.core.analytics.puremodel.TierType;
import com.dynatrace.diagnostics.core.analytics.useragent.UserAgentInfo;
import com.dynatrace.diagnostics.core.analytics.useragent.UserAgentParser;
import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.BrowserVisitMetaInfoInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.types.visit.VisitInterface;

import java.util.Objects;

public class BrowserTierTypeTransformer implements TierTypeTransformer {

	private final RootExecPathInterface rootPath;

	public static BrowserTierTypeTransformer from(RootExecPathInterface rootPath) {
		return new BrowserTierTypeTransformer(rootPath);
	}

	@Override
	public TierType transform(TierType tierType) {
		// Only BROWSER_JAVASCRIPT on an end-user path is refined; BROWSER_FIREFOX, for example,
		// passes through untouched.
		if(tierType != TierType.BROWSER_JAVASCRIPT || !rootPath.isEndUserPath()) {
			return tierType;
		}
		VisitInterface visit = rootPath.getVisit();
		if (visit != null) {
			if (visit.isMobileNative()) {
				// For mobile native visits a synthetic flag wins, and null mobile meta info counts
				// as a real mobile native visit.
				if (visit.getMobileVisitMetaInfo() != null && visit.getMobileVisitMetaInfo().isSynthetic()) {
					return TierType.BROWSER_SYNTHETIC;
				} else {
					return TierType.BROWSER_MOBILENATIVE;
				}
			} else {
				BrowserVisitMetaInfoInterface metaInfo = visit.getBrowserVisitMetaInfo();
				if (metaInfo != null) {
					// When several flags are true the order decides: desktop beats mobile, mobile
					// beats synthetic, and synthetic beats robot.
					if (metaInfo.isDesktop()) {
						return TierType.BROWSER_DESKTOPBROWSER;
					} else if (metaInfo.isMobile()) {
						return TierType.BROWSER_MOBILEBROWSER;
					} else if (metaInfo.isSynthetic() || metaInfo.isDynatraceSynthetic()) {
						return TierType.BROWSER_SYNTHETIC;
					} else if (metaInfo.isRobot()) {
						return TierType.BROWSER_ROBOT;
					}
				}
			}
		} else {
			// some actions do not have associated Visits (i.e. synthetic mobile actions), so let's try another way of
			// detection by dealing with first action for this rootPe
			ExecPathNodeInterface rootPeFirstNode = rootPath.getFirstNode();
			if (rootPeFirstNode != null) {
				EuActionNodeAttachment action = rootPeFirstNode.getFirstNodeAttachment(EuActionNodeAttachment.TYPE);
				if (action != null) {
					// Hybrid actions are classified the same way as native ones.
					if (action.isMobileNative() || action.isMobileHybrid()) {
						if (action.isSynthetic()) {
							return TierType.BROWSER_SYNTHETIC;
						} else {
							return TierType.BROWSER_MOBILENATIVE;
						}
					} else {
						if (action.getUserAgent() != null) {
							// The user agent is parsed only when present, and its flags are
							// checked in the same order as the visit meta info above.
							UserAgentInfo userAgentInfo = UserAgentParser.instance().parse(action.getUserAgent());
							if (userAgentInfo.isDesktop()) {
								return TierType.BROWSER_DESKTOPBROWSER;
							} else if (userAgentInfo.isMobile()) {
								return TierType.BROWSER_MOBILEBROWSER;
							} else if (userAgentInfo.isSynthetic() || userAgentInfo.isDynatraceSynthetic()) {
								return TierType.BROWSER_SYNTHETIC;
							} else if (userAgentInfo.isRobot()) {
								return TierType.BROWSER_ROBOT;
							}
						}
					}
				}
			}
		}
		// Returns BROWSER_JAVASCRIPT unchanged when no visit flag, action or user agent decided
		// the type.
		return tierType;
	}

	private BrowserTierTypeTransformer(RootExecPathInterface rootPath) {
		this.rootPath = Objects.requireNonNull(rootPath);
	}

}
