package com.dynatrace.diagnostics.cmd.migration.converters;

import com.dynatrace.diagnostics.cmd.migration.ds.MigrationEntry;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.TreeSet;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Packs the javascript sensors of an installation into a jsagent.zip: per sensor its plugin.xml
 * and its script, below a folder named after the sensor. The build number is the zip's comment.
 */
public class JsAgentZipGenerator {

	private static final Logger log = Logger.getLogger(JsAgentZipGenerator.class.getSimpleName());

	/**
	 * @param pluginXmlFiles plugin.xml entry per sensor name
	 * @param jsFiles script entry per sensor name
	 * @param buildNr build number of the sensors
	 * @param os receives the zip; it is finished but not closed
	 */
	public static void generate(Map<String, MigrationEntry> pluginXmlFiles, Map<String, MigrationEntry> jsFiles,
			String buildNr, OutputStream os) throws Exception {
		if (pluginXmlFiles == null || jsFiles == null || os == null) {
			throw new IllegalArgumentException("pluginXmlFiles, jsFiles and os cannot be null!");
		}
		if (buildNr == null || buildNr.isEmpty()) {
			throw new IllegalArgumentException("buildNr cannot be null or empty!");
		}

		final ZipOutputStream zos = new ZipOutputStream(os);
		zos.setComment(buildNr);

		// sorted, so the same sensors always give the same zip
		for (String sensorName : new TreeSet<String>(pluginXmlFiles.keySet())) {
			addEntry(zos, sensorName + "/plugin.xml", pluginXmlFiles.get(sensorName));
		}
		for (String sensorName : new TreeSet<String>(jsFiles.keySet())) {
			final MigrationEntry jsEntry = jsFiles.get(sensorName);
			final String path = jsEntry.getRelativePath();
			addEntry(zos, sensorName + "/js/" + path.substring(path.lastIndexOf('/') + 1), jsEntry);
		}
		zos.finish();
	}

	private static void addEntry(ZipOutputStream zos, String name, MigrationEntry entry) throws Exception {
		log.info("Adding to jsagent.zip: " + name + " from " + entry.getRelativePath());
		zos.putNextEntry(new ZipEntry(name));
		final InputStream is = entry.getInputStream();
		try {
			IOUtils.copy(is, zos);
		} finally {
			is.close();
		}
		zos.closeEntry();
	}
}
