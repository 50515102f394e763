/*
 * Locates the browser configuration folder and loads or saves editable configurations there as XML
 * mementos. The folder is resolved on first use and cached in a static field. loadConfig and
 * storeConfig both resolve their file names against it.
 */
package com.dynatrace.diagnostics.browser.util;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.XMLMementoSerializer;
import com.dynatrace.diagnostics.util.modern.AbstractVersionMismatchException;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;

import org.jdom2.JDOMException;

public class ConfigUtil {

	private static File configDir;
	
	public static File getConfigDirectory() {
		if (configDir == null) {
			// The root is read reflectively from a static field, so any Throwable, including a
			// missing class, leads to the relative ./browser folder instead.
			try {
				// determine the client folder from the client configuration
				configDir = new File((File) Class.forName("com.dynatrace.diagnostics.client.domain.configuration.client.ClientConfig").getField("directoryRoot").get(null), "./browser");
				
				if (!configDir.exists())
					configDir.mkdirs();
			} catch (Throwable e) {
				System.err.println("Cannot determine client directory, using "+new File("./browser").getAbsolutePath()+" as root: " + e.getMessage());
				configDir = new File("./browser");
			}
		}

		return configDir;
	}
	
	/**
	 * Unlike getConfigDirectory, this is always relative to the process working directory and is
	 * neither cached nor created.
	 */
	public static File getWorkingDirectory() {
		return new File("./browser");
	}

	public static boolean loadConfig(AbstractEditableConfig config, String filename) throws JDOMException, IOException, AbstractVersionMismatchException {
		File file = new File(ConfigUtil.getConfigDirectory(), filename);

		if (file.exists()) {
			XMLMementoSerializer serializer = new XMLMementoSerializer();
			// Every deserialized memento is applied to the same config object in file order.
			MementoInterface[] clientConfigMemento = serializer.deserialize(file, "dynatrace", Version.version_3_0_0_GA);
			for (MementoInterface memento : clientConfigMemento) {
				config.restoreState(memento);
			}
			
			return true;
		} else {
			// A missing file is not an error: the config keeps its current state and false is
			// returned.
			return false;
		}
	}

	public static void storeConfig(AbstractEditableConfig config, String filename) throws IOException {
		XMLMementoSerializer serializer = new XMLMementoSerializer();
		// The whole config is stored as a single memento under the same root name that loadConfig
		// reads.
		serializer.serialize(new File(ConfigUtil.getConfigDirectory(), filename), "dynatrace", null, new MementoInterface[] { MementoBuilder.saveState(config) });
	}

}
