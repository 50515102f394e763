package com.dynatrace.diagnostics.sdk.dashboard;

/**
 * A link from a dashlet to a stored dashboard: the dashboard's name and where it is stored (as
 * the persistable string of its location).
 */
public class DashboardLink {

	private final String name;
	private final String location;

	public DashboardLink(String name, String location) {
		this.name = name;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	/** The location of the dashboard; null if the stored string cannot be read. */
	public DashboardLocation getLocation() {
		return DashboardLocation.createFromPersistableString(location);
	}

	/** The location as stored. */
	public String getLocationString() {
		return location;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof DashboardLink)) {
			return false;
		}
		DashboardLink other = (DashboardLink) obj;
		return (name == null ? other.name == null : name.equals(other.name))
				&& (location == null ? other.location == null : location.equals(other.location));
	}

	@Override
	public int hashCode() {
		return (name == null ? 0 : name.hashCode()) * 31 + (location == null ? 0 : location.hashCode());
	}

	@Override
	public String toString() {
		return name;
	}
}
