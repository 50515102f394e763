package com.dynatrace.diagnostics.util.modern;

import com.dynatrace.diagnostics.util.validation.NonNull;
import com.dynatrace.diagnostics.util.validation.Nullable;

import java.util.List;
import java.util.Stack;

/**
 * Iteration utils for lists of tree-nodes which are being stored in a list (i.e. <code>java.util.List</code>), having each node an associated "level" (depth in the tree).
 * 
 */
public class LevelCodedTreeIterationUtils {

	public static interface Procedure<T> {
		
		/**
		 * Computation within this method.
		 */
		void execute(@NonNull T element);
	}

	public static interface ProcedureWithContext<T, CONTEXT> {
		
		/**
		 * Computation within this method.
		 */
		void execute(@NonNull T element, @Nullable CONTEXT context);
	}
	
	public static interface LevelProvider<T> {

		/**
		 * Determine the level of element
		 * 
		 * @return The level of element
		 */
		int level(@NonNull T element);
	}
	

	/**
	 * Iterate a list of tree-nodes having the elements associated to a level, being: root element level ZERO, its children are ONE etc.
	 * 
	 * For each iterated element procedure <code>before</code> is called BEFORE processing its sub-tree, while procedure <code>after</code> is called AFTER processing its sub-tree.
	 * 
	 * The tree is processed from the flat list directly, without building a tree-structure from the parent relations of the nodes first.
	 * 
	 * The result of this call is for each element the same sequence of procedure calls of format [beforeN] plus [beforeM] [whatever M > N] plus [afterM] plus
	 * [afterN].
	 * 
	 * @param list
	 *            The flat list of T and their associated levels, contained in a list and stored in e.g. DFT order
	 * @param levelProvider
	 *            provides for list-element its tree-level
	 * @param before
	 *            procedure executed BEFORE processing a tree-node
	 * @param after
	 *            procedure executed AFTER processing a tree-node
	 */
	public static <T> void forEach(@NonNull List<T> list, @NonNull final LevelProvider<T> levelProvider, @Nullable final Procedure<T> before, @Nullable final Procedure<T> after) {
		// Wraps the plain procedures to ignore the context, so both entry points share one
		// traversal.
		ProcedureWithContext<T, Void> workingBefore = null;
		if (before != null) {
			workingBefore = new ProcedureWithContext<T, Void>() {

				@Override
				public void execute(T element, Void nothing) {
					before.execute(element);
				}
			};
		}
		ProcedureWithContext<T, Void> workingAfter = null;
		if (after != null) {
			workingAfter = new ProcedureWithContext<T, Void>() {

				@Override
				public void execute(T element, Void nothing) {
					after.execute(element);
				}
			};
		}
		
		forEachWithContext(list, levelProvider, workingBefore, workingAfter, null);
	}
	
	/**
	 * Iterate a list of tree-nodes having the elements associated to a level, being: root element level ZERO, its children are ONE etc.
	 * 
	 * For each iterated element procedure <code>before</code> is called BEFORE processing its sub-tree, while procedure <code>after</code> is called AFTER processing its sub-tree.
	 * 
	 * The procedures are executed with the given context, which may be <code>null</code>.
	 * 
	 * The tree is processed from the flat list directly, without building a tree-structure from the parent relations of the nodes first.
	 * 
	 * The result of this call is for each element the same sequence of procedure calls of format [beforeN] plus [beforeM] [whatever M > N] plus [afterM] plus
	 * [afterN].
	 * 
	 * @param list
	 *            The flat list of T and their associated levels, contained in a list and stored in e.g. DFT order
	 * @param levelProvider
	 *            provides for list-element its tree-level
	 * @param before
	 *            procedure executed BEFORE processing a tree-node
	 * @param after
	 *            procedure executed AFTER processing a tree-node
	 * @param context
	 *            Object passed as context to the procedures (i.e. controlling object of processing)
	 */
	public static <T, CONTEXT> void forEachWithContext(@NonNull List<T> list, @NonNull final LevelProvider<T> levelProvider, @Nullable final ProcedureWithContext<T, CONTEXT> before, @Nullable final ProcedureWithContext<T, CONTEXT> after, @Nullable CONTEXT context) {

		// Holds the elements still waiting for their after call, with levels strictly increasing
		// from bottom to top.
		Stack<T> openStack = new Stack<>();

		for (final T element : list) {
			int level = levelProvider.level(element);

			// Example for levels 0,1,2,1: the second level-1 element closes the level-2 and the
			// first level-1 elements, in that order, and then opens under level 0.
			while (!openStack.isEmpty() && level <= levelProvider.level(openStack.peek())) {
				// level of element is not deeper than the level of openElement, thus openElement is closed (LIFO)
				// all children of openElement were closed before
				final T openElement = openStack.pop();
				if (after != null) {
					after.execute(openElement, context);
				}
			}

			// Here the stack is empty or its top is shallower than element. A jump such as 0 then
			// 2 is accepted, and the level-2 element is treated as a child of level 0.
			if (openStack.isEmpty() || (level > levelProvider.level(openStack.peek()))) {
				// openElement (if any) is an ancestor of element
				if (before != null) {
					before.execute(element, context);
				}
				// Elements are pushed only when after is set. Without it the stack stays empty and
				// each element only gets before.
				if (after != null) {
					openStack.push(element); // remember element to close it later
				}
			}
		}

		// elements still open at the end of the list

		while (!openStack.isEmpty()) {
			if (after != null) {
				// close all remaining elements (LIFO)
				T openElement = openStack.pop();
				after.execute(openElement, context);
			}
		}
	}

}
