/*
 * Holds the fixed strings, identifiers, limits and prebuilt objects shared by the infrastructure
 * configuration code: element and attribute names, file-system and operating-system identifiers,
 * fixed ids, and ready-made site, host group, host, label and exclusion instances. The class has
 * no methods, and every value is static and built once during class initialisation. Java runs
 * these static initialisers top to bottom, so each prebuilt object must be declared below the
 * constants it reads. Callers share the same instances, including the modifiable
 * DEFAULT_EXCLUSIONS list of thirteen default inclusion and exclusion rules.
 */
package com.dynatrace.diagnostics.server.infrastructure.config;

import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Class containing several Infrastructure Configuration specific Constants
 */
public class InfrastructureConstants {
	public final static String LOG_DEBUG_FLAG = "com.dynatrace.diagnostics.server.infrastructure.config.debug";
	public final static String ENABLE_PROCESS_MONITORING_STRING = "com.dynatrace.diagnostics.enableProcessMonitoring";

	public static final String INFRASTRUCTURE = "Infrastructure";

	public static final String DEFAULT_CONFIG_FILE_NAME = "infrastructure.config.xml";
	public static final int THRESHOLD_SIZE = 4;

	// standard element names/strings/qnames
	public static final String ACTIONREF = "actionref";
	public static final String ACTIONS = "actions";
	public static final String ALERT = "alert";
	public static final String ALERTS = "alerts";
	public static final String EXCLUSION = "exclusion";
	public static final String EXCLUSIONS = "exclusions";
	public static final String HOST = "host";
	public static final String HOSTGROUPS = "hostgroups";
	public static final String HOSTGROUP = "hostgroup";
	public static final String HOSTS = "hosts";
	public static final String LABEL = "label";
	public static final String LABELS = "labels";
	public static final String PATTERNS = "patterns";
	public static final String PROPERTY = "property";
	public static final String THRESHOLDS = "thresholds";
	public static final String ALL = "all";

	// standard attribute names
	public static final String ACTIVE = "active";
	public static final String ADDRESS = "address";
	public static final String AGENT_NAME = "agentname";
	public static final String AVAILABLEABSOLUTE = "availableabsolute";
	public static final String AVAILABLEPERCENTAGE = "availablepercentage";
	public static final String BUNDLEVERSION = "bundleversion";
	public static final String CPU = "cpu";
	public static final String DESCRIPTION = "description";
	public static final String DISK = "disk";
	public static final String EQUALS = "equals";
	public static final String EXCLUDE = "exclude";
	public static final String EXCLUSION_TYPE = "exclusiontype";
	public static final String EXECUTION = "execution";
	public static final String FILE_SYSTEM = "filesystem";
	public static final String FILTER_BY_PROFILE = "filterbyprofile";
	public static final String FQDN = "fqdn";
	public static final String HANDLING = "handling";
	public static final String HOST_AVAILABILITY = "hostavailability";
	public static final String KEY = "key";
	public static final String ISDEFAULT = "isdefault";
	public static final String ID = "id";
	public static final String IDLE = "idle";
	public static final String IGNORE = "ignore";
	public static final String INCLUDE = "include";
	public static final String LOAD = "load";
	public static final String LOAD_ACTIVE = "loadactive";
	public static final String MAX_HOSTS = "maxhosts";
	public static final String MAXIMUM = "maximum";
	public static final String MAXBANDWITHUTILIZATION = "maxbandwidthutilization";
	public static final String MEMORY = "memory";
	public static final String MIN_HOSTS = "minhosts";
	public static final String MINIMUM = "minimum";
	public static final String MINFREEABSOLUTE = "minfreeabsolute";
	public static final String MINFREEPERCENTAGE = "minfreepercentage";
	public static final String MONITORED_PROCESSES = "monitoredprocesses";
	public static final String MOUNTPOINT = "mountpoint";
	public static final String NAME = "name";
	public static final String NET_IN = "netin";
	public static final String NET_OUT = "netout";
	public static final String NETWORK = "network";
	public static final String NIC = "nic";
	public static final String OPERATING_SYSTEM = "operatingsystem";
	public static final String PATTERN = "pattern";
	public static final String PAGEFAULTSPERSECOND = "pagefaultspersecond";
	public static final String PRIORITY = "priority";
	public static final String PROCESS_CONFIG = "processconfig";
	public static final String PROCESS_CONFIGS = "processconfigs";
	public static final String REFACTION = "refaction";
	public static final String ROLEKEY = "rolekey";
	public static final String ROLETYPE = "roletype";
	public static final String SAMPLES = "samples";
	public static final String SELECTALL = "selectall";
	public static final String SELECTEDID = "selectedid";
	public static final String SEVERITY = "severity";
	public static final String SITE = "site";
	public static final String SITES = "sites";
	public static final String SMARTALERT = "smartalert";
	public static final String SMARTEXECUTION = "smartexecution";
	public static final String SYSTEM = "system";
	public static final String SYSTEM_PROFILE = "systemprofile";
	public static final String TEXT = "text";
	public static final String TIMEOUT = "timeout";
	public static final String TYPE = "type";
	public static final String TYPEID = "typeid";
	public static final String USEPROCESSCONFIGS = "useprocessconfigs";
	/**
	 * The constant's name and its text differ, so any match must use the value "usethresholds",
	 * not a string derived from the name.
	 */
	public static final String USEOWNTHRESHOLDS = "usethresholds";
	public static final String USEPATTERN = "usepattern";
	public static final String USER = "user";
	public static final String VALUE = "value";
	public static final String VIOLATIONS = "violations";

	// text constants
	public static final String ANY = "(any)";

	// other constants
	// file system

	/** NFS file system */
	public static final String NFS = "nfs";

	/** Windows file system */
	public static final String NTFS = "ntfs";

	/** Temporary file system */
	public static final String TMPFS = "tmpfs";

	/** List of known file systems */
	public static final List<String> fileSystemNames = Arrays.asList(
						ANY,
						NFS,
						NTFS,
						TMPFS);

	// operating systems
	public static final String AIX = "aix";
	/**
	 * Lower-case operating-system keys; the capitalised display names below do not pair one-to-one
	 * with them, since darwin has no display name and z/Linux has no lower-case key.
	 */
	public static final String DARWIN = "darwin";
	public static final String HPUX = "hpux";
	public static final String LINUX = "linux";
	public static final String SOLARIS = "solaris";
	public static final String WINDOWS = "windows";
	public static final String ZOS = "zos";

	/**
	 * These seven display strings mix case and punctuation ("HP-UX", "z/OS"), so they cannot be
	 * derived from the lower-case keys above by changing case.
	 */
	public static final String OS_WINDOWS = "Windows";
	public static final String OS_ZLINUX = "z/Linux";
	public static final String OS_LINUX = "Linux";
	public static final String OS_SOLARIS = "Solaris";
	public static final String OS_AIX = "AIX";
	public static final String OS_HPUX = "HP-UX";
	public static final String OS_ZOS = "z/OS";

	// static predefined objects
	public static final String LOCAL_ID = "17962df8-0e9e-4301-a3c9-9af508fb5839";
	public static final String LOCAL = "Local";
	/**
	 * Unlike the literal constants around it, this description comes from the Messages class, so
	 * its text is whatever that class supplies at initialisation.
	 */
	public static final String LOCAL_DESC = Messages.InfrastructureConstants_STRING_LOCAL_DESCRIPTION;

	/**
	 * Worked value: 72 hours × 3,600 s × 1,000 ms = 259,200,000 ms, held as a long because it is a
	 * millisecond count.
	 */
	public static final long DEFAULTTIMEOUT = TimeUnit.HOURS.toMillis(72);
	/**
	 * The default host group below is built with START_PRIORITY (0), not DEFAULT_PRIORITY (-1), so
	 * the two values are not interchangeable.
	 */
	public static final long START_PRIORITY = 0;
	public static final long DEFAULT_PRIORITY = -1;
	/**
	 * Reads LOCAL_ID, LOCAL and LOCAL_DESC, which must stay declared above it; a simple-name
	 * forward reference in a static initialiser does not compile. The last argument is true here,
	 * while ALL_SITES passes false.
	 */
	public static final InfrastructureSite DEFAULT_SITE = new InfrastructureSite(LOCAL_ID, LOCAL, LOCAL_DESC, true);

	// default hostgroup constants
	public static final String DEFAULT_ID = "a5e3ac7c-37ef-4e4c-b6a0-f8cae3d43e93";
	public static final String DEFAULT_NAME = "Default";
	/**
	 * Private, so only DEFAULT_HOSTGROUP uses this description.
	 */
	private static final String defaultHostgroupDescription = Messages.InfrastructureConstants_STRING_DEFAULT_HOSTGROUP;
	/**
	 * Depends on DEFAULTTIMEOUT, which is computed by a method call rather than being a
	 * compile-time constant, so it must be initialised before this line; keeping it declared above
	 * guarantees the 72-hour timeout is set.
	 */
	public static final InfrastructureHostGroup DEFAULT_HOSTGROUP = InfrastructureHostGroup.builder()
			.withId(DEFAULT_ID)
			.withName(DEFAULT_NAME)
			.withDescription(defaultHostgroupDescription)
			.withTimeout(DEFAULTTIMEOUT)
			.withPriority(START_PRIORITY)
			.withIsDefault(true)
			.build();

	// dummy hosts rule
	private static final String allHostsId = "e0ee10de-b4fd-4ce5-be4f-ac61f1a8e57f";
	private static final String allHostsName = Messages.InfrastructureConstants_LABEL_ALL_HOSTS;
	/**
	 * Only id and name are set, leaving every other field at whatever the builder provides by
	 * default.
	 */
	public static final InfrastructureHost ALL_HOSTS = InfrastructureHost.builder()
			.withId(allHostsId)
			.withName(allHostsName)
			.build();

	// dummy hostgroups
	private static final String allHostgroupsId = "9377d051-77eb-454a-b867-407d24807327";
	private static final String allHostgroupsName = Messages.InfrastructureConstants_LABEL_ALL_HOSTGROUPS;
	/**
	 * Like ALL_HOSTS, this group carries only an id and a localised name, with no timeout,
	 * priority or default flag set.
	 */
	public static final InfrastructureHostGroup ALL_HOSTGROUPS = InfrastructureHostGroup.builder()
			.withId(allHostgroupsId)
			.withName(allHostgroupsName)
			.build();

	private static final String anyHostgroupId = "0394b180-c89b-11e4-8830-0800200c9a66";
	/**
	 * Named with ANY, so its display text is "(any)", the same text as the first entry of
	 * fileSystemNames.
	 */
	public static final InfrastructureHostGroup ANY_HOSTGROUP = InfrastructureHostGroup.builder()
			.withId(anyHostgroupId)
			.withName(ANY)
			.build();

	// dummy labels
	private static final String allLabelsId = "7145bf75-3722-4158-bc5b-a5a4026ab8df";
	private static final String allLabelsName = Messages.InfrastructureConstants_LABEL_ALL_LABELS;
	/**
	 * Built directly with a null description and false as the last argument, unlike the
	 * builder-made host and group placeholders.
	 */
	public static final InfrastructureLabel ALL_LABELS = new InfrastructureLabel(allLabelsId, allLabelsName, null, false);

	private static final String anyLabelId = "a57f31a0-c89b-11e4-8830-0800200c9a66";
	/**
	 * Shares the "(any)" name with ANY_HOSTGROUP; only the id tells the two apart.
	 */
	public static final InfrastructureLabel ANY_LABEL = new InfrastructureLabel(anyLabelId, ANY, null, false);

	// dummy sites
	private static final String allSitesId = "b9789ab1-6f32-4bef-9350-a58ebc39ddee";
	private static final String allSitesName = Messages.InfrastructureConstants_LABEL_ALL_SITES;
	/**
	 * Uses the same four-argument constructor form as DEFAULT_SITE, with a null description and
	 * false where DEFAULT_SITE passes true.
	 */
	public static final InfrastructureSite ALL_SITES = new InfrastructureSite(allSitesId, allSitesName, null, false);


	// default exclusion constants
	public static final String TMP = "/tmp";
	/**
	 * In DEFAULT_EXCLUSIONS the slash-prefixed values and MAC are set as mount points, while
	 * CGROUP, DEBUGFS, ISO9660, UDF, CDRFS and HSFS, plus TMPFS from above, are set as file-system
	 * names.
	 */
	public static final String VARTMP = "/var/tmp";
	public static final String RUN = "/run";
	public static final String VARRUN = "/var/run";
	public static final String CGROUP = "cgroup";
	public static final String DEBUGFS = "debugfs";
	public static final String DEV = "/dev";
	public static final String MAC = "mac";
	public static final String ISO9660 = "iso9660";
	public static final String UDF = "udf";
	public static final String CDRFS = "cdrfs";
	public static final String HSFS = "hsfs";

	// fixed ids of the default exclusions
	private static final String defaultExclusionTmpId = "d283cd40-d166-11e4-8830-0800200c9a66";
	/**
	 * Each id here belongs to exactly one entry of DEFAULT_EXCLUSIONS; they are literals rather
	 * than generated values, so every default rule has the same id each time the class loads, and
	 * they must stay distinct.
	 */
	private static final String defaultExclusionVarTmpId = "d283cd41-d166-11e4-8830-0800200c9a66";
	private static final String defaultExclusionRunId = "d283cd42-d166-11e4-8830-0800200c9a66";
	private static final String defaultExclusionVarRunId = "d283cd43-d166-11e4-8830-0800200c9a66";
	private static final String defaultExclusionTmpfsId = "d283cd44-d166-11e4-8830-0800200c9a66";
	private static final String defaultExclusionCgroupId = "d283cd45-d166-11e4-8830-0800200c9a66";
	private static final String defaultExclusionDebugfsId = "d283cd46-d166-11e4-8830-0800200c9a66";
	private static final String defaultExclusionDevId = "d283cd47-d166-11e4-8830-0800200c9a66";
	private static final String defaultExclusionIso9660Id = "d283cd48-d166-11e4-8830-0800200c9a66";
	private static final String defaultExclusionUdfId = "d283cd49-d166-11e4-8830-0800200c9a66";
	private static final String defaultExclusionCdrfsId = "d283cd4a-d166-11e4-8830-0800200c9a66";
	private static final String defaultExclusionHsfsId = "d283cd4b-d166-11e4-8830-0800200c9a66";
	private static final String defaultExclusionMacId = "d283cd4c-d166-11e4-8830-0800200c9a66";

	/**
	 * TEXT_LIMIT and MAX_PATTERN_SIZE both equal 100 but are separate constants, so one can change
	 * without the other.
	 */
	public static final int TEXT_LIMIT = 100;
	public static final int MAX_PATTERN_SIZE = 100;

	/**
	 * Per-resource violation counts: 3 for CPU, 2 for memory, and 500 each for disk and network.
	 */
	public static final int CPU_THRESHOLD_VIOLATIONS = 3;
	public static final int MEMORY_THRESHOLD_VIOLATIONS = 2;
	public static final int DISK_THRESHOLD_VIOLATIONS = 500;
	public static final int NETWORK_THRESHOLD_VIOLATIONS = 500;

	/**
	 * Double-brace initialisation creates an anonymous ArrayList subclass whose instance block
	 * adds the thirteen rules in order: four Linux Disk inclusions (Include handling, by mount
	 * point), six further Linux exclusions, then one each for AIX, any OS and Solaris (the last
	 * with type Nic). Entries without a type or handling keep the builder's defaults. The
	 * suppression covers the missing serialVersionUID of that subclass. The field is final but the
	 * list is modifiable, so an add or remove by any caller changes the defaults for everyone.
	 */
	@SuppressWarnings("serial")
	public static final Collection<InfrastructureExclusion> DEFAULT_EXCLUSIONS = new ArrayList<InfrastructureExclusion>() {
		{
		// default exclusions
		// Linux
		// - include tmp
		add(InfrastructureExclusion.builder()
				.withName(TextUtils.merge(Messages.InfrastructureConstants_LABEL_INCLUSION, TMP, OperatingSystem.Linux.getReadableName()))
				.withOperatingSystem(OperatingSystem.Linux)
				.withMountpoint(TMP)
				.withExclusionType(ExclusionType.Disk)
				.withHandling(ExclusionHandling.Include)
				.withId(defaultExclusionTmpId)
				.withisDefault(true)
				.build());
		// - include var/tmp
		add(InfrastructureExclusion.builder()
				.withName(TextUtils.merge(Messages.InfrastructureConstants_LABEL_INCLUSION, VARTMP, OperatingSystem.Linux.getReadableName()))
				.withOperatingSystem(OperatingSystem.Linux)
				.withMountpoint(VARTMP)
				.withExclusionType(ExclusionType.Disk)
				.withHandling(ExclusionHandling.Include)
				.withId(defaultExclusionVarTmpId)
				.withisDefault(true)
				.build());
		// - include run
		add(InfrastructureExclusion.builder()
				.withName(TextUtils.merge(Messages.InfrastructureConstants_LABEL_INCLUSION, RUN, OperatingSystem.Linux.getReadableName()))
				.withOperatingSystem(OperatingSystem.Linux)
				.withMountpoint(RUN)
				.withExclusionType(ExclusionType.Disk)
				.withHandling(ExclusionHandling.Include)
				.withId(defaultExclusionRunId)
				.withisDefault(true)
				.build());
		// - include var/run
		add(InfrastructureExclusion.builder()
				.withName(TextUtils.merge(Messages.InfrastructureConstants_LABEL_INCLUSION, VARRUN, OperatingSystem.Linux.getReadableName()))
				.withOperatingSystem(OperatingSystem.Linux)
				.withMountpoint(VARRUN)
				.withExclusionType(ExclusionType.Disk)
				.withHandling(ExclusionHandling.Include)
				.withId(defaultExclusionVarRunId)
				.withisDefault(true)
				.build());
		// - exclude tmpfs
		add(InfrastructureExclusion.builder()
				.withName(TextUtils.merge(Messages.InfrastructureConstants_LABEL_EXCLUSION, TMPFS, OperatingSystem.Linux.getReadableName()))
				.withOperatingSystem(OperatingSystem.Linux)
				.withFileSystem(TMPFS)
				.withId(defaultExclusionTmpfsId)
				.withisDefault(true)
				.build());
		// - exclude cgroup
		add(InfrastructureExclusion.builder()
				.withName(TextUtils.merge(Messages.InfrastructureConstants_LABEL_EXCLUSION, CGROUP, OperatingSystem.Linux.getReadableName()))
				.withOperatingSystem(OperatingSystem.Linux)
				.withFileSystem(CGROUP)
				.withId(defaultExclusionCgroupId)
				.withisDefault(true)
				.build());
		// - exclude debugfs
		add(InfrastructureExclusion.builder()
				.withName(TextUtils.merge(Messages.InfrastructureConstants_LABEL_EXCLUSION, DEBUGFS, OperatingSystem.Linux.getReadableName()))
				.withOperatingSystem(OperatingSystem.Linux)
				.withFileSystem(DEBUGFS)
				.withId(defaultExclusionDebugfsId)
				.withisDefault(true)
				.build());
		// - exclude dev
		add(InfrastructureExclusion.builder()
				.withName(TextUtils.merge(Messages.InfrastructureConstants_LABEL_EXCLUSION, DEV, OperatingSystem.Linux.getReadableName()))
				.withOperatingSystem(OperatingSystem.Linux)
				.withMountpoint(DEV)
				.withId(defaultExclusionDevId)
				.withisDefault(true)
				.build());
		// - exclude iso9660
		add(InfrastructureExclusion.builder()
				.withName(TextUtils.merge(Messages.InfrastructureConstants_LABEL_EXCLUSION, ISO9660, OperatingSystem.Linux.getReadableName()))
				.withOperatingSystem(OperatingSystem.Linux)
				.withFileSystem(ISO9660)
				.withId(defaultExclusionIso9660Id)
				.withisDefault(true)
				.build());
		// - exclude udf
		add(InfrastructureExclusion.builder()
				.withName(TextUtils.merge(Messages.InfrastructureConstants_LABEL_EXCLUSION, UDF, OperatingSystem.Linux.getReadableName()))
				.withOperatingSystem(OperatingSystem.Linux)
				.withFileSystem(UDF)
				.withId(defaultExclusionUdfId)
				.withisDefault(true)
				.build());
		// exclude .. AIX
		// - exclude cdrfs
		add(InfrastructureExclusion.builder()
				.withName(TextUtils.merge(Messages.InfrastructureConstants_LABEL_EXCLUSION, CDRFS, OperatingSystem.Aix.getReadableName()))
				.withOperatingSystem(OperatingSystem.Aix)
				.withFileSystem(CDRFS)
				.withId(defaultExclusionCdrfsId)
				.withisDefault(true)
				.build());
		// exclude .. all
		// - exclude hsfs
		add(InfrastructureExclusion.builder()
				.withName(TextUtils.merge(Messages.InfrastructureConstants_LABEL_EXCLUSION, HSFS, OperatingSystem.Any.getReadableName()))
				.withOperatingSystem(OperatingSystem.Any)
				.withFileSystem(HSFS)
				.withId(defaultExclusionHsfsId)
				.withisDefault(true)
				.build());
		// exclude .. Solaris
		// - exclude mac
		add(InfrastructureExclusion.builder()
				.withName(TextUtils.merge(Messages.InfrastructureConstants_LABEL_EXCLUSION, MAC, OperatingSystem.Solaris.getReadableName()))
				.withOperatingSystem(OperatingSystem.Solaris)
				.withMountpoint(MAC)
				.withExclusionType(ExclusionType.Nic)
				.withId(defaultExclusionMacId)
				.withisDefault(true)
				.build());
		}
	};

}
