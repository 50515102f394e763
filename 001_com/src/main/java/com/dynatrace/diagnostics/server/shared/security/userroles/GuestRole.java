/*
 * Defines the default Guest role, which may read chart data, use the analysis views and find
 * nodes, change its own password, and access infrastructure, database monitoring and the web UI.
 * Some permissions are fixed constants; the rest are looked up by analyzer ID in the
 * AnalyzerExtensionRegistry, so they depend on what that registry has registered.
 * setDefaultPermissions fills a new role with the full set. migrate adds, to a role stored under
 * an older version, the permissions introduced after it. Both paths use the same helper lists for
 * the end-user and server-timeline analyzers, so new and migrated roles end up with the same
 * permissions from those lists.
 */
package com.dynatrace.diagnostics.server.shared.security.userroles;

import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.AnalyzerExtensionRegistry;
import com.dynatrace.diagnostics.server.shared.security.BaseRole;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

import java.util.ArrayList;
import java.util.List;

/**
 * This UserRole implementation represents the default <I>Guest</I> user role.
 * <p>
 * Additional Remarks:<br>
 * - This permission cannot be deleted by definition
 */
@ExcludeFromSerializer(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class GuestRole extends BaseRole implements UndeleteableRoleInterface {
	public static final String USER_ROLE_ID = "Guest";
	public static final String USER_ROLE_DESC = "Guest User Role";
	
	public GuestRole() {
		super(USER_ROLE_ID, USER_ROLE_DESC);
	}

	@Override
	protected void setDefaultPermissions(BaseRole copyMe) {
		addPermission(Permission.ReadChartData);
		addPermission(Permission.AnalyzeSystem);
		addPermission(Permission.AnalyzePurePath);
		addPermission(Permission.AnalyzeAggregatedPurePath);
		addPermission(Permission.AnalyzeApi);
		addPermission(Permission.AnalyzeMethod);
		addPermission(Permission.AnalyzeIncident);
		addPermission(Permission.AnalyzeRemoting);
		addPermission(Permission.AnalyzeDatabase);
		addPermission(Permission.AnalyzeDatabaseStatements);
		addPermission(Permission.AnalyzeEjb);
		addPermission(Permission.AnalyzeWebrequest);
		addPermission(Permission.AnalyzeWebpage);
		addPermission(Permission.AnalyzeJndi);
		addPermission(Permission.AnalyzeJms);
		addPermission(Permission.AnalyzeWebservice);
		addPermission(Permission.AnalyzeException);
		addPermission(Permission.AnalyzeLogging);
		addPermission(Permission.AnalyzeHeap);
		addPermission(Permission.AnalyzeTransaction);
		addPermission(Permission.AnalyzeSuspension);
		addPermission(Permission.AnalyzeAgentBreakdown);
		addPermission(Permission.AnalyzeGUIControl);
		addPermission(Permission.FindNodes);
		addPermission(Permission.ChangeUserPassword);

		// sequence diagram analyzer
		AnalyzerExtensionRegistry reg = AnalyzerExtensionRegistry.instance();
		// The permission is not a constant; it is whatever the registry returns for this analyzer
		// ID.
		addPermission(reg.getPermission(AnalyzerType.fromAnalyzerID("com.dynatrace.diagnostics.sdviewer.SequenceDiagramAnalyzer")));
		// adm analyzer
		addPermission(reg.getPermission(AnalyzerType.fromAnalyzerID("com.dynatrace.diagnostics.adm.ADMAnalyzer")));

		//eue analyzers / permissions from 4.0
		addPermissions(getEueAnalyzerPermissions());
		
		//adding permissions for server timeline analyzer from 4.2
		addPermissions(getServerTimelinePermissions());
		
		addPermission(Permission.ShowInfrastructure);
		addPermission(Permission.ShowDatabaseMonitoring);
		addPermission(Permission.AccessWebUI);
		
		// The role is marked not dirty once the defaults are filled in.
		setDirty(false);
	}

	/**
	 * Shared by setDefaultPermissions and migrate, so new roles and roles migrated from before
	 * version_4_0_0_release get the same list. Four entries come from the registry and two are
	 * fixed hotspot permissions.
	 */
	private List<Permission> getEueAnalyzerPermissions() {
		
		List<Permission> addedPermissions = new ArrayList<Permission>();
		
		AnalyzerExtensionRegistry reg = AnalyzerExtensionRegistry.instance();
		addedPermissions.add(reg.getPermission(AnalyzerType.fromAnalyzerID("com.dynatrace.diagnostics.eue.purepath.analyzer.EndUserPurePathAnalyzer")));
		addedPermissions.add(reg.getPermission(AnalyzerType.fromAnalyzerID("com.dynatrace.diagnostics.eue.action.analyzer.EndUserActionAnalyzer")));
		addedPermissions.add(reg.getPermission(AnalyzerType.fromAnalyzerID("com.dynatrace.diagnostics.eue.visit.analyzer.VisitAnalyzer")));
		addedPermissions.add(reg.getPermission(AnalyzerType.fromAnalyzerID("com.dynatrace.diagnostics.eue.error.analyzer.EndUserErrorAnalyzer")));
		
		addedPermissions.add(Permission.AnalyzeMethodHotspots);
		addedPermissions.add(Permission.AnalyzeResponseTimeHotspots);

		return addedPermissions;
	}

	/**
	 * Shared in the same way for the server timeline analyzer, whose permission is added by
	 * migrate for roles older than version_4_2_0_release.
	 */
	private List<Permission> getServerTimelinePermissions() {
		
		List<Permission> addedPermissions = new ArrayList<>();
		AnalyzerExtensionRegistry reg = AnalyzerExtensionRegistry.instance();
		addedPermissions.add(reg.getPermission(AnalyzerType.fromAnalyzerID("com.dynatrace.diagnostics.servertimeline.analyzer.ServerTimelineAnalyzer")));
		
		return addedPermissions;
	}

	@Override
	public GuestRole clone() {
		return (GuestRole) super.clone();
	}

	/**
	 * Update permissions for new released versions.
	 * @param state version to migrate from
	 * @return the permissions that were added
	 */
	@Override
	public List<Permission> migrate(Version state) {
		
		// Collects every permission this call adds, so the caller can see what the migration
		// changed.
		List<Permission> addedPermissions = new ArrayList<Permission>();

		// The checks are independent rather than else-if: a state older than version_4_0_0_release
		// passes all four and gets every later addition as well.
		if (state.isVersionLess(Version.version_4_0_0_release)) {
			List<Permission> permissionsList = getEueAnalyzerPermissions();
			addPermissions(permissionsList);
			addedPermissions.addAll(permissionsList);
		}
		
		if (state.isVersionLess(Version.version_4_2_0_release)) {
			List<Permission> permissionsList = getServerTimelinePermissions();
			addPermissions(permissionsList);
			addedPermissions.addAll(permissionsList);
		}
		
		if (state.isVersionLess(Version.version_6_2_0_release)) {
			addPermission(Permission.ShowInfrastructure);
			addedPermissions.add(Permission.ShowInfrastructure);
		}
		
		// Roles older than version_6_3_0_release gain both web UI access and database monitoring
		// in one step.
		if (state.isVersionLess(Version.version_6_3_0_release)) {
			addPermission(Permission.AccessWebUI);
			addedPermissions.add(Permission.AccessWebUI);
			addPermission(Permission.ShowDatabaseMonitoring);
			addedPermissions.add(Permission.ShowDatabaseMonitoring);
		}
		
		return addedPermissions;
	}

}
