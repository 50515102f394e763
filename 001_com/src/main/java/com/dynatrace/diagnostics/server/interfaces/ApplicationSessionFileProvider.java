package com.dynatrace.diagnostics.server.interfaces;

import java.io.File;
import java.io.IOException;

import javax.annotation.Nullable;

public interface ApplicationSessionFileProvider {
	
	/**
	 * The first three files have no null contract, unlike the annotated methods below.
	 */
	public File getAvailabilityCenterFile() throws IOException;
	
	public File getSystemProfileFile() throws IOException;
	
	public File getStatusCenterFile() throws IOException;
	
	/**
	 * may return null
	 */
	public @Nullable File getInfrastructureConfFile() throws IOException;
	
	/**
	 * may return null
	 */
	public @Nullable File getLegacyCmdbConfigFile() throws IOException;
	
	/**
	 * May return null, like the other nullable files.
	 */
	public @Nullable File getRealtimeAnalysisMappingCenterFile() throws IOException;
	
	/**
	 * may return null
	 * @throws IOException 
	 */
	public @Nullable File getDefaultSensorsPath() throws IOException;
	
	/**
	 * may return null
	 * @throws IOException 
	 */
	public @Nullable File getFixpackSensorsPath() throws IOException;
	
	/**
	 * Sync files / Update file state. What this means depends on the actual implementation of ApplicationSessionFileProvider
	 * and may also do nothing at all.
	 * 
	 * @throws IOException
	 */
	public void syncFiles() throws IOException;
}
