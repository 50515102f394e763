/*
 * Stores recorded sessions on disk, one subdirectory per session under a root directory, and
 * lists, renames, imports and exports them. addSession(AgentConnection) writes the events,
 * metadata and a binary description file into a new timestamp-named subdirectory, writes
 * statistics, then notifies listeners. readSessions rebuilds the list from disk on each
 * getSessions call, so no session state is cached in memory. The description file is written and
 * read with a fixed field order of name, date, duration and serialized session info, and the two
 * methods must keep that order in step.
 */
package com.dynatrace.diagnostics.browser.server.model;

import com.dynatrace.diagnostics.browser.client.export.FiddlerSessionExporter;
import com.dynatrace.diagnostics.browser.server.AgentConnection;
import com.dynatrace.diagnostics.browser.server.ChangeListener;
import com.dynatrace.diagnostics.browser.server.statistics.summary.SummaryStatisticsWriter;
import com.dynatrace.diagnostics.browser.util.ConfigUtil;
import com.dynatrace.diagnostics.browser.util.FileUtil;
import com.dynatrace.diagnostics.browser.util.Function.Procedure1;
import com.dynatrace.diagnostics.browser.util.MulitSet;
import com.dynatrace.diagnostics.util.modern.FileTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SessionManager {
	
	private static final Logger log = Logger.getLogger(SessionManager.class.getName());
	
	/**
	 * Directory that holds one subdirectory per session; it is created in the constructor if
	 * absent.
	 */
	private File root;
	/**
	 * Notified, in registration order, after each session is added.
	 */
	private List<ChangeListener> sessionListeners;
	private SummaryStatisticsWriter statisticsWriter;

	/** Uploads the beacons of a recorded session; set by the client that hosts the server */
	private static volatile Procedure1<SessionDescription> beaconUploader;

	/**
	 * Static and volatile, so one uploader is shared by every manager and a value set from another
	 * thread is seen by addSession.
	 */
	public static void setBeaconUploader(Procedure1<SessionDescription> uploader) {
		beaconUploader = uploader;
	}
	
	public SessionManager(File dir) {
		this.sessionListeners = new ArrayList<ChangeListener>();
		this.root = dir;
		if (! this.root.exists()) {
			this.root.mkdirs();
		}
		this.statisticsWriter = new SummaryStatisticsWriter();
	}
	
	/**
	 * Subdirectories whose description cannot be read are logged and skipped, so one damaged
	 * session does not hide the others.
	 */
	private List<SessionDescription> readSessions() {
		List<SessionDescription> sessions = new ArrayList<SessionDescription>();
		File[] files = this.root.listFiles();
		// Files are first sorted by path; Collections.sort is stable, so sessions with equal dates
		// keep this name order after the date sort below.
		Arrays.sort(files);
		for (File file : files) {
			if (file.isDirectory()) {
				try {
					sessions.add(readSessionDescription(file));
				} catch (Exception e) {
					log.log(Level.WARNING, "Failed to load session descriptor in directory " + file.getAbsolutePath() + ": " + e.getMessage(), e);
				}
			}
		}
		Collections.sort(sessions, new Comparator<SessionDescription>() {
			@Override
			public int compare(SessionDescription o1, SessionDescription o2) {
				// Returning 1 when o1 is older puts the newest session first.
				if (o1.getDate() < o2.getDate()) {
					return 1;
				} else if (o1.getDate() > o2.getDate()) {
					return -1;
				} else {
					return 0;
				}
			}
		});
		return sessions;
	}
	
	/**
	 * A missing description file is reported as a RuntimeException, which readSessions catches
	 * like any other failure.
	 */
	private SessionDescription readSessionDescription(File dir) throws IOException {
		File descriptionFile = new File(dir, "description");
		if (! descriptionFile.isFile()) {
			throw new RuntimeException("Session description file is missing.");
		}
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(descriptionFile)));
		try {
			String name = in.readUTF();
			// The stored date is read only to advance the stream past it; the constructor is given
			// no date argument.
			in.readLong();
			long duration = in.readLong();
			SessionInfo info = SessionInfo.deserialize(in);
			return new SessionDescription(this, dir, name, info, duration);
		} finally {
			in.close();
		}
	}

	/**
	 * The field order written here must match the order read in readSessionDescription.
	 */
	private void writeSessionDescription(File dir, SessionDescription d) throws IOException {
		File descriptionFile = new File(dir, "description");
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(descriptionFile)));
		try {
			out.writeUTF(d.getName());
			out.writeLong(d.getDate());
			out.writeLong(d.getDuration());
			SessionInfo info = d.getSessionInfo();
			info.serialize(out);
		} finally {
			out.close();
		}
	}

	public void addSession(AgentConnection connection) throws IOException {
		// The directory name is the session start time in this pattern, so two sessions starting
		// in the same millisecond would share a directory.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS");
		String date = format.format(new Date(connection.getSessionInfo().getDate()));
		String sessionName = connection.getSessionInfo().getAgentName();
		
		// Agent names with this prefix are replaced by a name taken from the agent name or from
		// the visited pages.
		if (sessionName.startsWith("_ae_")) {
			sessionName = generateSessionName(connection.getPages(),sessionName);
			
		}

		// A lock file in the root exists while the session files are written and is deleted in the
		// finally block even if writing fails.
		File lockFile = new File(root, ".lck");
		lockFile.createNewFile();
		SessionDescription d = null;
		try {
			File sessionDir = new File(root, date);
			sessionDir.mkdir();
			FileUtil.writeGzipBytes(new File(sessionDir, "events"), connection.getEvents());
			FileUtil.writeGzipBytes(new File(sessionDir, "metadata"), connection.getMetadata().serialize());
			
			d = new SessionDescription(this, sessionDir, sessionName, connection.getSessionInfo(), connection.getDuration());
			writeSessionDescription(sessionDir, d);
			this.statisticsWriter.write(sessionName, date, connection.getSessionInfo(), sessionDir, connection);
			// Listeners are notified only after the files and statistics are written, so a reread
			// from the listener sees the new directory.
			addSession(d);
		} finally {
			try {
				if (lockFile != null) {
					lockFile.delete();
				}
			} catch (Exception e) {
				// Ignore
			}
		}
		
		// Upload runs only when the system property is "true" in any letter case; it happens after
		// the lock file is gone, and an exception above skips it.
		if (System.getProperty("com.dynatrace.diagnostics.ajax.beacon.autoupload", "false").equalsIgnoreCase("true")) {
			if (beaconUploader != null) {
				beaconUploader.run(d);
			} else {
				log.warning("Beacon upload needs the client");
			}
		}
	}

	/**
	 * For "_ae_x!shop" this returns "shop"; a separator at index 0, no separator, or "about:blank"
	 * after it falls through to the domain list.
	 */
	private String generateSessionName(List<String> pages,String sessionName) {
		
		int separatorIndex = sessionName.indexOf("!");//get the index of the separator
		if(separatorIndex > 0)
		{
			sessionName = sessionName.substring(separatorIndex+1);//extract the name
			if(sessionName.equals("about:blank") == false) {
				return sessionName;
			}
		}
		
		
			// Builds a comma-separated list of the domains of all pages other than "about:blank",
			// in the order getEntries returns them; with no usable pages the result is "".
			MulitSet<String> domains = new MulitSet<String>();
			for (String url : pages) {
				if (!"about:blank".equals(url)) {
					String domain = NetworkRequest.getDomain(url);
					if (domain!=null) {
						domains.add(domain);
					}
				}
			}
			
			StringBuilder sb = new StringBuilder();
			List<Map.Entry<String,Integer>> entries = domains.getEntries();
			String sep = "";
			for (Map.Entry<String,Integer> entry : entries) {
				sb.append(sep);
				sep = ", ";
				sb.append(entry.getKey());
			}
			
			return sb.toString();		
		}

	
	/**
	 * Only notifies each listener; the description is not stored, since getSessions reads the
	 * directory again.
	 */
	public void addSession(SessionDescription d) {
		for(ChangeListener listener : this.sessionListeners) {
			listener.changed();
		}
	}

	public List<SessionDescription> getSessions() {
		return readSessions();
	}

	public void addSessionListener(ChangeListener listener) {
		this.sessionListeners.add(listener);
	}

	/**
	 * Rewrites the whole description file, taking the date, duration and info from d along with
	 * the new name.
	 */
	public void renameSession(SessionDescription d, String name) throws IOException{
		d.setName(name);
		writeSessionDescription(d.getDirectory(), d);
	}
	
	/**
	 * Returns null unless the path is a file whose zip holds description, events and metadata
	 * entries each under a directory; when an entry name repeats, the last one found is used.
	 */
	public SessionDescription importSession(String fname) throws Exception {
		File file = new File(fname);
		if (file.isFile()) {
			ZipFile zip = new ZipFile(file);
			try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			InputStream description = null;
			InputStream events = null;
			InputStream metadata = null;
			String dir = null;
			
			while(entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if ( ! entry.isDirectory() && entry.getName().endsWith("/description")) {
					description = zip.getInputStream(entry);
					// The session directory is the first path segment of the description entry,
					// e.g. "s1" for "s1/description".
					dir = entry.getName().substring(0, entry.getName().indexOf('/'));
				}
				if ( ! entry.isDirectory() && entry.getName().endsWith("/events")) {
					events = zip.getInputStream(entry);
				}
				if ( ! entry.isDirectory() && entry.getName().endsWith("/metadata")) {
					metadata = zip.getInputStream(entry);
				}
			}
			if (dir != null && description != null && events != null && metadata != null) {
				// The archive is unpacked into the "iesessions" folder of the config directory,
				// not into this manager's root.
				File sessionsDir = new File(ConfigUtil.getConfigDirectory(), "iesessions");
				FileTools.unzip(sessionsDir, file);
				return readSessionDescription(new File(sessionsDir, dir));
			}
			} finally {
				zip.close();
			}
		}
		return null;
	}
	
	/**
	 * The parent of dir becomes the manager's root, and the constructor creates it if it does not
	 * exist.
	 */
	public static Session load(String dir) throws IOException {
		File file = new File(dir);
		SessionManager manager = new SessionManager(file.getParentFile());
		return manager.readSessionDescription(file).load();
	}
	
	/**
	 * Delegates the whole export to the exporter class; this manager adds nothing.
	 */
	public void exportSession(SessionDescription session, String fileName) throws IOException {
		FiddlerSessionExporter exporter = new FiddlerSessionExporter();
		exporter.export(session, fileName);
	}
}
