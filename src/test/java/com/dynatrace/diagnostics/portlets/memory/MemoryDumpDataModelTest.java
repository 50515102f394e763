/*
 * Feeds a dynamic size result into a memory dump model whose content has just been cleared, and
 * expects no exception.
 */
package com.dynatrace.diagnostics.portlets.memory;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import com.dynatrace.diagnostics.portlets.memory.main.MemoryDumpMainDataModel;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DynamicSizeResult;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSizeRequestResponseRecord;

import org.junit.jupiter.api.Test;

/**
 * The content model shared by the memory dump dashlets.
 */
class MemoryDumpDataModelTest {

	@Test
	void dynamicSizeResultArrivingAfterTheDumpWasClearedIsIgnored() {
		MemoryDumpDataModel model = new MemoryDumpMainDataModel();
		// The model is cleared before it ever held content, so the result below refers to a dump
		// and class the model does not know.
		model.clearMemoryDumpContent();

		DumpClassInfo sized = new DumpClassInfo("shop.Cart");
		sized.setClassID(7);
		// The response names dump "profile/dump1" and carries class id 7; neither exists in the
		// empty model.
		MemoryDumpSizeRequestResponseRecord response = new MemoryDumpSizeRequestResponseRecord(new DumpMainIdRecord("profile/dump1", "profile"));
		response.addDumpRecord(sized);
		DynamicSizeResult result = new DynamicSizeResult();
		result.addResponseRecord(response);

		// Only the absence of an exception is checked; the model's state afterwards is not
		// asserted.
		assertDoesNotThrow(() -> model.setDynamicSizeResult(result));
	}
}
