package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.sdk.cmdb.CmdbConfig;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbHostReference;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbHostReferenceContainer;
import com.dynatrace.diagnostics.sdk.core.ListBasedReferenceObjectContainer;
import com.dynatrace.diagnostics.sdk.core.ReferenceObject;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.sdk.memento.XMLMementoSerializer;
import com.dynatrace.diagnostics.util.modern.AbstractVersionMismatchException;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;

import org.jdom2.JDOMException;

/**
 * Helper class to read and write CMDB configurations from and to the CMDB configuration file.
 * 
 *
 */
public class CmdbFileConfigHelper {
	
	/**
	 * Load the CmdbConfig file and return the CMDB Configuration object.
	 * 
	 * @param file The file to load.
	 * 
	 * @return The CMDB configuration.
	 *  
	 * @throws IOException 
	 * @throws FileNotFoundException if the CMDB configuration file does not exist at startup
	 * @throws AbstractVersionMismatchException if the version of the stored XML file cannot be handled
	 */
	public static CmdbConfig loadConfiguration(File file) throws FileNotFoundException, IOException, AbstractVersionMismatchException {
		CmdbConfig config = new CmdbConfig();
		XMLMementoSerializer serializer = new XMLMementoSerializer();
		try {
			// This reads the file with root element "dynatrace" against a fixed version. A stored
			// version it cannot handle raises AbstractVersionMismatchException.
			MementoInterface[] mis = serializer.deserialize(file, "dynatrace", Version.version_3_5_0_release);
			// Exactly one root memento is expected. Zero or several raise
			// IllegalArgumentException, which reaches the caller unchanged.
			if (mis.length != 1) {
				throw new IllegalArgumentException();
			}
			
			config.restoreState(mis[0]);
			
			// host key ids are stored in lower case
			lowerCaseKeyIds(config.getHostReferenceContainer());

			// files containing duplicate entries are cleaned up after loading
			removeDuplicateReferences((ListBasedReferenceObjectContainer) config.getHostReferenceContainer());
			// The casts assume list-based containers. Any other container kind throws
			// ClassCastException.
			removeDuplicateReferences((ListBasedReferenceObjectContainer) config.getHostgroups());
			removeDuplicateReferences((ListBasedReferenceObjectContainer) config.getCollectors());
			removeDuplicateReferences((ListBasedReferenceObjectContainer) config.getCmdbSiteReferenceContainer());
			
			return config;
		} catch (JDOMException e) {
			// Malformed XML is reported as an IOException naming the file.
			throw new IOException("Invalid XML format of CMDB configuration file " + file);
		}
	}
	
	/**
	 * This rewrites every host key id in place. A null key id throws NullPointerException.
	 */
	private static void lowerCaseKeyIds(CmdbHostReferenceContainer hostReferenceContainer) {
		for (Iterator<CmdbHostReference> iterator = hostReferenceContainer.iterator(); iterator.hasNext();) {
			CmdbHostReference reference = iterator.next();
			reference.setKeyId(reference.getKeyId().toLowerCase());
		}
	}

	/**
	 * Entries are compared with equals, but an entry never matches itself because of the identity
	 * check.
	 */
	private static <R extends ReferenceObject<? extends StatefulObjectInterface>> void removeDuplicateReferences(
			ListBasedReferenceObjectContainer<R> hostgroups) {
		for(Iterator<R> it = hostgroups.referenceIterator(); it.hasNext();) {
			R type = it.next();
			
			for(Iterator<R> it2 = hostgroups.iterator(); it2.hasNext();) {
				R type2 = it2.next();
				if(type2.equals(type) && type2 != type) {
					it.remove();
					break;					
				}
			}
		}
	}

	/**
	 * Store the given CMDB configuration to the given file.
	 * @param config The CMDB configuration.
	 * @param file The file to store the CMDB configuration to.
	 * @throws IOException If the file cannot be written to.
	 */
	public static void storeConfiguration(CmdbConfig config, File file) throws IOException {
		XMLMementoSerializer serializer = new XMLMementoSerializer();
		// This writes a single root memento under "dynatrace". The version argument is null.
		serializer.serialize(file, "dynatrace", null, new MementoInterface[] { config.saveState(false) });
	}
}
