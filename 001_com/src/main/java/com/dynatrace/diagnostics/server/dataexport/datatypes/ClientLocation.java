/*
 * Stores a client's continent, country, region and city, either copied together from a visit's
 * location by fill or set one at a time.
 */
package com.dynatrace.diagnostics.server.dataexport.datatypes;

import com.dynatrace.diagnostics.types.visit.VisitInterface;

public class ClientLocation {

	private String continent;
	private String country;
	private String region;
	private String city;

	public void fill(VisitInterface vi) {
		// A null visit, or a visit with no location, leaves all four fields unchanged, so a new
		// object keeps them null.
		if (vi == null || vi.getLocation() == null) {
			return;
		}
		// Each field calls getLocation again, so every call must return the same location for the
		// four values to match.
		continent = vi.getLocation().getContinent();
		country = vi.getLocation().getCountry();
		region = vi.getLocation().getRegion();
		city = vi.getLocation().getCity();
	}
	
	public final String getContinent() {
		return continent;
	}

	public final void setContinent(String continent) {
		this.continent = continent;
	}

	public final String getCountry() {
		return country;
	}

	public final void setCountry(String country) {
		this.country = country;
	}

	public final String getRegion() {
		return region;
	}

	public final void setRegion(String region) {
		this.region = region;
	}

	public final String getCity() {
		return city;
	}

	public final void setCity(String city) {
		this.city = city;
	}

}
