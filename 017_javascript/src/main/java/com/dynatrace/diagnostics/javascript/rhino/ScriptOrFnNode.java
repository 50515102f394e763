package com.dynatrace.diagnostics.javascript.rhino;

/**
 * The root of a script or of a function: holds the tables of its functions and regular expressions.
 */
public class ScriptOrFnNode extends Node {

    ScriptOrFnNode(org.mozilla.javascript.ScriptOrFnNode node) {
        super(node);
    }

    public final FunctionNode getFunctionNode(int index) {
        return (FunctionNode) wrap(((org.mozilla.javascript.ScriptOrFnNode) node).getFunctionNode(index));
    }

    public final String getRegexpString(int index) {
        return ((org.mozilla.javascript.ScriptOrFnNode) node).getRegexpString(index);
    }

    public final String getRegexpFlags(int index) {
        return ((org.mozilla.javascript.ScriptOrFnNode) node).getRegexpFlags(index);
    }
}
