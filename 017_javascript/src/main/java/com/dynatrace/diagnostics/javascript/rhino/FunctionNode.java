package com.dynatrace.diagnostics.javascript.rhino;

import java.util.List;

/**
 * A function of the parse tree; its one child is the body, a {@link Token#BLOCK}.
 */
public class FunctionNode extends ScriptOrFnNode {

    private final String name;
    private final List<String> params;
    private final int basePosition;

    FunctionNode(String name, List<String> params, int basePosition) {
        super(Token.FUNCTION);
        this.name = name;
        this.params = params;
        this.basePosition = basePosition;
    }

    /**
     * @return the name, "" for an anonymous function
     */
    public String getFunctionName() {
        return name;
    }

    /**
     * @return where the function stands in the source (after its keyword function): unique within a
     *         script and growing in source order
     */
    public int getBasePosition() {
        return basePosition;
    }

    /**
     * @return the parameter names in declaration order
     */
    public List<String> getParams() {
        return params;
    }
}
