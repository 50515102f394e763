package com.dynatrace.diagnostics.ruleset;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipOutputStream;

import com.dynatrace.diagnostics.util.modern.FileTools;

/**
 * Holds the sensors' rulesets of an application session and where their files lie. A session
 * keeps its sensors in the archive <code>sensorsplugins.dtsa</code> (a zip of the sensor
 * directories) or in a <code>plugins</code> directory.
 * <p>
 * The layout of a sensor inside the archive is not part of this code base, so no sensor entry is
 * read or written here: a stored archive gives no sensors (logged), and only archives of an
 * empty sensor list are written.
 */
public class InstrumentationGlobalRulesetStorage implements RulesetProvider {

	private static final Logger logger = Logger.getLogger(InstrumentationGlobalRulesetStorage.class.getName());

	private static final String SENSORS_ARCHIVE = "sensorsplugins.dtsa";
	private static final String SENSORS_DIRECTORY = "plugins";

	private final File defaultSensorsPath;
	private final File fixpackSensorsPath;
	private volatile List<Sensor> instrumentationRulesets;

	public InstrumentationGlobalRulesetStorage(File defaultSensorsPath, File fixpackSensorsPath, List<Sensor> instrumentationRulesets) {
		this.defaultSensorsPath = defaultSensorsPath;
		this.fixpackSensorsPath = fixpackSensorsPath;
		this.instrumentationRulesets = instrumentationRulesets;
	}

	public void setInstrumentationRulesets(List<Sensor> instrumentationRulesets) {
		this.instrumentationRulesets = instrumentationRulesets;
	}

	@Override
	public List<Sensor> provideRulesets() {
		return instrumentationRulesets;
	}

	@Override
	public SensorDescriptor getSensorDescriptor(String key) {
		for (Sensor sensor : instrumentationRulesets) {
			if (key != null && key.equals(sensor.getKey())) {
				return sensor;
			}
		}
		return null;
	}

	@Override
	public File getDefaultSensorsPath() {
		return defaultSensorsPath;
	}

	@Override
	public File getFixpackSensorsPath() {
		return fixpackSensorsPath;
	}

	/**
	 * @return a provider of the sensors stored in the session directory
	 */
	public static RulesetProvider getStoredSensorsProvider(File sessionDir) {
		return new InstrumentationGlobalRulesetStorage(sessionDir, null, readStoredSensors(sessionDir));
	}

	/**
	 * @param sensorsPath a session directory, or its sensors archive or plugins directory
	 * @return the sensors stored there; empty when none are stored
	 */
	public static List<Sensor> readStoredSensors(File sensorsPath) {
		File stored = sensorsPath;
		if (sensorsPath != null && sensorsPath.isDirectory() && !SENSORS_DIRECTORY.equals(sensorsPath.getName())) {
			stored = new File(sensorsPath, SENSORS_ARCHIVE);
			if (!stored.exists()) {
				stored = new File(sensorsPath, SENSORS_DIRECTORY);
			}
		}
		if (stored == null || !stored.exists()) {
			return new ArrayList<Sensor>(0);
		}
		logger.log(Level.WARNING, "Sensors stored in " + stored + " are not read: no reader for their layout");
		return new ArrayList<Sensor>(0);
	}

	/**
	 * Zips the sensor directory, together with the fixpack sensors directory if there is one, into
	 * an archive in the target directory.
	 *
	 * @return the archive
	 */
	public static File zipAllSensors(File sensorsPath, File fixpackSensorsPath, File targetDir) throws IOException {
		File archive = File.createTempFile("sensors", ".zip", targetDir);
		ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(archive));
		try {
			FileTools.zipDirectoryRec(sensorsPath, sensorsPath, "", zipOutputStream, null);
			if (fixpackSensorsPath != null && fixpackSensorsPath.isDirectory()) {
				FileTools.zipDirectoryRec(fixpackSensorsPath, fixpackSensorsPath, "", zipOutputStream, null);
			}
		} finally {
			zipOutputStream.close();
		}
		return archive;
	}

	/**
	 * Writes the sensors into the plugin directory and zips it into the archive.
	 */
	public static void writeSensorsToArchive(List<Sensor> sensors, File pluginDir, File archive) throws IOException {
		if (!sensors.isEmpty()) {
			throw new IOException("No writer for the layout of stored sensors; " + sensors.size() + " sensors not written");
		}
		FileTools.zipDirectoryRec(pluginDir, pluginDir, "", archive);
	}
}
