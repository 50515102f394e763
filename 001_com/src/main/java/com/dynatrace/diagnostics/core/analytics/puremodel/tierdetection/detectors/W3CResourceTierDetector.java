/*
 * Turns an execution-path node that stands for a browser or mobile resource request into a tier
 * keyed by the resource's domain and classed as CDN, third-party or first-party. detectTier tries
 * two sources in order: first the third-party summary attachment on nodes with an external-call
 * API, then the end-user action attachment on mobile web request nodes of end-user paths. Both
 * pass a domain and a W3C resource type from the matching helper to createDomainTier. That method
 * maps the type to a label and tier type, builds a key through the factory and wraps it with the
 * inherited createTier.
 */
package com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.detectors;

import com.dynatrace.diagnostics.core.analytics.W3CResourceMatchingHelper;
import com.dynatrace.diagnostics.core.analytics.puremodel.TierKey;
import com.dynatrace.diagnostics.core.analytics.puremodel.TierKeyFactory;
import com.dynatrace.diagnostics.core.analytics.puremodel.TierType;
import com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.DefaultTierDetectionHandler;
import com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.Tier;
import com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.TierCreationContext;
import com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.TierDetectionHandler;
import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuThirdPartySummaryNodeAttachment;
import com.dynatrace.diagnostics.sdk.uem.ResourceDomainRule;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.google.common.base.Optional;

import java.util.Objects;

import javax.annotation.Nullable;

public class W3CResourceTierDetector extends AbstractTierDetector
{
  private static final String THIRD_PARTY_LABEL = "THIRDPARTY";
  private static final String FIRST_PARTY_LABEL = "FIRSTPARTY";
  private static final String CDN_LABEL = "CDN";
  private final W3CResourceMatchingHelper matchingHelper;
  private final TierKeyFactory tierKeyFactory;
  /**
   * The key factory is mandatory, but the helper may be null, in which case detection is switched
   * off rather than failing.
   */
  public W3CResourceTierDetector(TierKeyFactory tierKeyFactory, @Nullable W3CResourceMatchingHelper matchingHelper) {
    this.tierKeyFactory = Objects.requireNonNull(tierKeyFactory);
    this.matchingHelper = matchingHelper;
  }

  @Override
  public Optional<Tier> detectTier(ExecPathNodeInterface node) {
    // Without a helper no resource type can be resolved, so every node yields absent.
    if (matchingHelper == null) {
      return Optional.absent();
    }
    // A missing summary attachment or a null domain does not end detection here; control falls
    // through to the mobile check below.
    if (node.getApiRepository().hasAnyTransactionFlowExternalCallApi()) {
      EuThirdPartySummaryNodeAttachment euThirdPartySummaryNodeAttachment = node.getFirstNodeAttachment(EuThirdPartySummaryNodeAttachment.TYPE);
      if (euThirdPartySummaryNodeAttachment != null) {
        String domain = euThirdPartySummaryNodeAttachment.getDomain();
        if (domain != null) {
          // For this source the resource type is derived from the node as a whole.
          return createDomainTier(domain, matchingHelper.getW3CResourceType(node), node);
        }
      }
    }
    // Only nodes on an end-user root path whose API repository reports a mobile web request API
    // reach this second source.
    if (node.getExecPath().getRootPath().isEndUserPath() && node.getApiRepository().hasMobileWebRequestApi()) {
      String mobileWebRequestResourceDomain = node.getFirstNodeAttachment(EuActionNodeAttachment.TYPE).getDomain(false);
      if (mobileWebRequestResourceDomain != null) {
        // Here the type is resolved by comparing the resource domain with the root domain of the
        // node's path, not from the node itself.
        return createDomainTier(mobileWebRequestResourceDomain, matchingHelper.getW3CResourceType(mobileWebRequestResourceDomain, W3CResourceMatchingHelper.getRootDomain(node)), node);
      }
    }
    return Optional.absent();
  }

  @Override
  public TierDetectionHandler getTierDetectionHandler() {
    return DefaultTierDetectionHandler.INSTANCE;
  }

  /**
   * Each recognised type uses one label as both of the first two key parts, with the resource
   * domain as the third. Any W3C type other than CDN, ThirdParty or FirstParty leaves tierKey
   * null, so the result is absent.
   */
  private Optional<Tier> createDomainTier(String resourceDomain, ResourceDomainRule.W3CResourceType w3CResourceType, ExecPathNodeInterface node) {
    TierKey tierKey = null;
    switch (w3CResourceType) {
      case CDN:
        tierKey = tierKeyFactory.createTierKey(CDN_LABEL, CDN_LABEL, resourceDomain, TierType.CDN_UNKNOWN);
        break;
      case ThirdParty:
        tierKey = tierKeyFactory.createTierKey(THIRD_PARTY_LABEL, THIRD_PARTY_LABEL, resourceDomain, TierType.THIRDPARTY_UNKNOWN);
        break;
      case FirstParty:
        tierKey = tierKeyFactory.createTierKey(FIRST_PARTY_LABEL, FIRST_PARTY_LABEL, resourceDomain, TierType.FIRSTPARTY_UNKNOWN);
        break;
    }
    if (tierKey != null) {
      return Optional.of(createTier(tierKey, new TierCreationContext(node), true));
    }
    return Optional.absent();
  }
}
