package com.dynatrace.diagnostics.sdk.memento;

import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 *
 * RuntimeStatefulObjectBuilder (Builder)
 * <br>
 * Restores the state of objects from mementos created by {@link RuntimeMementoBuilder}
 * and passes the contained runtime mementos on to {@link PasteAttribute}s.
 *
 */
public class RuntimeStatefulObjectBuilder extends StatefulObjectBuilder
{
	/**
	 * Attributeable which passes runtime mementos and the builder on to its {@link PasteAttribute}s
	 * and replaces their primaries instead of the attributes themselves
	 */
	public static class RuntimeAttributeable extends DefaultAttributeable
	{
		private RuntimeStatefulObjectBuilder builder;
		private MementoInterface[] runtimeMementos;

		/**
		 * Holds the replaced primaries, keyed by element type, the latest first. setAttribute
		 * records them and removeAttribute puts them back, one for each set.
		 */
		protected final Map<Class<?>, Deque<Object>> replacedPrimaries = new HashMap<Class<?>, Deque<Object>>(0);

		public RuntimeAttributeable()
		{
			;
		}

		/**
		 * setBuilder and setRuntimeMementos both push both values to every PasteAttribute already
		 * present. Either call order ends in the same state. Attributes added later get them
		 * through setPasteAttribute.
		 */
		public void setBuilder(final RuntimeStatefulObjectBuilder pBuilder)
		{
			builder = pBuilder;
			for (Object attr: attributes.values()) {
				if (attr instanceof PasteAttribute<?>) {
					((PasteAttribute<?>) attr).setRuntimeMementos(runtimeMementos);
					((PasteAttribute<?>)attr).setStatefulObjectBuilder(pBuilder);
				}
			}
		}

		/**
		 * Sets the RuntimeMemento array of child mementos
		 *
		 * @param pRuntimeMementos
		 */
		public void setRuntimeMementos(final MementoInterface[] pRuntimeMementos) {
			runtimeMementos = pRuntimeMementos;

			for (Object attr: attributes.values()) {
				if (attr instanceof PasteAttribute<?>) {
					((PasteAttribute<?>) attr).setRuntimeMementos(runtimeMementos);
					((PasteAttribute<?>)attr).setStatefulObjectBuilder(builder);
				}
			}
		}

		@Override
		@SuppressWarnings("unchecked")
		public <T> void setAttribute(final Class<T> elementType, final T attribute)
		{
			// For a paste attribute only its primary is replaced
			Object existing = getAttribute(elementType);
			if (!(existing instanceof PasteAttribute<?>)) {
				// not a paste attribute
				super.setAttribute(elementType, attribute);
			} else {
				// Replacing primary of paste attribute

				// 1.) Remember the primary object, so that it can be reattached later
				PasteAttribute<T> attr = (PasteAttribute<T>) existing;
				// A second set before a remove stacks on this entry. Each remove then restores the
				// primary held just before the latest set not yet undone.
				Deque<Object> replaced = replacedPrimaries.get(elementType);
				if (replaced == null) {
					replaced = new LinkedList<Object>();
					replacedPrimaries.put(elementType, replaced);
				}
				replaced.push(attr.getPrimary());
				// 2.) update it
				attr.setPrimary(attribute);
			}
		}

		@Override
		@SuppressWarnings("unchecked")
		public <T> void removeAttribute(final Class<T> elementType)
		{
			assert(elementType != null);
			Object existing = getAttribute(elementType);
			if (!(existing instanceof PasteAttribute<?>)) {
				// not a paste attribute
				super.removeAttribute(elementType);
			} else {
				// Get the original primary
				PasteAttribute<T> attr = (PasteAttribute<T>) existing;
				Deque<Object> replaced = replacedPrimaries.get(elementType);
				Object obj = replaced == null ? null : replaced.poll();
				if (replaced != null && replaced.isEmpty()) {
					replacedPrimaries.remove(elementType);
				}
				// If no primary was recorded, or the recorded one was null, the current primary
				// stays. The paste attribute itself is never removed.
				if (obj != null) {
					// restore it
					attr.setPrimary((T) obj);
				}
			}
		}


		/**
		 * Registers b through the base class, bypassing the primary replacement in setAttribute.
		 * It then hands b the current mementos and builder, either of which may still be null.
		 */
		public <B extends PasteAttribute<?>> void setPasteAttribute(final Class<? super B> cls, final B b)
		{
			super.setAttribute(cls, b);
			b.setRuntimeMementos(runtimeMementos);
			b.setStatefulObjectBuilder(builder);
		}

	}

	/**
	 * Creates a default attributeable for this builder
	 *
	 */
	public static RuntimeAttributeable createDefaultAttributeable()
	{
		return new RuntimeAttributeable();
	}

	RuntimeStatefulObjectBuilder(final boolean caching)
	{
		super(caching);
	}

	public static void restoreState(final MementoInterface memento, final StatefulObjectInterface sobj, final RuntimeAttributeable attributeable)
	{
		// Caching is on, so a memento reached twice restores to the same object.
		RuntimeStatefulObjectBuilder builder = new RuntimeStatefulObjectBuilder(true);
		RuntimeAttributeable attributeableToUse = attributeable != null ? attributeable : createDefaultAttributeable();

		if (!"mementoparent".equals(memento.getType())) {
			// no runtime mementos available
			builder.setAttributeable(attributeableToUse);
			attributeableToUse.setBuilder(builder);
			// internalRestoreState creates its own plain StatefulObjectBuilder for the restore.
			// The builder created here is only what paste attributes receive.
			RuntimeStatefulObjectBuilder.internalRestoreState(memento, sobj, true, attributeableToUse);
		} else {

			// Get the data memento, pass the runtime mementos on and restore the first data child
			MementoInterface dataMemento = memento.getChild("mementodata");
			if (dataMemento == null) {
				throw new IllegalStateException("No data found in runtime memento");
			} else {
				if (memento.getChild("mementoruntime") == null) {
					// An empty array rather than null, so paste attributes need no null check when
					// the runtime section is absent.
					attributeableToUse.setRuntimeMementos(new MementoInterface[0]);
				} else {
					attributeableToUse.setRuntimeMementos(memento.getChild("mementoruntime").getChildren());
				}
				attributeableToUse.setBuilder(builder);
				builder.setAttributeable(attributeableToUse);
				// Only the first child of "mementodata" is restored. An empty data memento throws
				// ArrayIndexOutOfBoundsException.
				builder.restoreObjectState(dataMemento.getChildren()[0], sobj);
			}
		}
	}

	public static void restoreState(final MementoInterface memento, final StatefulObjectInterface sobj)
	{
		// A null third argument selects the RuntimeAttributeable overload because it is the more
		// specific parameter type.
		RuntimeStatefulObjectBuilder.restoreState(memento, sobj, null);
	}

	/**
	 * Restores the data part of the given memento to the {@link StatefulObjectInterface} instance
	 * using the given attributeable
	 *
	 * @param memento
	 * @param sobj
	 * @param attributeable
	 */
	public static void restoreState(final MementoInterface memento, final StatefulObjectInterface sobj, final Attributeable attributeable)
	{
		final MementoInterface dataMemento = memento.getChild("mementodata");

		// This overload passes no runtime mementos on. A memento without "mementodata" fails with
		// NullPointerException.
		internalRestoreState(dataMemento.getChildren()[0], sobj, true, attributeable);
	}

}
