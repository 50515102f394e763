package com.dynatrace.diagnostics.scheduling.api;

/**
 * A schedule of a task of the job center.
 */
public interface TaskScheduleInterface {

	/**
	 * The kinds of task a schedule can run.
	 */
	enum ScheduleType {
		generic,
		memdump,
		threaddump,
		sampling,
		reporting,
		incidentdowntime,
		pluginmonitor,
		plugintask,
		repositoryimport,
		repositorydeletion,
		repositoryaging,
		repositorymigration,
		repositorycheckconnection
	}

	/**
	 * Who created a schedule: a user, or the system itself.
	 */
	enum CreationType {
		user,
		system
	}
}
