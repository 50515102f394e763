/*
 * Converts an ArchiveInfo to and from a java.util.Properties text stream using fixed key names.
 * store writes the archive version and source details from the given object. It takes the tool
 * version and creation date from the running tool and the current time, not from the object. load
 * reads the keys back into a new ArchiveInfo and tolerates absent optional keys. The key constants
 * are the contract between both methods, so renaming one stops existing archives from being read.
 */
package com.dynatrace.diagnostics.cmd.migration.archive;

import com.dynatrace.diagnostics.cmd.migration.Version;
import com.dynatrace.diagnostics.cmd.migration.util.FormatUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Properties;

public class ArchiveInfoSerialization {
	private static final String ARCHIVE_VERSION = "archiveVersion";
	private static final String SOURCE_SERVER_ACTIVE_VERSION = "sourceServerActiveVersion";
	private static final String SOURCE_SERVER_UPDATE_ACTIVE = "sourceServerUpdateActive";
	private static final String SOURCE_COLLECTOR_ACTIVE_VERSION = "sourceCollectorActiveVersion";
	private static final String SOURCE_COLLECTOR_UPDATE_ACTIVE = "sourceCollectorUpdateActive";
	private static final String CREATING_TOOL_VERSION = "creatingToolVersion";
	private static final String CREATION_DATE = "creationDate";

	public static void store(ArchiveInfo ai, OutputStream os) throws IOException {
		Properties aiProps = new Properties();
		aiProps.setProperty(ARCHIVE_VERSION, Long.toString(ai.getArchiveVersion()));
		// The tool version and date come from the running tool and the current time, so any values
		// already set on ai are not written.
		aiProps.setProperty(CREATING_TOOL_VERSION, Version.get().getVersion());
		aiProps.setProperty(CREATION_DATE, FormatUtil.format(new Date()));

		// Properties rejects null values, so an active version is written only when known; load
		// then reads the missing key back as null.
		if (ai.getSourceServerActiveVersion() != null) {
			aiProps.setProperty(SOURCE_SERVER_ACTIVE_VERSION, ai.getSourceServerActiveVersion());
		}
		aiProps.setProperty(SOURCE_SERVER_UPDATE_ACTIVE, Boolean.toString(ai.isSourceServerUpdateActive()));
		if (ai.getSourceCollectorActiveVersion() != null) {
			aiProps.setProperty(SOURCE_COLLECTOR_ACTIVE_VERSION, ai.getSourceCollectorActiveVersion());
		}
		aiProps.setProperty(SOURCE_COLLECTOR_UPDATE_ACTIVE, Boolean.toString(ai.isSourceCollectorUpdateActive()));

		// A null comment means Properties writes only its timestamp header line before the
		// entries.
		aiProps.store(os, null);
	}

	public static ArchiveInfo load(InputStream is) throws IOException {
		Properties aiProps = new Properties();
		aiProps.load(is);

		ArchiveInfo ai = new ArchiveInfo();
		// A missing archiveVersion key passes null to parseLong, which throws
		// NumberFormatException; a negative stored value is rejected by the setter.
		ai.setArchiveVersion(Long.parseLong(aiProps.getProperty(ARCHIVE_VERSION)));
		ai.setSourceServerActiveVersion(aiProps.getProperty(SOURCE_SERVER_ACTIVE_VERSION));
		// parseBoolean gives true only for "true" in any case, so a missing key or any other text
		// yields false.
		ai.setSourceServerUpdateActive(Boolean.parseBoolean(aiProps.getProperty(SOURCE_SERVER_UPDATE_ACTIVE)));
		ai.setSourceCollectorActiveVersion(aiProps.getProperty(SOURCE_COLLECTOR_ACTIVE_VERSION));
		String sourceCollectorUpdateActiveProp = aiProps.getProperty(SOURCE_COLLECTOR_UPDATE_ACTIVE);
		// When the key is absent, the collector update flag keeps its default of false.
		if (sourceCollectorUpdateActiveProp != null) {
			ai.setSourceCollectorUpdateActive(Boolean.parseBoolean(sourceCollectorUpdateActiveProp));
		}
		ai.setCreatingToolVersion(aiProps.getProperty(CREATING_TOOL_VERSION));
		ai.setCreationDate(aiProps.getProperty(CREATION_DATE));

		return ai;
	}

}
