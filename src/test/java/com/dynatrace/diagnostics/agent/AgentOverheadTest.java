/*
 * Checks the agent's overhead bookkeeping. It verifies that a calibration event carrying a
 * non-negative reference CPU time is sent, and that sampling measures only every
 * samplingInterval-th call.
 */
package com.dynatrace.diagnostics.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.agent.shared.OverheadMeasure;
import com.dynatrace.diagnostics.agent.standin.NativeAgentStandIn;
import com.dynatrace.diagnostics.agent.standin.StandInEvents;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AgentOverheadTest {

	@BeforeAll
	static void startAgent() {
		// The agent is started once, with id 42, before any test calls Agent.getInstance().
		NativeAgentStandIn.start(42);
	}

	@Test
	void calibratesSensorOverheadAndReportsIt() {
		AgentInterface agent = Agent.getInstance();
		agent.initOverheadMetric();
		// Drains the events produced by initOverheadMetric, so the next take returns only the
		// calibration event.
		StandInEvents.take();

		agent.getEventSender().addOverheadCalibrationEvent();

		List<StandInEvents.Event> events = StandInEvents.take();
		assertEquals(1, events.size());
		assertEquals(60, events.get(0).type);
		long referenceCpuTime = events.get(0).buffer().getLong();
		assertTrue(referenceCpuTime >= 0, "reference CPU time " + referenceCpuTime);
	}

	@Test
	void measuresOnlyEveryNthSampledCall() {
		OverheadMeasure measure = AgentOverhead.createAndRegisterMeasureObject("work");
		int measured = 0;
		for (int i = 0; i < 3 * AgentOverhead.samplingInterval; i++) {
			long[] begin = AgentOverhead.overheadMeasureBegin_Sampling(measure);
			// With a samplingInterval of 4, for example, only i = 3, 7 and 11 get a begin array,
			// giving three measured calls over 12 iterations.
			if ((i + 1) % AgentOverhead.samplingInterval == 0) {
				assertNotNull(begin);
				measured++;
				busyWork();
			} else {
				assertNull(begin);
			}
			// End is called for unsampled calls too, with null, yet callCount still ends at 3.
			AgentOverhead.overheadMeasureEnd(measure, begin);
		}
		assertEquals(3, measured);
		assertEquals(3, measure.callCount);
		assertTrue(measure.execTicks > 0);
	}

	/**
	 * Writing to a volatile field gives busyWork an effect that must be kept, so measured calls
	 * take real time and execTicks grows.
	 */
	private static volatile double sink;

	private static void busyWork() {
		for (int i = 0; i < 20000; i++) {
			sink += Math.sqrt(i);
		}
	}
}
