package com.dynatrace.diagnostics.util.modern;

import java.util.List;
import java.util.Stack;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * These facilities deal with flat lists of node elements representing a tree structure. Distances from the root of the tree can be calculated for
 * the nodes (leaf nodes have higher levels than nodes higher up the tree).
 * 
 */
public class LevelCodedTreeIterationUtils {
	
	/**
	 * The object in charge of determining which level the current node is at.
	 */
	public interface LevelProvider<T> {
		/**
		 * How deep in the hierarchy is this node situated.
		 *
		 * @param t current element in hierarchy
		 * @return the level of the node in the logical hierarchy.
		 */
		int level(@Nonnull T t);
	}
	
	/**
	 * A procedure used for a "before" or "after" operation.
	 */
	public interface Procedure<T> {
		/**
		 * @param t current element in hierarchy
		 */
		void execute(@Nonnull T t);
	}
	
	/**
	 * A procedure that will use a context for the "before" or "after" operations.
	 */
	public interface ProcedureWithContext<T, CONTEXT> {
		/**
		 * @param t current element in hierarchy
		 * @param context the same for all elements
		 */
		void execute(@Nonnull T t, @Nullable CONTEXT context);
	}

	/**
	 * This method is capable of iterating over tree-like flat list with action <code>before</code> called right after current element is reached and
	 * action <code>after</code> called after the traversal of a every node from that level (of the current node) is finished.
	 * 
	 * @param list list of elements
	 * @param levelProvider object that provides information about the level of the node
	 * @param before called before the processing of an element
	 * @param after called after all processing of such level is finished
	 */
	public static <T> void forEach(@Nonnull List<T> list, @Nonnull final LevelProvider<T> levelProvider, @Nullable final Procedure<T> before, @Nullable final Procedure<T> after) {
		
		ProcedureWithContext<T, Void> wrappedBefore = null;
		if (before != null) {
			wrappedBefore = new ProcedureWithContext<T, Void>() {
				@Override
				public void execute(T t, Void context) {
					before.execute(t);
				}
			};
		}
		
		ProcedureWithContext<T, Void> wrappedAfter = null;
		if (after != null) {
			wrappedAfter = new ProcedureWithContext<T, Void>() {
				@Override
				public void execute(T t, Void context) {
					after.execute(t);
				}
			};
		}
		
	    forEachWithContext(list, levelProvider, wrappedBefore, wrappedAfter, null);
	}
	
	/**
	 * A procedure that will use a context for the "before" or "after" operations.<p>
	 * This procedure is capable of traversing a tree-like flat list of objects as if it were an actual tree, with an action
	 * <code>before</code> called right after a current element is reached, and an action <code>after</code> called after
	 * the traversal of a every node from that level (of the current node) is finished.
	 *
	 * @param list list of elements
	 * @param levelProvider object that provides information about the level of the node
	 * @param before called before the processing of an element with the provided context
	 * @param after called after all processing of such level is finished with the provided context
	 * @param context a context that is shared between all the elements
	 */
	public static <T, CONTEXT> void forEachWithContext(@Nonnull List<T> list, @Nonnull LevelProvider<T> levelProvider, @Nullable ProcedureWithContext<T, CONTEXT> before, @Nullable ProcedureWithContext<T, CONTEXT> after, @Nullable CONTEXT context) {
		// The stack holds the open ancestors of the current element, deepest on top. Nothing is
		// pushed when after is null, so the stack then stays empty.
		Stack<T> stack = new Stack<>();
		
		// Example with levels A=0, B=1, C=1, D=0: before A, before B, after B, before C, after C,
		// after A, before D, after D.
		for (T element: list) {
			int level = levelProvider.level(element);
			
			// pop all elements from stack (traverse tree up)
			// until we reach next sibling
			while (!stack.isEmpty() && level <= levelProvider.level(stack.peek())) {
				if (after != null) {
					T top = stack.pop();
					after.execute(top, context);
				}
			}
			if (!stack.isEmpty() && level <= levelProvider.level(stack.peek())) {
				continue;
			}
			
			if (before != null) {
				before.execute(element, context);
			}
			
			if (after != null) {
				stack.push(element);
			}
		}
		// Elements still open at the end of the list get their after call, deepest first.
		while (!stack.isEmpty() && after != null) {
			T top = stack.pop();
			after.execute(top, context);
		}
	}
}
