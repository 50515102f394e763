package com.dynatrace.diagnostics.sdk.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.global.AgentGroupConfig;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class ReferenceObjectTest {

	private static AgentGroupReference group(String name, String description) {
		AgentGroupConfig config = new AgentGroupConfig();
		config.setName(name);
		config.setDescription(description);
		config.addAutoSubscribedMetricGroup("Web Requests");
		return new AgentGroupReference(name, config);
	}

	@Test
	void modifiedCopyIsCommittedWithNewRevision() {
		AgentGroupReference reference = group("frontend", "before");
		UUID revision = reference.getRevision();

		AgentGroupConfig copy = reference.getNewDataObjectForModification();
		assertNotSame(reference.getDataObjectReadOnly(), copy);
		copy.setDescription("after");
		copy.addAutoSubscribedMetricGroup("Database");
		assertEquals("before", reference.getDataObjectReadOnly().getDescription());
		assertEquals(1, reference.getDataObjectReadOnly().getAutoSubscribedMetricGroups().size());
		assertFalse(reference.isDirty());

		reference.commitNewDataObject(copy);

		assertSame(copy, reference.getDataObjectReadOnly());
		assertNotEquals(revision, reference.getRevision());
		assertTrue(reference.isDirty());
	}

	@Test
	void referenceAndDataObjectSurviveMemento() {
		AgentGroupReference reference = group("backend", "the backend tier");
		MementoInterface memento = reference.saveState();

		AgentGroupReference restored = new AgentGroupReference();
		restored.restoreState(memento);

		assertEquals(reference, restored);
		assertEquals(reference.getRevision(), restored.getRevision());
		assertEquals("the backend tier", restored.getDataObjectReadOnly().getDescription());
		assertEquals(reference.getDataObjectReadOnly().getAutoSubscribedMetricGroups(),
				restored.getDataObjectReadOnly().getAutoSubscribedMetricGroups());
	}
}
