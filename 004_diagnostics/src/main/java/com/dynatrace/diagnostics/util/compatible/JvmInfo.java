package com.dynatrace.diagnostics.util.compatible;

import com.dynatrace.diagnostics.util.ExceptionHelper;

import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;

/**
 * Static checks on the running JVM and OS. Every method reads system properties on each call,
 * except skipVmCheck, which is read once when the class loads.
 */
public class JvmInfo {
	public static final String OS_NAME = "os.name";
	public static final String OS_ARCH = "os.arch";
	public static final String OS_VERSION = "os.version";

	/** Minimum recommended IBM JVM sr2 build date (required for 1.6) */
	private static final int IBM_SR2_BUILD_20080816 = 20080816;

	private static final String IBM_CORPORATION = "ibm corporation";
	private static final String NEWLINE = "\n";
	private static final String J9VM = "J9VM - ";
	private static final String JAVA_VM_INFO = "java.vm.info";
	private static final String UNDERSCORE = "_";

	private static final String VERSION_1_6_0 = "1.6.0";

	private static final String JAVA_VERSION = "java.version";

	private static final String JAVA_SPECIFICATION_VERSION = "java.specification.version";

	private static final String SUN_MICROSYSTEMS_INC = "sun microsystems inc.";

	private static final String APPLE_INC = "apple inc.";

	private static final String ORACLE_CORPORATION = "oracle corporation";

	private static final String JAVA_VM_VENDOR = "java.vm.vendor";

	private static final String SIXTY_FOUR = "64";

	private static final String JAVA_VM_NAME = "java.vm.name";

	private static final String SUN_ARCH_DATA_MODEL = "sun.arch.data.model";

	private static final String HP_UX = "hp-ux";

	private static final String LINUX = "linux";

	private static final String RISC = "risc";

	private static final String JROCKIT = "jrockit";

	private static final String SAP = "sap";

	private static final String FUJITSU = "fujitsu";

	private static final String HITACHI = "hitachi";

	private static final String HEWLETT_PACKARD = "hewlett-packard";

	/** system property switch to ignore some / all JVM warnings */
	private static final String SYS_PROP_SKIP_VM_CHECK = "com.dynatrace.diagnostics.skipVmCheck";

	private static boolean skipVmCheck = false;

	static {
		// evaluate system property
		try {			
			// Read only at class load, so setting the property later has no effect. It relaxes
			// only the IBM and HP-UX checks in isVMCompatible, not the Sun warning.
			skipVmCheck = Boolean.parseBoolean(System.getProperty(SYS_PROP_SKIP_VM_CHECK, "false"));
		} catch (NumberFormatException e) {
			skipVmCheck = false;
		}
	}

	/**
	 * Tries to determine if the JVM is a 64bit JVM.
	 * 
	 * @return true if this seems to be a 64bit platform, else false.
	 */
	public static boolean is64BitVM() {
		// sun.arch.data.model wins when it is a number, e.g. "32" gives false. When it is absent
		// or not numeric, Integer.getInteger falls back to 0 and the VM name is searched for "64".
		// A missing java.vm.name throws inside the try and gives false.
		boolean is64;

		try {
			// try to use sun.arch.data.model first
			int bits = Integer.getInteger(SUN_ARCH_DATA_MODEL, 0);

			// if failed, try to use java.vm.name
			if (bits != 0) {
				is64 = bits == 64;
			} else {
				is64 = System.getProperty(JAVA_VM_NAME).toLowerCase().indexOf(SIXTY_FOUR) >= 0;
			}
		} catch (Exception e) {
			is64 = false;
		}

		return is64;
	}

	public static boolean isIBM() {
		return isIBM(System.getProperty(JAVA_VM_VENDOR, "").toLowerCase());
	}

	/**
	 * Null-safe, case-insensitive substring match, so any vendor text containing IBM_CORPORATION
	 * counts.
	 */
	public static boolean isIBM(String vendor) {
		return vendor != null && vendor.toLowerCase().contains(IBM_CORPORATION);
	}
	

	public static boolean isSun() {
		return isSun(System.getProperty(JAVA_VM_VENDOR, ""), System.getProperty(JAVA_VM_NAME, ""));
	}

	/**
	 * A null vmName with the ORACLE_CORPORATION vendor gives false. Sun and Apple vendors match
	 * whatever the VM name is.
	 */
	public static boolean isSun(String vendor, String vmName) {
		// Oracle Corporation only counts if the VM is not JRockit
		return vendor != null
				&& (vendor.toLowerCase().contains(SUN_MICROSYSTEMS_INC) || vendor.toLowerCase().contains(APPLE_INC) || (vendor.toLowerCase().contains(ORACLE_CORPORATION) && vmName != null && !isJRockit(vmName)));
	}

	public static boolean isJRockit() {
		return isJRockit(System.getProperty(JAVA_VM_NAME));
	}

	public static boolean isJRockit(String vmName) {
		return vmName != null && vmName.toLowerCase().contains(JROCKIT);
	}

	public static boolean isSAP(String vmName) {
		return vmName != null && vmName.toLowerCase().contains(SAP);
	}
	
	public static boolean isHitachi(String vmVendor) {		
		return vmVendor != null && vmVendor.toLowerCase().contains(HITACHI);
	}
	
	public static boolean isFujitsu(String vmVendor) {
		return vmVendor != null && vmVendor.toLowerCase().contains(FUJITSU);
	}

	public static boolean isHpUx(String osname) {
		if (osname != null) {
			String lc = osname.toLowerCase();
			return lc.contains(HP_UX) || lc.contains(HEWLETT_PACKARD);
		}
		return false;
	}

	/**
	 * Unlike isHpUx, only HP_UX is accepted here, and os.arch must also contain RISC.
	 */
	public static boolean isHpUxRisc() {
		String osname = System.getProperty(OS_NAME, "").toLowerCase();
		if (!osname.contains(HP_UX))
			return false;

		String osarch = System.getProperty(OS_ARCH, "").toLowerCase();
		if (!osarch.contains(RISC))
			return false;

		return true;
	}

	public static boolean isLinux() {
		String osname = System.getProperty(OS_NAME, "").toLowerCase();
		if (!osname.contains(LINUX))
			return false;

		return true;
	}

	public static boolean isWindows() {
		String osname = System.getProperty(OS_NAME, "").toLowerCase();
		// Substring match: any OS name containing "win" in any case counts.
		if (!osname.contains("win"))
			return false;

		return true;
	}

	/**
	 * 
	 * Checks if the version of the running java is 1.6 or higher.
	 * 
	 * This is done using the <i>java.specification.version</i> property.
	 * 
	 * @return true if java.specification.version >= 1.6, else false
	 */
	public static boolean isJava60OrHigher() {
		return isJavaVersionOrHigher(1.6f);
	}

	/**
	 * 
	 * Checks if the version of the running java is 1.8 or higher.
	 * 
	 * This is done using the <i>java.specification.version</i> property.
	 * 
	 * @return true if java.specification.version >= 1.8, else false
	 */
	public static boolean isJava8orHigher() {
		return isJavaVersionOrHigher(1.8f);
	}

	/**
	 * Checks if the version of the running java is major.minor or higher.
	 * 
	 * @param versionNumber
	 *            the version number to check
	 * @return true if java.specification.version >= versionNumber, else false
	 */
	private static boolean isJavaVersionOrHigher(float versionNumber) {
		// The spec version is compared as a float, e.g. "1.8" gives 1.8 >= 1.6 and "11" gives 11.0
		// >= 1.8. A missing or unparsable value gives false instead of throwing.
		String version = null;
		boolean ret = false;
		try {
			version = System.getProperty(JAVA_SPECIFICATION_VERSION);
			if (version != null) {
				ret = Float.parseFloat(version) >= versionNumber;
			}
		} catch (Exception e) {
			ret = false;
		}

		return ret;
	}

	/**
	 * This method may only be checked for 1.6.0 versions.
	 * 
	 * @return -1 if no Sun VM found or java.version == ambiguous
	 */
	public static int getSunUpdateVersion() {
		// "1.6.0_14" gives 14 and "1.6.0" gives 0. "1.7.0_80" gives -1 because only the 1.6.0
		// prefix is handled. "1.6.0_14-ea" gives -1 because the text after '_' is not a number. A
		// missing java.version defaults to "1.6.0" and so gives 0.
		if (isSun() && isJava60OrHigher()) {
			String version = System.getProperty(JAVA_VERSION, VERSION_1_6_0);

			if (!version.startsWith(VERSION_1_6_0)) {
				return -1;
			}

			int idx = version.indexOf(UNDERSCORE);
			if (idx == -1) {
				return 0;
			}

			String update = version.substring(idx + 1);
			try {
				return Integer.parseInt(update);
			} catch (Exception e) {
				return -1;
			}
		}

		return -1;
	}

	/**
	 * This method may only be checked for 1.6.0 versions.
	 * 
	 * @return -1 if not HP/Risc VM found or java.version == ambiguous
	 */
	public static int getHpUxUpdateVersion() {
		if (isHpUxRisc() && isJava60OrHigher()) {
			String version = System.getProperty(JAVA_VERSION, VERSION_1_6_0);

			if (!version.startsWith(VERSION_1_6_0)) {
				return -1;
			}

			int idx = version.lastIndexOf(".");
			if (idx == -1) {
				return 0;
			}

			String update = version.substring(idx + 1);
			try {
				return Integer.parseInt(update);
			} catch (Exception e) {
				return -1;
			}
		}

		return -1;
	}

	public static int findIbmBuildDate() {

		if (isIBM() && isJava60OrHigher()) {
			String version = System.getProperty(JAVA_VERSION, VERSION_1_6_0);
			if (!version.startsWith(VERSION_1_6_0)) {
				return -1;
			}

			String vmInfo = System.getProperty(JAVA_VM_INFO);
			if (vmInfo == null) {
				return -1;
			}

			// java.vm.info holds several lines; only the first line starting with J9VM is used.
			StringTokenizer tok = new StringTokenizer(vmInfo, NEWLINE);
			String j9vmToken = null;

			while (tok.hasMoreTokens() && j9vmToken == null) {
				String curTok = tok.nextToken();

				if (curTok.startsWith(J9VM)) {
					j9vmToken = curTok;
				}
			}

			if (j9vmToken != null) {
				// 7 is the length of "J9VM - ", so this takes the 8 characters after it. For
				// example, "J9VM - 20080816_..." gives 20080816, which compares directly with
				// IBM_SR2_BUILD_20080816 as an int.
				String buildDate = j9vmToken.substring(7, 15);

				try {
					return Integer.parseInt(buildDate);
				} catch (Exception e) {
					return -1;
				}
			} else {
				return -1;
			}
		} else {
			return -1;
		}
	}

	public static void logVmSimple(Logger log) {
		log.info(System.getProperty("java.vm.name") + " " + System.getProperty("java.version") + " ("
				+ System.getProperty("java.vm.vendor") + ")");
	}

	public static void logVm(Logger log) {
		if (log == null)
			return;

		// The header is built even when INFO is not loggable.
		String vmHeader = getVMHeader(log);

		if (log.isLoggable(Level.INFO)) {
			log.info(vmHeader);
		}
	}

	/**
	 * Appends the startup information like java version and executes the VM
	 * compatibility check and exits the current jvm if the jvm was determined
	 * to be unsupported.
	 */
	public static void appendVmLogHeaderAndExitIfJvmNotSupported(StringBuilder sb, Logger log) {
		// The header is appended before the check, so it is in the builder even when the check
		// ends the VM.
		appendVMLogHeader(sb, log);
		checkVMCompatibilityAndExitIfNotCompatible(log);
	}

	/**
	 * Checks the compatibility of the VM to Dynatrace and exits the current vm, if
	 * the VM not supported (e.g. wrong JRE version).
	 */
	public static void checkVMCompatibilityAndExitIfNotCompatible(Logger log) {
		if (!isVMCompatible(log)) {
			System.exit(0);
		}
	}

	/**
	 * Appends the VM header line to the given builder.
	 */
	public static void appendVMLogHeader(StringBuilder sb, Logger log) {
		String vmHeader = getVMHeader(log);

		sb.append("+ ").append(vmHeader).append(NEWLINE);
	}
	
	/**
	 * Checks the VM if it fits the minimum recommended versions
	 * 
	 * @return boolean value (if Dynatrace can run with the VM-Version)
	 * 
	 */
	public static boolean isVMCompatible(Logger log) {

		// Each getter returns -1 when its VM does not apply, which is what the "> -1" guards rely
		// on. Order matters: an old Sun update only warns and returns true at once, so the IBM and
		// HP-UX checks never run for it. Any exception counts as compatible.
		String vmHeader = null;

		try {

			vmHeader = getVMHeader(log);

			int version = getSunUpdateVersion();
			if (version > -1 && version < 14) {
				if (log.isLoggable(Level.WARNING)) {
					log.warning("Please update your java virtual machine - 1.6.0_14 or higher recommended.");
					log.warning(vmHeader);
				}
				return true;
			}

			int date = findIbmBuildDate();
			if (date > -1 && date < IBM_SR2_BUILD_20080816) {
				if (log.isLoggable(Level.SEVERE)) {
					log.severe("Please update your java virtual machine - 1.6.0 (SR2) or higher recommended.");
					log.severe(vmHeader + ", " + date);
				}

				if (skipVmCheck)
					return true;
				else
					return false;
			}

			version = getHpUxUpdateVersion();
			// Only update 0, i.e. plain "1.6.0", is rejected.
			if (version > -1 && version < 1) {
				if (log.isLoggable(Level.SEVERE)) {
					log.severe("Please update your java virtual machine - 1.6.0.01 or higher recommended.");
					log.severe(vmHeader);
				}

				if (skipVmCheck)
					return true;
				else
					return false;
			}

			return true;

		} catch (Exception e) {
			if (log.isLoggable(Level.WARNING)) {
				log.warning(ExceptionHelper.getMessage(e));
			}
			
			return true;
		}
	}

	private static String getVMHeader(Logger log) {
		String header = null;
		try {
			// Missing properties show up as the text "null" through concatenation. The method
			// returns null only when building the header throws.
			header = "vm: " + System.getProperty("java.vm.name") + " " + System.getProperty("java.version") + ", "
					+ System.getProperty("java.vm.vendor") + ", " + System.getProperty("java.vm.info");
		} catch (Exception e) {
			if (log.isLoggable(Level.WARNING)) {
				log.warning(ExceptionHelper.getMessage(e));
			}
		}
		return header;
	}

	@Nullable
	public static String getOsName(@Nullable Properties jvmProperties) {
		return getPropertyNullSafe(jvmProperties, OS_NAME);
	}

	@Nullable
	public static String getOsVersion(@Nullable Properties jvmProperties) {
		return getPropertyNullSafe(jvmProperties, OS_VERSION);
	}
	
	private static String getPropertyNullSafe(Properties jvmProperties, String propertyName) {
		// A null Properties gives null instead of throwing.
		return jvmProperties == null ? null : jvmProperties.getProperty(propertyName);
	}
}
