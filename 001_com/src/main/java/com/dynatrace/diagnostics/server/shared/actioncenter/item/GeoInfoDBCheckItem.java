/*
 * Counts one warning for each response that reports an outdated geo info database. isSingle
 * returns false.
 */
package com.dynatrace.diagnostics.server.shared.actioncenter.item;

public class GeoInfoDBCheckItem extends AbstractCheckItem {
	public boolean isSingle() {
		return false;
	}

	public String getID() {
		return "GeoInfoDB";
	}

	public void setResponse(DisplayItemData response) {
		if(!response.isGeoInfoDBUptodate()) {
			warnings++;
		}
	}
}
