/*
 * Names which parts of an installation a migration covers, and answers through one switch per
 * aspect whether a mode includes server or collector defaults and instances. Only modes with a
 * command string can be chosen by parseCommand; ALL has none and serves as the default when no
 * choice is given. Example: DEFAULTSERVER includes the server default and the server, but no
 * collector and no instances.
 */
package com.dynatrace.diagnostics.cmd.migration.args;

public enum MigrateInstances {
	// abstraction meaning
	ALL,
	DEFAULT("default"),
	DEFAULTSERVER("defaultServer"),
	DEFAULTCOLLECTOR("defaultCollector"),
	INSTANCES("instances"),
	// actual instances
	SERVERINSTANCES("ServerInstances"),
	COLLECTORINSTANCES("CollectorInstances");

	/**
	 * Command-line spelling of the mode; null for ALL.
	 */
	private final String	command;

	private MigrateInstances(){
		command = null;
	}

	private MigrateInstances(final String comm) {
		command = comm;
	}

	public String getCommand() {
		return command;
	}

	public boolean includesDefault() {
		switch(this) {
			case ALL:
			case DEFAULT:
			case DEFAULTSERVER:
			case DEFAULTCOLLECTOR:
				return true;
			default:
				return false;
		}
	}

	public boolean includesServerDefault() {
		switch(this) {
			case ALL:
			case DEFAULT:
			case DEFAULTSERVER:
				return true;
			default:
				return false;
		}
	}

	public boolean includesServer() {
		switch(this) {
			case ALL:
			case DEFAULT:
			case DEFAULTSERVER:
			case INSTANCES :
			case SERVERINSTANCES:
				return true;
			default:
				return false;
		}
	}

	public boolean includesCollector() {
		switch(this) {
			case ALL:
			case DEFAULT:
			case DEFAULTCOLLECTOR:
			case INSTANCES :
			case COLLECTORINSTANCES:
				return true;
			default:
				return false;
		}
	}

	public boolean includesCollectorDefault() {
		switch(this) {
			case ALL:
			case DEFAULT:
			case DEFAULTCOLLECTOR:
				return true;
			default:
				return false;
		}
	}

	public boolean includesInstances() {
		switch(this) {
			case ALL:
			case INSTANCES :
			case SERVERINSTANCES:
			case COLLECTORINSTANCES:
				return true;
			default:
				return false;
		}
	}

	public boolean includesServerInstances() {
		switch(this) {
			case ALL:
			case INSTANCES :
			case SERVERINSTANCES:
				return true;
			default:
				return false;
		}
	}

	public boolean includesCollectorInstances() {
		switch(this) {
			case ALL:
			case INSTANCES :
			case COLLECTORINSTANCES:
				return true;
			default:
				return false;
		}
	}


	/**
	 * True for the three instance modes, none of which includes a default part.
	 */
	public boolean instancesOnly() {
		switch(this) {
			case INSTANCES :
			case SERVERINSTANCES:
			case COLLECTORINSTANCES:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Compares each mode's command case-insensitively in declaration order, skipping ALL because
	 * its command is null; "collectorinstances" returns COLLECTORINSTANCES, while "all" or unknown
	 * text throws IllegalArgumentException.
	 */
	public static MigrateInstances parseCommand(String command) {
		for (final MigrateInstances argument : values()) {
			final String argCmd = argument.getCommand();

			if (argCmd != null && argCmd.equalsIgnoreCase(command)) {
				return argument;
			}
		}

		throw new IllegalArgumentException("MigrateInstances argument is invalid: " + command);
	}
}
