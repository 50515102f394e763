/*
 * Holds five ordered lists of filter criteria, one for each level a path is tested at: path meta
 * info, root path, sub path, node meta info and node. Each list is applied by its own match
 * method, which returns true only when every criterion in that list matches; the two path-level
 * methods also reject RIA-flagged paths first. Criteria arrive through the add methods, through
 * merge with another instance, or through applyDefaultsAndFilterConfig, which also turns dashboard
 * application, agent, host and API criteria into path meta criteria and, on request, into sub path
 * criteria. The path meta list is re-sorted by priority after insertions, so the short-circuit
 * match runs its criteria in that order. The createView methods build new instances adapted to a
 * session version or to node meta data, without changing this instance's lists.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.core.datacenter.ExecPathMetaInfo;
import com.dynatrace.diagnostics.core.datacenter.SessionBasedPurePathMetadataDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.APIFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AgentFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.HostFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.application.ApplicationFilterCriterion;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.APIExecPathMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.APISubPathFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.AgentExecPathMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.AgentSubPathFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.ApplicationExecPathMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.ExecPathFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.ExecPathMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.ExecPathNodeFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.ExecPathNodeMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.HostExecPathMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.HostSubPathFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.SubPathFilterCriterion;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.server.shared.ExecPathNodeMetaInfo;
import com.dynatrace.diagnostics.types.purepath.PathMatcherMetaData;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

public class FilterCriteria implements FilterCriteriaInterface, Cloneable {

	/**
	 * Criteria tested against path meta info by pathMetaCriteriaMatch. addPathMetaCriterion and
	 * mergeCriteria keep this list sorted with priorityComparator, so evaluation follows priority
	 * order.
	 */
	private final ArrayList<ExecPathMetaInfoFilterCriterion> pathMetaCriteria;
	/**
	 * Criteria tested against the root exec path by pathCriteriaMatch.
	 * createView(PathMatcherMetaData) appends here the path filters converted from meta criteria
	 * that need a newer session version.
	 */
	private final ArrayList<ExecPathFilterCriterion> pathCriteria;
	/**
	 * Criteria tested by subPathCriteriaMatch. mergeCriteria may add agent, host and API sub path
	 * criteria here, derived from dashboard criteria.
	 */
	private final ArrayList<SubPathFilterCriterion> subPathCriteria;
	/**
	 * Node meta info criteria. createView(NodeMatcherMetaData) rebuilds each of them through
	 * forMetaData.
	 */
	private final ArrayList<ExecPathNodeMetaInfoFilterCriterion> nodeMetaCriteria;
	/**
	 * Criteria tested against one node at a time by nodeCriteriaMatch.
	 */
	private final ArrayList<ExecPathNodeFilterCriterion> nodeCriteria;

	/**
	 * Starts with all five lists empty, so every match method except the RIA check accepts
	 * everything until criteria are added.
	 */
	public FilterCriteria() {
		pathMetaCriteria = new ArrayList<>();
		pathCriteria = new ArrayList<>();
		subPathCriteria = new ArrayList<>();
		nodeMetaCriteria = new ArrayList<>();
		nodeCriteria = new ArrayList<>();
	}

	/**
	 * Shallow copy: each list is new, so adding to or sorting the copy leaves other untouched, but
	 * both instances share the same criterion objects.
	 */
	public FilterCriteria(FilterCriteria other) {
		pathMetaCriteria = new ArrayList<ExecPathMetaInfoFilterCriterion>(other.pathMetaCriteria);
		pathCriteria = new ArrayList<ExecPathFilterCriterion>(other.pathCriteria);
		subPathCriteria = new ArrayList<SubPathFilterCriterion>(other.subPathCriteria);
		nodeMetaCriteria = new ArrayList<ExecPathNodeMetaInfoFilterCriterion>(other.nodeMetaCriteria);
		nodeCriteria = new ArrayList<ExecPathNodeFilterCriterion>(other.nodeCriteria);
	}
	
	/**
	 * checks if all criteria are in default state
	 * @return true if no criterion is active, false if at least one criterion is active
	 */
	public boolean isDefault () {
		// Returns false at the first active criterion found in any list. With all lists empty, or
		// holding only inactive criteria, the result is true. Unlike hasNodeMetaCriteria and
		// hasPathFilterCriteria, this looks at activity and not at list size.
		for (ExecPathMetaInfoFilterCriterion next_excecPathMetaCriterion : pathMetaCriteria) {
			if (next_excecPathMetaCriterion.isActive()) {
				return false;
			}
		}
		for (ExecPathFilterCriterion next_exectPathEPC : pathCriteria) {
			if (next_exectPathEPC.isActive()) {
				return false;
			}
		}
		for (SubPathFilterCriterion next_subPathFilterCriterion : subPathCriteria) {
			if (next_subPathFilterCriterion.isActive()) {
				return false;
			}
		}
		for (ExecPathNodeMetaInfoFilterCriterion next_execPathNodeMetaInfoFilterCriterion : nodeMetaCriteria) {
			if (next_execPathNodeMetaInfoFilterCriterion.isActive()) {
				return false;
			}
		}
		for (ExecPathNodeFilterCriterion next_execPathNodeFilterCriterion : nodeCriteria) {
			if (next_execPathNodeFilterCriterion.isActive()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public FilterCriteria clone() {
		// Uses the copy constructor instead of super.clone, giving the copy its own lists while
		// the criterion objects themselves are shared.
		return new FilterCriteria(this);
	}

	/**
	 * Writes a header line with the label and the count, then one deeper-indented line per
	 * criterion with its type id and summary. An empty list yields only the header line, ending in
	 * ": 0".
	 */
	private void appendCriteriaSection(StringBuilder sb, String label, List<? extends AbstractFilterCriterion> criteria) {
		sb.append("\n  ").append(label).append(": ").append(criteria.size());
		for (AbstractFilterCriterion criterion : criteria) {
			sb.append("\n    ");
			sb.append(criterion.getTypeId());
			sb.append(": ");
			sb.append(criterion.getSummary());
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Sections always appear in this fixed order. Each section starts with a line break, so
		// the output itself begins with one.
		appendCriteriaSection(sb, "exec path meta info filter criteria", pathMetaCriteria);
		appendCriteriaSection(sb, "exec path filter criteria", pathCriteria);
		appendCriteriaSection(sb, "sub path filter criteria", subPathCriteria);
		appendCriteriaSection(sb, "node meta info filter criteria", nodeMetaCriteria);
		appendCriteriaSection(sb, "node filter criteria", nodeCriteria);
		return sb.toString();
	}

	@Override
	public boolean pathMetaCriteriaMatch(ExecPathMetaInfo execPathMetaInfo, SessionBasedPurePathMetadataDataProvider dataProvider)
		throws SerializationException {
		// Paths flagged as RIA path, RIA special or RIA ignore are rejected before any criterion
		// runs, so they fail even when the list is empty.
		if (execPathMetaInfo.isRiaPath() || execPathMetaInfo.isRiaSpecial() || execPathMetaInfo.isRiaIgnore()) {
			return false;
		}
		
		// All criteria must match. The loop stops at the first failure, so the priority order of
		// the list decides which criteria actually run. An empty list accepts every path that is
		// not RIA-flagged.
		for (int i = 0; i < pathMetaCriteria.size(); i++) {
			if (!pathMetaCriteria.get(i).matches(execPathMetaInfo, dataProvider)) {
				return false;
			}
		}
		return true;
	}

	public boolean pathCriteriaMatch(RootExecPathInterface rootExecPathInterface, SessionBasedPurePathDataProvider dataProvider)
		throws IOException {
		// Same RIA exclusion as pathMetaCriteriaMatch, applied to the root path.
		if (rootExecPathInterface.isRiaPath() || rootExecPathInterface.isRiaSpecial() || rootExecPathInterface.isRiaIgnore()) {
			return false;
		}

		// AND over pathCriteria with early exit. An IOException thrown by a criterion propagates
		// and ends the check.
		for (int i = 0; i < pathCriteria.size(); i++) {
			if (!pathCriteria.get(i).matches(rootExecPathInterface, dataProvider)) {
				return false;
			}
		}
		return true;
	}

	public boolean subPathCriteriaMatch(ExecPathInterface execPathInterface) {
		// AND over subPathCriteria. An empty list, as left by createViewWithOnlyPathBasedCriteria,
		// accepts every sub path.
		for (int i = 0; i < subPathCriteria.size(); i++) {
			if (!subPathCriteria.get(i).matches(execPathInterface)) {
				return false;
			}
		}
		return true;
	}

	public boolean nodeMetaCriteriaMatch(ExecPathNodeMetaInfo execPathMetaInfo) {
		// AND over nodeMetaCriteria in insertion order; an empty list accepts everything.
		for (int i = 0; i < nodeMetaCriteria.size(); i++) {
			if (!nodeMetaCriteria.get(i).matches(execPathMetaInfo)) {
				return false;
			}
		}
		return true;

	}

	public boolean nodeCriteriaMatch(ExecPathNodeInterface execPathNodeInterface) {
		// AND over nodeCriteria in insertion order; an empty list accepts every node.
		for (int i = 0; i < nodeCriteria.size(); i++) {
			if (!nodeCriteria.get(i).matches(execPathNodeInterface)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * checks whether the criteria contain any node meta info criteria
	 * @return true otherwise false
	 */
	public boolean hasNodeMetaCriteria() {
		// True even when every node meta criterion is inactive, since only the list size is
		// checked.
		return !nodeMetaCriteria.isEmpty();
	}
	
	/**
	 * checks whether the criteria contain any exec path criteria
	 * @return true otherwise false
	 */	
	public boolean hasPathFilterCriteria() {
		// Counts inactive path criteria as well; use isDefault to ask about active ones.
		return !pathCriteria.isEmpty();
	}
	
	/**
	 * add PathMetaCriterion and keep the list sorted by priority
	 * @param other
	 */
	public void addPathMetaCriterion (@Nonnull ExecPathMetaInfoFilterCriterion other) {
		
		// A null argument is rejected with NullPointerException before insertion, so the match
		// loops never see a null entry.
		pathMetaCriteria.add(Objects.requireNonNull(other));
		
		// Re-sorts the whole list after each add. Collections.sort is stable, so criteria of equal
		// priority keep the order in which they were added.
		Collections.sort(pathMetaCriteria, priorityComparator);
	}
	
	/**
	 * adds the other criterion to the list unless a criterion of the same class with equal state is already contained
	 * @param forceMerge replaces the first criterion of the same class with the other criterion instead of adding it
	 * @param other the other AbstractFilterCriterion
	 * @param list the list which is processed
	 * @return true if a criterion of the same class has been replaced
	 */
	private static <T extends AbstractFilterCriterion> boolean mergeCriterion(boolean forceMerge, T other, ArrayList<T> list) {
		// Set when a same-class entry with equal state is found. It only suppresses the final
		// append; it does not stop the scan.
		boolean alreadyMergedSameInstance = false;

		// Only exact class equality counts, so a subclass instance is never treated as the same
		// kind as its superclass.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getClass() == other.getClass()) {
				if (AbstractStatefulObject.areEqual(list.get(i), other)) {
					alreadyMergedSameInstance = true;
				}

				// With forceMerge, the first same-class entry is overwritten whether or not its
				// state is equal, and the method returns at once. Example: for list [A1, B] and a
				// new A2 of A1's class, the result is [A2, B] and true. Without forceMerge it
				// gives [A1, B, A2], or leaves [A1, B] if A1 and A2 have equal state.
				if (forceMerge) {
					list.set(i, other);
					return true;
				}
			}
		}

		// Reached only when nothing was replaced. Even with forceMerge, a criterion with no
		// same-class entry is appended and false is returned.
		if (!alreadyMergedSameInstance) {
			list.add(other);
		}

		return false;
	}

	/**
	 * add NodeMetaCriterion
	 * @param other
	 */	
	public void addNodeMetaCriterion(@Nonnull ExecPathNodeMetaInfoFilterCriterion other) {
		// Appended without sorting or a duplicate check; insertion order is evaluation order. The
		// same holds for the sub path, path and node add methods below.
		nodeMetaCriteria.add(Objects.requireNonNull(other));
	}
	
	/**
	 * add SubPathCriterion
	 * @param other
	 */
	public void addSubPathCriterion (@Nonnull SubPathFilterCriterion other) {
		subPathCriteria.add(Objects.requireNonNull(other));
	}

	public void addPathCriterion (@Nonnull ExecPathFilterCriterion other) {
		// No dedupe here, unlike mergeCriteria, so adding the same criterion twice makes it run
		// twice.
		pathCriteria.add(Objects.requireNonNull(other));
	}
	
	public void addNodeCriterion(@Nonnull ExecPathNodeFilterCriterion other) {
		nodeCriteria.add(Objects.requireNonNull(other));
	}
	
	@Override
	public FilterCriteria createView(@Nonnull PathMatcherMetaData pathMatcherMetaData) {
		// The path meta list starts empty and is refilled below with only the criteria the session
		// version supports. The other four lists are shallow copies.
		ArrayList<ExecPathMetaInfoFilterCriterion> newPathMetaCriteria = new ArrayList<ExecPathMetaInfoFilterCriterion>(pathMetaCriteria.size());
		ArrayList<ExecPathFilterCriterion> newPathCriteria = new ArrayList<ExecPathFilterCriterion>(pathCriteria);
		ArrayList<SubPathFilterCriterion> newSubPathCriteria = new ArrayList<SubPathFilterCriterion>(subPathCriteria);
		ArrayList<ExecPathNodeMetaInfoFilterCriterion> newNodeMetaCriteria = new ArrayList<ExecPathNodeMetaInfoFilterCriterion>(nodeMetaCriteria);
		ArrayList<ExecPathNodeFilterCriterion> newNodeCriteria = new ArrayList<ExecPathNodeFilterCriterion>(nodeCriteria);
		
		for (ExecPathMetaInfoFilterCriterion execPathMetaInfoFilterCriterion : pathMetaCriteria) {
			// When a criterion requires a newer session version than the matcher meta data
			// reports, it is replaced by the exec path filter it provides. If it provides none,
			// the whole view fails with IllegalStateException.
			if (execPathMetaInfoFilterCriterion.getRequiredSessionVersion().isVersionGreater(pathMatcherMetaData.getSessionVersion())) {
				/* convert to exec path filter */
				ExecPathFilterCriterion execPathFilterCriterion = execPathMetaInfoFilterCriterion.getExecPathFilter();
				if (execPathFilterCriterion == null) {
					throw new IllegalStateException("filter " + execPathMetaInfoFilterCriterion.getSummary() + " did not provide an ExecPathFilter");

				}
				// Converted criteria go after the existing path criteria, so pathCriteriaMatch
				// runs them last.
				newPathCriteria.add(execPathFilterCriterion);				
			} else {
				// Kept criteria stay in priority order, because they are taken in sequence from
				// the already sorted list.
				newPathMetaCriteria.add(execPathMetaInfoFilterCriterion);
			}
		}
		// The private constructor adopts these fresh lists directly, so the view shares criterion
		// objects with this instance but not lists.
		return new FilterCriteria(newPathMetaCriteria, newPathCriteria, newSubPathCriteria, newNodeMetaCriteria, newNodeCriteria);
	}
	
	/**
	 * creates a filter criteria object whose node meta info criteria are adapted to the given matcher meta data
	 * @param nodeMatcherMetaData
	 * @return final filter criteria
	 */
	public FilterCriteria createView(@Nonnull NodeMatcherMetaData nodeMatcherMetaData) {
		
		ArrayList<ExecPathMetaInfoFilterCriterion> newPathMetaCriteria = new ArrayList<ExecPathMetaInfoFilterCriterion>(pathMetaCriteria);
		ArrayList<ExecPathFilterCriterion> newPathCriteria = new ArrayList<ExecPathFilterCriterion>(pathCriteria);
		ArrayList<SubPathFilterCriterion> newSubPathCriteria = new ArrayList<SubPathFilterCriterion>(subPathCriteria);
		// Only node meta criteria change: each is replaced, in the same order, by what forMetaData
		// returns for the given node matcher meta data. The other lists are shallow copies.
		ArrayList<ExecPathNodeMetaInfoFilterCriterion> newNodeMetaCriteria = new ArrayList<ExecPathNodeMetaInfoFilterCriterion>(nodeMetaCriteria.size());
		ArrayList<ExecPathNodeFilterCriterion> newNodeCriteria = new ArrayList<ExecPathNodeFilterCriterion>(nodeCriteria);
		
		for (ExecPathNodeMetaInfoFilterCriterion execPathNodeMetaCriterion : nodeMetaCriteria) {
			newNodeMetaCriteria.add(execPathNodeMetaCriterion.forMetaData(nodeMatcherMetaData));
		}
				
		return new FilterCriteria(newPathMetaCriteria, newPathCriteria, newSubPathCriteria, newNodeMetaCriteria, newNodeCriteria);
	}
	
	public FilterCriteria createViewWithOnlyPathBasedCriteria () {
		ArrayList<ExecPathMetaInfoFilterCriterion> newPathMetaCriteria = new ArrayList<ExecPathMetaInfoFilterCriterion>(pathMetaCriteria);
		ArrayList<ExecPathFilterCriterion> newPathCriteria = new ArrayList<ExecPathFilterCriterion>(pathCriteria);
		// Sub path, node meta and node lists are left empty. In the returned view their match
		// methods accept everything, and hasNodeMetaCriteria returns false.
		ArrayList<SubPathFilterCriterion> newSubPathCriteria = new ArrayList<SubPathFilterCriterion>(0);
		ArrayList<ExecPathNodeMetaInfoFilterCriterion> newNodeMetaCriteria = new ArrayList<ExecPathNodeMetaInfoFilterCriterion>(0);
		ArrayList<ExecPathNodeFilterCriterion> newNodeCriteria = new ArrayList<ExecPathNodeFilterCriterion>(0);

		return new FilterCriteria(newPathMetaCriteria, newPathCriteria, newSubPathCriteria, newNodeMetaCriteria, newNodeCriteria);
	}
	
	/**
	 * merges the SessionReadingOptions of all Path criteria 
	 * @return SessionReadingOptions 
	 */
	public SessionReadingOptions getSessionReadingOptionsOfPathCriteria() {
		// Starts from readNothing and folds in each path criterion's options with or; with no path
		// criteria the result is readNothing. The return value of or is not used, so the
		// accumulation relies on or updating the accumulator itself.
		SessionReadingOptions returnSessionReadingOptions = SessionReadingOptions.readNothing();
		
		for (ExecPathFilterCriterion nextCriterion : pathCriteria) {
			returnSessionReadingOptions.or(nextCriterion.getSessionReadingOptions());		
		}
		
		return returnSessionReadingOptions;
	}
	
	/**
	 * retrieves a path meta criterion of a given instance type from the filter
	 * @param criterionType the class of the criterion type
	 * @return the first matching criterion or null
	 */
	@SuppressWarnings("unchecked")
	public <T extends ExecPathMetaInfoFilterCriterion> T getPathMetaCriterionOfType(Class<T> criterionType) {
		// Matches through isAssignableFrom, so asking for a supertype returns the first criterion
		// of any subtype, first in priority order. Returns null when none matches.
		T resultCriterion = null; 
		
		for (ExecPathMetaInfoFilterCriterion next_pathMetaCriterion : pathMetaCriteria) {
			if (criterionType.isAssignableFrom(next_pathMetaCriterion.getClass())) {
				// The cast cannot fail, because the isAssignableFrom check above passed for this
				// element.
				resultCriterion = (T) next_pathMetaCriterion;
				break;
			}
		}
		return resultCriterion;
	}
	
	/**
	 * Orders path meta criteria by getPriority through CompareUtils.compareInt. A null on either
	 * side compares as equal, though neither add path puts null into the list.
	 */
	private static final Comparator<ExecPathMetaInfoFilterCriterion> priorityComparator =  new Comparator<ExecPathMetaInfoFilterCriterion>() {
 		/**
		 * compares the priorities of two criteria which define the order in which the criterion is applied to the path meta data 
		 * null values will lead to equal priority
		 * @param first the first criterion
		 * @param second the second criterion
		 */
		public int compare(ExecPathMetaInfoFilterCriterion first, ExecPathMetaInfoFilterCriterion second) {
			if (first == null || second == null)
				return 0;
			return CompareUtils.compareInt(first.getPriority(), second.getPriority());
		}
	};
	
	public void applyDefaultsAndFilterConfig(DefaultFilterCriteriaFactory defaultFilterCriteriaFactory, Collection<AbstractFilterCriterion> inputCriteria,
		FilterConfigInterface filterConfig, boolean addSubPathCriteria) {
		// Three passes in this order, each replacing same-class analytics criteria: defaults
		// first, then the input criteria, then the filter config's active criteria. A later pass
		// therefore overrides an earlier one for any analytics class it supplies. Converted
		// dashboard criteria are merged without replacement regardless of this flag.
		mergeCriteria(defaultFilterCriteriaFactory.getDefaultFilterCriteria(), true, addSubPathCriteria);
		mergeCriteria(inputCriteria, true, addSubPathCriteria);
		mergeCriteria(filterConfig.getActiveCriteria(), true, addSubPathCriteria);
	}
	
	/**
	 * merges the given criteria into the lists of the appropriate type; dashboard criteria are converted to their analytics counterparts
	 * @param checkForDuplicates replaces an existing criterion of the same class instead of adding the criterion
	 * @param toMerge will be merged to this filter criteria according to their types
	 */
	private void mergeCriteria(Collection<? extends AbstractFilterCriterion> toMerge, boolean checkForDuplicates, boolean addSubPathCriteria) {
		// Dispatch follows the first instanceof branch that matches, so analytics criteria are
		// filed before any dashboard conversion is tried. Criteria of any other type are skipped
		// silently.
		for (AbstractFilterCriterion criterion : toMerge) {
			if (criterion instanceof ExecPathMetaInfoFilterCriterion) {
				mergeCriterion(checkForDuplicates, (ExecPathMetaInfoFilterCriterion) criterion, pathMetaCriteria);
				Collections.sort(pathMetaCriteria, priorityComparator);
			} else if (criterion instanceof ExecPathFilterCriterion) {
				mergeCriterion(checkForDuplicates, (ExecPathFilterCriterion) criterion, pathCriteria);
			} else if (criterion instanceof SubPathFilterCriterion) {
				mergeCriterion(checkForDuplicates, (SubPathFilterCriterion) criterion, subPathCriteria);
			} else if (criterion instanceof ExecPathNodeMetaInfoFilterCriterion) {
				mergeCriterion(checkForDuplicates, (ExecPathNodeMetaInfoFilterCriterion) criterion, nodeMetaCriteria);
			} else if (criterion instanceof ExecPathNodeFilterCriterion) {
				mergeCriterion(checkForDuplicates, (ExecPathNodeFilterCriterion) criterion, nodeCriteria);
			} else if (criterion instanceof ApplicationFilterCriterion) {
				// The dashboard application criterion is wrapped in its path meta counterpart and
				// appended, unless an equal-state one of the same class exists. Passing false
				// means an existing one is never replaced, even when checkForDuplicates is true.
				ApplicationExecPathMetaInfoFilterCriterion converted = new ApplicationExecPathMetaInfoFilterCriterion((ApplicationFilterCriterion) criterion);
				mergeCriterion(false, converted, pathMetaCriteria);
			} else if (criterion instanceof AgentFilterCriterion) {
				AgentFilterCriterion agentCriterion = ((AgentFilterCriterion) criterion);
				AgentExecPathMetaInfoFilterCriterion converted =
					new AgentExecPathMetaInfoFilterCriterion(agentCriterion);
				mergeCriterion(false, converted, pathMetaCriteria);
				
				// add complementary subpath criteria for agent criteria based on their exclusion properties
				if (addSubPathCriteria && (!agentCriterion.isSelectCompletePurePath())) {
					AgentSubPathFilterCriterion convertedSubPathCriterion = new AgentSubPathFilterCriterion(agentCriterion);
					mergeCriterion(false, convertedSubPathCriterion, subPathCriteria);
				}

			} else if (criterion instanceof HostFilterCriterion) {
				HostFilterCriterion hostCriterion = (HostFilterCriterion) criterion;
				HostExecPathMetaInfoFilterCriterion converted = new HostExecPathMetaInfoFilterCriterion(hostCriterion);
				mergeCriterion(false, converted, pathMetaCriteria);
				
				// add complementary subpath criteria for host criteria based on their exclusion properties
				if (addSubPathCriteria && (!hostCriterion.isSelectCompletePurePath())) {
					HostSubPathFilterCriterion convertedSubPathCriterion = new HostSubPathFilterCriterion(hostCriterion);
					mergeCriterion(false, convertedSubPathCriterion, subPathCriteria);
				}
			} else if (criterion instanceof APIFilterCriterion) {
				APIExecPathMetaInfoFilterCriterion converted = new APIExecPathMetaInfoFilterCriterion((APIFilterCriterion) criterion);
				mergeCriterion(false, converted, pathMetaCriteria);
				
				// add complementary subpath criteria for api criteria based on their exclusion properties
				if ((addSubPathCriteria) && (((APIFilterCriterion) criterion).isExcludeExternalSubPaths())) {
					// Unlike agent and host, the API sub path criterion depends on
					// isExcludeExternalSubPaths being true, not on the complete-path flag.
					APISubPathFilterCriterion convertedSubPathCriterion = new APISubPathFilterCriterion((APIFilterCriterion) criterion);
					mergeCriterion(false, convertedSubPathCriterion, subPathCriteria);
				}

			}
			// Sorting after every criterion keeps pathMetaCriteria in priority order after the
			// conversion branches append without sorting. It runs for every element, including
			// those that touched no path meta criterion.
			Collections.sort(pathMetaCriteria, priorityComparator);
		}
	}

	/**
	 * merges current other filter criteria into this
	 * @param other
	 */
	public void merge(FilterCriteria other) {
		if (other == this) {
			throw new IllegalArgumentException("Cannot merge with self");
		}
		
		// always merge, do not replace existing criteria
		mergeCriteria(other.pathMetaCriteria, false,true);
		mergeCriteria(other.pathCriteria, false,true);
		mergeCriteria(other.subPathCriteria, false,true);
		mergeCriteria(other.nodeMetaCriteria, false,true);
		mergeCriteria(other.nodeCriteria, false,true);
	}
	
	/**
	 * Adopts the given lists without copying. Every caller passes lists built just for the new
	 * instance, so no list is shared between instances.
	 */
	private FilterCriteria (	ArrayList<ExecPathMetaInfoFilterCriterion> pathMetaCriteria,
								ArrayList<ExecPathFilterCriterion> pathCriteria,
								ArrayList<SubPathFilterCriterion> subPathCriteria,
								ArrayList<ExecPathNodeMetaInfoFilterCriterion> nodeMetaCriteria,
								ArrayList<ExecPathNodeFilterCriterion> nodeCriteria) {
			
		this.pathMetaCriteria = pathMetaCriteria;
		this.pathCriteria = pathCriteria;
		this.subPathCriteria = subPathCriteria;
		this.nodeMetaCriteria = nodeMetaCriteria;
		this.nodeCriteria = nodeCriteria;
	}
	
	

}
