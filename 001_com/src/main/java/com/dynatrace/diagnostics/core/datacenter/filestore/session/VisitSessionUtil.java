/*
 * Static helpers for a visit session directory. They fix the set of file names a valid directory
 * is checked against, locate its metaSession.dtsf header file, and open a reader or writer on that
 * header. loadSessionInfo goes through createSessionInfoReader, so it needs an existing directory,
 * while createSessionInfoWriter needs the header file itself to exist. Both factory helpers throw
 * IllegalArgumentException rather than return null when their condition fails.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitMetaIndexPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.sessionreference.SesssionReferencePoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.string.StringPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.uem.VisitPoolEntryFactory;
import com.dynatrace.diagnostics.sdk.sessions.VisitSessionInfo;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class VisitSessionUtil {

	/**
	 * Filled once at class load with five names: the header file plus the default file names of
	 * the visit, visit meta index, session reference and string pool factories. It is wrapped
	 * unmodifiable so callers cannot alter what counts as valid.
	 */
	private static Set<String> validSessionFileNames;
	
	static {
		Set<String> ls = new HashSet<String>();
		ls.add("metaSession.dtsf");
		ls.add(VisitPoolEntryFactory.getInstance().defaultFileName());
		ls.add(VisitMetaIndexPoolEntryFactory.getInstance().defaultFileName());
		ls.add(SesssionReferencePoolEntryFactory.getInstance().defaultFileName());
		ls.add(StringPoolEntryFactory.getInstance().defaultFileName());
		validSessionFileNames = Collections.unmodifiableSet(ls);
	}
	

	/**
	 * <p>
	 * Checks whether the passed directory is a valid session dir, i.e. the files within are in the expected structure.
	 * </p>
	 * 
	 * @param directory The directory to be checked
	 * @return <tt>true</tt> if the directory contains a valid <tt>VisitSession</tt>, <tt>false</tt> else
	 */
	public static boolean isValidVisitSessionDir(File directory) {
		// The check itself is done by SessionFileUtil; this class only supplies the expected name
		// set.
		return SessionFileUtil.isValidSessionDir(directory, validSessionFileNames);
	}
	
	public static File getSessionHeaderFile(File sessionDir) {
		return new File(sessionDir, "metaSession.dtsf");
	}
	
	/**
	 * True only when metaSession.dtsf exists inside sessionDir; a missing directory also gives
	 * false.
	 */
	public static boolean sessionHeaderFileAvailable(File sessionDir) {
		File metaData = getSessionHeaderFile(sessionDir);
		if (metaData != null && metaData.exists()) {
			return true;
		} else {
			return false;
		}
	}
	
	public static VisitSessionInfo loadSessionInfo(File sessionDir) throws IOException {
		return VisitSessionUtil.createSessionInfoReader(sessionDir).readVisitSessionInfo();
	}

	
	public static VisitSessionInfoWriterInterface createSessionInfoWriter(File sessionDir) {
		if (sessionHeaderFileAvailable(sessionDir)) {
			File metaData = new File(sessionDir, "metaSession.dtsf");
			return new VisitSessionInfoWriter63(metaData);
		} else {
			throw new IllegalArgumentException("No metadata file can be found in directory '" + sessionDir.getAbsolutePath() + "'. Unable to check required version!");
		}
	}

	
	public static VisitSessionInfoReaderInterface createSessionInfoReader(File sessionDir) {
		// Only the directory is checked here; unlike the writer path, the header file need not
		// exist for the reader to be created.
		if (sessionDir.isDirectory()) {
			File metaData = new File(sessionDir, "metaSession.dtsf");
			return new VisitSessionInfoReader63(metaData);
		} else {
			throw new IllegalArgumentException("The specified file is not a directory (" + sessionDir.getAbsolutePath() + ")");
		}
	}
}
