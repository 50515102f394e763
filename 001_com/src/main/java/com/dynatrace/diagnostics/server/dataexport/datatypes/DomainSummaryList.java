/*
 * Keeps one domain summary per name and merges any later summary that has the same name.
 */
package com.dynatrace.diagnostics.server.dataexport.datatypes;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DomainSummaryList extends ResourceSummaryBase {

	private Map<String, DomainSummary> domainSummaries = new HashMap<String, DomainSummary>();

	public Collection<DomainSummary> getDomains() {
		return domainSummaries.values();
	}

	/**
	 * The first summary for a name is stored as the very object passed in, so later duplicates are
	 * added into it. For example, two "a" summaries with total counts 2 and 3 leave one entry with
	 * 5.
	 */
	public void addDomainSummary(DomainSummary domainSummary1) {
		DomainSummary domainSummary = domainSummaries.get(domainSummary1.getName());
		if (domainSummary == null) {
			domainSummary = domainSummary1;
			domainSummaries.put(domainSummary.getName(), domainSummary);
		} else {
			domainSummary.add(domainSummary1);			
		}
	}
}
