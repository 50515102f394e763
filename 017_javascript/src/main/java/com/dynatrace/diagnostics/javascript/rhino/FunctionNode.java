package com.dynatrace.diagnostics.javascript.rhino;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A function of the parse tree.
 */
public class FunctionNode extends ScriptOrFnNode {

    FunctionNode(org.mozilla.javascript.FunctionNode node) {
        super(node);
    }

    public String getFunctionName() {
        return ((org.mozilla.javascript.FunctionNode) node).getFunctionName();
    }

    /**
     * @return where the function starts in the parser's encoded source: unique within a script and
     *         growing in source order
     */
    public int getBasePosition() {
        return ((org.mozilla.javascript.FunctionNode) node).getEncodedSourceStart();
    }

    /**
     * @return the parameter names in declaration order (the parser puts them first in the
     *         function's symbol table)
     */
    public List<String> getParams() {
        org.mozilla.javascript.FunctionNode fn = (org.mozilla.javascript.FunctionNode) node;
        List<String> params = new ArrayList<String>(fn.getParamCount());
        Iterator<?> names = fn.getSymbolTable() == null ? null : fn.getSymbolTable().keySet().iterator();
        for (int i = 0; i < fn.getParamCount() && names != null && names.hasNext(); i++) {
            params.add((String) names.next());
        }
        return params;
    }
}
