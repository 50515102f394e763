package com.dynatrace.diagnostics.browser.client;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Representation of a version number. Supports comparison and parsing of concrete version strings (like 2.20.70.45 or 3.5).
 * 
 */
public class Version implements Comparable<Version> {

	private static final String SEPARATOR = ".";
	int major = 0;
	int minor = 0;
	int revision = 0;
	int build = 0;

	/**
	 * Special version instance for indicating failure of version parsing
	 */
	public static final Version UNKNOWN = new Version(null);

	public Version(String version) {
		// A string without a dot is treated as unknown (major -1), so "3" is unknown while "3.5"
		// becomes 3.5.0.0.
		if (version == null || version.indexOf(SEPARATOR) == -1) {
			major = -1;
		} else {
			StringTokenizer tokenizer = new StringTokenizer(version, SEPARATOR);
			int number = 0;
			int i = 0;
			while (tokenizer.hasMoreTokens()) {
				// A non-numeric part throws NumberFormatException out of the constructor. Parts
				// after the fourth are ignored, and StringTokenizer skips empty parts, so "3..5"
				// gives 3.5.0.0.
				number = Integer.parseInt(tokenizer.nextToken());
				switch (i) {
				case 0:
					major = number;
					break;
				case 1:
					minor = number;
					break;
				case 2:
					revision = number;
					break;
				case 3:
					build = number;
					break;
				}
				i++;
			}
		}
	}

	public Version(int major, int minor, int revision, int build) {
		this.major = major;
		this.minor = minor;
		this.revision = revision;
		this.build = build;
	}

	/**
	 * Returns this Version as string in the form "major.minor.revision.build".
	 * 
	 * @return the version as string
	 */
	@Override
	public String toString() {
		// A major of -1 is the marker for UNKNOWN and for failed parses.
		if (major == -1) {
			return "unknown";
		}
		return major + SEPARATOR + minor + SEPARATOR + revision + SEPARATOR + build;
	}

	/**
	 * Returns this version in the form of an array ([major, minor, revision, build]). Used for comparison of versions.
	 * 
	 * @returns the (non-null) array representation of this version
	 */
	private int[] getVersionAsArray() {
		return new int[] { major, minor, revision, build };
	}

	/**
	 * Returns the major version (1st number)
	 * 
	 * @return the major version
	 */
	public int getMajor() {
		return major;
	}

	/**
	 * Returns the minor version (2nd number)
	 * 
	 * @return the minor version
	 */
	public int getMinor() {
		return minor;
	}

	/**
	 * Returns the revision (3rd number)
	 * 
	 * @return the revision
	 */
	public int getRevision() {
		return revision;
	}

	/**
	 * Returns the build (4th number)
	 * 
	 * @return the build
	 */
	public int getBuild() {
		return build;
	}

	/**
	 * Compares two versions and returns a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the specified object.
	 * 
	 * In the case that one of the version is unknown, 0 is always returned.
	 */
	@Override
	public int compareTo(Version version) {
		// compare only valid versions
		if (major == -1 || version.major == -1) {
			return 0;
		}

		int[] thisVersion = getVersionAsArray();
		int[] otherVersion = version.getVersionAsArray();

		for (int i = 0; i < thisVersion.length; i++) {
			int diff = (thisVersion[i] - otherVersion[i]);
			// if the values are not equal return the difference
			if (diff != 0) {
				return diff;
			}
		}
		// all values are equal
		return 0;
	}

	/**
	 * Fields are written in the same order that deserialize reads them. A major of -1 is kept, so
	 * UNKNOWN round-trips.
	 */
	public void serialize(DataOutputStream out) throws IOException {
		out.writeInt(major);
		out.writeInt(minor);
		out.writeInt(revision);
		out.writeInt(build);
	}

	public static Version deserialize(DataInputStream in) throws IOException {
		// Java evaluates arguments from left to right, so the four reads land in major, minor,
		// revision and build in that order.
		return new Version(in.readInt(), in.readInt(), in.readInt(), in.readInt());
	}

}
