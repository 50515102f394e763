package com.dynatrace.diagnostics.client.util;

import com.dynatrace.diagnostics.metadata.MetaArgument;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.metadata.MetaType;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Talks to the .NET Reflector add-in over two named pipes, both suffixed with the current user
 * name.
 */
public class ReflectorPluginInvoker {
	/**
	 * When set, the public operations return true without touching the pipes, and showMethod
	 * records its arguments in the LAST_ fields.
	 */
	public static boolean TEST_MODE = false;

	public static File LAST_ASSEMBLY_FILE = null;
	public static MetaMethod LAST_METAMETHOD = null;

	public static class ReflectorException extends Exception {
		private static final long serialVersionUID = 1L;

		public ReflectorException(String m) {
			super(m);
		}
	}

	private static Logger log = Logger.getLogger(ReflectorPluginInvoker.class.getName());

	private static WritePipe output;
	private static ReadPipe input;

	/**
	 * Tries to start Reflector in a separate process. If it is already
	 * running, the existing instance is used.
	 * @param pathToReflector The path to the Reflector.exe.
	 * @return <code>true</code> if Reflector could be started or if it is
	 * already running.
	 */
	public static boolean startReflector(File pathToReflector) {
		if (TEST_MODE) {
			return true;
		}
		// Pipe names are from the add-in's side: the client reads from "reflectorPipeWrite" and
		// writes to "reflectorPipeRead".
		input = new ReadPipe("\\\\.\\pipe\\reflectorPipeWrite" + System.getProperty("user.name"));
		output = new WritePipe("\\\\.\\pipe\\reflectorPipeRead" + System.getProperty("user.name"));
		// A successful connect means an instance is already listening, so no new process is
		// started.
		if (input.connectSingle()) {
			// Reflector is already running
			if (log.isLoggable(Level.INFO)) {
				log.log(Level.INFO, "Reflector is already running");
			}
			return true;
		}

		Process process = null;
		try {
			ProcessBuilder builder = new ProcessBuilder(pathToReflector.getAbsolutePath());
			process = builder.start();
		} catch (IOException e) {

			if (log.isLoggable(Level.WARNING)) {
				log.log(Level.WARNING, "Unable to start .NET Reflector", e);
			}

			return false;
		}

		if (process == null) {
			if (log.isLoggable(Level.INFO)) {
				log.log(Level.INFO, "Reflector Process was null");
			}

			return false;
		}

		// This does not wait for the add-in's pipes; later calls connect with a 10000 timeout.
		return true;
	}

	/**
	 * Checks whether a client and an add-in of different versions might be compatible.
	 * 
	 * The handshake protocol works as follows:
	 * The client expects an Add-In to respond with a "Major.Minor.Revision" dot separated
	 * string of its version. After successfully parsing this string, the client writes "OK" if the version of
	 * the client is at least the version of the Addin, FAILED otherwise.<br />
	 * If the version cannot be parsed, the client returns <code>false</code>.
	 * @return whether the client expects the incoming add-in to be compatible. The return value is NOT affected by
	 * errors on the Add-In's side.
	 * @throws ReflectorException if there was an connection error, i.e. when nothing is listening on the required pipes.
	 */
	private static boolean handshake() throws ReflectorException {
		if (TEST_MODE) {
			return true;
		}
		final Version clientVersion = new Version(com.dynatrace.diagnostics.util.compatible.Version.getMajor(),
				com.dynatrace.diagnostics.util.compatible.Version.getMinor(),
				com.dynatrace.diagnostics.util.compatible.Version.getRevision());

		// Order matters: the add-in sends its version first, and only then is the output pipe
		// connected for the answer.
		if (!input.connect(10000)) {
			throw new ReflectorException(
					"Could not connect to Reflector plugin. Please download the dynaTrace Reflector Plugin from http://community.example/ and install it in Reflector via 'View' - 'Add-Ins'.");
		}

		final String version = input.readLine();
		if (version == null) {
			return false;
		}
		final String[] mmr = version.split("\\.");
		if (mmr.length < 3) {
			return false;
		}

		Version addInVersion;
		try {
			addInVersion = new Version(Integer.parseInt(mmr[0]), Integer.parseInt(mmr[1]), Integer.parseInt(mmr[2]));
		} catch (NumberFormatException nfe) {
			if (log.isLoggable(Level.WARNING)) {
				log.log(Level.WARNING, "Handshake with Add-In not successful", nfe);
			}

			return false;
		}

		if (!output.connect(10000)) {
			throw new ReflectorException(
					"Could not connect to Reflector plugin. Please download the dynaTrace Reflector Plugin from http://community.example/ and install it in Reflector via 'View' - 'Add-Ins'.");
		}

		// check for compatibility
		if (clientVersion.compareTo(addInVersion) >= 0) {
			output.write("OK");
			return true;
		} else {
			output.write("FAILED");
			return false;
		}
	}

	/**
	 * Calls the Dynatrace Reflector plugin and instructs it to show a
	 * method defined in the given <tt>MetaMethod</tt>.
	 *
	 * If the add-in cannot be loaded or communication fails, a <code>ReflectorException</code> gets thrown.
	 *
	 * @param assemblyFile   The assembly file which contains the method.
	 * @param method         The meta data of the method which should get shown
	 * @return               <tt>true</tt>, if Reflector indicated that the method data was shown. Otherwise
	 *                       <tt>false</tt>.
	 * @throws ReflectorException 
	 */
	public static boolean showMethod(File assemblyFile, MetaMethod method) throws ReflectorException {
		if (TEST_MODE) {
			LAST_ASSEMBLY_FILE = assemblyFile;
			LAST_METAMETHOD = method;
			return true;
		}
		if (!handshake()) {
			throw new ReflectorException(
					"Could not connect to Reflector plugin: Internal communication error");
		}
		final StringBuilder sb = new StringBuilder();
		final StringBuilder arglist = new StringBuilder();

		// Builds a signature such as "Add(System.Int32,System.Int32):System.Int32"; without
		// arguments the parentheses are left out, for example "Run:System.Void".
		sb.append(method.getName());

		final MetaArgument[] args = method.getArgumentTypes();

		if (args.length > 0) {
			sb.append("(");
		}

		for (MetaArgument a : args) {
			if (arglist.length() > 1) {
				arglist.append(",");
			}
			arglist.append(convertType(a.getMetaType()));
		}
		sb.append(arglist);

		if (args.length > 0) {
			sb.append(")");
		}
		sb.append(":");
		sb.append(convertType(method.getReturnType()));

		// send info to add-in through pipe
		if (!output.connect(10000)) {
			throw new ReflectorException(
					"Could not connect to Reflector plugin. Please download the dynaTrace Reflector Plugin from http://community.example/ and install it in Reflector via 'View' - 'Add-Ins'.");
		}
		// Sends three newline-separated lines: DLL path, type name and method signature.
		output.write("DLL: " + assemblyFile.getAbsolutePath() + "\nType: " + normalizeTypeName(method.getClassName())
				+ "\nMethod: " + sb.toString());

		// the reflector plugin should respond now:
		input.connect(10000);
		if (!input.connect(10000)) {
			throw new ReflectorException(
					"Could not connect to Reflector plugin. Please download the dynaTrace Reflector Plugin from http://community.example/ and install it in Reflector via 'View' - 'Add-Ins'.");
		}
		
		boolean successful = false;
		String read = input.readLine();
		if (read != null) {
			// Success requires a reply starting with "TRUE" in any case; a null reply counts as
			// failure.
			successful = read.toUpperCase().startsWith("TRUE");
		}
		ReflectorPluginInvoker.log.info("Method shown successfully? " + successful);
		return successful;
	}

	/**
	 * Maps primitive base types to .NET names: byteType is signed (SByte) and ubyteType is Byte.
	 * Unmatched base types use the normalized class name.
	 */
	private static String convertType(MetaType typ) {
		switch (typ.getBaseType()) {
		case booleanType:
			return "System.Boolean";
		case charType:
			return "System.Char";
		case floatType:
			return "System.Single";
		case doubleType:
			return "System.Double";
		case byteType:
			return "System.SByte";
		case intType:
			return "System.Int32";
		case shortType:
			return "System.Int16";
		case longType:
			return "System.Int64";
		case voidType:
			return "System.Void";
		case referenceType:
			return "Ref";
		case addressType:
			return "System.UIntPtr";
		case ubyteType:
			return "System.Byte";
		case ushortType:
			return "System.UInt16";
		case uintType:
			return "System.UInt32";
		case ulongType:
			return "System.UInt64";
		case decimalType:
			return "System.Decimal";
		}
		return new String(normalizeTypeName(typ.getClassName()));
	}

	/**
	 * Replaces the .NET nested-type separator, so "Outer+Inner" becomes "Outer.Inner".
	 */
	private static String normalizeTypeName(String s) {
		return s.replace('+', '.');
	}

	/**
	 * Ordered by major, then minor, then revision.
	 */
	static class Version implements Comparable<Version> {
		private int major = 0;
		private int minor = 0;
		private int revision = 0;

		Version(int major, int minor, int revision) {
			this.major = major;
			this.minor = minor;
			this.revision = revision;
		}

		/**
		 * Needs at least three bytes; bytes are signed, so values above 127 come out negative.
		 */
		Version(byte[] version) {
			this.major = version[0];
			this.minor = version[1];
			this.revision = version[2];
		}

		public int getMajor() {
			return major;
		}

		public int getMinor() {
			return minor;
		}

		public int getRevision() {
			return revision;
		}

		/**
		 * Each part keeps only its low 8 bits, so 300 becomes 44.
		 */
		public byte[] toBinary() {
			return new byte[] {(byte) this.major, (byte) this.minor, (byte) this.revision};
		}
		public String toString() {
			return this.major + "." + this.minor + "." + this.revision;
		}

		public int compareTo(Version o) {
			int majO = o.major;
			int minO = o.minor;
			int revO = o.revision;

			if (this.major > majO) {
				return 1;
			} else if (this.major == majO) {
				if (this.minor > minO) {
					return 1;
				} else if (this.minor == minO) {
					if (this.revision > revO) {
						return 1;
					} else if (this.revision == revO) {
						return 0;
					} else {
						return -1;
					}
				} else {
					return -1;
				}
			} else {
				return -1;
			}
		}
	}
}
