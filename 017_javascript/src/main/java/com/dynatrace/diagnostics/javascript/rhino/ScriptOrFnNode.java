package com.dynatrace.diagnostics.javascript.rhino;

import java.util.ArrayList;
import java.util.List;

/**
 * The root of a script or of a function: holds the tables of the functions and regular expressions
 * written directly in it; nodes refer to them by index.
 */
public class ScriptOrFnNode extends Node {

    private final List<FunctionNode> functions = new ArrayList<FunctionNode>();
    private final List<String[]> regexps = new ArrayList<String[]>();

    ScriptOrFnNode(int nodeType) {
        super(nodeType);
    }

    public final FunctionNode getFunctionNode(int index) {
        return functions.get(index);
    }

    public final String getRegexpString(int index) {
        return regexps.get(index)[0];
    }

    public final String getRegexpFlags(int index) {
        return regexps.get(index)[1];
    }

    final int addFunction(FunctionNode fn) {
        functions.add(fn);
        return functions.size() - 1;
    }

    final int addRegexp(String string, String flags) {
        regexps.add(new String[] { string, flags });
        return regexps.size() - 1;
    }
}
