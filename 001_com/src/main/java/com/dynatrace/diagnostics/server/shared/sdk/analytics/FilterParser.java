package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractDashboardPartConfig;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.FilterTranslatorIndex;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.complex.FilterConditionLevels;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class to parse a list of filter expressions.
 * 
 * 
 */
public class FilterParser {

	/** The logger object */
	private static final Logger LOGGER = Logger.getLogger(FilterParser.class.getName());

	/** Context parameter prefix. */
	private static final String CONTEXT_PREFIX = "context:";

	/**
	 * Pattern for matching the end of a filter expression.
	 * <p>
	 * Input: {@code <<filter>>:<<value>>?(?<<name>>)?}
	 * <ul>
	 * <li><code><<filter>></code> can be one of those defined in {@link FilterTranslatorIndex#getExternalFilterTypes()}.</li>
	 * <li><code><<value>></code> contains the filter contents to be used and can not contain '?' characters.</li>
	 * <li>optional <code><<name>></code> follows a '?' character.</li>
	 * </ul>
	 * <p>
	 * Output:
	 * <ol>
	 *  <li>match: <code><<filter>></code></li>
	 *  <li>match:<code><<value>></code></li>
	 *  <li>optional match: <code><<name>></code></li>
	 * </ol>
	 * @see #getFilterMatchPattern()
	 * @see #parseFilter(String[])
	 */
	protected static final String FILTER_MATCH_PATTERN_END = ":([^\\?]+)?(?:\\?(.+))?";

	/**
	 * Utility method for parsing filter expressions.
	 * <p>
	 * Filters are split by '<code>!</code>' and each filter expression is
	 * parsed by {@link #parseFilter(String[])}.
	 * </p>
	 * 
	 * @param value
	 *            the filter expressions
	 * @return an array with existing filter expressions or <code>null</code>
	 * @throws IllegalArgumentException
	 *             Is thrown if a provided external filter is not validly
	 *             defined.
	 */
	public static AbstractFilterCriterion[] parseFilter(final String value) throws IllegalArgumentException {
		// Split the filter into parts. 
		return parseFilter(value.split("!"));
	}

	/**
	 * Utility method for parsing filter expressions.
	 * <p>
	 * Groups all parsed filters into groups of same-type filter
	 * criteria, aka into the inner hierarchy levels of a <code>AbstractFilterConfig</code>.
	 * <ol>
	 * <li>Parse input and fill a working cache.</li>
	 * <li>Validate cache data for proper type/class structure</li>
	 * <li>Convert cache data to external representation as arrays.</li>
	 * </ol>
	 * 
	 * @param filters
	 *            the filter contents in the order that they were provided in.
	 *            Can be different types and ids.
	 * @return the data as <code>AbstractFilterConfig</code> structure, or <code>null</code> if nothing could be parsed
	 * @see FilterConditionLevels
	 * @see #parseFilter(String)
	 * @throws IllegalArgumentException
	 *             Is thrown if the provided filters are not validly defined.
	 */
	public static AbstractFilterCriterion[] parseFilter(final String[] filters) throws IllegalArgumentException {
		
		// Step #1: Group all parsed filters into a list
		// of same-type filter criteria, aka into the inner hierarchy levels of a
		// <code>AbstractFilterConfig</code>.
		final FilterConditionLevels levels = new FilterConditionLevels();
		// The pattern is rebuilt on every call from the current external filter types. With types
		// x and y it is (x|y):([^\?]+)?(?:\?(.+))?, so "x:foo?bar" gives x, foo, bar. "x:?bar"
		// gives a null value, and "x:a?b?c" gives value a and name "b?c".
		final Pattern pattern = Pattern.compile(getFilterMatchPattern());
		for (final String filter : filters) {
			final Matcher matcher = pattern.matcher(filter);
			// Strings that do not fully match are dropped without notice; only a wholly
			// unparseable input is logged below.
			if (matcher.matches()) {
				levels.add(matcher.group(1), matcher.group(2), matcher.group(3));
			}
		}
		// Returns null, not an empty array, when nothing matched, and every caller checks for
		// null.
		if (levels.isEmpty()) {
			LOGGER.warning(String.format("Unable to parse filter from '%s'.", Arrays.toString(filters)));
			return null;
		}
		
		// Step #2: Validate that we've got only same-type filter criteria.
		levels.validate();

		// Step #3: Create & return list from hierarchy levels.
		return levels.toArray();
	}
	
	/**
	 * Returns the regular expression to search for all kinds of filter expressions.
	 * @return group #1 is the filter type, group #2 is the filter expression string, #3 is
	 * 		the optional part after '?'
	 * @see #FILTER_MATCH_PATTERN_END
	 */
	protected static String getFilterMatchPattern() {
		// Type names are appended unescaped, so a regex metacharacter in a type changes what
		// matches. An empty type list yields "()", which matches only filters that start with ':'.
		final String[] extFilterTypes = FilterTranslatorIndex.getExternalFilterTypes();
		final StringBuilder pattern = new StringBuilder();
		pattern.append('(');
		boolean isFirst = true;
		for (final String type : extFilterTypes) {
			if (!isFirst) {
				pattern.append('|');
			} else {
				isFirst = false;
			}
			pattern.append(type);
		}
		pattern.append(')');
		pattern.append(FILTER_MATCH_PATTERN_END);
		return pattern.toString();
	}

	/**
	 * Applies given list of filters on the given DashboardConfig
	 * @param criterias List of filter criterias in the format "filterType:criteriaValue"
	 * @param theConfig The DashboardConfig to apply the filters on
	 */
	public static void applyFilter(List<String> criterias,
			DashboardConfig theConfig) throws IllegalArgumentException {
		
		// A null or empty list leaves the dashboard untouched. The same criteria go to both the
		// main and the compare filter config, and each config returns the ones it does not
		// support.
		if (criterias != null && !criterias.isEmpty()) {
			AbstractFilterCriterion[] filterCriterions = parseFilter(criterias
					.toArray(new String[criterias.size()]));
			
			if (filterCriterions != null) {
				List<?> unsupportedCriterias     = theConfig.getFilterConfig().applyCriteria(filterCriterions);
				if (!unsupportedCriterias.isEmpty() && LOGGER.isLoggable(Level.INFO)) {
					LOGGER.info("Tried to set unsupported criteria on DashboardConfig: "+unsupportedCriterias);
				}
				List<?> unsupportedCompCriterias = theConfig.getCompareFilterConfig().applyCriteria(filterCriterions);
				if (!unsupportedCompCriterias.isEmpty() && LOGGER.isLoggable(Level.INFO)) {
					LOGGER.info("Tried to set unsupported criteria on DashboardConfig: "+unsupportedCompCriterias);
				}
			}
		}
	}

	/**
	 * Parse the filter string of the request, and return all {@link AbstractFilterCriterion} 
	 * of the type requested.
	 * @param <T> some subclass of {@link AbstractFilterCriterion}
	 * @param inputList filter string, inputList as used in the input of {@link #parseFilter(String[])}
	 * @param criterionClass class of the filter criterion
	 * @return the criterions of the type requested
	 */
	public static <T extends AbstractFilterCriterion> List<T> findFilterCriterion(
			List<String> inputList, Class<T> criterionClass) throws IllegalArgumentException {
		
		// A null class yields an empty list rather than an exception.
		if (inputList == null || inputList.isEmpty() || criterionClass == null) {
			return Collections.emptyList();
		}
		final AbstractFilterCriterion[] parsedFilters = parseFilter(inputList
				.toArray(new String[inputList.size()]));
		if (parsedFilters == null) {
			return Collections.emptyList();
		}
		
		final List<T> result = new ArrayList<T>();
		for (final AbstractFilterCriterion parsedFilter : parsedFilters) {
			// isInstance also keeps subclasses of criterionClass, and results stay in parse order.
			if (criterionClass.isInstance(parsedFilter)) {
				result.add(criterionClass.cast(parsedFilter));
			}
		}
		return result;
	}

	/**
	 * Applies the given compare source to the given DashboardConfig
	 * @param sessionDescriptions List of session descriptions
	 * @param sourceToCompare Source to compare in the format sessionDescriptionName[!filterType:criteriaValue]
	 * @param theConfig The DashboardConfig to apply the filters on
	 * @param referenceType type of source reference
	 */
	public static void applyCompare(
			List<SessionReference> sessionDescriptions,
			String sourceToCompare,
			DashboardConfig theConfig, AbstractSourceReference referenceType) {
		
		if (sourceToCompare != null) {
			// Step #1: Parse the input string into described session options
			// and associated filter.
			// Store the optional filter criterias for later.
			
			String sessionDescr = sourceToCompare;
			String filter = "";
			// Only the first '!' separates session from filter; later '!' characters are split by
			// parseFilter(String) into separate expressions. For example, "s1!x:a!y:b" gives
			// session "s1" and filters "x:a" and "y:b". A leading '!' means filter only, with no
			// session.
			int exclamationMark = sourceToCompare.indexOf('!');
			if (exclamationMark >= 0) {
				sessionDescr = sourceToCompare.substring(0, exclamationMark);
				filter = sourceToCompare.substring(exclamationMark + 1);
			}
			if (!sessionDescr.isEmpty()) {
				SessionReference sessionReference = SessionReference.createFromString(sessionDescr, sessionDescriptions);
				// If the session name does not resolve, the compare source stays unchanged, but
				// the filter part is still applied.
				if (sessionReference != null) {
					theConfig.setCompareDataSource(referenceType, sessionReference);
				}
			}
			
			// Step #2: Convert filter string into filters and apply them
			// to the compare filter config of the dashboard.
			if (!filter.isEmpty()) {
				AbstractFilterCriterion[] filterCriterions = parseFilter(filter);
				if (filterCriterions != null) {
					List<?> unsupportedCriterias = theConfig.getCompareFilterConfig().applyCriteria(filterCriterions);
					if (!unsupportedCriterias.isEmpty() && LOGGER.isLoggable(Level.INFO)) {
						LOGGER.info("Tried to set unsupported criteria on DashboardConfig: "+unsupportedCriterias);
					}
				}
			}
		}
	}

	/**
	 * applies the source (main or compare, depending on the given referenceType). Defines the following 
	 * source name pattern: [sourceDescriptorId(!filter)?]?, which can be used in order to modify 
	 * the sourceToApply in compare to the default dashboard context.<br />
	 * The filter will be parsed using {@link #parseFilter(String[])}
	 * 
	 * @param sessionDescriptions
	 * @param sourceToApply
	 * @param theConfig
	 * @param referenceType
	 */
	public static void applySource(List<SessionReference> sessionDescriptions,
			String sourceToApply, DashboardConfig theConfig,
			AbstractSourceReference referenceType) {
		if (sourceToApply != null) {
			// Step #1: Parse the input string into described session options
			// and associated filter.
			// Store the optional filter criterias for later.
			
			String sessionDescr = sourceToApply;
			String filter = "";
			// Splits the same way as applyCompare, but the session becomes the data source and the
			// filter goes to the main filter config.
			int exclamationMark = sourceToApply.indexOf('!');
			if (exclamationMark >= 0) {
				sessionDescr = sourceToApply.substring(0, exclamationMark);
				filter = sourceToApply.substring(exclamationMark + 1);
			}
			if (!sessionDescr.isEmpty()) {
				SessionReference referencedSession = SessionReference.createFromString(sessionDescr, sessionDescriptions);
				if (referencedSession != null) {
					theConfig.setDataSource(referenceType, referencedSession);
					theConfig.setUseDashboardLocationAsSourceReference(false);
				}
			}
			
			// Step #2: Convert filter string into filters and apply them
			// to the filter config of the dashboard.
			if (!filter.isEmpty()) {
				AbstractFilterCriterion[] filterCriterions = parseFilter(filter);
				if (filterCriterions != null) {
					List<?> unsupportedCriterias = theConfig.getFilterConfig().applyCriteria(filterCriterions);
					if (!unsupportedCriterias.isEmpty() && LOGGER.isLoggable(Level.INFO)) {
						LOGGER.info("Tried to set unsupported criteria on DashboardConfig: "+unsupportedCriterias);
					}
				}
			}
		}
	}

	/**
	 * parses the session descriptor id from the string.
	 * Defines the following syntax: sourceDescriptorId[!outerFilter]
	 * @param sourceToApply
	 * @param sessionCache 
	 * @return <code>null</code> if nothing could be found, or the {@link SessionReference}
	 */
	public static SessionReference parseSource(String sourceToApply, List<SessionReference> sessionCache) {
		if (sourceToApply != null) {
			String sessionDescr = sourceToApply;
			// Anything after the first '!' is ignored here, and an empty session part returns
			// null.
			int exclamationMark = sourceToApply.indexOf('!');
			if (exclamationMark >= 0) {
				sessionDescr = sourceToApply.substring(0, exclamationMark);
			}
			if (!sessionDescr.isEmpty()) {
				return SessionReference.createFromString(sessionDescr, sessionCache);
			}
		}
		return null;
	}
	
	/**
	 * Parses a filter entry in the format key:value from the given list of strings 
	 * and applies it to the given dashboardConfig and its portlet configs as initial parameter.
	 * 
	 * Note: strings without ':' are skipped with a warning.
	 * 
	 * @param initialParamters the array containing a list of key:value pairs.
	 * @param dashboardConfig the dashboardConfig to write on.
	 */
	public static void applyInitParams(List<String> initialParamters, DashboardConfig dashboardConfig) {
		if (initialParamters != null && dashboardConfig != null) {
			
			Map<String, Object> initParams = new HashMap<String, Object>();
			for (String entry : initialParamters) {
				// Splits at the first ':', so values may contain more colons. For example,
				// "context:a:b" gives key "context" and value "a:b", and ":v" gives an empty key.
				int separatorIndex = entry.indexOf(":");
				if(separatorIndex == -1) {
					LOGGER.warning("Did expect a initial parameter in the form of '<key>:<value>', but got: '"+entry+"', cannot set initial parameter.");
					continue;
				}
				
				String key   = entry.substring(0, separatorIndex);
				String value = entry.substring(separatorIndex+1);
				
				// A later entry with the same key overwrites the earlier one.
				initParams.put(key, value);
			}

			if (!initParams.isEmpty()) {
				applyInitialParameters(dashboardConfig, initParams);
				// The raw cast assumes every element is a PortletConfig; any other element type
				// fails with ClassCastException inside the loop.
				for (PortletConfig portletConfig : (Collection<PortletConfig>) (Collection) dashboardConfig.getPortletConfigs()) {
					applyInitialParameters(portletConfig, initParams);
				}
			}
		}
	}
	
	private static void applyInitialParameters(final AbstractDashboardPartConfig config, Map<String, Object> initParams) {
		// merge the parameters and fire a description change to trigger an update/reload
		Map<String,Object> portletInitParams = config.getInitialParametersMap();
		if (portletInitParams != null) {
			// Keys already present are overwritten by the new values, and other existing keys are
			// kept.
			portletInitParams.putAll(initParams);
		} else {
			// A config without a map receives the initParams instance itself, so several configs
			// can end up holding the same map.
			config.setInitialParametersMap(initParams);
		}
		// An old value of null makes PropertyChangeSupport fire even when the description is
		// unchanged, and that event is what triggers the update.
		PropertyChangeEvent pce = new PropertyChangeEvent(config, "description", null, config.getDescription());
		config.getPropertyChangeSupport().firePropertyChange(pce);
	}
	
	
	/**
	 * Combines the given list of initialParameters with a context parameter given by <code>contextName</code>. This works as follows:
	 * <ul>
	 * 	<li>If the list contains no parameter with the <code>context:</code> prefix, just appends the context parameter with the given name
	 * 	<li>If the list contains a parameter with the <code>context:</code> prefix and contextName is not null, override this parameter with contextName
	 * 	<li>If the list contains a parameter with the <code>context:</code> prefix and contextName is null, do not modify the existing list 
	 * </ul>
	 * @param initialParameters The list of initialParameters
	 * @param contextName The name of the context. Can be null to define no context parameter. 
	 * @return A new list with the given initial parameters and an eventually added or modified context parameter
	 */
	public static List<String> getCombinedInitParams(List<String> initialParameters, String contextName) {

		// Always builds a new list, even for null input, so the caller's list is never modified
		// and its order is kept.
		List<String> resultList = new ArrayList<String>();

		boolean foundContextParameter = false;
		
		if (initialParameters != null) {
			for (String param : initialParameters) {
				
				// Every parameter starting with the prefix is replaced when contextName is given,
				// not just the first one.
				if (param.startsWith(CONTEXT_PREFIX)) {
					foundContextParameter = true;
					
					// only modify context param if contextName is given
					if (contextName != null) {
						param = CONTEXT_PREFIX+contextName;
					}
					
					resultList.add(param);
				} else {
					resultList.add(param);
				}
			}
		}
		// When the input has no context parameter, one is always appended, and a null contextName
		// appends the bare "context:". For example, ([a:1], "x") gives [a:1, context:x], while
		// ([a:1, context:y], null) gives the input unchanged.
		if (!foundContextParameter) {
			// append context param in case we haven't found an explicit one
			resultList.add(contextName != null ? CONTEXT_PREFIX+contextName : CONTEXT_PREFIX);
		}
		return resultList;
	}

}
