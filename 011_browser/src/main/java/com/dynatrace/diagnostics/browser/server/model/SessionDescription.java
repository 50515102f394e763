/*
 * Describes a session stored on disk in its own directory and acts as its factory. load reads the
 * events and metadata files in that directory through EventProcessor. Summary values such as page
 * and event counts come from the SessionInfo, while the duration is the value passed in. Export
 * and rename are delegated to the SessionManager, which receives this description.
 */
package com.dynatrace.diagnostics.browser.server.model;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

public class SessionDescription extends AbstractSessionFactory {

	private static final Logger log = Logger.getLogger(SessionDescription.class.getName());

	private final File dir;
	private final SessionManager manager;
	private String name;
	private final long duration;

	public SessionDescription(SessionManager manager, File dir, String name,
			SessionInfo sessionInfo, long duration) {
		super(sessionInfo);
		this.manager = manager;
		this.dir = dir;
		this.name = name;
		this.duration = duration;
		// The check runs after the super call and the field assignments, and a null directory
		// still fails construction with IllegalArgumentException.
		if (dir == null) {
			throw new IllegalArgumentException("Session description must point to a valid directory!");
		}
	}

	@Override
	public Session load() {
		try {
			log.info("Loading session " + dir.getAbsolutePath());
			File eventsFile = new File(dir, "events");
			File metadataFile = new File(dir, "metadata");
			return EventProcessor.load(sessionInfo, eventsFile, metadataFile);
		} catch (IOException e) {
			// IOException is rethrown unchecked, since load declares no checked exceptions.
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean isAlive() {
		// Always false, because the session is read from files rather than recorded live.
		return false;
	}

	public void delete() {
		// A path that is not a directory, or a listing that cannot be read, makes delete a no-op.
		if (!dir.isDirectory() || dir.listFiles() == null) {
			return;
		}

		// Only files directly inside the directory are deleted. Failures are logged and the loop
		// goes on, and the directory delete below also fails if anything remains.
		for (File file : dir.listFiles()) {
			if (!file.delete()) {
				log.warning("Could not delete session file " + file.getName());
			}
		}

		if (!dir.delete()) {
			log.warning("Could not delete session directory " + dir.getAbsolutePath());
		}
	}

	public void export(String fileName) throws IOException {
		manager.exportSession(this, fileName);
	}

	public void rename(String newName) throws IOException {
		manager.renameSession(this, newName);
	}

	public String getName() {
		return name;
	}

	public long getDate() {
		return sessionInfo.getDate();
	}

	public long getDuration() {
		return duration;
	}

	public String getAgentName() {
		return sessionInfo.getAgentName();
	}

	public int getPid() {
		return sessionInfo.getPid();
	}

	public long getCpuTime() {
		return sessionInfo.getCpuTime();
	}

	public int getNumPages() {
		return sessionInfo.getNumPages();
	}

	public int getNumEvents() {
		return sessionInfo.getNumEvents();
	}

	public File getDirectory() {
		return dir;
	}

	@Override
	public SessionInfo getSessionInfo() {
		return sessionInfo;
	}

	public void setName(String newName) {
		this.name = newName;
	}

	@Override
	public String toString() {
		// Formats the name followed by the date in a year-month-day hour:minute:second pattern in
		// the default time zone.
		return getName() + " (" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(getSessionInfo().getDate())) + ")";
	}
}
