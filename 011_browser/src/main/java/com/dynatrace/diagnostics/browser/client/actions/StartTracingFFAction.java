/*
 * Launches Firefox for tracing. findFirefoxExe takes the configured path or searches Program
 * Files, then saves any path it finds to the client configuration. createProcessBuilder turns that
 * path into a command line, which can add a separate profile directory built on first use.
 * isSupportedBrowserVersion runs the same executable to read its version and checks that version
 * against a list of prefixes.
 */
package com.dynatrace.diagnostics.browser.client.actions;

import com.dynatrace.diagnostics.browser.client.ClientConfiguration;
import com.dynatrace.diagnostics.browser.client.MessageConstants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Starts Firefox in tracing mode.
 * 
 */
public class StartTracingFFAction extends StartTracingAction {
    private static final Logger LOG = Logger.getLogger(StartTracingFFAction.class.getName());

	public StartTracingFFAction() {
		super(MessageConstants.ACTION_START_TRACING_FF, "toolbar/firefox_32.png");		
	}
	

	/**
	 * Prepare a custom firefox profile for starting with the agent.
	 *  
	 * @return the path of the profile directory.
	 */
	private String prepareFirefoxProfile() {
		String profile = getEnvIgnoreCase("APPDATA");
		profile +="\\Mozilla\\Firefox\\Profiles\\_dt_profile";
		
		File file = new File(profile);
		// Prefs are written only when the directory is first created, so an existing profile is
		// reused as it is.
		if (!file.exists()) {
			file.mkdirs();
			
			// prepare prefs
			// disable automatic updates
			Writer writer=null;
			// These three prefs turn off application, search and extension updates in this
			// profile.
			String prefs = "user_pref(\"app.update.enabled\", false);\nuser_pref(\"browser.search.update\", false);\nuser_pref(\"extensions.update.enabled\", false);";
			File prefsFile = new File(profile+"\\prefs.js");
			try {
				writer = new BufferedWriter(new FileWriter(prefsFile));
				writer.write(prefs);
				writer.flush();
			} catch (IOException e) {
				LOG.log(Level.INFO, "Could not disable updates in Firefox profile: "+e.getMessage(), e);
			}
			finally {
				try { if (writer != null) writer.close(); } catch (IOException e) {}
			}
		}
		return profile;
	}
	
	public static String findFirefoxExe() {
		String configuredExe = getClientConfig().getFirefoxExe();
		// A configured path is used only if it is non-empty and ends with ".exe", which is a
		// case-sensitive match; anything else falls through to the search.
		if (configuredExe!=null && configuredExe.length()>0 && configuredExe.endsWith(".exe")) 
			return configuredExe;
		else {
			// The 32-bit "ProgramFiles(x86)" folder is tried first, then "ProgramFiles", then a
			// fixed path.
			String path=getEnvIgnoreCase("ProgramFiles(x86)");
			if (path==null) {
				path=getEnvIgnoreCase("ProgramFiles");
				if (path==null) path="C:\\Program Files"; // Hope for the best...
			}
			File dir = new File(path);
			// Only subdirectories whose names contain "irefox" are searched, so "Mozilla Firefox"
			// is entered but "Internet Explorer" is not.
			File exe = searchFile(dir, "firefox.exe", "irefox"); // firefox.exe, Firefox, Firefox Portable
			if (exe != null) {
				configuredExe = exe.getAbsolutePath();
				ClientConfiguration config = getClientConfig();
				// The path that was found is saved, so later calls return it from the first branch
				// without searching again.
				config.setFirefoxExe(configuredExe);
				updateClientConfig(config);
				return configuredExe;
			}
		} 

		return null;
    }

	protected String getExeName() {
		return "firefox.exe";
	}
	
	protected ProcessBuilder createProcessBuilder() {
		String exe = findFirefoxExe();
		if (exe == null) {
			return null;
		}
		final List<String> command = new ArrayList<String>();
		command.add(exe);
		command.add("-no-remote");
		command.add("-silent");
		command.add("-url");
		command.add("about:blank");
		// The -profile option is added only when the default Firefox profile is turned off.
		if (!getClientConfig().isUseDefaultFFProfile()) {
			String profileDir = prepareFirefoxProfile();
			command.add("-profile");
			command.add(profileDir);
		}
		return new ProcessBuilder(command);
	}

	
	/**
	 * Versions match by prefix, so "3.6.28" matches "3.6" and "4.0.1" matches "4".
	 */
	private static final String[] supportedVersions = {"3.6","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20"};
	
	@Override
	protected boolean isSupportedBrowserVersion() throws Exception {
		String exe = findFirefoxExe();
		// Throwing here means the version could not be determined, which is different from
		// returning false for an unsupported version.
		if (exe == null)
			throw new Exception();
		String availableVersion = getFirefoxVersion(exe); 
		for(String supportedVersion : supportedVersions) {
			if(availableVersion.startsWith(supportedVersion)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Retrieves the firefox version by running the executable with {@code --version}.
	 * @param exe
	 * @throws IOException
	 */
	private String getFirefoxVersion(String exe) throws IOException {
		
		// The command runs through cmd /c, and every output line is joined with a newline.
		String cmd = "cmd /c \""+exe+"\" --version";
		Process proc = Runtime.getRuntime().exec(cmd);

		BufferedReader input = new BufferedReader(new InputStreamReader(proc.getInputStream()));
		StringBuffer stringBuffer = new StringBuffer();
		
		String line = null;
		try {
			while ( (line = input.readLine()) != null){
				stringBuffer.append(line);
				stringBuffer.append("\n");
			}
		}finally {
			input.close();
		}
		
		// Output is split on whitespace, so "Mozilla Firefox 3.6.28" gives tokens[2] = "3.6.28".
		String[] tokens = stringBuffer.toString().split("\\s+"); // the third token is the version
		return tokens[2];
	}

	@Override
	protected String getUnsupportedBrowserVersionMessage() {
		return "Your Firefox version is not supported. AJAX Edition supports Firefox 3.6 to 20.";
	}
}
