package com.dynatrace.diagnostics.sdk.dashboard;

import com.dynatrace.diagnostics.sdk.dashboard.internal.DashboardConfigManager;

import java.io.File;
import java.io.Serializable;

/**
 * Where a dashboard is stored: in a local folder, on a server, or generated for a
 * link. Written as the persistable string {@code <type>:<location>}.
 */
public final class DashboardLocation implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final char SEPARATOR = ':';

	public enum DashboardLocationType {
		/** a folder on the client's machine holding the dashboard file; the location is its path */
		local,
		/** stored on a server; the location is the server's name */
		online,
		/** made by the server for a link; the location is the server's name */
		generate
	}

	private final DashboardLocationType type;
	private final String location;

	private DashboardLocation(DashboardLocationType type, String location) {
		this.type = type;
		this.location = location;
	}

	/** The folder of a dashboard file (the folder the stores put name.dashboard.xml in), or the given folder. */
	public static DashboardLocation createFromFile(File file) {
		File folder = file.getName().endsWith(DashboardConfigManager.DASHBOARD_FILE_SUFFIX) ? file.getAbsoluteFile().getParentFile() : file;
		return new DashboardLocation(DashboardLocationType.local, folder.getAbsolutePath());
	}

	public static DashboardLocation createFromServerReference(ServerReference serverReference) {
		return new DashboardLocation(DashboardLocationType.online, serverReference.getAlias());
	}

	/** A location equal to the given one. */
	public static DashboardLocation createFromLocation(DashboardLocation location) {
		return new DashboardLocation(location.type, location.location);
	}

	/**
	 * The location of type and location strings as written by {@link #getType()} and
	 * {@link #getLocation()}; null if either is missing or the type is unknown.
	 */
	public static DashboardLocation createFromPersistableStrings(String type, String location) {
		if (type == null || location == null) {
			return null;
		}
		try {
			return new DashboardLocation(DashboardLocationType.valueOf(type), location);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * The location written by {@link #getPersistableString()}; null if the string cannot be
	 * parsed.
	 */
	public static DashboardLocation createFromPersistableString(String persistableString) {
		if (persistableString == null) {
			return null;
		}
		int separator = persistableString.indexOf(SEPARATOR);
		if (separator < 0) {
			return null;
		}
		return createFromPersistableStrings(persistableString.substring(0, separator), persistableString.substring(separator + 1));
	}

	public String getPersistableString() {
		return type.name() + SEPARATOR + location;
	}

	public DashboardLocationType getType() {
		return type;
	}

	/** The path of the file or folder, or the server's name. */
	public String getLocation() {
		return location;
	}

	/** The server reference of an online or generated location; null for a local one. */
	public ServerReference getServerReference() {
		return type == DashboardLocationType.local ? null : ServerReference.createFromName(location);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof DashboardLocation)) {
			return false;
		}
		DashboardLocation other = (DashboardLocation) obj;
		return type == other.type && location.equals(other.location);
	}

	@Override
	public int hashCode() {
		return type.hashCode() * 31 + location.hashCode();
	}

	@Override
	public String toString() {
		return getPersistableString();
	}
}
