/*
 * Takes the two directory names above a file path: the file's own directory becomes the session
 * name and its parent the profile name. Each stays empty when missing or when the path is null.
 */
package com.dynatrace.diagnostics.server.shared.sysinfo;

import org.apache.commons.io.FilenameUtils;

/**
 * Extracts the session name and the profile name from the path of a meta session file.
 */
public class MetaSessionFileHelper {
	
	private String sessionName = "";
	private String profileName = "";
	
	public MetaSessionFileHelper(String fileName) {
		if (fileName != null) {
			// Example: "/x/prof/sess/meta" gives "x/prof/sess", then session "sess" and profile
			// "prof". For "prof/sess/meta" the profile stays empty, since "prof" has no separator
			// left.
			String fixedFileName = FilenameUtils.getPathNoEndSeparator(fileName);
			int index = FilenameUtils.indexOfLastSeparator(fixedFileName);
			if (index > -1) {
				this.sessionName = fixedFileName.substring(index + 1);
				fixedFileName = fixedFileName.substring(0, index);
				index = FilenameUtils.indexOfLastSeparator(fixedFileName);
				if (index > -1) {
					this.profileName = fixedFileName.substring(index + 1);
				}
			}
		}
		
	}
	
	public final String getSessionName() {
		return sessionName;
	}

	public final String getProfileName() {
		return profileName;
	}

}
