/*
 * Resolves a host expression into per-host service configurations using the infrastructure model.
 * An expression is a union of partial expressions, and each partial expression is an intersection
 * of terms. resolve unions what resolvePartial returns, resolvePartial intersects what resolveTerm
 * returns for each term, and resolveTerm delegates host selection to a HostExpressionTermMatcher.
 * Each matched host becomes a HostServiceSpecificConfig carrying the service id and a HostImpl
 * built from the host address plus a runtime id looked up by host name. Because configs are built
 * fresh for every term, intersection and deduplication depend on HostServiceSpecificConfig equals
 * and hashCode.
 */
package com.dynatrace.diagnostics.core.monitors;

import com.dynatrace.diagnostics.core.realtime.analyzers.shared.HostNameResolverInterface;
import com.dynatrace.diagnostics.infrastructure.Host;
import com.dynatrace.diagnostics.infrastructure.Infrastructure;
import com.dynatrace.diagnostics.scheduling.api.config.HostServiceSpecificConfig;
import com.dynatrace.diagnostics.sdk.HostImpl;
import com.dynatrace.diagnostics.server.shared.MasterMonitorConfig;
import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

public class InfrastructureBasedHostResolver implements HostResolver {

   private final Infrastructure<Host> infrastructure;
   private final HostNameResolverInterface hostNameResolver;

   public InfrastructureBasedHostResolver(Infrastructure<Host> infrastructure, HostNameResolverInterface hostNameResolver) {
      // Both collaborators are checked here, so later resolution never has to test them for null.
      this.infrastructure = Objects.requireNonNull(infrastructure, "Infrastructure must not be null");
      this.hostNameResolver = Objects.requireNonNull(hostNameResolver, "Host name resolver must not be null");
   }

   @Override
   public Set<HostServiceSpecificConfig> resolve(final MasterMonitorConfig.HostExpression hostExpression, String serviceId) {
      // A null expression, or one without partial expressions, resolves to no hosts rather than
      // failing.
      if (hostExpression == null || hostExpression.getPartialHostExpressions() == null || hostExpression.getPartialHostExpressions().isEmpty()) {
         return Collections.emptySet();
      }
      // The HashSet collapses equal configs from several partial expressions; for example, host A
      // matched by two partials appears once.
      Set<HostServiceSpecificConfig> result = new HashSet<HostServiceSpecificConfig>();
      for (MasterMonitorConfig.PartialHostExpression partialHostExpression : hostExpression.getPartialHostExpressions()) {
         result.addAll(resolvePartial(partialHostExpression, serviceId));
      }
      return result;
   }

   Set<HostServiceSpecificConfig> resolvePartial(final MasterMonitorConfig.PartialHostExpression partialHostExpression, String serviceId) {
      // With no terms there is nothing to intersect, so the empty set is returned rather than all
      // hosts.
      if (partialHostExpression == null || partialHostExpression.getHostExpressionTerms() == null
            || partialHostExpression.getHostExpressionTerms().isEmpty()) {
         return Collections.emptySet();
      }
      ArrayList<Collection<HostServiceSpecificConfig>> configs = new ArrayList<Collection<HostServiceSpecificConfig>>();
      // Tracks the term result with the fewest entries, so intersect only iterates over the
      // smallest candidate collection.
      Collection<HostServiceSpecificConfig> smallestList = null;
      for (MasterMonitorConfig.HostExpressionTerm hostExpressionTerm : partialHostExpression.getHostExpressionTerms()) {
         Collection<HostServiceSpecificConfig> tmpList = resolveTerm(hostExpressionTerm, serviceId);
         if (smallestList == null) {
            smallestList = tmpList;
         } else if (smallestList.size() > tmpList.size()) {
            smallestList = tmpList;
         }
         // Every term result, the smallest included, is kept, because intersect checks each
         // candidate against all of them.
         configs.add(tmpList);
      }
      // Example: terms yielding {A, B, C} and {B} give smallestList {B}; B is in both, so the
      // result is {B}.
      return intersect(configs, smallestList);
   }

   Collection<HostServiceSpecificConfig> resolveTerm(final MasterMonitorConfig.HostExpressionTerm hostExpressionTerm, String serviceId) {
      // A null or unrecognized term produces the empty matcher, which then empties the whole
      // partial expression's intersection.
      HostExpressionTermMatcher matcher = HostExpressionTermMatcher.createMatcher(hostExpressionTerm, infrastructure);
      return matchingConfigs(serviceId, matcher);
   }

   private Collection<HostServiceSpecificConfig> matchingConfigs(final String serviceId, HostExpressionTermMatcher matcher) {
      // Hosts are matched first and then each is converted to a config; toSet drops configs that
      // compare equal.
      Collection<? extends Host> matchingHosts = matcher.getMatchingHosts();
      return FluentIterable.from(matchingHosts).transform(new Function<Host, HostServiceSpecificConfig>() {
                                                   @Override
                                                   public HostServiceSpecificConfig apply(Host h) {
                                                      return createConfig(serviceId, h);
                                                   }
                                                }).toSet();
   }

   /**
    * Intersection over Collections of HostServiceSpecificConfig Objects.
    * Intersection is computed for the collection of Collections, therefore if any Collection is empty, empty result is returned.
    * There should be performed smallest set optimization.
    *
    * @param collections
    * @param smallestCollection Should be smallest collection from all collections, this may not be checked for performance reasons and method may be optimized wrongly otherwise.
    * @return Intersection of the Collections.
    */
   private Set<HostServiceSpecificConfig> intersect(ArrayList<Collection<HostServiceSpecificConfig>> collections, Collection<HostServiceSpecificConfig> smallestCollection) {
      // check if any null
      if (smallestCollection == null) {
         return Collections.emptySet();
      }
      Iterator<HostServiceSpecificConfig> it = smallestCollection.iterator();
      final Set<HostServiceSpecificConfig> result = new HashSet<HostServiceSpecificConfig>();
      HostServiceSpecificConfig curItem;
      while (it.hasNext()) {
         curItem = it.next();
         boolean currentItemIsPresent = true;
         // An item survives only if every collection contains it; checking the smallest collection
         // against itself always passes.
         for (Collection<HostServiceSpecificConfig> curLst : collections) {
            if (!curLst.contains(curItem)) {
               currentItemIsPresent = false;
               // The first collection lacking the item rules it out, so the remaining collections
               // are skipped.
               break;
            }
         }
         if (currentItemIsPresent) {
            result.add(curItem);
         }
      }
      return result;
   }

   /**
    * The service id is stored unchanged, null included, while the host part comes from toHostImpl.
    */
   HostServiceSpecificConfig createConfig(String serviceId, Host host) {
      HostServiceSpecificConfig hostServiceSpecificConfig = new HostServiceSpecificConfig();
      hostServiceSpecificConfig.setServiceId(serviceId);
      hostServiceSpecificConfig.setHost(toHostImpl(host));
      return hostServiceSpecificConfig;
   }

   private HostImpl toHostImpl(Host host) {
      // The HostImpl takes the host address, while the runtime id is looked up separately by host
      // name.
      HostImpl hostImpl = new HostImpl(host.getAddress());
      hostImpl.setRuntimeId(hostNameResolver.resolveHostRuntimeId(host.getName()));
      return hostImpl;
   }

}
