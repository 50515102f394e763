/*
 * Serves application session files straight from one directory, resolving each file through the
 * SessionFileUtil helpers for that directory. The one exception is an optional fixpack sensors
 * file, which is supplied separately and returned as given. syncFiles has nothing to do because
 * nothing is copied or cached.
 */
package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionFileUtil;
import com.dynatrace.diagnostics.server.interfaces.ApplicationSessionFileProvider;

import java.io.File;
import java.io.IOException;

import javax.annotation.Nullable;

public class DirectoryApplicationSessionFileProvider  implements ApplicationSessionFileProvider {
	
	private final File directory;
	
	private File fixpackSensorsFile;
	
	public DirectoryApplicationSessionFileProvider(File directory, File fixpackSensorsFile) {
		// The assert only runs when assertions are enabled; otherwise a missing or non-directory
		// path passes through to the helpers.
		assert directory != null && directory.isDirectory();
		this.directory = directory;
		this.fixpackSensorsFile = fixpackSensorsFile;
	}
	
	public DirectoryApplicationSessionFileProvider(File directory) {
		// Without a fixpack file, getFixpackSensorsPath returns null.
		this(directory, null);
	}

	@Override
	public void syncFiles() throws IOException {
		// Files are read directly from the directory, nothing to sync.
	}

	@Override
	public File getAvailabilityCenterFile() throws IOException {
		return SessionFileUtil.getAvailabilityCenterFile(directory);
	}

	@Override
	public File getStatusCenterFile() throws IOException {
		return SessionFileUtil.getStatusCenterFile(directory);
	}

	@Override
	public File getSystemProfileFile() throws IOException {
		// The system profile is resolved through the application config file helper.
		return SessionFileUtil.getApplicationConfigFile(directory);
	}

	@Nullable
	@Override
	public File getInfrastructureConfFile() throws IOException {
		return SessionFileUtil.getInfrastructureConfigFile(directory);
	}

	@Nullable
	@Override
	public File getLegacyCmdbConfigFile() throws IOException {
		return SessionFileUtil.getCmdbConfigFile(directory);
	}

	@Nullable
	@Override
	public File getRealtimeAnalysisMappingCenterFile() throws IOException {
		return SessionFileUtil.getRealtimeAnalysisMappingCenterFile(directory);
	}

	@Nullable
	@Override
	public File getDefaultSensorsPath() throws IOException {		
		return SessionFileUtil.getSensorsFile(directory);
	}

	@Nullable
	@Override
	public File getFixpackSensorsPath() throws IOException {
		// Returned unchanged from the constructor, possibly null.
		return fixpackSensorsFile;
	}

}
