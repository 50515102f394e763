package com.dynatrace.diagnostics.cmd.migration.contentsinks;

import com.dynatrace.diagnostics.cmd.migration.UIImpl;
import com.dynatrace.diagnostics.cmd.migration.archive.ArchiveFiles;
import com.dynatrace.diagnostics.cmd.migration.archive.ArchiveInfo;
import com.dynatrace.diagnostics.cmd.migration.archive.ArchiveInfoSerialization;
import com.dynatrace.diagnostics.cmd.migration.ds.MigrationDataSource;
import com.dynatrace.diagnostics.cmd.migration.ds.MigrationEntry;
import com.dynatrace.diagnostics.cmd.migration.io.IOUtil;
import com.dynatrace.diagnostics.cmd.migration.io.SysOutProgressObserver;
import com.dynatrace.diagnostics.cmd.migration.io.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes a migration archive (.dtma, a zip file). Migration entries go below
 * {@code <zipDirPrefix>/}, which names two folders (host and version), so that reading the
 * archive strips them again. The archive info and the source log lie at the top.
 */
public class MigrationArchiveSink {

	private static final Logger log = Logger.getLogger(MigrationArchiveSink.class.getSimpleName());

	private final File file;
	private final String zipDirPrefix;
	private final ZipOutputStream zos;

	/**
	 * @param file archive file to create, must not exist
	 * @param zipDirPrefix folders all entries are put in, e.g. "host/6.3.0.1234"
	 * @param compression zip compression level, -1 to 9
	 */
	public MigrationArchiveSink(File file, String zipDirPrefix, int compression) throws IOException {
		if (file == null) {
			throw new IllegalArgumentException("file cannot be null!");
		}
		if (file.exists()) {
			throw new IllegalArgumentException("Migration archive already exists: " + file);
		}
		if (zipDirPrefix == null || zipDirPrefix.isEmpty() || zipDirPrefix.contains("\\")) {
			throw new IllegalArgumentException("Invalid zipDirPrefix: " + zipDirPrefix);
		}
		if (!ZipUtil.isValidCompression(compression)) {
			throw new IllegalArgumentException("Invalid compression level: " + compression);
		}
		this.file = file;
		this.zipDirPrefix = zipDirPrefix.endsWith(ZipUtil.ZIP_DIR_SEP_STRING) ? zipDirPrefix : zipDirPrefix + ZipUtil.ZIP_DIR_SEP;
		this.zos = new ZipOutputStream(new FileOutputStream(file));
		this.zos.setLevel(compression);
	}

	public File getFile() {
		return file;
	}

	/**
	 * Adds every migration entry of the source, then the archive info with the source's active
	 * versions.
	 */
	public void addFilesToArchive(MigrationDataSource source) throws Exception {
		if (source == null) {
			throw new IllegalArgumentException("source cannot be null!");
		}
		for (Map.Entry<String, MigrationEntry> entryPair : source.getMigrationEntries().entrySet()) {
			final MigrationEntry entry = entryPair.getValue();
			final String entryName = zipDirPrefix + entry.getRelativePath();
			log.info("Adding to archive: " + entryName);
			final InputStream is = entry.getInputStream();
			try {
				zos.putNextEntry(new ZipEntry(entryName));
				IOUtil.copy(is, zos, Math.max(entry.getLength(), 0), SysOutProgressObserver.getInstance());
				zos.closeEntry();
			} finally {
				is.close();
			}
		}
		UIImpl.get().printlnInfo("Added " + source.getMigrationEntries().size() + " files to the archive.");

		final ArchiveInfo info = new ArchiveInfo();
		if (source.getServerActiveVersion() != null) {
			info.setSourceServerActiveVersion(source.getServerActiveVersion().toString());
			info.setSourceServerUpdateActive(source.isServerUpdateActive());
		}
		if (source.getCollectorActiveVersion() != null) {
			info.setSourceCollectorActiveVersion(source.getCollectorActiveVersion().toString());
			info.setSourceCollectorUpdateActive(source.isCollectorUpdateActive());
		}
		zos.putNextEntry(new ZipEntry(ArchiveFiles.ARCHIVE_INFO_FILENAME));
		ArchiveInfoSerialization.store(info, zos);
		zos.closeEntry();
	}

	/**
	 * Adds the tool's log as the source log of the archive.
	 */
	public void addLogFile(File logFile) throws IOException {
		if (logFile == null || !logFile.isFile()) {
			throw new IllegalArgumentException("Invalid log file: " + logFile);
		}
		final InputStream is = new FileInputStream(logFile);
		try {
			zos.putNextEntry(new ZipEntry(ArchiveFiles.getSourceLogEntryName()));
			IOUtil.copy(is, zos, logFile.length(), SysOutProgressObserver.getInstance());
			zos.closeEntry();
		} finally {
			is.close();
		}
	}

	/**
	 * Finishes and closes the archive file.
	 */
	public void close() throws IOException {
		zos.close();
	}
}
