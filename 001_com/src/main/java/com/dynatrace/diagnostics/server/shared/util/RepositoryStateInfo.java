/*
 * Lists the repository connection and migration states; each one carries a flag that
 * shouldNotifyListeners returns, and isPublicUsable is true for CONNECTED alone.
 */
package com.dynatrace.diagnostics.server.shared.util;

public enum RepositoryStateInfo {
	CONNECTED(true),
	UNABLE_TO_CONNECT(true),
	DISCONNECTED(true),
	@Deprecated
	CONNECTED_NO_SCHEMA,
	PERMISSION_CHECK_FAILED(true),
	OTHER_SERVER_CONNECTED(true),
	CONNECTED_INCOMPATIBLE_SCHEMA(true),

	CONNECTED_MIGRATION_NEEDED(false),

	CONNECTED_MIGRATING(false),
	CONNECTED_SYNCH_PROFILES(false),

	MIGRATION_FAILED(true),
	WRONG_PWH_DBMS_VERSION(true),
	;

	private boolean notify;

	private RepositoryStateInfo(boolean notify) {
		this.notify = notify;
	}

	/**
	 * Used by the one constant declared without arguments, so that constant notifies listeners
	 * like the states declared with true.
	 */
	private RepositoryStateInfo() {
		this(true);
	}

	public boolean isPublicUsable() {
		return this == CONNECTED;
	}

	public boolean shouldNotifyListeners() {
		return notify;
	}
}
