/*
 * Holds the fixed catalogue of built-in permissions as constants, each registered during class
 * initialisation in an insertion-ordered map keyed by id. An id is resolved by looking in that map
 * first and in the custom registry second. A permission's identity is its id alone: equality,
 * hashing, ordering, string form and the saved memento use only that. Restoring therefore never
 * creates objects; it looks up the shared instance or checks that this one matches. hasPermission
 * is the check that gives AllPermissions its meaning.
 */
package com.dynatrace.diagnostics.sdk.security;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;

/**
 * A right a user role can grant, known by its id. The permissions below are built in; plug-ins
 * add custom ones through {@link CustomPermission}. {@link #AllPermissions} grants every
 * permission.
 * <br>
 * The risk tells how much harm a misuse can do; the usage tells where the permission applies:
 * bit {@link #USAGE_MANAGEMENT} for managing the server, bit {@link #USAGE_SYSTEM_PROFILE} for
 * system profiles.
 */
public class Permission implements StatefulObjectInterface, Comparable<Permission> {

	/**
	 * Declared low, medium, high, so natural enum order rises with the risk: low.compareTo(high)
	 * is negative.
	 */
	public enum PermissionRisc {
		low,
		medium,
		high
	}

	/**
	 * Mementos of every permission share this type id and carry just the id under ID_KEY.
	 * Description, risk and usage are not saved; they come from the live object found on restore.
	 */
	public static final String MEMENTO_TYPE_ID = "permission";
	/**
	 * Key under which saveState writes the id and both restore paths read it.
	 */
	private static final String ID_KEY = "id";

	/**
	 * Bit flags tested with &: a usage of 3 (1 | 2) would apply to both areas. Every built-in
	 * below sets exactly one of the two bits.
	 */
	public static final int USAGE_MANAGEMENT = 1;
	public static final int USAGE_SYSTEM_PROFILE = 2;

	/** description of a custom analyzer permission, {0} is the analyzer's name */
	public static final String PERMISSION_ANALYZE_CUSTOM_DESC_PATTERN = "Analyze {0}";

	/**
	 * Declared before the constants so it exists when their initialisers call define; placed below
	 * them, class initialisation would hit a null map. Insertion order makes getBuiltInPermissions
	 * return the constants in source order.
	 */
	private static final Map<String, Permission> BUILT_IN = new LinkedHashMap<String, Permission>();

	/**
	 * Each constant is created and registered in one step by define. Its id string equals the
	 * field name, and that id is what mementos save and getPermission looks up.
	 */
	public static final Permission AccessWebUI = define("AccessWebUI", "Access web UI", PermissionRisc.low, USAGE_MANAGEMENT);
	public static final Permission ActivateApplicationProfile = define("ActivateApplicationProfile", "Activate application profile", PermissionRisc.high, USAGE_SYSTEM_PROFILE);
	/**
	 * Holding this one permission satisfies any hasPermission check, whatever is required.
	 */
	public static final Permission AllPermissions = define("AllPermissions", "All permissions", PermissionRisc.high, USAGE_MANAGEMENT);
	public static final Permission AnalyzeAgentBreakdown = define("AnalyzeAgentBreakdown", "Analyze agent breakdown", PermissionRisc.low, USAGE_SYSTEM_PROFILE);
	public static final Permission AnalyzeAggregatedPurePath = define("AnalyzeAggregatedPurePath", "Analyze aggregated pure path", PermissionRisc.low, USAGE_SYSTEM_PROFILE);
	public static final Permission AnalyzeApi = define("AnalyzeApi", "Analyze api", PermissionRisc.low, USAGE_SYSTEM_PROFILE);
	public static final Permission AnalyzeDatabase = define("AnalyzeDatabase", "Analyze database", PermissionRisc.low, USAGE_SYSTEM_PROFILE);
	public static final Permission AnalyzeDatabaseStatements = define("AnalyzeDatabaseStatements", "Analyze database statements", PermissionRisc.low, USAGE_SYSTEM_PROFILE);
	public static final Permission AnalyzeEjb = define("AnalyzeEjb", "Analyze ejb", PermissionRisc.low, USAGE_SYSTEM_PROFILE);
	public static final Permission AnalyzeException = define("AnalyzeException", "Analyze exception", PermissionRisc.low, USAGE_SYSTEM_PROFILE);
	public static final Permission AnalyzeGUIControl = define("AnalyzeGUIControl", "Analyze GUI control", PermissionRisc.low, USAGE_SYSTEM_PROFILE);
	public static final Permission AnalyzeHeap = define("AnalyzeHeap", "Analyze heap", PermissionRisc.low, USAGE_SYSTEM_PROFILE);
	public static final Permission AnalyzeIncident = define("AnalyzeIncident", "Analyze incident", PermissionRisc.low, USAGE_SYSTEM_PROFILE);
	public static final Permission AnalyzeJms = define("AnalyzeJms", "Analyze jms", PermissionRisc.low, USAGE_SYSTEM_PROFILE);
	public static final Permission AnalyzeJndi = define("AnalyzeJndi", "Analyze jndi", PermissionRisc.low, USAGE_SYSTEM_PROFILE);
	public static final Permission AnalyzeLogging = define("AnalyzeLogging", "Analyze logging", PermissionRisc.low, USAGE_SYSTEM_PROFILE);
	public static final Permission AnalyzeMemoryDump = define("AnalyzeMemoryDump", "Analyze memory dump", PermissionRisc.low, USAGE_SYSTEM_PROFILE);
	public static final Permission AnalyzeMethod = define("AnalyzeMethod", "Analyze method", PermissionRisc.low, USAGE_SYSTEM_PROFILE);
	public static final Permission AnalyzeMethodHotspots = define("AnalyzeMethodHotspots", "Analyze method hotspots", PermissionRisc.low, USAGE_SYSTEM_PROFILE);
	public static final Permission AnalyzePurePath = define("AnalyzePurePath", "Analyze pure path", PermissionRisc.low, USAGE_SYSTEM_PROFILE);
	public static final Permission AnalyzeRemoting = define("AnalyzeRemoting", "Analyze remoting", PermissionRisc.low, USAGE_SYSTEM_PROFILE);
	public static final Permission AnalyzeResponseTimeHotspots = define("AnalyzeResponseTimeHotspots", "Analyze response time hotspots", PermissionRisc.low, USAGE_SYSTEM_PROFILE);
	public static final Permission AnalyzeSample = define("AnalyzeSample", "Analyze sample", PermissionRisc.low, USAGE_SYSTEM_PROFILE);
	public static final Permission AnalyzeSuspension = define("AnalyzeSuspension", "Analyze suspension", PermissionRisc.low, USAGE_SYSTEM_PROFILE);
	public static final Permission AnalyzeSystem = define("AnalyzeSystem", "Analyze system", PermissionRisc.low, USAGE_SYSTEM_PROFILE);
	public static final Permission AnalyzeThreadDump = define("AnalyzeThreadDump", "Analyze thread dump", PermissionRisc.low, USAGE_SYSTEM_PROFILE);
	public static final Permission AnalyzeTransaction = define("AnalyzeTransaction", "Analyze transaction", PermissionRisc.low, USAGE_SYSTEM_PROFILE);
	public static final Permission AnalyzeWebpage = define("AnalyzeWebpage", "Analyze webpage", PermissionRisc.low, USAGE_SYSTEM_PROFILE);
	public static final Permission AnalyzeWebrequest = define("AnalyzeWebrequest", "Analyze webrequest", PermissionRisc.low, USAGE_SYSTEM_PROFILE);
	public static final Permission AnalyzeWebservice = define("AnalyzeWebservice", "Analyze webservice", PermissionRisc.low, USAGE_SYSTEM_PROFILE);
	public static final Permission ChangeUserPassword = define("ChangeUserPassword", "Change user password", PermissionRisc.high, USAGE_MANAGEMENT);
	public static final Permission ClearApplicationSession = define("ClearApplicationSession", "Clear application session", PermissionRisc.high, USAGE_SYSTEM_PROFILE);
	public static final Permission CreateApplicationConfig = define("CreateApplicationConfig", "Create application config", PermissionRisc.medium, USAGE_SYSTEM_PROFILE);
	public static final Permission CreateDashboard = define("CreateDashboard", "Create dashboard", PermissionRisc.medium, USAGE_MANAGEMENT);
	public static final Permission CreateMemoryDump = define("CreateMemoryDump", "Create memory dump", PermissionRisc.medium, USAGE_SYSTEM_PROFILE);
	public static final Permission CreateSample = define("CreateSample", "Create sample", PermissionRisc.medium, USAGE_SYSTEM_PROFILE);
	public static final Permission CreateThreadDump = define("CreateThreadDump", "Create thread dump", PermissionRisc.medium, USAGE_SYSTEM_PROFILE);
	public static final Permission DecompileSourceCode = define("DecompileSourceCode", "Decompile source code", PermissionRisc.high, USAGE_SYSTEM_PROFILE);
	public static final Permission DeleteApplicationSession = define("DeleteApplicationSession", "Delete application session", PermissionRisc.high, USAGE_SYSTEM_PROFILE);
	public static final Permission DeleteResourceDump = define("DeleteResourceDump", "Delete resource dump", PermissionRisc.high, USAGE_SYSTEM_PROFILE);
	public static final Permission DeleteStoredSession = define("DeleteStoredSession", "Delete stored session", PermissionRisc.high, USAGE_SYSTEM_PROFILE);
	public static final Permission DeployLicense = define("DeployLicense", "Deploy license", PermissionRisc.high, USAGE_MANAGEMENT);
	public static final Permission EditStoredSession = define("EditStoredSession", "Edit stored session", PermissionRisc.medium, USAGE_SYSTEM_PROFILE);
	public static final Permission ExportApplicationSession = define("ExportApplicationSession", "Export application session", PermissionRisc.medium, USAGE_SYSTEM_PROFILE);
	public static final Permission ExportApplicationSystemProfile = define("ExportApplicationSystemProfile", "Export application system profile", PermissionRisc.medium, USAGE_SYSTEM_PROFILE);
	public static final Permission ExportResourceDump = define("ExportResourceDump", "Export resource dump", PermissionRisc.medium, USAGE_SYSTEM_PROFILE);
	public static final Permission ExportStoredSession = define("ExportStoredSession", "Export stored session", PermissionRisc.medium, USAGE_SYSTEM_PROFILE);
	public static final Permission ExportStoredSessionSystemProfile = define("ExportStoredSessionSystemProfile", "Export stored session system profile", PermissionRisc.medium, USAGE_SYSTEM_PROFILE);
	public static final Permission FindNodes = define("FindNodes", "Find nodes", PermissionRisc.low, USAGE_SYSTEM_PROFILE);
	public static final Permission GenerateReports = define("GenerateReports", "Generate reports", PermissionRisc.low, USAGE_SYSTEM_PROFILE);
	public static final Permission HotUpdateAgent = define("HotUpdateAgent", "Hot update agent", PermissionRisc.high, USAGE_SYSTEM_PROFILE);
	public static final Permission ImportStoredSession = define("ImportStoredSession", "Import stored session", PermissionRisc.medium, USAGE_SYSTEM_PROFILE);
	public static final Permission ManageFixpacks = define("ManageFixpacks", "Manage fixpacks", PermissionRisc.high, USAGE_MANAGEMENT);
	public static final Permission ManageIncident = define("ManageIncident", "Manage incident", PermissionRisc.high, USAGE_SYSTEM_PROFILE);
	public static final Permission ManagePluginBundles = define("ManagePluginBundles", "Manage plugin bundles", PermissionRisc.high, USAGE_MANAGEMENT);
	public static final Permission ManagePluginConfigs = define("ManagePluginConfigs", "Manage plugin configs", PermissionRisc.high, USAGE_MANAGEMENT);
	public static final Permission ReAnalyzerSession = define("ReAnalyzerSession", "Re analyzer session", PermissionRisc.low, USAGE_SYSTEM_PROFILE);
	public static final Permission ReadChartData = define("ReadChartData", "Read chart data", PermissionRisc.low, USAGE_SYSTEM_PROFILE);
	public static final Permission ReadConfidentialStrings = define("ReadConfidentialStrings", "Read confidential strings", PermissionRisc.high, USAGE_SYSTEM_PROFILE);
	public static final Permission ReadStoredSession = define("ReadStoredSession", "Read stored session", PermissionRisc.low, USAGE_SYSTEM_PROFILE);
	public static final Permission ReadTasksMonitors = define("ReadTasksMonitors", "Read tasks monitors", PermissionRisc.low, USAGE_SYSTEM_PROFILE);
	public static final Permission RenameSession = define("RenameSession", "Rename session", PermissionRisc.medium, USAGE_SYSTEM_PROFILE);
	public static final Permission SearchPurePaths = define("SearchPurePaths", "Search pure paths", PermissionRisc.low, USAGE_SYSTEM_PROFILE);
	public static final Permission SessionRecording = define("SessionRecording", "Session recording", PermissionRisc.medium, USAGE_SYSTEM_PROFILE);
	public static final Permission ShowDatabaseMonitoring = define("ShowDatabaseMonitoring", "Show database monitoring", PermissionRisc.low, USAGE_MANAGEMENT);
	public static final Permission ShowInfrastructure = define("ShowInfrastructure", "Show infrastructure", PermissionRisc.low, USAGE_MANAGEMENT);
	public static final Permission ShutdownAgent = define("ShutdownAgent", "Shutdown agent", PermissionRisc.high, USAGE_SYSTEM_PROFILE);
	public static final Permission ShutdownRestartCollector = define("ShutdownRestartCollector", "Shutdown restart collector", PermissionRisc.high, USAGE_MANAGEMENT);
	public static final Permission ShutdownRestartServer = define("ShutdownRestartServer", "Shutdown restart server", PermissionRisc.high, USAGE_MANAGEMENT);
	public static final Permission StoreApplicationSession = define("StoreApplicationSession", "Store application session", PermissionRisc.medium, USAGE_SYSTEM_PROFILE);
	public static final Permission TestBundle = define("TestBundle", "Test bundle", PermissionRisc.medium, USAGE_MANAGEMENT);
	public static final Permission ViewSystemInfo = define("ViewSystemInfo", "View system info", PermissionRisc.low, USAGE_MANAGEMENT);
	public static final Permission WebServiceAccess = define("WebServiceAccess", "Web service access", PermissionRisc.medium, USAGE_MANAGEMENT);
	public static final Permission WriteApplicationConfig = define("WriteApplicationConfig", "Write application config", PermissionRisc.high, USAGE_SYSTEM_PROFILE);
	public static final Permission WriteChartConfig = define("WriteChartConfig", "Write chart config", PermissionRisc.high, USAGE_SYSTEM_PROFILE);
	public static final Permission WriteCollectorConfig = define("WriteCollectorConfig", "Write collector config", PermissionRisc.high, USAGE_MANAGEMENT);
	public static final Permission WriteDatabaseMonitoringConfig = define("WriteDatabaseMonitoringConfig", "Write database monitoring config", PermissionRisc.high, USAGE_MANAGEMENT);
	public static final Permission WriteIncidentConfig = define("WriteIncidentConfig", "Write incident config", PermissionRisc.high, USAGE_SYSTEM_PROFILE);
	public static final Permission WriteMonitorConfig = define("WriteMonitorConfig", "Write monitor config", PermissionRisc.high, USAGE_SYSTEM_PROFILE);
	public static final Permission WriteRepositoryConfig = define("WriteRepositoryConfig", "Write repository config", PermissionRisc.high, USAGE_MANAGEMENT);
	public static final Permission WriteSelfMonitoringConfig = define("WriteSelfMonitoringConfig", "Write self monitoring config", PermissionRisc.high, USAGE_MANAGEMENT);
	public static final Permission WriteSensorPacks = define("WriteSensorPacks", "Write sensor packs", PermissionRisc.high, USAGE_MANAGEMENT);
	public static final Permission WriteServerConfig = define("WriteServerConfig", "Write server config", PermissionRisc.high, USAGE_MANAGEMENT);
	public static final Permission WriteTasksMonitors = define("WriteTasksMonitors", "Write tasks monitors", PermissionRisc.high, USAGE_SYSTEM_PROFILE);
	public static final Permission WriteTransactionConfig = define("WriteTransactionConfig", "Write transaction config", PermissionRisc.high, USAGE_SYSTEM_PROFILE);
	public static final Permission WriteUserConfig = define("WriteUserConfig", "Write user config", PermissionRisc.high, USAGE_MANAGEMENT);

	/**
	 * Set only by the constructor. id must not be null, since hashCode, equals, compareTo and
	 * restoreState call methods on it.
	 */
	private String id;
	private String description;
	private PermissionRisc risc;
	private int usage;

	/**
	 * Protected so subclasses can make permissions. Only define puts an object into BUILT_IN, so
	 * an object created directly is not found by the built-in lookup.
	 */
	protected Permission(String id, String description, PermissionRisc risc, int usage) {
		this.id = id;
		this.description = description;
		this.risc = risc;
		this.usage = usage;
	}

	/**
	 * Runs only from the static initialisers above. Ids must differ: a repeated id would leave the
	 * map holding only the later object while both constants remain.
	 */
	private static Permission define(String id, String description, PermissionRisc risc, int usage) {
		Permission permission = new Permission(id, description, risc, usage);
		BUILT_IN.put(id, permission);
		return permission;
	}

	public String getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public PermissionRisc getRisc() {
		return risc;
	}

	/**
	 * @return the usage bits, see {@link #USAGE_MANAGEMENT} and {@link #USAGE_SYSTEM_PROFILE}
	 */
	public int getUsage() {
		// Test a bit with a mask: (getUsage() & USAGE_SYSTEM_PROFILE) != 0 is true for AnalyzeHeap
		// (usage 2) and false for AccessWebUI (usage 1).
		return usage;
	}

	/**
	 * The built-in permissions, in their order of definition.
	 */
	public static Collection<Permission> getBuiltInPermissions() {
		// A read-only view of the map's values. The map is filled only during class
		// initialisation, so the view does not change afterwards.
		return Collections.unmodifiableCollection(BUILT_IN.values());
	}

	/**
	 * The permission of the given id: a built-in or a registered custom one, null if none.
	 */
	public static Permission getPermission(String id) {
		// Built-ins win: a custom permission registered under a built-in id is never returned
		// here. A null id finds nothing in the LinkedHashMap and goes on to the custom registry.
		Permission permission = BUILT_IN.get(id);
		return permission != null ? permission : CustomPermission.instance().getCustomPermission(id);
	}

	/**
	 * The permission a memento was saved from.
	 *
	 * @throws IllegalArgumentException if the memento names no known permission
	 */
	public static Permission getPermission(MementoInterface memento) {
		// A memento without an id yields null and ends in the exception below with the message
		// "unknown permission null". An id that neither lookup knows ends the same way.
		String id = memento.getString(ID_KEY, null);
		Permission permission = id == null ? null : getPermission(id);
		if (permission == null) {
			throw new IllegalArgumentException("unknown permission " + id);
		}
		return permission;
	}

	/**
	 * The custom permissions registered so far.
	 */
	public static Set<Permission> getCustomPermissions() {
		// Copies into a new set, so the caller may change the result without touching the
		// registry. The set drops duplicates by id and keeps the order in which the registry's
		// collection iterates.
		return new LinkedHashSet<Permission>(CustomPermission.instance().getCustomPermissions());
	}

	/**
	 * Whether the granted permissions hold all required ones; {@link #AllPermissions} holds
	 * every permission.
	 */
	public static boolean hasPermission(Collection<Permission> granted, Permission... required) {
		// The order of the checks matters: with no granted collection everything is denied, even
		// an empty requirement.
		if (granted == null) {
			return false;
		}
		// AllPermissions is checked before required, so it grants even when required is null.
		// contains uses equals, so any permission with the id AllPermissions counts.
		if (granted.contains(AllPermissions)) {
			return true;
		}
		// Null or empty required means nothing is needed: with granted {AnalyzeHeap},
		// hasPermission(granted) is true.
		if (required == null) {
			return true;
		}
		for (Permission permission : required) {
			// Null entries are skipped. Trace with granted {AnalyzeHeap}: required (AnalyzeHeap,
			// null) returns true. Required (AnalyzeHeap, CreateSample) reaches CreateSample, finds
			// it missing and returns false.
			if (permission != null && !granted.contains(permission)) {
				return false;
			}
		}
		// Reached when every non-null required permission was found, or when required had no
		// non-null entries.
		return true;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		// Only the id is written, matching what getPermission(MementoInterface) and restoreState
		// read.
		memento.putString(ID_KEY, id);
	}

	/**
	 * Permissions are fixed objects: restoring only checks that the memento names this one.
	 */
	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
		String savedId = memento.getString(ID_KEY, null);
		// A missing id gives savedId null, which id.equals treats as unequal, so that also throws.
		// Restoring never changes any field.
		if (!id.equals(savedId)) {
			throw new IllegalArgumentException("memento of permission " + savedId + " cannot restore " + id);
		}
	}

	@Override
	public String getMementoTypeId() {
		// The same type id for every permission, custom ones included, so mementos are told apart
		// only by the saved id, resolved through getPermission.
		return MEMENTO_TYPE_ID;
	}

	@Override
	public int hashCode() {
		// Hashing and equality both rest on id alone. A permission created outside define but with
		// a built-in id therefore equals that constant and finds it in sets and maps.
		return id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof also accepts subclasses and rejects null.
		return obj instanceof Permission && id.equals(((Permission) obj).id);
	}

	/** Permissions are ordered by their id. */
	@Override
	public int compareTo(Permission other) {
		// String.compareTo is case-sensitive and goes by char code, so "ReAnalyzerSession" sorts
		// before "ReadChartData" because 'A' is below 'a'. The ordering agrees with equals, as
		// both use only id.
		return id.compareTo(other.id);
	}

	@Override
	public String toString() {
		// The id alone, which is also what PermissionDeniedException's message shows through
		// Arrays.toString.
		return id;
	}
}
