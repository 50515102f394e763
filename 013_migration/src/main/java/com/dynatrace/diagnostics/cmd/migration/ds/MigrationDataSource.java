package com.dynatrace.diagnostics.cmd.migration.ds;

import com.dynatrace.diagnostics.cmd.migration.util.DTVersion;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

/**
 * A source of files to migrate, together with version data about the installation it came from.
 */
public interface MigrationDataSource {

    /**
     * Marker value returned by getRequiredSpace when the size cannot be determined.
     */
    static final long SPACE_UNKNOWN = -1;

    /**
     * Maps each relative path, using forward slashes, to its entry, sorted by path.
     */
    SortedMap<String, MigrationEntry> getMigrationEntries() throws Exception;

    /**
     * Returns a descriptive string for the user, as short as possible but
     * describing the data source as fully as necessary.
     */
    String getLongDescription();
    
    /**
     * Returns the cached (or actual) bytes required to export this data source.
     * If the size of the actual files or access to the files is not available, 
     * this method should return {@link #SPACE_UNKNOWN}. Subclasses need
     * to implement caching of the required size.
     * Consumers should call the method only if absolutely required since it might take
     * some time getting the size (e.g. accessing ZIP entries)
     */
    long getRequiredSpace();

    /**
     * Returns the active version if installation directory is a 
     * server, or null if it is not
     * @throws IOException
     */
    DTVersion getServerActiveVersion() throws IOException;
    
    /**
     * Returns if an update is active on the server
     * @return true if active, false otherwise
     * @throws IOException 
     */
    boolean isServerUpdateActive() throws IOException;
    
    /**
     * Returns the active version if installation directory is a 
     * collector, or null if it is not
     * @throws IOException
     */
    DTVersion getCollectorActiveVersion() throws IOException;
    
    /**
     * Returns if an update is active on the collector
     * @return true if active, false otherwise
     * @throws IOException 
     */
    boolean isCollectorUpdateActive() throws IOException;

    /**
     * Returns Set of String with instance names of server instances
     */
    Set<String> getServerInstances() throws IOException;

    /**
     * Returns Set of String with collector instance names of installed 
     * collector instances 
     */
    Set<String> getCollectorInstances() throws IOException;

    /**
     * @return a Map<Collector instance name, String> with the active versions
     * of all installed collector instances
     * @throws IOException
     */
    Map<String, String> getSourceCollectorInstanceActiveVersion()
            throws IOException;

    /** 
     * @return a Map <Collector Instance, updateActive>
     * @throws IOException
     */
    Map<String, Boolean> getSourceCollectorInstanceUpdateActive()
            throws IOException;

    /**
     * Returns null when the source has no log file.
     */
    InputStream getSourceLogFile() throws IOException;
}
