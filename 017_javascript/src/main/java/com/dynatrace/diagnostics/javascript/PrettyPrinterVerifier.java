/*
 * Checks that pretty-printing keeps a script's structure. It parses the source, prints the tree
 * back to text, reparses that text and requires both trees to match node for node. The tree
 * comparison recurses over children and walks property lists in step, throwing a RuntimeException
 * at the first difference. The two instance fields hold the last known line numbers across that
 * recursion, and they carry over between calls on the same verifier.
 */
package com.dynatrace.diagnostics.javascript;

import com.dynatrace.diagnostics.javascript.rhino.FunctionNode;
import com.dynatrace.diagnostics.javascript.rhino.Node;
import com.dynatrace.diagnostics.javascript.rhino.Parser;
import com.dynatrace.diagnostics.javascript.rhino.ScriptOrFnNode;
import com.dynatrace.diagnostics.javascript.rhino.Token;

import java.util.Arrays;

public class PrettyPrinterVerifier {

    /**
     * Runs the check without dumping the intermediate sources and trees.
     */
    public void verifyPrinter(String originalText) {
        verifyPrinter(originalText, false);
    }

    /**
     * With verbose set, each stage's text or tree is written to standard error before the next
     * stage, so a failed comparison can be read against the dumps.
     */
    public void verifyPrinter(String originalText, boolean verbose) {
        if (verbose) {
            System.err.println("ORIGINAL SOURCE");
            System.err.println(originalText);
        }

        // parser
        ScriptOrFnNode originalTree = Parser.parse(originalText);

        if (verbose) {
            System.err.println("ORIGINAL TREE");
            System.err.println(originalTree.toStringTree(originalTree));
        }

        // printer
        String transformedText = PrettyPrinter.toString(originalTree, true);

        if (verbose) {
            System.err.println("TRANSFORMED SOURCE");
            System.err.println(transformedText);
        }

        // parser 2
        ScriptOrFnNode transformedTree = Parser.parse(transformedText);

        if (verbose) {
            System.err.println("TRANSFORMED TREE");
            System.err.println(transformedTree.toStringTree(transformedTree));
        }

        // compare both trees
        assertEquals(originalTree, originalTree, transformedTree, transformedTree);
    }

    // last known line numbers, used to report the position of a difference
    private int originalLine = -1;
    /**
     * Both fields start at -1 and are only overwritten by nodes whose line number is not -1. Once
     * a numbered node has been seen, messages therefore show the nearest earlier known line
     * instead of -1.
     */
    private int transformedLine = -1;

    /**
     * Two nulls pass. Otherwise a non-null expected value goes through isEquals, and only if that
     * fails are two object arrays compared element by element. This way arrays with equal contents
     * pass even though they are different instances.
     */
    @SuppressWarnings("Duplicates")
    public static void assertEquals(Object expected, Object actual) {
        if (expected == null && actual == null) {
            return;
        }
        if (expected != null && isEquals(expected, actual)) {
            return;
        } else if (expected instanceof Object[] && actual instanceof Object[]) {
            if (Arrays.equals((Object[]) expected, (Object[]) actual)) {
                return;
            } else {
                throw new RuntimeException("Expected " + Arrays.toString((Object[]) expected) + " but was " + Arrays.toString((Object[]) actual));
            }
        }
        throw new RuntimeException("Expected " + expected + " but was " + actual);
    }

    /**
     * Numbers of any boxed type are compared by their long values, so an Integer 3 and a Long 3
     * count as equal. The int properties checked below are autoboxed and reach this branch.
     */
    @SuppressWarnings("Duplicates")
    private static boolean isEquals(Object expected, Object actual) {
        if (expected instanceof Number && actual instanceof Number) {
            return (((Number) expected).longValue() == ((Number) actual).longValue());
        }
        return expected.equals(actual);
    }

    /**
     * Both roots are passed down so that function references in child nodes resolve against the
     * function list of their own tree.
     */
    public void assertEquals(ScriptOrFnNode originalRoot, Node original, ScriptOrFnNode transformedRoot, Node transformed) {
        if (original.getLineno() != -1) {
            originalLine = original.getLineno();
        }

        // A null here means the printed source lost a node that the original tree has.
        if (transformed == null) {
            throw new RuntimeException(original.toString() + " is missing at position (" + originalLine + "," + transformedLine + ")");
        }

        if (transformed.getLineno() != -1) {
            transformedLine = transformed.getLineno();
        }

        if (original.getType() != transformed.getType()) {
            throw new RuntimeException("Diff at pos (" + originalLine + "," + transformedLine + ") expected '" + Token.name(original.getType()) + "' but was '" + Token.name(transformed.getType()) + "'");
        }

        // String text is compared only when both sides are string nodes, and the node types
        // already matched above.
        if (original instanceof Node.StringNode && transformed instanceof Node.StringNode) {
            if (!original.getString().equals(transformed.getString())) {
                throw new RuntimeException("Different string values");
            }
        }

        // compare prop list
        Node.PropListItem oProp = original.getProperties();
        Node.PropListItem tProp = transformed.getProperties();
        // The lists are walked in step, so they must hold the same properties in the same order.
        // Each pair's type, int value and object value are checked by the static assertEquals.
        while (oProp != null) {
            if (tProp == null) {
                throw new RuntimeException("property " + oProp.type + " is missing at position (" + originalLine + "," + transformedLine + ")");
            }
            assertEquals(oProp.type, tProp.type);
            assertEquals(oProp.intValue, tProp.intValue);
            assertEquals(oProp.objectValue, tProp.objectValue);
            oProp = oProp.next;
            tProp = tProp.next;
        }

        // A leftover entry means the transformed node has more properties than the original.
        if (tProp != null) {
            throw new RuntimeException("" + tProp.type + " " + tProp.intValue);
        }

        // now check children
        Node oChild = original.getFirstChild();
        Node tChild = transformed.getFirstChild();
        while(oChild != null) {
            // function node: compare the referenced function trees
            if (oChild.getType() == 108) {
                if (tChild == null) {
                    throw new RuntimeException(oChild.toString() + " is missing at position (" + originalLine + "," + transformedLine + ")");
                }
                // The child itself is not compared; its FUNCTION_PROP index selects the function
                // in each root. That function becomes the root for its own body, so nested
                // functions resolve against their enclosing function's list.
                int oIndex = oChild.getExistingIntProp(Node.FUNCTION_PROP);
                int tIndex = tChild.getExistingIntProp(Node.FUNCTION_PROP);
                FunctionNode oFn = originalRoot.getFunctionNode(oIndex);
                FunctionNode tFn = transformedRoot.getFunctionNode(tIndex);
                assertEquals(oFn, oFn, tFn, tFn);
            } else {
                assertEquals(originalRoot, oChild, transformedRoot, tChild);
            }
            oChild = oChild.getNext();
            // tChild cannot be null here, because a missing transformed child has already thrown
            // in either branch.
            tChild = tChild.getNext();
        }
        // Remaining transformed children mean the printed tree has extra nodes.
        if (tChild != null) {
            throw new RuntimeException("additional node");
        }
    }
}
