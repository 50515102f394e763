package com.dynatrace.diagnostics.cmd.migration;

import com.dynatrace.diagnostics.cmd.migration.args.MigrateInstances;
import com.dynatrace.diagnostics.cmd.migration.args.Parameter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Text formatting.
 *
 */
public abstract class Text {
	
	/**
	 * startup format
	 */
	private final static SimpleDateFormat STARTUP_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
	
	/**
	 * Returns the header that should be printed when a command is run.
	 * @return String
	 */
	public synchronized static String getHeader() {
		// SimpleDateFormat is not thread-safe, and STARTUP_FORMAT is one shared instance, so the
		// method is synchronized; the Z pattern appends the numeric zone offset, such as +0100.
		final String now = STARTUP_FORMAT.format(new Date());
		
		// Version.get can throw IllegalStateException if a manifest cannot be read, and that
		// exception would surface from this call; the banner ends without a trailing newline, and
		// printlnInfo adds it.
		return "-------------------------------------------------------------------------------" + Constants.NEW_LINE
		+ " Migration Tool       " + Version.get().getCopyright() + " " + Version.get().getCompany() + Constants.NEW_LINE
		+ "-------------------------------------------------------------------------------" + Constants.NEW_LINE
		+ " Version " + Version.get().getVersion() + " built " + Version.get().getBuildTime() + Constants.NEW_LINE
		+ "  Startup " + now;
	}
	
	/**
	 * Returns help
	 * @return String
	 */
	public static String getUsage() {
		// Flags built from getCmdForm or getCommand follow those enums automatically, but literal
		// flags such as -targetDTHome, -backupDir, -silent, -config, -ignoreSpace,
		// -dropInvalidFilenames, -ignoreNoReadAccess and the makeDefault options have to be kept
		// in step with the parser by hand. The string has no trailing newline, and run prefixes it
		// with one.
		return 
		" -migration <source> <target> [{flags}]" + Constants.NEW_LINE +
		"   Migrate, upgrade or backup an installation. " + Constants.NEW_LINE + Constants.NEW_LINE +
		"    Select one <source>:"  + Constants.NEW_LINE + 
		"     -sourceDTHome <directory> ["+Parameter.NOCLASSCACHE.getCmdForm()+"]   " + Constants.NEW_LINE + 
		"        Installation directory to migrate from." + Constants.NEW_LINE + 
		"        "+Parameter.NOCLASSCACHE.getCmdForm() + Constants.NEW_LINE + 
		"         Don't include the class cache (can require gigabytes)." + Constants.NEW_LINE + 
		"     -sourceArchive <archivepath> " + Constants.NEW_LINE +
		"        Migration archive (.dtma) to migrate from." + Constants.NEW_LINE + Constants.NEW_LINE +
		"    Select one <target>:" + Constants.NEW_LINE +
		"     [-targetArchiveDir <directory>]" + Constants.NEW_LINE +
		"        Target directory for the migration archive." + Constants.NEW_LINE +
		"     [-targetArchive <filename>.dtma]" + Constants.NEW_LINE +
		"        Target path and filename for the migration archive." + Constants.NEW_LINE +
		"     [-targetDTHome <directory> [{<targetoptions>}]]" + Constants.NEW_LINE +
		"        Installation directory to migrate server and collector instances to." + Constants.NEW_LINE + Constants.NEW_LINE +
		"        Possible <targetoptions>:" + Constants.NEW_LINE +
		"          " + Parameter.MIGRATE_INSTANCES.getCmdForm() + " <instanceoption> " + Constants.NEW_LINE +
		"           Possible <instanceoptions>: " + Constants.NEW_LINE +
		"             " + MigrateInstances.DEFAULT.getCommand() + ": only the default Server and Collector instance" + Constants.NEW_LINE +
		"             " + MigrateInstances.DEFAULTSERVER.getCommand() + ": only the default Server instance" + Constants.NEW_LINE +
		"             " + MigrateInstances.DEFAULTCOLLECTOR.getCommand() + ": only the default Collector instance" + Constants.NEW_LINE +
		"             " + MigrateInstances.INSTANCES.getCommand() + ": only Server and Collector instances" + Constants.NEW_LINE +
		"             " + MigrateInstances.SERVERINSTANCES.getCommand() + ": only Server instances" + Constants.NEW_LINE +
		"             " + MigrateInstances.COLLECTORINSTANCES.getCommand() + ": only Collector instances" + Constants.NEW_LINE +
		"          " + Parameter.MIGRATE_COLL_INST.getCmdForm() + " <name>" + Constants.NEW_LINE +
		"              Migrate only the named instance." + Constants.NEW_LINE +
		"          -makeServerInstanceDefault <instancename>" + Constants.NEW_LINE +
		"              Convert server instance to default instance" + Constants.NEW_LINE +
		"          -makeCollectorInstanceDefault <instancename>" + Constants.NEW_LINE +
		"              EXPERIMENTAL Convert collector instance to default instance" + Constants.NEW_LINE +
		"          " + Parameter.UPGRADE_AGENTS.getCmdForm() + " [yes/no] Agents keep current version (target >= 6.3)" + Constants.NEW_LINE +
		"          " + Parameter.NOAGENTRESMODIFICATION.getCmdForm() + " Don't modify active agentres file" + Constants.NEW_LINE +
		"          " + Parameter.AUTO_INI.getCmdForm() + " [yes/no] Migrate relevant .ini content" + Constants.NEW_LINE + Constants.NEW_LINE +
		"     [-backupDir <directory>]" + Constants.NEW_LINE +
		"            Optional: Custom backup directory for replaced target files and protocol" + Constants.NEW_LINE +
		"            Default is <targetDTHome>/migration/backup " + Constants.NEW_LINE + Constants.NEW_LINE +
		"     -silent                 execute command without prompt." + Constants.NEW_LINE + 
		"     " + Parameter.SKIP_DTHOME_CHECK.getCmdForm() + "        allow source or target directories that aren't Example installations" + Constants.NEW_LINE +
		"     " + Parameter.SKIP_RUNNING_CHECK.getCmdForm() + "       ignore running components" + Constants.NEW_LINE +
		"     " + Parameter.AGENTRES.getCmdForm() + " [yes/no]      in/exclude agent binaries (use caution)" + Constants.NEW_LINE +
		"     -config <customConfig>  Use <customConfig> instead of default." + Constants.NEW_LINE +
		"                             Mutually exclusive with [-migrateInstances <instanceoption>]! " + Constants.NEW_LINE +
		"     -ignoreSpace            ignores required free space calculations" + Constants.NEW_LINE + 
		"     -dropInvalidFilenames   drops files with invalid filenames" + Constants.NEW_LINE +
		"     -ignoreNoReadAccess     ignore missing read access on sourceDTHome" + Constants.NEW_LINE + Constants.NEW_LINE +
		
		" " + Parameter.UNDOMIGRATION.getCmdForm() + " [{<option>}]" + Constants.NEW_LINE +
		"   Where <option> includes:" + Constants.NEW_LINE +
		"     -targetDTHome <directory> " + Constants.NEW_LINE +
		"                             Example home directory for which you want to " + Constants.NEW_LINE +
		"                             revert the last migration step" + Constants.NEW_LINE +
		"     -silent                 execute command without prompt. " + Constants.NEW_LINE + Constants.NEW_LINE +
		
		" " + Parameter.RELEASE_NOTES.getCmdForm() + Constants.NEW_LINE + 
		" " + Parameter.VERSION.getCmdForm();
	}
	
	/**
	 * Warning for fs change exception.
	 * @return string explanation
	 */
	public static String getFSChangeInfo() {
		// Printed between blank lines by execute, ahead of the exception message and the logfile
		// path, so it has no trailing newline of its own.
		return "Could not perform filesystem changes. Check: " + Constants.NEW_LINE +
		" - Does this user have the permissions to change affected files?" + Constants.NEW_LINE +
		" - Are you Administrator / root?" + Constants.NEW_LINE +
		" - Are you running a command prompt with Administrator rights / sudo?" + Constants.NEW_LINE +
		" - Are all AppMon services in the target shut down?";
	}
}
