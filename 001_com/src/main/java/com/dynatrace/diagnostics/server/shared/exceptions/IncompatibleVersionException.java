/*
 * Carries two version descriptions, the requested one and the working one. Each is made of a
 * version string and major, minor, revision and build numbers. The constructor sets no detail
 * message, so getMessage returns null, and it leaves both strings empty and all numbers zero.
 * Callers fill the two sides afterwards through the setters.
 */
package com.dynatrace.diagnostics.server.shared.exceptions;

/**
 * Thrown when the version is incompatible to current version.
 */
public class IncompatibleVersionException extends Exception {
	private static final long serialVersionUID = 1L;
	
	private String requestVersion;
	private int requestMajor;
	private int requestMinor;
	private int requestRevision;
	private int requestBuildNumber;
	
	private String workingVersion;
	private int workingMajor;
	private int workingMinor;
	private int workingRevision;
	private int workingBuildNumber;
	
	public IncompatibleVersionException() {
		super();
		requestVersion = "";
		workingVersion = "";
	}
	
	/**
	 * Overwrites all five requested-side fields at once. Until this is called, the getters return
	 * an empty string and zeros.
	 */
	public void setRequestValues(String requestVersion, int requestMajor, int requestMinor, int requestRevision, int requestBuildNumber) {
		this.requestVersion = requestVersion;
		this.requestMajor = requestMajor;
		this.requestMinor = requestMinor;
		this.requestRevision = requestRevision;
		this.requestBuildNumber = requestBuildNumber;
	}
	
	/**
	 * Same as setRequestValues, for the working side. The two setters are independent and may be
	 * called in either order, or again later.
	 */
	public void setWorkingValues(String workingVersion, int workingMajor, int workingMinor, int workingRevision, int workingBuildNumber) {
		this.workingVersion = workingVersion;
		this.workingMajor = workingMajor;
		this.workingMinor = workingMinor;
		this.workingRevision = workingRevision;
		this.workingBuildNumber = workingBuildNumber;
	}

	/**
	 * @return the serialVersionUID
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	/**
	 * @return the requestBuildNumber
	 */
	public int getRequestBuildNumber() {
		return requestBuildNumber;
	}

	/**
	 * @return the requestMajor
	 */
	public int getRequestMajor() {
		return requestMajor;
	}

	/**
	 * @return the requestMinor
	 */
	public int getRequestMinor() {
		return requestMinor;
	}

	/**
	 * @return the requestRevision
	 */
	public int getRequestRevision() {
		return requestRevision;
	}

	/**
	 * @return the requestVersion
	 */
	public String getRequestVersion() {
		return requestVersion;
	}

	/**
	 * @return the workingBuildNumber
	 */
	public int getWorkingBuildNumber() {
		return workingBuildNumber;
	}

	/**
	 * @return the workingMajor
	 */
	public int getWorkingMajor() {
		return workingMajor;
	}

	/**
	 * @return the workingMinor
	 */
	public int getWorkingMinor() {
		return workingMinor;
	}

	/**
	 * @return the workingRevision
	 */
	public int getWorkingRevision() {
		return workingRevision;
	}

	/**
	 * @return the workingVersion
	 */
	public String getWorkingVersion() {
		return workingVersion;
	}
}
