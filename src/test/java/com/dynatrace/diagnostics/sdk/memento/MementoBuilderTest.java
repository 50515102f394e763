/*
 * Checks that saving an object graph with a cycle finishes and reuses mementos: the parent and the
 * child name each other as their saved child, and the memento reached by going down twice from the
 * parent's is the parent's own memento.
 */
package com.dynatrace.diagnostics.sdk.memento;

import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class MementoBuilderTest {

	/** A node that saves its partner as its child. */
	private static final class Node implements StatefulObjectInterface {
		Node partner;

		@Override
		public void saveState(MementoInterface memento, MementoCacheInterface cache) {
			cache.addMementoChild(memento, partner);
		}

		@Override
		public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		}

		@Override
		public String getMementoTypeId() {
			return "node";
		}
	}

	@Test
	void childReferringBackToItsParentGetsTheParentsMemento() {
		Node parent = new Node();
		Node child = new Node();
		parent.partner = child;
		child.partner = parent;

		MementoInterface saved = MementoBuilder.saveState(parent);

		// assertSame needs the very same instance, so an equal copy made by saving the parent a
		// second time would fail here.
		assertSame(saved, saved.getChildren()[0].getChildren()[0]);
	}
}
