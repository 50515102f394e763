/*
 * Holds optional criteria for a visit search and tests one visit at a time against them in match,
 * which returns false at the first criterion that fails. A timeframe is required at construction;
 * every other criterion is ignored while it is null, and location keywords are ignored while the
 * array is empty. Keywords come from setLocationSearchString, which splits free text into
 * lowercased words, or ready-made from setLocationKeywords. The transaction filter is checked
 * last, so resolveVisit runs only for visits that already passed every other check.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.core.datacenter.serapi.MatchEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.TransactionMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.core.datacenter.SessionReadDirection;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitMetadataProvider;

/**
 * Query object for search visits.
 */
public class SearchVisitsQuery implements MatchEntryInterface<VisitMetadataProvider> {

	private LocationIndependentTimeframe timeframe;
	private String username;
	private String applicationName;
	private String clientIp;
	/**
	 * match does not read this value; it is only carried with the query and defaults to Backward.
	 */
	private SessionReadDirection direction = SessionReadDirection.Backward;
	private String locationContinent;
	private String locationCountry;
	/**
	 * Starts as an empty array rather than null, so match skips the keyword check until keywords
	 * are set.
	 */
	private String[] locationKeywords = new String[0];
	private TransactionMetaInfoFilterCriterion transactionFilter;

	public SearchVisitsQuery(LocationIndependentTimeframe timeframe) {
		// The assert only runs when assertions are enabled; otherwise a null timeframe is stored,
		// and match then skips the time check.
		assert (timeframe != null) : "A timeframe has to be always set for a search query";
		this.timeframe = timeframe;
	}

	public SearchVisitsQuery(LocationIndependentTimeframe timeframe, String username, String applicationName, String clientIp, String locationContinent, String locationCountry, String searchString) {
		this(timeframe);
		this.username = username;
		this.applicationName = applicationName;
		this.clientIp = clientIp;
		this.locationContinent = locationContinent;
		this.locationCountry = locationCountry;
		// setLocationSearchString is final, so this constructor call cannot dispatch to a subclass
		// override.
		setLocationSearchString(searchString);
	}

	public LocationIndependentTimeframe getTimeframe() {
		return timeframe;
	}

	public String getUsername() {
		return username;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public String getClientIp() {
		return clientIp;
	}

	public SessionReadDirection getDirection() {
		return direction;
	}

	public void setDirection(SessionReadDirection direction) {
		this.direction = direction;
	}

	@Override
	public boolean match(VisitMetadataProvider value) throws SerializationException {

		// A visit is rejected only when it lies wholly before or wholly after the timeframe; any
		// overlap passes. With a timeframe of 100 to 200, start 50 and duration 30 give end 80,
		// which is below 100, so the visit is rejected. Start 90 and duration 20 give end 110, so
		// that visit is kept.
		long valEnd = value.getStart() + value.getDuration();
		if (timeframe != null && ((value.getStart() < timeframe.getStartTime() && valEnd < timeframe.getStartTime()) || (value.getStart() > timeframe.getEndTime() && valEnd > timeframe.getEndTime()))) {
			return false;
		}

		String username = value.getUsername();
		// Case-insensitive substring test, so "ann" matches "Joanne". Once a username criterion is
		// set, a visit with no username is rejected.
		if (this.username != null && (username == null || (username.toLowerCase().indexOf(this.username.toLowerCase()) == -1))) {
			return false;
		}

		// equalsIgnoreCase returns false for a null argument, so a visit without an application
		// name fails a set application criterion.
		if (applicationName != null && !applicationName.equalsIgnoreCase(value.getApplicationName()))
			return false;

		// Exact, case-sensitive string comparison.
		if (clientIp != null && !clientIp.equals(value.getClientIP()))
			return false;

		// Location matching
		if (locationContinent != null || locationCountry != null || this.locationKeywords != null) {
			// The location is fetched once and shared by all three location checks; a null
			// location fails any location criterion that is set.
			ClientLocationInterface location = value.getLocation();

			if (locationContinent != null && (location == null || !locationContinent.equalsIgnoreCase(location.getContinent())))
				return false;

			if (locationCountry != null && (location == null || !locationCountry.equalsIgnoreCase(location.getCountry())))
				return false;

			// Every keyword has to appear somewhere in the continent, country or city of the location
			if (this.locationKeywords != null && this.locationKeywords.length > 0) {
				if (location == null) {
					return false;
				}
				// Continent, country and city are lowercased and joined with no separator, e.g.
				// "europe" + "austria" + "linz" gives "europeaustrialinz". Each keyword only has
				// to be a substring of that joined text.
				StringBuffer locationBuffer = new StringBuffer();
				locationBuffer.append(location.getContinent().toLowerCase());
				locationBuffer.append(location.getCountry().toLowerCase());
				locationBuffer.append(location.getCity().toLowerCase());
				for(String keyword : this.locationKeywords) {
					// The keywords are not lowercased here. Keywords passed to setLocationKeywords
					// must already be lowercase to match. An empty keyword is always found,
					// because indexOf("") returns 0.
					if(locationBuffer.indexOf(keyword) == -1) {
						return false;
					}
				}				
			}
		}
		
		/**
		 * Transaction filter criteria
		 * Enable search only, if ALL the filter criteria match.
		 */
		if (transactionFilter != null) {
			// The visit is resolved only here, after all field checks have passed, and only when a
			// filter is set.
			VisitInterface vi = value.resolveVisit();			
			if (!transactionFilter.matches(vi)) return false; 
		}

		return true;
	}

	public String getLocationContinent() {
		return locationContinent;
	}

	public String getLocationCountry() {
		return locationCountry;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	public void setLocationContinent(String locationContinent) {
		this.locationContinent = locationContinent;
	}

	public void setLocationCountry(String locationCountry) {
		this.locationCountry = locationCountry;
	}

	/**
	 * For the location search, sets the string
	 */
	public final void setLocationSearchString(String locationSearchString) {
		// Null or empty text resets the keywords to an empty array, which clears any earlier
		// keywords.
		if(locationSearchString != null && ! locationSearchString.isEmpty()) {
			// Example: "North America, USA" is lowercased to "north america, usa". The comma
			// becomes a space, giving "north america  usa". Splitting on single spaces gives
			// "north", "america", "" and "usa". The empty token always matches in match.
			this.locationKeywords = locationSearchString.toLowerCase()
			.trim()
			.replaceAll(":|,|;| and | of | or | & | the ", " ") //we replace with space
			.split(" "); //and then we split
		}	
		else {
			this.locationKeywords = new String[0];
		}
	}
	
	public String[] getLocationKeywords() {
		return locationKeywords;
	}

	/**
	 * The array is stored as given, with no lowercasing. Null also disables the keyword check,
	 * because match tests for null before reading the length.
	 */
	public void setLocationKeywords(String[] locationKeywords) {
		this.locationKeywords = locationKeywords;
	}
	
	public void setTransactionFilter(TransactionMetaInfoFilterCriterion transactionFilter) {
		this.transactionFilter = transactionFilter;
	}

	public TransactionMetaInfoFilterCriterion getTransactionFilter() {
		return transactionFilter;
	}

}
