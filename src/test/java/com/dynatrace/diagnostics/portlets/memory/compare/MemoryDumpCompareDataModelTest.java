/*
 * Checks how a dynamic size result reaches a memory dump comparison. One compared class with id 1
 * maps the dump's class id 7 to itself, and its content is a comparison record for that dump
 * class. The model is loaded with this compared class. A size result for class 7 of the same dump
 * is then set. The test expects the sizes on the record object it still holds, so the lookup must
 * go from dump id and class id through the mapping to that record.
 */
package com.dynatrace.diagnostics.portlets.memory.compare;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.portlets.memory.DumpClassComparisonRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassCompareInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassContentInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DynamicSizeResult;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSizeRequestResponseRecord;

import java.io.File;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * The model behind the memory dump comparison dashlet.
 */
class MemoryDumpCompareDataModelTest {

	@Test
	void dynamicSizeOfADumpsClassLandsOnTheComparedClassRecord() {
		DumpSessionInfo dump = new DumpSessionInfo();
		// The dump id produced by this init is reused for the mapping below and for the size
		// response, so the two are matched by it.
		dump.init(null, (byte) 0, new File("profile/dump1"), "server", "profile");

		// class 7 of the dump is shown as compared class 1
		DumpClassInfo dumpClass = new DumpClassInfo("shop.Cart");
		dumpClass.setClassID(7);
		DumpClassComparisonRecord record = new DumpClassComparisonRecord(dump, dumpClass);
		DumpClassCompareInfo compared = new DumpClassCompareInfo();
		compared.setClassID(1);
		// This entry pairs the dump's id with its class id 7, and the size result for class 7 is
		// routed to compared class 1 through it.
		compared.addDumpIdClassIdRecord(new DumpClassCompareInfo.InternalDumpIdClassIdRecord(dump.getDumpId(), 7));
		compared.setClassContent(Collections.<DumpClassContentInfo>singletonList(record));

		MemoryDumpCompareDataModel model = new MemoryDumpCompareDataModel();
		// The first argument is left null; only the list of compared classes is supplied.
		model.setMemoryDumpComparisonContent(null, Collections.singletonList(compared));

		DumpClassInfo sized = new DumpClassInfo("shop.Cart");
		sized.setClassID(7);
		// The dynamic size 4096 and GC size 1024 differ, so swapping the two fields would fail the
		// assertions.
		sized.setDynamicSize(4096);
		sized.setGCSize(1024);
		MemoryDumpSizeRequestResponseRecord response = new MemoryDumpSizeRequestResponseRecord(new DumpMainIdRecord(dump.getDumpId(), "profile"));
		response.addDumpRecord(sized);
		DynamicSizeResult result = new DynamicSizeResult();
		result.addResponseRecord(response);
		model.setDynamicSizeResult(result);

		// The record checked here is the instance created above, so the model must update the
		// record in place rather than a copy of it.
		assertEquals(4096, record.getDynamicSize());
		assertEquals(1024, record.getGCSize());
	}
}
