package com.dynatrace.diagnostics.client.resources;

import com.dynatrace.diagnostics.client.Client;

import java.io.File;

/**
 * This class is intended to become a global instance that contains information
 * about the systems jad plug-in.
 */
public class SysConfig {

	private static final String JAD = "/jad";
	private static final String JAD_EXE = "/jad.exe";

	/** Identifier for the win32 OS (32bit and 64bit). */
	public static final int OSWIN = 0;

	/** Identifier for all other OS. */
	public static final int OSOTHER = 1;

	private String jadBinary = null;
	private int os;

	private static SysConfig instance = null;

	/**
	 * Creates a new sys config instance.
	 */
	private SysConfig() {

		// The binary name depends on the platform: jad.exe on Windows and jad elsewhere. Both are
		// looked up in the client's lib directory.
		if (Client.isWin32()) {
			this.os = OSWIN;
			this.jadBinary = Client.getClientConfig().getDirectoryLib().getAbsolutePath() + JAD_EXE;

		} else {
			this.os = OSOTHER;
			this.jadBinary = Client.getClientConfig().getDirectoryLib().getAbsolutePath() + JAD;

		}

		// If no file exists at the computed path, the binary counts as unavailable and
		// getJadBinary returns null.
		if (!new File(this.jadBinary).exists()) {
			this.jadBinary = null;
		}
	}

	/**
	 * Singleton method.
	 * 
	 * @return The instance.
	 */
	public static SysConfig getInstance() {

		// The file system is probed only once, on first access. Files added later are not seen
		// unless setJadBinary is called.
		if (instance == null) {
			instance = new SysConfig();
		}
		return instance;
	}

	/**
	 * Returns the path of the jad binary.
	 * 
	 * @return The jad binary path, or <code>null</code> if it is not available.
	 */
	public String getJadBinary() {
		return this.jadBinary;
	}

	/**
	 * Sets the binary returned by getJadBinary()
	 * 
	 * @param jadBinary
	 *            The jad binary.
	 */
	public void setJadBinary(String jadBinary) {
		this.jadBinary = jadBinary;
	}

	/**
	 * @return the os
	 */
	public int getOs() {
		return this.os;
	}

	/**
	 * @param os
	 *            the os to set
	 */
	public void setOs(int os) {
		this.os = os;
	}

}
