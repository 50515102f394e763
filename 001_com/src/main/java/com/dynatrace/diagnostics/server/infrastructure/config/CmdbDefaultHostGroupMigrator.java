/*
 * Maps well-known CMDB hostgroup names to predefined host labels, so migration reuses them instead
 * of creating new labels. Matching is exact and case-sensitive. Operating system and VM names are
 * checked first, then the localized server and warehouse names, then repository database names.
 * The lookup returns null when nothing matches.
 */
package com.dynatrace.diagnostics.server.infrastructure.config;

import com.dynatrace.diagnostics.infrastructure.DefaultHostLabel;
import com.dynatrace.diagnostics.infrastructure.HostLabel;
import com.dynatrace.diagnostics.infrastructure.RepositoryHostLabel;

import javax.annotation.Nullable;

class CmdbDefaultHostGroupMigrator {

	private static final String WINDOWS_GROUP = "Windows";
	private static final String SOLARIS_GROUP = "Solaris";
	private static final String HP_UX_GROUP = "HP-UX";
	private static final String AIX_GROUP = "AIX";
	private static final String LINUX_GROUP = "Linux";
	static final String ZOS_GROUP = "Z/OS";
	private static final String ZLINUX_GROUP = "zLinux";
	private static final String VMWARE_GROUP = "VMWare";
	private static final String VMHOST_GROUP = "VMHost";
	private static final String AZURE_SQL_GROUP = "Microsoft SQL Azure";
	private static final String POSTGRESQL_GROUP = "PostgreSQL";
	private static final String ORACLE_GROUP = "Oracle";
	private static final String DB2_GROUP = "DB2";
	/**
	 * These three values come from localized messages rather than literals, so they cannot be
	 * switch case labels and are compared with equals instead.
	 */
	private static final String MS_SQL_SERVER_GROUP = Messages.CmdbConfigManager_MS_SQL_SERVER_REPOSITORY_GROUP_NAME;
	private static final String DT_SERVER_GROUP = Messages.CmdbConfigManager_DYNATRACE_SERVER_NAME;
	private static final String PERFORMANCE_WAREHOUSE_GROUP = Messages.CmdbConfigManager_DYNATRACE_PERFORMANCE_WAREHOUSE_NAME;

	/**
	 * A null group name throws from the switch. For example, "Linux" returns LINUX directly, while
	 * "Oracle" goes through the default branch to findRepositoryLabel and returns ORACLE.
	 */
	@Nullable
	static HostLabel findDefaultLabel(String groupName) {
		switch (groupName) {
		case WINDOWS_GROUP: return DefaultHostLabel.WINDOWS;
		case SOLARIS_GROUP: return DefaultHostLabel.SOLARIS;
		case HP_UX_GROUP: return DefaultHostLabel.HP_UX;
		case AIX_GROUP: return DefaultHostLabel.AIX;
		case LINUX_GROUP: return DefaultHostLabel.LINUX;
		case ZOS_GROUP: return DefaultHostLabel.Z_OS;
		case ZLINUX_GROUP: return DefaultHostLabel.ZLINUX;
		case VMWARE_GROUP: return DefaultHostLabel.VMWARE;
		case VMHOST_GROUP: return DefaultHostLabel.VMHOST;
		default: {
			if (DT_SERVER_GROUP.equals(groupName)) {
				return DefaultHostLabel.DT_SERVER;
			}
			if (PERFORMANCE_WAREHOUSE_GROUP.equals(groupName)) {
				return DefaultHostLabel.REPOSITORY;
			}
			return findRepositoryLabel(groupName);
		}
		}
	}

	/**
	 * Resolves database group names to repository labels; the SQL Server name is localized and
	 * therefore checked with equals after the switch.
	 */
	private static HostLabel findRepositoryLabel(String groupName) {
		switch (groupName) {
		case DB2_GROUP: return RepositoryHostLabel.DB2;
		case ORACLE_GROUP: return RepositoryHostLabel.ORACLE;
		case POSTGRESQL_GROUP: return RepositoryHostLabel.POSTGRES;
		default: {
			if (MS_SQL_SERVER_GROUP.equals(groupName)) {
				return RepositoryHostLabel.SQLSERVER;
			}
			// Microsoft SQL Azure has no repository label
			return null;
		}
		}
	}

}
