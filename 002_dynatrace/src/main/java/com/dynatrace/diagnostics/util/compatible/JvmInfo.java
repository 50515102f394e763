package com.dynatrace.diagnostics.util.compatible;

import com.dynatrace.diagnostics.util.ExceptionHelper;
import com.dynatrace.diagnostics.util.validation.Nullable;

import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * JVM specific util methods for auto configuration.
 */
@SuppressWarnings("restriction")
public class JvmInfo 
{
	public static final String OS_NAME = "os.name";
	public static final String OS_ARCH = "os.arch";
	public static final String OS_VERSION = "os.version";
	
	// minimum supported IBM J9 build date
	private static final int IBM_SR2_BUILD_20080816 = 20080816;
	
	// util constants	
	private static final String IBM_CORPORATION  = "ibm corporation";
	private static final String NEWLINE = "\n";
	private static final String J9VM = "J9VM - ";
	private static final String JAVA_VM_INFO = "java.vm.info";
	private static final String UNDERSCORE = "_";
	private static final String _1_6_0 = "1.6.0";
	private static final String JAVA_VERSION = "java.version";
	private static final String JAVA_SPECIFICATION_VERSION = "java.specification.version";
	private static final String SUN_MICROSYSTEMS_INC = "sun microsystems inc.";
	
	private static final String APPLE_INC = "apple inc.";
	private static final String ORACLE_CORPORATION  = "oracle corporation";
	private static final String EMPTY  = "";
	private static final String JAVA_VM_VENDOR = "java.vm.vendor";
	private static final String _64  = "64";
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
	
	/**
	 * Optional System Property - in case of compatibility issues in the jvm 
	 * version, diagnostics will be refused to run. Using this property you can disable the check 
	 * completely. It is in your own responsibility to make sure you do not run problematic jvm versions.
	 */
	private static final String SYS_PROP_SKIP_VM_CHECK = "com.dynatrace.diagnostics.skipVmCheck";
	
	/**
	 * Read once in the static block below, so setting the property after this class is loaded has
	 * no effect.
	 */
	private static boolean skipVmCheck = false;
	
	static
	{
		try 
		{
			// Only "true", in any case, disables the check. A missing or any other value keeps the
			// check on.
			skipVmCheck = Boolean.parseBoolean( System.getProperty(SYS_PROP_SKIP_VM_CHECK, "false") );	
		}
		catch (NumberFormatException t)
		{
			skipVmCheck = false;
		}
	}
	
	/**
	 * This method returns true if the current VM is 64bit.
	 * First we try to find the sun.arch.data.model than we use a String lookup on the 
	 * java model description.
	 * @return true if the current VM is 64 bit. A 32 bit VM running on a 64 bit OS 
	 * makes the method return false!
	 */
	public static boolean is64BitVM() 
	{
		boolean is64 = false;
		try 
		{
			// getInteger yields 0 when the property is absent or not a number, and 0 sends us to
			// the name lookup instead.
			int bits = Integer.getInteger(SUN_ARCH_DATA_MODEL, 0);
			if (bits != 0) 
			{
				is64 = bits == 64;
			} else 
			{
				// Any "64" in the VM name counts, such as a name containing "64-Bit". A missing
				// name throws here and ends up as false.
				is64 = System.getProperty(JAVA_VM_NAME).toLowerCase().indexOf(_64) >= 0;
			}
		} catch (Exception e) 
		{
			is64 = false;
		}
		return is64;
	}
	
	/**
	 * Checks if current VM is from IBM
	 * @return true if current VM is from IBM
	 */
	public static boolean isIBM()
	{
		return isIBM(System.getProperty(JAVA_VM_VENDOR, EMPTY).toLowerCase());
	}
	public static boolean isIBM(String vendor)
	{
		// Case-insensitive substring match against IBM_CORPORATION; null gives false.
		return vendor !=null && vendor.toLowerCase().contains(IBM_CORPORATION);
	}	
	public static boolean isSun()
	{
		return isSun(System.getProperty(JAVA_VM_VENDOR, EMPTY), System.getProperty(JAVA_VM_NAME, EMPTY));
	}
	
	/**
	 * Checks if current VM is from Sun or Apple.
	 * @param vendor of the VM
	 * @param vmName name of the VM could be null in this case only Sun or Apple will be regarded - not JRockit
	 * @return true if it is a Sun VM
	 */
	public static boolean isSun(String vendor, String vmName)
	{
		// after the buyout by Oracle Sun VMs and JRockit have the same
		// vendor name
		return vendor !=null && (
				vendor.toLowerCase().contains(SUN_MICROSYSTEMS_INC)
				|| vendor.toLowerCase().contains(APPLE_INC)
				// vendor = oracle - only Sun if not JRockit
				|| vendor.toLowerCase().contains(ORACLE_CORPORATION) 
						&& vmName != null && !isJRockit(vmName)
				);
	}
	
	public static boolean isJRockit()
	{
		// A missing java.vm.name gives false.
		return isJRockit(System.getProperty(JAVA_VM_NAME));
	}
	
	public static boolean isJRockit(String vmName)
	{
		return vmName !=null && vmName.toLowerCase().contains(JROCKIT);
	}
	
	public static boolean isSAP(String vmName)
	{
		return vmName !=null && vmName.toLowerCase().contains(SAP);
	}
	
	public static boolean isHitachi(String vmVendor)
	{
		return vmVendor !=null && vmVendor.toLowerCase().contains(HITACHI);
	}
	
	public static boolean isFujitsu(String vmVendor)
	{
		return vmVendor !=null && vmVendor.toLowerCase().contains(FUJITSU);
	}
	
	public static boolean isHpUx(String osname)
	{
		if (osname != null) {
			String lc = osname.toLowerCase();
			// Unlike isHpUxRisc, this also accepts HEWLETT_PACKARD in the OS name.
			return lc.contains(HP_UX) ||
					lc.contains(HEWLETT_PACKARD); 
		}
		return false;
	}
	
	public static boolean isHpUxRisc() {
		String osname = System.getProperty(OS_NAME, EMPTY).toLowerCase();
		// Both must hold: HP_UX in os.name and RISC in os.arch. The HEWLETT_PACKARD spelling is
		// not accepted here.
		if (!osname.contains(HP_UX)) return false;
		
		String osarch = System.getProperty(OS_ARCH, EMPTY).toLowerCase();
		if (!osarch.contains(RISC)) return false;
		
		return true;
	}

	public static boolean isLinux()
	{
		String osname = System.getProperty(OS_NAME, EMPTY).toLowerCase();
		if (!osname.contains(LINUX)) return false;
		
		return true;
	}
	
	public static boolean isWindows()
	{
		String osname = System.getProperty(OS_NAME, EMPTY).toLowerCase();
		// Any os.name containing "win", in any case, counts.
		if (!osname.contains("win")) return false;
		
		return true;
	}
	
	/**
	 * Checks if java version is >= Java 6.0.
	 * @return true if java version is >= Java 6.0
	 */
	public static boolean isJava60OrHigher()
	{
		String version = null;
		boolean ret = false;
		try 
		{
			version = System.getProperty(JAVA_SPECIFICATION_VERSION);
			// Parsed as a float: "1.6" and "1.8" give true, "9" gives 9.0 and true, "1.5" gives
			// false, and an unparsable value gives false.
			if (version != null)
				ret = Float.parseFloat(version) >= 1.6f;
		}
		catch (Exception t)
		{
			ret =  false;
		}

		return ret;
	}
	
	/**
	 * Find the update level of a Java 6.0 Sun VM.
	 * @return -1 if this is no Java 6.0 Sun VM or an error occurred while retrieving this information,
	 * the update level (>= 0) otherwise
	 */
	public static int getSunUpdateVersion()
	{
		if (isSun() && isJava60OrHigher())
		{
			String version = System.getProperty(JAVA_VERSION, _1_6_0);
			// Only 1.6.0 versions are graded. "1.7.0_80" gives -1, so later releases never reach
			// the update check.
			if (!version.startsWith(_1_6_0))
				return -1;
			
			// "1.6.0_45" gives 45 and plain "1.6.0" gives 0. A suffix such as "1.6.0_45-b06" does
			// not parse and gives -1.
			int idx = version.indexOf(UNDERSCORE);
			if (idx == -1)
				return 0;
			
			String update = version.substring(idx+1);
			try
			{
				return Integer.parseInt(update);
			}
			catch (Exception t)
			{
				return -1;
			}
		}
		else
		{		
			return -1;
		}
	}	

	/**
	 * Find the update level of a Java 6.0 HP-UX VM.
	 * @return -1 if this is no Java 6.0 HP-UX RISC VM or an error occurred while retrieving this information,
	 * the update level (>= 0) otherwise
	 */
	public static int getHpUxUpdateVersion()
	{
		if (isHpUxRisc() && isJava60OrHigher())
		{
			String version = System.getProperty(JAVA_VERSION, _1_6_0);
			if (!version.startsWith(_1_6_0))
				return -1;
			
			int idx = version.lastIndexOf(".");
			if (idx == -1)
				return 0;
			
			String update = version.substring(idx+1);
			try
			{
				return Integer.parseInt(update);
			}
			catch (Exception t)
			{
				return -1;
			}
		}
		else
		{		
			return -1;
		}
	}
	
	/**
	 * Find the build date of an IBM 6.0 VM.
	 * @return -1 if the java version is < 6.0 or if another vendor than IBM is used
	 */
	public static int findIbmBuildDate()
	{
		if (isIBM() && isJava60OrHigher())
		{
			String version = System.getProperty(JAVA_VERSION, _1_6_0);
			if (!version.startsWith(_1_6_0))
				return -1;
			
			String vmInfo = System.getProperty(JAVA_VM_INFO);
			if (vmInfo == null)
				return -1;
			
			// Only the first line of java.vm.info starting with J9VM counts; later matches are
			// ignored.
			StringTokenizer tok = new StringTokenizer(vmInfo, NEWLINE);
			String j9vmToken = null;
			while (tok.hasMoreTokens() && j9vmToken == null)
			{			
				String curTok = tok.nextToken();
				if (curTok.startsWith(J9VM))
				{
					j9vmToken = curTok;
				}
			}
			// example: J9VM - 6_FR_18_SR4_20100608_2004_B60199
			if (j9vmToken != null)
			{
				//20100608
				String buildDate = j9vmToken.substring(7,7+8);
				// The eight characters after the seven-character J9VM prefix must all be digits,
				// otherwise the result is -1.
				try
				{
					int date = Integer.parseInt(buildDate);
					return date;
				}
				catch (Exception t)
				{
					return -1;
				}
			}
		}
		else
		{		
			return -1;
		}	

		// Reached when java.vm.info has no J9VM line.
		return -1;
	}
	
	/**
	 * Logs short information about the current VM.
	 * @param log logger where to log to
	 */
	public static void logVmSimple(Logger log)
	{
		// Missing properties are logged as the text "null". Unlike logVm, this needs a non-null
		// log.
		log.info(
				System.getProperty(JAVA_VM_NAME) + " " + 
				System.getProperty(JAVA_VERSION) + 
				" (" + System.getProperty(JAVA_VM_VENDOR) + ")");
	}
	
	/**
	 * Logs information about the current VM.
	 * @param log logger where to log to
	 */
	public static void logVm(Logger log)
	{
		if (log == null)
			return;
		
		// The header is built even when INFO is disabled. It is null only if building it threw.
		String str = getVMHeader(log);

		if (log.isLoggable(Level.INFO))
			log.info(str);

	}

	public static void appendVmLogHeaderAndExitIfJvmNotSupported(StringBuilder sb, Logger log) {
		// The header goes into sb first, so it is there even if the check below ends the process.
		appendVMLogHeader(sb, log);
		checkVMCompatibilityAndExitIfNotCompatible(log);
	}

	public static void checkVMCompatibilityAndExitIfNotCompatible(Logger log) {
		if (!isVMCompatible(log)) {
			// Ends the whole process with status 0, so nothing after this call runs on an
			// unsupported VM.
			System.exit(0);
		}
	}

	public static void appendVMLogHeader(StringBuilder sb, Logger log) {
		String str = getVMHeader(log);
		sb.append("+ ").append(str).append(NEWLINE);
	}

	/**
	 * Checks whether the current VM version is supported.
	 */
	public static boolean isVMCompatible(Logger log) {
		// log must not be null. Only the IBM and HP-UX checks can return false, and only while
		// skipVmCheck is off. Any exception counts as compatible.
		String str = null;
		try {
			str = getVMHeader(log);

			// check if SUN VM if so find the update version
			int version = getSunUpdateVersion();
			// An update below 14 from getSunUpdateVersion only warns and returns here, skipping
			// the later checks. A result of -1 falls through.
			if (version > -1 && version < 14)
			{
				// update level below 14 - only warn
				if (log.isLoggable(Level.WARNING)) {
					log.warning("Please update your java virtual machine - 1.6.0_14 or higher recommended.");
					log.warning(str);
				}
				return true;
			}
			else
			{
				//check IBM VMs on retrieved version date - 16. Aug 2008
				int date = findIbmBuildDate();
				// Both values are yyyymmdd integers, so plain numeric comparison orders them by
				// date.
				if (date > -1 && date < IBM_SR2_BUILD_20080816)
				{
					if (log.isLoggable(Level.SEVERE)) {
						log.severe("Please update your java virtual machine - 1.6.0 (SR2) or higher recommended.");
						log.severe(str + ", " + date);
					}
					if (!skipVmCheck) {
						// not compatible
						return false;
					} else {
						// just inform customer but continue to run at customers caution
						return true;
					}
				} else {
					//check hp-ux versions
					version = getHpUxUpdateVersion();
					if (version > -1 && version < 1)
					{
						// HP 1.6.0.01 required
						if (log.isLoggable(Level.SEVERE)) {
							log.severe("Please update your java virtual machine - 1.6.0.01 or higher recommended.");
							log.severe(str);
						}
						if (!skipVmCheck) {
							return false;
						} else {
							return true;
						}
					} else {
						return true;
					}

				}
			}
		} catch (Exception e) {
			if (log.isLoggable(Level.WARNING)) {
				log.warning(ExceptionHelper.getMessage(e));
			}
		}
		// Reached only after an exception was caught and logged.
		return true;
	}

	private static String getVMHeader(Logger log) {
		String str = null;
		try {
			// Missing properties appear as "null" in the header.
			str = "vm: "
					 + System.getProperty(JAVA_VM_NAME) + " "
					+ System.getProperty(JAVA_VERSION) + ", "
					+ System.getProperty(JAVA_VM_VENDOR) + ", "
					+ System.getProperty(JAVA_VM_INFO);
		} catch (Exception e) {
			if (log.isLoggable(Level.WARNING)) {
				log.warning(ExceptionHelper.getMessage(e));
			}
		}
		return str;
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
		// A null Properties gives null rather than throwing.
		return jvmProperties == null ? null : jvmProperties.getProperty(propertyName);
	}
}
