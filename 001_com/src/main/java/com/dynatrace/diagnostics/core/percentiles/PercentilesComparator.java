/*
 * Orders Percentiles by ascending timestamp, treating equal timestamps as equal.
 */
package com.dynatrace.diagnostics.core.percentiles;

import java.util.Comparator;

public class PercentilesComparator implements Comparator<Percentiles> {

	@Override
	public int compare(Percentiles p1, Percentiles p2) {
		// Example: timestamps 5 and 9 give -1, 9 and 5 give 1, and equal ones give 0.
		int response = 0;
		
		if(p1.getTimestamp() > p2.getTimestamp()) {
			response = 1;
		} else if(p1.getTimestamp() < p2.getTimestamp()) {
			response = -1;
		}
		
		return response;
	}
	
}
