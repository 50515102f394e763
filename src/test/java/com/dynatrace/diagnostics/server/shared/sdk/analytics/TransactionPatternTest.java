/*
 * Checks that restoring a TransactionPattern from a memento whose only child is a saved
 * TextPattern makes that TextPattern its group pattern, with text and match type kept.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.TextPattern;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectBuilder;

class TransactionPatternTest {

	@Test
	void aRestoredTextPatternIsTheGroupPattern() {
		MementoInterface m = MementoBuilder.saveState(new TransactionPattern("bt", null));
		m.addChild(MementoBuilder.saveState(new TextPattern(TextPattern.MatchType.contains, "abc")));
		// The target is built with a different first argument, so the group pattern can only come
		// from the memento.
		TransactionPattern restored = new TransactionPattern("other", null);
		StatefulObjectBuilder.restoreState(m, restored);

		TextPattern group = restored.getGroupPattern();
		// The null check makes a missing group pattern fail this assertion with a null value
		// rather than with an exception.
		assertEquals("abc", group == null ? null : group.getText());
		assertEquals(TextPattern.MatchType.contains, group.getType());
	}
}
