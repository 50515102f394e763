/*
 * An in-memory migration entry whose content is a fixed short UTF-8 string. Its path names a
 * marker file in the conf directory of the server, the collector or one named collector instance.
 * The server and collector entries are built on first request and reused afterwards, while each
 * instance request builds a new entry.
 */
package com.dynatrace.diagnostics.cmd.migration.entries;

import com.dynatrace.diagnostics.cmd.migration.ds.MigrationEntry;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class DontUpgradeAgentsEntry implements MigrationEntry {

	private byte[] contentBytes;
	private String path;
	private static DontUpgradeAgentsEntry serverEntry;
	private static DontUpgradeAgentsEntry collectorEntry;

	private static final String MARKER_FILENAME = ".migrationAgentsNoAutoUpgrade";

	public static String getMarkerFilename() {
		return MARKER_FILENAME;
	}

	public static DontUpgradeAgentsEntry getServerEntry() throws UnsupportedEncodingException {
		if (serverEntry == null) {
			serverEntry = new DontUpgradeAgentsEntry("server/conf/" + getMarkerFilename());
		}
		return serverEntry;
	}

	public static DontUpgradeAgentsEntry getCollectorEntry() throws UnsupportedEncodingException {
		if (collectorEntry == null) {
			collectorEntry = new DontUpgradeAgentsEntry("collector/conf/" + getMarkerFilename());
		}
		return collectorEntry;
	}
	
	/**
	 * A null or empty name is rejected. For example, "c1" gives
	 * collector/instances/c1/conf/.migrationAgentsNoAutoUpgrade.
	 */
	public static DontUpgradeAgentsEntry getCollectorInstanceEntry(String collInstanceName) throws UnsupportedEncodingException {
		if (collInstanceName == null || collInstanceName.isEmpty()) {
			throw new IllegalArgumentException("Invalid collector instance name: " + collInstanceName);
		}
		return new DontUpgradeAgentsEntry("collector/instances/" + collInstanceName + "/conf/" + getMarkerFilename());
	}

	/**
	 * String.getBytes with a charset name declares UnsupportedEncodingException, which is why
	 * every factory method declares it too.
	 */
	private DontUpgradeAgentsEntry(String path) throws UnsupportedEncodingException {
		contentBytes = "JLT-135852".getBytes("UTF-8");
		this.path = path;
	}

	@Override
	public String getRelativePath() {
		return path;
	}

	@Override
	public InputStream getInputStream() {
		return new ByteArrayInputStream(contentBytes);
	}

	@Override
	public long getLength() {
		return contentBytes.length;
	}

}
