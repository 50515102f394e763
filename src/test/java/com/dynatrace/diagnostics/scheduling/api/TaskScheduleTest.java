package com.dynatrace.diagnostics.scheduling.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TaskScheduleTest {

	/** A task assigned to a collector keeps that collector through its saved state. */
	@Test
	void collectorOfTheTaskIsKeptThroughItsSavedState() throws Exception {
		GenericTaskSchedule task = new GenericTaskSchedule();
		task.setExecutorId("com.example.task");
		task.setTarget("collector@host");

		GenericTaskSchedule copy = (GenericTaskSchedule) task.copy();

		assertEquals("collector@host", copy.getTarget());
	}
}
