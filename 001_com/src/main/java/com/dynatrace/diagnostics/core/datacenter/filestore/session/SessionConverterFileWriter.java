package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface;
import com.dynatrace.diagnostics.global.apimapping.ApiStringMap;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.File;
import java.io.IOException;

/**
 * Keeps the file given at construction so that setSessionInfo can resolve session paths against
 * it.
 */
public class SessionConverterFileWriter extends SessionFileWriter {
	
	private File file;
	

	/**
	 * Like constructor of sessionFileWriter, in addition with sessionInfo for update.
	 */
	public SessionConverterFileWriter(File sessionfile, ApiStringMap dictionary, StoredSessionManagerInterface sessionManager,
			PurePathSessionInfo pureSessionInfo) throws IOException, UnsupportedVersionException  {
		super(sessionfile, dictionary, false, sessionManager, pureSessionInfo);			
		this.file = sessionfile;
	}
	

/**
 * Sets the {@link PurePathSessionInfo} and updates its size from the given file.
 * @param sessionInfo
 * @param pathName path of the session file, relative to the session file given at construction
 */
		public void setSessionInfo(PurePathSessionInfo sessionInfo, String pathName) {
			setMetaData(sessionInfo);

			// set session size
			File updateSessionFile = new File(file, pathName);			
			// File.length returns 0 for a file that does not exist, so a wrong pathName yields
			// size 0 and no error.
			sessionInfo.setSize(updateSessionFile.length());
			setMetaData(sessionInfo);
		}

}
