/*
 * Holds the metadata of a migration archive: its format version, the active versions and update
 * states of the source server and collector, the version of the tool that wrote it, and its
 * creation date. Plain getters and setters carry the values, and only the archive version setter
 * checks its input. A new instance starts at CURRENT_ARCHIVE_VERSION. A single shared instance
 * with version 0 stands for archives written before versions existed.
 */
package com.dynatrace.diagnostics.cmd.migration.archive;

public class ArchiveInfo {
	/**
	 * Built once in the static block below; every call to getUnversioned returns this same object.
	 */
	private static final ArchiveInfo UNVERSIONED;

	static {
		UNVERSIONED = new ArchiveInfo();
		// Replaces the CURRENT_ARCHIVE_VERSION default that the field initializer gives every new
		// instance.
		UNVERSIONED.archiveVersion = 0;
	}

	/**
	 * @return the archive info of an archive created before versions were introduced for the archive.
	 */
	public static ArchiveInfo getUnversioned() {
		return UNVERSIONED;
	}

	/** The version of the current archive format / features. */
	public static final long CURRENT_ARCHIVE_VERSION = 2;

	/**
	 * Defaults to the current format, so an instance built for writing needs no explicit version;
	 * loading replaces it with the stored value.
	 */
	private long archiveVersion = CURRENT_ARCHIVE_VERSION;
	private String sourceServerActiveVersion;
	private boolean sourceServerUpdateActive;
	private String sourceCollectorActiveVersion;
	private boolean sourceCollectorUpdateActive;
	private String creatingToolVersion;
	private String creationDate;

	public long getArchiveVersion() {
		return this.archiveVersion;
	}

	/**
	 * Set the current archive version.
	 * @param archiveVersion - the archive version to set
	 */
	public void setArchiveVersion(long archiveVersion) {
		// Zero passes, since it marks unversioned archives; a value such as -1 throws
		// IllegalArgumentException and leaves the old version in place.
		if (archiveVersion < 0) {
			throw new IllegalArgumentException("Cannot use negative version! archiveVersion=" + archiveVersion);
		}
		this.archiveVersion = archiveVersion;
	}

	public String getSourceServerActiveVersion() {
		return this.sourceServerActiveVersion;
	}

	public void setSourceServerActiveVersion(String sourceServerActiveVersion) {
		this.sourceServerActiveVersion = sourceServerActiveVersion;
	}

	public boolean isSourceServerUpdateActive() {
		return this.sourceServerUpdateActive;
	}

	public void setSourceServerUpdateActive(boolean sourceServerUpdateActive) {
		this.sourceServerUpdateActive = sourceServerUpdateActive;
	}

	public String getCreatingToolVersion() {
		return this.creatingToolVersion;
	}

	public void setCreatingToolVersion(String creatingToolVersion) {
		this.creatingToolVersion = creatingToolVersion;
	}

	/**
	 * @return the creationDate
	 */
	public String getCreationDate() {
		return this.creationDate;
	}

	/**
	 * @param creationDate the creation date
	 */
	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}

	public String getSourceCollectorActiveVersion() {
		return this.sourceCollectorActiveVersion;
	}

	public void setSourceCollectorActiveVersion(String sourceCollectorActiveVersion) {
		this.sourceCollectorActiveVersion = sourceCollectorActiveVersion;
	}

	public boolean isSourceCollectorUpdateActive() {
		return this.sourceCollectorUpdateActive;
	}

	public void setSourceCollectorUpdateActive(boolean sourceCollectorUpdateActive) {
		this.sourceCollectorUpdateActive = sourceCollectorUpdateActive;
	}

}
