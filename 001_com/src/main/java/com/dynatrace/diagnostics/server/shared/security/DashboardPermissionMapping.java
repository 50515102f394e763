package com.dynatrace.diagnostics.server.shared.security;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * Bean to hold a permission mapping for a dashboard
 *
 */
@SuppressWarnings("serial")
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class DashboardPermissionMapping extends AbstractEditableConfig {

	/**
	 * Dashboard name that makes a mapping apply to every dashboard; see isMappingFor.
	 */
	private static final String ALL_DASHBOARDS = "*";
	
	/** Memento id of the dashboard permission configuration */
	public static final String MEMENTO_TYPE_ID = "dashboardpermission";

	public static enum DashboardPermission {
		Read, Read_Write;
		
		/**
		 * Only Read_Write gets a custom label; Read is shown by its enum name, "Read". A null
		 * permission throws NullPointerException.
		 */
		public static String getPresentableString(DashboardPermission permission) {
			if (Read_Write == permission) {
				return "Read/Write";
			}
			return permission.toString();
		}
		
		/**
		 * Checks whether permission and requiredPermission are equal or "permission" is higher than "requiredPermission"
		 * 
		 * @param requiredPermission The permission which is required for the action
		 * @param permission The available permission
		 * @return true if the available permission is higher or equal to the required permission
		 */
		public static boolean isEqualOrHigher(DashboardPermission requiredPermission, DashboardPermission permission) {
			// Read_Write satisfies both Read and Read_Write, while Read satisfies only Read. A
			// null available permission satisfies nothing unless nothing is required.
			if(requiredPermission == null) {
				// no permission required
				return true;
			}
			if (requiredPermission == Read && permission == Read) {
				return true;
			}
			if (requiredPermission == Read && permission == Read_Write) {
				return true;
			}
			if (requiredPermission == Read_Write && permission == Read_Write) {
				return true;
			}
			return false;
		}
	}

	private static final String ATTRIBUTE_DASHBOARD = "dashboard";
	private static final String ATTRIBUTE_PERMISSION = "permission";
	private static final String ATTRIBUTE_AUTOOPEN = "autoopen";
	private String dashboardName = "";
	/**
	 * Defaults are read-only access with no auto-open.
	 */
	private DashboardPermission permission = DashboardPermission.Read;
	private boolean isAutoOpen = false;

	public DashboardPermissionMapping() {
	}
	
	/**
	 * Stores the values directly, without the null checks the setters apply and without firing
	 * property changes.
	 */
	public DashboardPermissionMapping(String dashboardName, DashboardPermission permission) {
		this.dashboardName = dashboardName;
		this.permission = permission;
	}

	public DashboardPermissionMapping(String dashboardName,	DashboardPermission permission, boolean isAutoOpen) {
		this(dashboardName, permission);
		this.isAutoOpen = isAutoOpen;
	}
	
	/**
	 * The mapping matches every dashboard, and auto-open keeps its default of false.
	 */
	public static DashboardPermissionMapping createMappingForAllDashboards(DashboardPermission dashboardPermission) {
		return new DashboardPermissionMapping(ALL_DASHBOARDS, dashboardPermission);
	}
	
	public String getDashboardName() {
		return dashboardName;
	}
	
	/**
	 * Null is ignored and the previous name is kept; otherwise listeners receive the old and new
	 * values.
	 */
	public void setDashboardName(String dashboardName) {
		if(dashboardName != null) {
			String oldValue = this.dashboardName;
			this.dashboardName = dashboardName;
			firePropertyChange(ATTRIBUTE_DASHBOARD, oldValue, this.dashboardName);
		}
	}
	
	public DashboardPermission getPermission() {
		return permission;
	}

	public void setPermission(DashboardPermission permission) {
		if(permission != null) {
			DashboardPermission oldValue = this.permission;
			this.permission = permission;
			firePropertyChange(ATTRIBUTE_PERMISSION, oldValue, this.permission);
		}
	}
	
	public boolean isAutoOpen() {
		return isAutoOpen;
	}

	/**
	 * Fires a property change on every call, even when the value is unchanged.
	 */
	public void setAutoOpen(boolean isAutoOpen) {
		boolean oldValue = this.isAutoOpen;
		this.isAutoOpen = isAutoOpen;
		firePropertyChange(ATTRIBUTE_AUTOOPEN, oldValue,
				this.isAutoOpen);
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) throws IllegalArgumentException {
		// Missing attributes fall back: the name to an empty string, permission and auto-open to
		// their current values. Each setter call fires a property change.
		setDashboardName(memento.getString(ATTRIBUTE_DASHBOARD, ""));
		setPermission(memento.getEnum(ATTRIBUTE_PERMISSION, getPermission()));
		setAutoOpen(memento.getBoolean(ATTRIBUTE_AUTOOPEN, isAutoOpen()));
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		// These keys must match the ones read in restoreValidatedState.
		memento.putString(ATTRIBUTE_DASHBOARD, getDashboardName());
		memento.putEnum(ATTRIBUTE_PERMISSION, getPermission());
		memento.putBoolean(ATTRIBUTE_AUTOOPEN, isAutoOpen());
	}

	/**
	 * Tests whether this {@link DashboardPermissionMapping} is targeted at a specific dashboard
	 * 
	 * @param dashboardName The name of the dashboard to which you want to know whether this permission mapping is relevant
	 * @return true if the mapping is relevant
	 */
	public boolean isMappingFor(String dashboardName) {
		// A null name matches nothing, not even the "*" wildcard. Otherwise names must match
		// exactly and case-sensitively.
		if (dashboardName == null) {
			return false;
		}
		if (ALL_DASHBOARDS.equals(this.dashboardName)) {
			return true;
		}
		return this.dashboardName.equals(dashboardName);
	}
}
