/*
 * Defines the single-byte codes of the IDE plug-in socket protocol and the plug-in version used in
 * its handshake. CodeLinkServer sends these codes and reads IDE and response bytes back through
 * the int-based valueOf methods, which map any unlisted value to UNKNOWN.
 */
package com.dynatrace.diagnostics.client.domain.integration.ide;

public interface Protocol {

	public final int REQUEST_PING = 200;
	public final int REQUEST_LOOKUP = 250;
	public final int REQUEST_STATUS = 220;

	public final int PLUGIN_VERSION_OK = 0;
	public final int PLUGIN_VERSION_MISMATCH = 1;
	

	public enum IDE {
		Eclipse(0), VS2003(1), VS2005(2), VS2008(3), UNKNOWN(-1);

		int binaryValue;

		IDE(int binaryValue) {
			this.binaryValue = binaryValue;
		}

		/**
		 * Overloads the enum's built-in valueOf(String); -1 from a read at end of stream also
		 * yields UNKNOWN.
		 */
		public static IDE valueOf(int i) {
			switch (i) {
				case 0: {
					return Eclipse;
				}
				case 1: {
					return VS2003;
				}
				case 2: {
					return VS2005;
				}
				case 3: {
					return VS2008;
				}
				default: {
					return UNKNOWN;
				}
			}
		}

		public int toBinary() {
			return binaryValue;
		}
	}

	public enum ResponseCode {
		FOUND(50), NOT_FOUND(51), ERROR(52), UNKNOWN(53);

		int binaryValue;

		ResponseCode(int binaryValue) {
			this.binaryValue = binaryValue;
		}

		/**
		 * 53, UNKNOWN's own value, reaches it only through the default branch.
		 */
		public static ResponseCode valueOf(int i) {
			switch (i) {
				case 50: {
					return FOUND;
				}
				case 51: {
					return NOT_FOUND;
				}
				case 52: {
					return ERROR;
				}
				default: {
					return UNKNOWN;
				}
			}
		}

		public int toBinary() {
			return binaryValue;
		}
	}

	public class Version implements Comparable<Version> {

		private int major = 0;
		private int minor = 0;
		private int revision = 0;

		Version(int major, int minor, int revision) {
			this.major = major;
			this.minor = minor;
			this.revision = revision;
		}

		/**
		 * Needs at least three elements; bytes are signed, so a wire value of 200 is stored as
		 * -56.
		 */
		Version(byte[] version) {
			this.major = version[0];
			this.minor = version[1];
			this.revision = version[2];
		}
		

		/**
		 * Returns the major version.
		 * @return the major version.
		 */
		public int getMajor() {
			return major;
		}

		/**
		 * Returns the minor version.
		 * @return the minor version.
		 */
		public int getMinor() {
			return minor;
		}

		/**
		 * Returns the revision.
		 * @return the revision.
		 */
		public int getRevision() {
			return revision;
		}

		/**
		 * The byte casts keep only the low 8 bits, so parts above 255 lose their high bits.
		 */
		public byte[] toBinary() {
			return new byte[] { (byte) major, (byte) minor, (byte) revision };
		}

		@Override
		public String toString() {
			return major + "." + minor + "." + revision;
		}

		/*
		 * Only the major and minor versions are compared; the revision is
		 * ignored.
		 */
		@Override
		public int compareTo(Version o) {
			// Example: 5.6.9 compared with 5.6.0 gives 0 and with 5.7.0 gives -1; servicePlugin
			// turns away a plug-in whose version compares greater than the client's.
			int otherMajor = o.major;
			int otherMinor = o.minor;
			if (major > otherMajor) {
				return 1;
			} else if (major == otherMajor) {
				if (minor > otherMinor) {
					return 1;
				} else if (minor == otherMinor) {
					return 0;
				} else {
					return -1;
				}
			} else {
				return -1;
			}
		}

	}

}
