package com.dynatrace.diagnostics.server.shared.request;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.bootstrap.UpdateResult.UpdateResultState;
import com.dynatrace.diagnostics.server.deployment.UpdateInstallationResult;
import com.dynatrace.diagnostics.server.deployment.UpdateInstallationResultBuilder;

import org.junit.jupiter.api.Test;

/**
 * Results of installing an update, as the builder makes them: the state given to the builder is
 * the state of the result, and only a failed result carries a message.
 */
class GenericUpdateInstallationResultTest {

	@Test
	void successfulInstallationIsFineWithoutMessage() {
		UpdateInstallationResult result = UpdateInstallationResultBuilder.newSuccessfulInstallationResultBuilder("plugin x")
				.restartRequired(true).build();

		assertTrue(result.isSuccess());
		assertEquals(UpdateResultState.FINE, result.getResultState());
		assertTrue(result.isServerRestartNecessary());
		assertNull(result.getRawErrorMessage());
	}

	@Test
	void refusedInstallationKeepsItsStateAndMessage() {
		UpdateInstallationResult result = UpdateInstallationResultBuilder
				.newFailedInstallationResultBuilder("plugin x", "no permission for {0}", "admin")
				.resultState(UpdateResultState.NOT_ALLOWED).build();

		assertFalse(result.isSuccess());
		assertEquals(UpdateResultState.NOT_ALLOWED, result.getResultState());
		assertEquals("no permission for admin", result.getRawErrorMessage());
	}
}
