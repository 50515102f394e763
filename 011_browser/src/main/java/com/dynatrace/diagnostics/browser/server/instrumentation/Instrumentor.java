package com.dynatrace.diagnostics.browser.server.instrumentation;

import com.dynatrace.diagnostics.browser.server.AgentConfiguration;
import com.dynatrace.diagnostics.browser.server.instrumentation.rules.InstrumentationRule;
import com.dynatrace.diagnostics.browser.server.instrumentation.rules.InstrumentationRulesetManager;
import com.dynatrace.diagnostics.browser.server.metadata.MetaFunction;
import com.dynatrace.diagnostics.browser.server.metadata.MetaScript;
import com.dynatrace.diagnostics.browser.server.metadata.SessionMetadata;
import com.dynatrace.diagnostics.browser.server.model.SessionInfo;
import com.dynatrace.diagnostics.browser.util.FileUtil;
import com.dynatrace.diagnostics.browser.util.NanoTimer;
import com.dynatrace.diagnostics.javascript.PrettyPrinter;
import com.dynatrace.diagnostics.javascript.rhino.FunctionNode;
import com.dynatrace.diagnostics.javascript.rhino.Node;
import com.dynatrace.diagnostics.javascript.rhino.Parser;
import com.dynatrace.diagnostics.javascript.rhino.ScriptOrFnNode;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * JavaScript instrumentation engine.
 *
 * Instruments all functions in all scripts that are interpreted by the JavaScript scripting engine.
 */
public class Instrumentor implements InstrumentorInterface {

    // Names of the functions called by the instrumented code.
    private static final String FUNCTION_ENTER = "_dt_methodEnter";
    private static final String FUNCTION_EXIT = "_dt_methodExit";
    private static final String FUNCTION_RETURN = "_dt_Return";

    /** Logger for this class. */
    private static final Logger log = Logger.getLogger(Instrumentor.class.getName());

    /** The meta data for the session. */
    private final SessionMetadata metadata;

    /** The id for the next transformation. */
    private int nextTransformationId;


    /**
     * Argument capture is read from this object on each call, so a change to it applies to the
     * next script instrumented.
     */
    private AgentConfiguration config;

    /**
     * Read file from resources/warmup.
     *
     * @param name
     * @return
     */
    static String readFile(String name) {
        // The resource path is absolute on the classpath, so readFile("a.js") loads
        // /resources/warmup/a.js.
        return FileUtil.text(Instrumentor.class.getResourceAsStream("/resources/warmup/" + name));
    }

    /**
     * Constructor.
     * @param config
     */
    public Instrumentor(AgentConfiguration config) {
        this.config = config;
        this.metadata = new SessionMetadata();
    }

    /**
     * Statically instruments all functions inside the script tree.
     *
     * The instrumentation of a function looks like that:
     *
     * function name(){
     *   // Wrapper-> creates a try-finally block
     *   try {
     *     // Marker
     *     _dt_methodEnter(id);
     *
     *     // Our code
     *
     *   }
     *   finally {
     *     // Marker
     *     _dt_methodExit(id);
     *   }
     * }
     *
     * If arguments are captured and the function defines parameters it looks like this:
     *
     * function name(argument1, argument2){
     *   // Wrapper-> creates a try-finally block
     *   try {
     *     // Marker
     *     _dt_methodEnter(argument1, argument2, id);
     *
     *     // Our code
     *
     *   }
     *   finally {
     *     // Marker
     *     _dt_methodExit(id);
     *   }
     * }
     *
     * If arguments are captured and the function returns a value it looks like this:
     *
     * function name(argument1, argument2){
     *   // Wrapper-> creates a try-finally block
     *   try {
     *     // Marker
     *     _dt_methodEnter(argument1, argument2, id);
     *
     *     // Our code
     *
     *     return _dt_Return(value_to_return);
     *   }
     *   finally {
     *     // Marker
     *     _dt_methodExit(id);
     *   }
     * }
     *
     * where _dt_Return is a function that records the values returned by this method.
     *
     * @param script
     * @param tree Defines the part of the script that gets instrumented.
     * @param agentType
     */
    private void instrument(MetaScript script, ScriptOrFnNode tree, SessionInfo.AgentType agentType) {
        // Only for Firefox are top-level type 108 children moved ahead of the other statements
        // before the walk.
        if(agentType == SessionInfo.AgentType.Firefox) {
            moveFunctionDefinitionsToFront(tree);
        }

        visitChildNodes(script, tree, tree, "", agentType);
    }

    /**
     * Depth-first search through the node tree to identify nodes
     * that declare functions or statements.
     *
     * @param script
     * @param root
     * @param n
     * @param name
     */
    private void visitChildNodes(MetaScript script, ScriptOrFnNode root,
            Node n, String name, SessionInfo.AgentType agentType) {

        int type = n.getType();
        switch (type) {
            case 4:
            // Check for case: return function() {...};
            // The idea is to give the name through to the function that is returned
            Node child = n.getLastChild();
            if (child != null && child.getType() == 108) {
                name = "<return-closure>";
            }

            // This is to capture Return values.
            // Don't instrument if there is just a return statement
            // without return value.
            //
            // i.e. return value -> return _dt_Return(value);
            if (config.isCaptureJavaScriptArgs() && n.getLastChild() != null) {
                // The old last child becomes the argument of the new node, which then takes its
                // place. The loop below visits the new node, so a returned function still gets
                // walked.
                // A comma expression goes in within parentheses, else it would be read as the
                // call's arguments: return a, b -> return _dt_Return((a, b));
                Node value = n.getLastChild();
                Node endNode = new Node(38, Node.newString(39, FUNCTION_RETURN));
                n.replaceChild(value, endNode);
                endNode.addChildToBack(value.getType() == 88 ? new Node(161, value) : value);
            }
            break;

            case 66:
            // Special function to track down the name of the anonymous
            // function
            // Gather all labels before we recurse
            Object[] prop = (Object[]) n.getProp(12);
            // i counts every child, not only type 108 ones, so the prop 12 array needs one entry
            // per child. A non-String entry keeps the name taken from an earlier entry.
            int i = 0;
            for (Node child1 = n.getFirstChild(); child1 != null; child1 = child1.getNext()) {
                if (child1.getType() == 108) {
                    if (prop[i].getClass() == String.class) {
                        name = (String) prop[i];
                    }

                    // Visit function (could have been instrumented already).
                    int fnIndex = child1.getExistingIntProp(1);
                    FunctionNode fn = root.getFunctionNode(fnIndex);
                    visitChildNodes(script, fn, fn, name, agentType);
                } else {
                    visitChildNodes(script, root, child1, name, agentType);
                }
                ++i;
            }
            // Every child was visited above, so returning here skips the loop below and no child
            // is visited twice.
            return;

            case 89:
            // A function as last child gets the printed first child as name
            if (n.getLastChild().getType() == 108) {
                name = PrettyPrinter.toString(root, n.getFirstChild(), false);
            }
            break;

            case 108:
            if (n instanceof FunctionNode) {
                instrumentFunction(script, n, name, agentType);
            }
            // Cleared so that nodes below this function don't inherit its name.
            name = "";
            break;
        }

        // A type 108 child is looked up by index among root's function nodes and walked with that
        // function as the new root, so indexes inside it resolve against it.
        for (Node child1 = n.getFirstChild(); child1 != null; child1 = child1.getNext()) {
            if (child1.getType() == 108) {
                int fnIndex = child1.getExistingIntProp(1);
                FunctionNode fn = root.getFunctionNode(fnIndex);
                visitChildNodes(script, fn, fn, name, agentType);
            } else {
                visitChildNodes(script, root, child1, name, agentType);
            }
        }
    }

    /**
     * Instrumentation of a FunctionNode.
     *
     * The basic instrumentation of <code>function (arg1, arg2) { ...someCode }</code> looks like that:
     *
     * <code>function (arg1, arg2) {
     *   // Wrapper-> creates a try-finally block
     *   try {
     *     // Marker
     *     FUNCTION_ENTER(arg1, arg2, id);
     *
     *     // Our code
     *
     *   }
     *   finally {
     *     // Marker
     *     FUNCTION_EXIT(id);
     *   }
     * }</code>
     *
     * @param script script that contains the node
     * @param n the node to instrument
     * @param name hierarchical name for the function
     */
    private void instrumentFunction(MetaScript script, Node n, String name, SessionInfo.AgentType agentType) {
        FunctionNode fn = (FunctionNode) n;
        Node block = n.getFirstChild();
        assert (block.getType() == 128);

        // Name precedence is the function's own name, then the name passed down, then
        // "<anonymous>".
        String functionName = fn.getFunctionName();
        if (functionName == null || functionName.isEmpty()) {
            // if we have a name, set it as functionName
            if (name != null && !name.isEmpty()) {
                functionName = name;
            } else {
                functionName = "<anonymous>";
            }
        }

        final MetaFunction function = metadata.registerFunction(script, functionName, fn.getBasePosition());
        // The id is registered and consumed even when a rule disables instrumentation, so ids stay
        // in step with registered functions.
        metadata.registerTransformation(function, nextTransformationId);

        final InstrumentationRule rule = InstrumentationRulesetManager.match(function);

        // When no rule matches, the function is instrumented.
        if (rule == null || rule.isEnabled()) {
            // The directive prologue ("use strict") goes ahead of the try, so it stays the first
            // statements of the body and the function keeps its mode.
            Node newBlock = new Node(128);
            moveDirectivePrologue(block, newBlock);
            if(agentType == SessionInfo.AgentType.Firefox) {
                // Reordering runs before the enter marker is added, so the marker still ends up as
                // the first statement of the block.
                moveFunctionDefinitionsToFront(block);
            }

            // Resulting shape: the function's child becomes a new block holding the directive
            // prologue and a try node whose body is the old block and whose finally block gets
            // the exit marker.
            Node tryS = new Node(80);
            Node finB = new Node(128);
            n.removeChild(block);
            n.addChildrenToBack(newBlock);
            newBlock.addChildrenToBack(tryS);
            tryS.addChildrenToBack(block);
            tryS.addChildrenToBack(finB);

            // enter marker, passing the parameters if arguments are captured
            if (config.isCaptureJavaScriptArgs()) {
                // Example: params a and b with id 7 give "_dt_methodEnter(a, b, 7);", and no
                // params give "_dt_methodEnter(7);".
                StringBuilder sb = new StringBuilder();
                for (String s : fn.getParams()) {
                    sb.append(s);
                    sb.append(", ");
                }

                final Node enterStmt = Node.newString(162,
                        FUNCTION_ENTER + "(" + sb.toString() + nextTransformationId + ");");
                block.addChildrenToFront(enterStmt);
            } else {
                final Node enterStmt = Node.newString(162,
                        FUNCTION_ENTER + "(" + nextTransformationId + ");");
                block.addChildrenToFront(enterStmt);
            }

            final Node exitStmt = Node.newString(162,
                    FUNCTION_EXIT + "(" + nextTransformationId + ");");
            finB.addChildrenToFront(exitStmt);
        }
        nextTransformationId++;
    }

    /**
     * Move all function definitions to the front.
     * @param block
     */
    private void moveFunctionDefinitionsToFront(Node block) {
        // Only direct children of block move, and they keep their relative order: A, F1, B, F2
        // becomes F1, F2, A, B, where F marks a type 108 node.
        Node child = block.getFirstChild();
        List<Node> fnChildren = new ArrayList<Node>();
        while (child != null) {
            if (child.getType() == 108) {
                Node next = child.getNext();
                block.removeChild(child);
                fnChildren.add(child);
                child = next;
            } else {
                child = child.getNext();
            }
        }

        // Adding to the front from last to first restores the original order.
        for (int i = fnChildren.size()-1; i >= 0; i--) {
            block.addChildrenToFront(fnChildren.get(i));
        }
    }

    /**
     * Instruments the given code.
     *
     * @param url
     * @param originalCode
     * @return
     */
    @Override
    public String instrument(String url, String originalCode, boolean containsConditionalCompilation, SessionInfo.AgentType agentType) {
        // Only these exact two-character sources skip parsing, and no metadata is registered for
        // them.
        if (originalCode.equals("''") || originalCode.equals("\"\"")) {
            // an empty string literal is returned unchanged
            return originalCode;
        }

        return instrumentCode(url, originalCode, true, containsConditionalCompilation, agentType);
    }


    // Reused buffer for the instrumented output.
    private StringBuilder sharedStringBuilder = new StringBuilder();

    private String instrumentCode(String url,
            String originalCode, boolean isIndent, boolean containsConditionalCompilation, SessionInfo.AgentType agentType) {
        // The script is registered before any early return, so excluded and string-only scripts
        // still have metadata.
        final MetaScript script = metadata.registerScript(originalCode);
        if (url != null) {
            script.setUrl(url);
        }
        if(shouldExcludeFromInstrumentation(url, containsConditionalCompilation)) {
            // An excluded script still gets a "<script>" function and consumes an id, but its
            // source is returned unparsed.
            final MetaFunction function = metadata.registerFunction(script, "<script>", 0);
            metadata.registerTransformation(function, nextTransformationId++);
            return originalCode;
        }
        NanoTimer parseTimer = new NanoTimer().start();
        ScriptOrFnNode ast = Parser.parse(originalCode);
        if(log.isLoggable(Level.FINE)) {
            log.fine("Parsing took: " + parseTimer.stop().toString());
        }

        // Do not instrument a script that just consists of a string
        if(isOnlyString(ast)) {
            if(log.isLoggable(Level.FINE)) {
                String logCode = originalCode.length() > 50 ? originalCode.substring(0, 50) + "..." : originalCode;
                log.fine("Don't instrument: " + logCode);
            }
            // This return registers no function and consumes no id.
            return originalCode;
        }

        // The directive prologue ("use strict") is printed first, ahead of the script's enter
        // marker, so the script keeps its mode.
        Node prologue = new Node(135);
        moveDirectivePrologue(ast, prologue);

        NanoTimer instrumentationTimer = new NanoTimer().start();
        instrument(script, ast, agentType);
        log.fine("Instrumentation took: " + instrumentationTimer.stop().toString());

        // One buffer per instance is cleared on every call, and toString() hands back a separate
        // copy.
        sharedStringBuilder.setLength(0);
        if (prologue.getFirstChild() != null) {
            PrettyPrinter.appendString(sharedStringBuilder, ast, prologue, isIndent);
            sharedStringBuilder.append("\n");
        }
        // Registered after the walk, so the script's id is higher than the ids of all its
        // functions.
        final MetaFunction function = metadata.registerFunction(script, "<script>", 0);
        final InstrumentationRule rule = InstrumentationRulesetManager.match(function);
        int scriptId = -1;
        // A top-level const, and a strict script's top-level function, would be local to the try
        // block and hidden from the page's next scripts: the markers of such a script go without it.
        final boolean inTry = !declaresWhatABlockHides(ast, isStrict(prologue));
        if (rule == null || rule.isEnabled()) {
            // Example with id 12: after the prologue, the output goes on "_dt_methodEnter(12);\ntry {"
            // and ends "} finally {\n_dt_methodExit(12);\n}". The enter call sits outside the try.
            scriptId = nextTransformationId++;
            metadata.registerTransformation(function, scriptId);
            sharedStringBuilder.append("/* instrumented by dynaTrace */\n");
            sharedStringBuilder.append(FUNCTION_ENTER).append("(").append(scriptId).append(");\n");
            if (inTry) {
                sharedStringBuilder.append("try {\n");
            }
        }

        NanoTimer printTimer = new NanoTimer().start();
        PrettyPrinter.appendString(sharedStringBuilder, ast, isIndent);
        if(log.isLoggable(Level.FINE)) {
            log.fine("Printing took: " + printTimer.stop().toString());
        }

        // This is the same rule as above, so the header and footer are always added together.
        if (rule == null || rule.isEnabled()) {
            sharedStringBuilder.append(inTry ? "} finally {\n" : "\n");
            sharedStringBuilder.append(FUNCTION_EXIT).append("(").append(scriptId).append(");\n");
            if (inTry) {
                sharedStringBuilder.append("}\n");
            }
        }

        return sharedStringBuilder.toString();
    }

    /**
     * Moves the directive prologue of block (its leading string statements, such as "use strict")
     * to the back of target.
     */
    private static void moveDirectivePrologue(Node block, Node target) {
        for (Node child = block.getFirstChild(); child != null && (child.getType() == 132 || child.getType() == 133)
                && child.getFirstChild().getType() == 41; child = block.getFirstChild()) {
            block.removeChild(child);
            target.addChildToBack(child);
        }
    }

    /**
     * @return true if the directive prologue holds "use strict"
     */
    private static boolean isStrict(Node prologue) {
        for (Node directive = prologue.getFirstChild(); directive != null; directive = directive.getNext()) {
            if ("use strict".equals(directive.getFirstChild().getString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if the script's top level declares a const, or, in a strict script, a function:
     *         names that a block around the script would make its own
     */
    private static boolean declaresWhatABlockHides(ScriptOrFnNode ast, boolean strict) {
        for (Node child = ast.getFirstChild(); child != null; child = child.getNext()) {
            if (child.getType() == 153 || (strict && child.getType() == 108)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if a script should be excluded from instrumentation.
     *
     * @param url Script url
     * @return True if the script should be excluded, otherwise false
     */
    private boolean shouldExcludeFromInstrumentation(String url, boolean containsConditionalCompilation) {
        // A null url is never excluded by the path test, and conditional compilation excludes a
        // script whatever its url.
        return containsConditionalCompilation || (url != null && url.contains("/selenium-server/"));
    }

    /**
     * Checks if the the top-node in the JavaScript snippet only consists of a string expression statement,
     * i.e. something like <code>"foo"</code> or <code>'bar'</code>.
     *
     * @param ast Top-node of the parsed JavaScript snippet
     * @return true if the JavaScript snippet consists of a single string expression statement.
     */
    private boolean isOnlyString(ScriptOrFnNode ast) {
        // True only for a single top-level node of type 133 holding a single node of type 41.
        if(ast.getType() != 135) {
            return false;
        }
        Node expressionNode = ast.getFirstChild();
        if(expressionNode == null || expressionNode.getType() != 133 || expressionNode != ast.getLastChild()) {
            return false;
        }
        Node stringNode = expressionNode.getFirstChild();
        if(stringNode == null || stringNode.getType() != 41 || stringNode != expressionNode.getLastChild()) {
            return false;
        }
        return true;
    }


    /**
     * Get meta data for this instrumentor.
     */
    @Override
    public SessionMetadata getMetadata() {
        return metadata;
    }
}
