/*
 * Turns a parsed JavaScript syntax tree back into source text by walking it recursively and
 * appending to one StringBuilder. visit switches on each node's integer type, prints that
 * construct's syntax and recurses into its children. Nodes that refer to a function by index are
 * resolved through the enclosing script or function, then visited with that function as the new
 * root. All output goes through the print and println helpers, which share the newLine flag and
 * the jsLevel depth, so indentation is written lazily just before the first text of each line. The
 * static helpers and prettify build a printer, walk a tree and return or append the text; an
 * instance built with a position map also records where each function header lands in the output.
 */
package com.dynatrace.diagnostics.javascript;

import com.dynatrace.diagnostics.javascript.rhino.FunctionNode;
import com.dynatrace.diagnostics.javascript.rhino.Node;
import com.dynatrace.diagnostics.javascript.rhino.Parser;
import com.dynatrace.diagnostics.javascript.rhino.ScriptOrFnNode;
import com.dynatrace.diagnostics.javascript.rhino.Token;

import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Holds mutable per-walk state, so a reused instance continues after its previous output with
 * whatever depth and line state that walk left.
 */
public class PrettyPrinter {
    private static final boolean DEBUG = false;
    /**
     * Current nesting depth; indent() writes two spaces per level. Every increment in visit is
     * paired with a decrement, so a completed visit leaves the depth where it started.
     */
    private int jsLevel;
    /**
     * True when the last text written ended a line, so the next print or println first writes
     * indentation. It starts true, so the first line is indented as well.
     */
    private boolean newLine;
    private StringBuilder sb;
    /**
     * Maps a function's base position to the output offset just after its header keyword. It is
     * null unless the second constructor supplied it, and visit then skips recording.
     */
    private Map<Integer, Integer> positionMap;
    /**
     * When false, indent() writes nothing, but line breaks are still emitted.
     */
    private boolean isIndent;


    /**
     * Appends to the caller's builder, so any text already in it stays ahead of the output and
     * toString returns both.
     */
    public PrettyPrinter(final StringBuilder sb, final boolean isIndent) {
        this.isIndent = isIndent;
        this.jsLevel = 0;
        this.newLine = true;
        this.sb = sb;
    }

    /**
     * Writes into a fresh builder that is read back through toString, and records function header
     * positions into the given map.
     */
    public PrettyPrinter(final boolean isIndent, final Map<Integer, Integer> positionMap) {
        this(new StringBuilder(), isIndent);
        this.positionMap = positionMap;
    }

    /**
     * Prints node n and its subtree. root is the script or function whose function and regexp
     * tables resolve index props found under n, and it changes whenever a function reference is
     * followed. A node type with no case throws a RuntimeException naming the token and line, and
     * text appended before that point stays in the builder.
     */
    public void visit(final ScriptOrFnNode root, final Node n) {
        switch (n.getType()) {
        // Prints the children back to back with no separator and closes with a semicolon; the next
        // case does the same.
        case 132:
            visitChildNodes(root, n);
            print(";");
            break;
        case 133:
            visitChildNodes(root, n);
            print(";");
            break;
        case 129:
            // Prop 17 holds the label text, which is printed before the single labeled child.
            final String name = (String)n.getProp(17);
            print(name);
            print(": ");
            visit(root, n.getFirstChild());
            break;
        case 162:
            print(n.getString());
            break;

        /* Control Blocks */

        case 108:
            // A FunctionNode prints its own header and body. Any other node of this type is a
            // reference whose int prop 1 indexes root's function list.
            if (n instanceof FunctionNode) {
                final FunctionNode fn = (FunctionNode)n;

                // Prop 24 or 25 carries a getter or setter name. When either is set, the header is
                // "get name" or "set name" instead of the keyword, which the object-literal case
                // relies on.
                final String get = (String)fn.getProp(24);
                final String set = (String)fn.getProp(25);
                if (get != null) {
                    print("get " + get);
                } else if (set != null) {
                    print("set " + set);
                } else {
                    print("function");
                }

                // Recorded after the keyword and before the name, so the offset points just past
                // "function", "get x" or "set x" in the output.
                if (this.positionMap != null) {
                    this.positionMap.put(fn.getBasePosition(), this.sb.length());
                }

                // The space is written only for a non-empty name, so an anonymous function with
                // parameters a and b prints as function(a,b).
                if (fn.getFunctionName() != null && !fn.getFunctionName().equals("")) {
                    print(" ");
                }
                print(fn.getFunctionName());

                print("(");
                String sep = "";
                final List<String> params = fn.getParams();
                // Parameters are joined with a comma and no space, and the println after the loop
                // ends the header line, so the body's opening brace starts a new line.
                for (int i = 0, numParams = params.size(); i < numParams; i++) {
                    final String s = params.get(i);
                    print(sep);
                    sep = ",";
                    print(s);
                }
                println(")");
                visitChildNodes(root, n);
            }
            else {
                // Visiting the resolved function with itself as root makes its nested functions
                // and regexps resolve through its own tables.
                final int fnIndex = n.getExistingIntProp(1);
                final FunctionNode fn = root.getFunctionNode(fnIndex);
                visit(fn, fn);
            }
            break;
        case 116: {
            final Node cond = n.getFirstChild();
            final Node block = cond.getNext();
            print("while(");
            visit(root, cond);
            println(")");
            // A body of type 128 goes to the block case, which indents its own contents. Any other
            // body is a single statement that needs one extra level here; the loops, if and with
            // cases below follow the same rule.
            if (block.getType() != 128) {
                this.jsLevel++;
            }
            visit(root, block);
            if (block.getType() != 128) {
                this.jsLevel--;
            }
            break;
        }
        case 111: {
            final Node cond = n.getFirstChild();
            final Node ifTrue = cond.getNext();
            final Node ifFalse = ifTrue.getNext();
            print("if(");
            visit(root, cond);
            println(")");
            if (ifTrue.getType() != 128) {
                this.jsLevel++;
            }
            visit(root, ifTrue);
            // Ends the line after the then-branch in every case, because a block leaves output
            // right after its closing brace.
            println();
            if (ifTrue.getType() != 128) {
                this.jsLevel--;
            }
            if (ifFalse != null) {
                println("else");
                if (ifFalse.getType() != 128) {
                    this.jsLevel++;
                }
                visit(root, ifFalse);
                if (ifFalse.getType() != 128) {
                    this.jsLevel--;
                }
            }
            break;
        }
        case 123: {
            // Children are the variable, a guard and the body. A guard of type 127, the type that
            // otherwise prints a lone semicolon, means no guard; anything else is printed after "
            // if ".
            final Node var = n.getFirstChild();
            final Node some = var.getNext();
            final Node block = some.getNext();
            print("catch(");
            print(var.getString());
            if (some.getType() != 127) {
                print(" if ");
                visit(root, some);
            }
            println(")");
            visit(root, block);
            break;
        }
        case 80: {
            println("try");
            Node tryBlock = n.getFirstChild();
            visit(root, tryBlock);
            println();
            // Each sibling after the try block of type 123 is printed as a catch clause, and any
            // other sibling is printed as the finally block.
            for (Node catchBlock = tryBlock.getNext(); catchBlock != null; catchBlock = catchBlock.getNext()) {
                if (catchBlock.getType() == 123) {
                    visit(root, catchBlock);
                }
                else {
                    println("finally");
                    visit(root, catchBlock);
                }
            }
            break;
        }
        case 113: {
            final Node expr = n.getFirstChild();
            print("switch(");
            visit(root, expr);
            println(")");
            println("{");
            // The body sits one level inside the braces, and each label's statements sit one level
            // deeper still, one statement per line.
            this.jsLevel++;
            Node curCase = expr.getNext();
            while (curCase != null) {
                if (curCase.getType() == 114) {
                    final Node caseExpr = curCase.getFirstChild();
                    Node stmt = caseExpr.getNext();
                    print("case ");
                    visit(root, caseExpr);
                    println(":");

                    this.jsLevel++;
                    while (stmt != null) {
                        visit(root, stmt);
                        println();
                        stmt = stmt.getNext();
                    }
                    this.jsLevel--;
                }
                else if (curCase.getType() == 115) {
                    println("default:");
                    Node stmt = curCase.getFirstChild();
                    this.jsLevel++;
                    while (stmt != null) {
                        visit(root, stmt);
                        println();
                        stmt = stmt.getNext();
                    }
                    this.jsLevel--;
                }
                else {
                    // Children after the discriminant must be case (114) or default (115) nodes;
                    // anything else aborts with a RuntimeException that has no message.
                    throw new RuntimeException();
                }

                curCase = curCase.getNext();
            }
            this.jsLevel--;
            println("}");
            break;
        }
        case 117: {
            // The condition is the first child but is printed last, after the body, giving do ...
            // while(cond);.
            final Node cond = n.getFirstChild();
            final Node block = cond.getNext();
            println("do");
            if (block.getType() != 128) {
                this.jsLevel++;
            }
            visit(root, block);
            if (block.getType() != 128) {
                this.jsLevel--;
            }
            println();
            print("while(");
            visit(root, cond);
            println(");");
            break;
        }
        case 118: {
            // Children are expected in the order init, test, increment, body. Both "; " separators
            // are printed unconditionally, whatever each header part prints.
            final Node init = n.getFirstChild();
            final Node test = init.getNext();
            final Node incr = test.getNext();
            final Node body = incr.getNext();
            print("for(");

            visit(root, init);
            print("; ");

            visit(root, test);
            print("; ");

            visit(root, incr);
            println(")");

            if (body.getType() != 128) {
                this.jsLevel++;
            }
            visit(root, body);
            if (body.getType() != 128) {
                this.jsLevel--;
            }
            break;
        }
        case 160: {
            // Children are the loop variable, the iterated object and the body, in that order.
            final Node lhs = n.getFirstChild();
            final Node obj = lhs.getNext();
            final Node body = obj.getNext();

            print("for(");
            visit(root, lhs);
            print(" in ");
            visit(root, obj);
            println(")");

            // The level is raised here only for a bare statement body.
            if (body.getType() != 128) {
                this.jsLevel++;
            }
            visit(root, body);
            if (body.getType() != 128) {
                this.jsLevel--;
            }
            break;
        }
        case 128:
        case 140: {
            // Children are separated by a bare newline. Printing it sets newLine, so each
            // following statement is indented at the raised level. An empty block prints {, a line
            // break and } at the outer level.
            final Node first = n.getFirstChild();
            println("{");
            this.jsLevel++;
            visitChildNodes(root, n, "\n");
            if (first != null) {
                println(""); // ends the line of the last statement
            }
            this.jsLevel--;
            print("}");
            break;
        }
        case 127: {
            // An int prop 23 of 1 suppresses the semicolon. Any other value, including the default
            // 0 when the prop is absent, prints it.
            if (n.getIntProp(23, 0) != 1) {
                print(";");
            }
            break;
        }
        case 122: {
            final Node first = n.getFirstChild();
            final Node block = first.getNext();
            print("with(");
            visit(root, first);
            println(")");
            if (block.getType() != 128) {
                this.jsLevel++;
            }
            visit(root, block);
            if (block.getType() != 128) {
                this.jsLevel--;
            }
            break;
        }

        /* Control Flow Statements */

        case 50: {
            print("throw ");
            visitChildNodes(root, n);
            print(";");
            break;
        }
        case 4: {
            print("return");
            // The space is written only when there is an operand, so a bare return prints return;.
            if (n.getFirstChild() != null) {
                print(" ");
                visitChildNodes(root, n);
            }
            print(";");
            break;
        }
        case 119: {
            print("break");
            // Prop 17 holds an optional target label, giving for example break outer;; the
            // continue case reads it the same way.
            final String label = (String)n.getProp(17);
            if (label != null) {
                print(" ");
                print(label);
            }
            print(";");
            break;
        }
        case 120: {
            print("continue");
            final String label = (String)n.getProp(17);
            if (label != null) {
                print(" ");
                print(label);
            }
            print(";");
            break;
        }
        case 42: {
            print("null");
            break;
        }
        case 43: {
            print("this");
            break;
        }
        case 44: {
            print("false");
            break;
        }
        case 45: {
            print("true");
            break;
        }

        /* Data Values */

        case 40: {
            print(n.getString());
            break;
        }
        case 41: {
            // String literals are re-escaped for double quotes and always printed between double
            // quotes.
            print("\"");
            print(Parser.escapeString(n.getString(), '"'));
            print("\"");
            break;
        }
        // These node types produce no output.
        case 130:
        case 163: {
            break;
        }

        /* Property and Element Operations */

        case 88: {
            // Two operands joined by ", ".
            final Node first = n.getFirstChild();
            final Node second = first.getNext();
            visit(root, first);
            print(", ");
            visit(root, second);
            break;
        }
        case 36: {
            final Node first = n.getFirstChild();
            final Node second = first.getNext();
            visit(root, first);
            print("[");
            visit(root, second);
            print("]");
            break;
        }
        case 33: {
            final Node first = n.getFirstChild();
            final Node second = first.getNext();
            visit(root, first);
            print(".");
            // The second child's string is used as the property name as is, after the dot.
            print(second.getString());
            break;
        }
        case 31: {
            print("delete ");
            visit(root, n.getFirstChild());
            break;
        }
        case 67: {
            // Prints only the first child.
            visit(root, n.getFirstChild());
            break;
        }
        case 70: {
            // The first child is the callee, and all following siblings are arguments joined by ",
            // ". With no arguments, visitSiblings gets null and the parentheses stay empty.
            final Node first = n.getFirstChild();
            visit(root, first);
            print("(");
            visitSiblings(root, first.getNext(), ", ");
            print(")");
            break;
        }
        case 71: {
            // Prop 17 names the member printed after the dot.
            final String label = (String)n.getProp(17);

            final Node first = n.getFirstChild();
            visit(root, first);
            print(".");
            print(label);
            break;
        }
        case 76: {
            visit(root, n.getFirstChild());
            // Flag bit 4 doubles the dot, bit 2 adds "@", and a clear bit 1 wraps the name in
            // brackets. For a name x, flags 0 give .[x], flags 1 give .x and flags 3 give .@x.
            final int flags = n.getIntProp(16, 0);
            print(".");
            if ((flags & 4) != 0) {
                print(".");
            }
            if ((flags & 2) != 0) {
                print("@");
            }
            if ((flags & 1) == 0) {
                print("[");
            }
            print(n.getLastChild().getString());
            if ((flags & 1) == 0) {
                print("]");
            }
            break;
        }
        case 77: {
            // Uses the same flag bits as the previous case, with the second child printed before
            // "::" and the third child's string as the name, bracketed unless bit 1 is set.
            final int flags = n.getIntProp(16, 0);
            final Node first = n.getFirstChild();
            final Node second = first.getNext();
            final Node third = second.getNext();
            visit(root, first);
            print(".");
            if ((flags & 4) != 0) {
                print(".");
            }
            if ((flags & 2) != 0) {
                print("@");
            }

            visit(root, second);
            print("::");
            if ((flags & 1) == 0) {
                print("[");
            }
            print(third.getString());
            if ((flags & 1) == 0) {
                print("]");
            }
            break;
        }
        case 78: {
            // Always starts with "@", and the child is bracketed unless flag bit 1 is set.
            final int flags = n.getIntProp(16, 0);
            print("@");
            if ((flags & 1) == 0) {
                print("[");
            }
            visit(root, n.getFirstChild());
            if ((flags & 1) == 0) {
                print("]");
            }
            break;
        }

        /* Function Call and Constructor Operations */

        case 30: {
            print("new ");
            final Node first = n.getFirstChild();
            visit(root, first);
            final Node arg = first.getNext();
            // Parentheses are always printed, so a constructor call with no arguments comes out as
            // new X().
            print("(");
            if (arg != null) {
                visitSiblings(root, arg, ", ");
            }
            print(")");
            break;
        }
        case 38: {
            final Node first = n.getFirstChild();
            visit(root, first);
            print("(");
            visitSiblings(root, first.getNext(), ", ");
            print(")");
            break;
        }

        /* Property-list Initializer Operations */

        case 65: {
            // Elements are joined by ", " inside brackets.
            print("[");
            visitChildNodes(root, n, ", ");
            print("]");
            break;
        }
        case 66: {
            println("{");
            this.jsLevel++;

            // Prop 12 holds the keys as an Object array in the same order as the children, and i
            // walks it in step with them.
            final Object[] prop = (Object[])n.getProp(12);
            int i = 0;
            for (Node child = n.getFirstChild(); child != null; child = child.getNext()) {
                if (child.getType() == 108) {
                    final int fnIndex = child.getExistingIntProp(1);
                    final FunctionNode fn = root.getFunctionNode(fnIndex);
                    // With a getter or setter name, the header printed by visit already names the
                    // property, so the key and colon are skipped.
                    if (fn.getProp(24) != null || fn.getProp(25) != null) {
                        visit(fn, fn);
                    }
                    else {
                        print(prop[i]);
                        print(": ");
                        visit(fn, fn);
                    }
                }
                else {
                    print(prop[i]);
                    print(": ");
                    visit(root, child);
                }
                i++;
                // Every entry but the last ends with a comma and a line break; the last ends with
                // a line break only, so the closing brace sits on its own line.
                if (child.getNext() != null) {
                    println(",");
                }
                else {
                    println();
                }
            }
            this.jsLevel--;
            print("}");
            break;
        }

        /* Bitwise Operations */

        case 9: {
            // Binary operators go through printBinaryOp, which puts one space on each side of the
            // operator.
            printBinaryOp(root, n, "|");
            break;
        }
        case 10: {
            printBinaryOp(root, n, "^");
            break;
        }
        case 11: {
            printBinaryOp(root, n, "&");
            break;
        }
        case 18: {
            printBinaryOp(root, n, "<<");
            break;
        }
        case 19: {
            printBinaryOp(root, n, ">>");
            break;
        }
        case 20: {
            printBinaryOp(root, n, ">>>");
            break;
        }
        case 27: {
            print("~");
            visit(root, n.getFirstChild());
            break;
        }

        /* Arithmetic Operations */

        case 21: {
            printBinaryOp(root, n, "+");
            break;
        }
        case 22: {
            printBinaryOp(root, n, "-");
            break;
        }
        case 23: {
            printBinaryOp(root, n, "*");
            break;
        }
        case 24: {
            printBinaryOp(root, n, "/");
            break;
        }
        case 25: {
            printBinaryOp(root, n, "%");
            break;
        }
        case 29: {
            print("-");
            visit(root, n.getFirstChild());
            break;
        }

        /* Logical Operations */

        case 26: {
            print("!");
            visit(root, n.getFirstChild());
            break;
        }
        case 28: {
            // Prints "+" directly before the operand, with no space.
            print("+");
            visit(root, n.getFirstChild());
            break;
        }
        case 12: {
            printBinaryOp(root, n, "==");
            break;
        }

        case 13: {
            printBinaryOp(root, n, "!=");
            break;
        }

        case 46: {
            printBinaryOp(root, n, "===");
            break;
        }
        case 47: {
            printBinaryOp(root, n, "!==");
            break;
        }
        case 104: {
            printBinaryOp(root, n, "&&");
            break;

        }
        case 103: {
            printBinaryOp(root, n, "||");
            break;
        }
        case 101: {
            // Children are condition, then-value and else-value, printed as c ? a : b with no
            // parentheses added.
            final Node cond = n.getFirstChild();
            final Node ifTrue = cond.getNext();
            final Node ifFalse = ifTrue.getNext();
            visit(root, cond);
            print(" ? ");
            visit(root, ifTrue);
            print(" : ");
            visit(root, ifFalse);
            break;
        }

        /* Binary Relational Operations */

        case 15: {
            printBinaryOp(root, n, "<=");
            break;
        }
        case 14: {
            printBinaryOp(root, n, "<");
            break;
        }

        case 17: {
            printBinaryOp(root, n, ">=");
            break;
        }
        case 16: {
            printBinaryOp(root, n, ">");
            break;
        }
        case 52: {
            // The in operator also goes through printBinaryOp, so it gets the same single spaces
            // as the symbolic operators.
            printBinaryOp(root, n, "in");
            break;
        }
        case 53: {
            final Node lhs = n.getFirstChild();
            final Node rhs = lhs.getNext();
            visit(root, lhs);
            print(" instanceof ");
            visit(root, rhs);
            break;
        }

        /* Binary Assignment Operations */

        case 89: {
            printBinaryOp(root, n, "=");
            break;
        }
        case 90: {
            printBinaryOp(root, n, "|=");
            break;
        }
        case 91: {
            printBinaryOp(root, n, "^=");
            break;
        }
        case 92: {
            printBinaryOp(root, n, "&=");
            break;
        }
        case 93: {
            printBinaryOp(root, n, "<<=");
            break;
        }
        case 94: {
            printBinaryOp(root, n, ">>=");
            break;
        }
        case 95: {
            printBinaryOp(root, n, ">>>=");
            break;
        }
        case 96: {
            printBinaryOp(root, n, "+=");
            break;
        }
        case 97: {
            printBinaryOp(root, n, "-=");
            break;
        }
        case 98: {
            printBinaryOp(root, n, "*=");
            break;
        }
        case 99: {
            printBinaryOp(root, n, "/=");
            break;
        }
        case 100: {
            printBinaryOp(root, n, "%=");
            break;
        }

        /* Unary Operations */

        case 105: {
            // Bit 0x2 of int prop 13 selects the postfix form x++. When it is clear, including
            // when the prop is absent, the prefix form ++x is printed; the decrement case below
            // works the same way.
            if ((n.getIntProp(13, 0) & 0x2) != 0) {
                visit(root, n.getFirstChild());
                print("++");
            }
            else {
                print("++");
                visit(root, n.getFirstChild());
            }
            break;
        }
        case 106: {
            if ((n.getIntProp(13, 0) & 0x2) != 0) {
                visit(root, n.getFirstChild());
                print("--");
            }
            else {
                print("--");
                visit(root, n.getFirstChild());
            }
            break;
        }

        case 121:
        case 153: {
            // Node type 121 prints var and 153 prints const. Each declared name is a child whose
            // own children form its initializer, so a = 1 followed by a childless b gives var a =
            // 1, b;.
            print(n.getType() == 121 ? "var " : "const ");
            String sep = "";
            for (Node outer = n.getFirstChild(); outer != null; outer = outer.getNext()) {
                this.print(sep);
                sep = ", ";
                this.visit(root, outer);
                if (outer.getFirstChild() != null) {
                    this.print(" = ");
                    for (Node inner = outer.getFirstChild(); inner != null; inner = inner.getNext()) {
                        this.visit(root, inner);
                    }
                }
            }
            // As in the empty statement case, an int prop 23 of 1 leaves off the semicolon.
            if (n.getIntProp(23, 0) != 1) {
                print(";");
            }
            break;
        }

        case 145:
            // Prints the first child, then ".(" and the last child, then a closing parenthesis.
            visit(root, n.getFirstChild());
            print(".(");
            visit(root, n.getLastChild());
            print(")");
            break;
        case 161:
            // Wraps the single child in parentheses.
            print("(");
            visit(root, n.getFirstChild());
            print(")");
            break;

        case 135: {
            // Puts the children one per line, and each newline separator triggers indentation
            // before the next child.
            visitChildNodes(root, n, "\n");
            break;
        }
        case 136: {
            // The operand comes from the node's own string rather than from a child, unlike the
            // other typeof case below.
            print("typeof ");
            print(n.getString());
            break;
        }
        case 39: {
            print(n.getString());
            break;
        }
        case 159:
            print("debugger");
            break;
        case 32: {
            print("typeof ");
            visit(root, n.getFirstChild());
            break;
        }
        case 165: {
            // Parts of type 41 are printed raw here, without the quotes and escaping the
            // string-literal case adds; any other part is visited and wrapped in braces.
            for (Node child = n.getFirstChild(); child != null; child = child.getNext()) {
                if (child.getType() == 41) {
                    print(child.getString());
                }
                else {
                    print("{");
                    visit(root, child);
                    print("}");
                }
            }
            break;
        }
        case 125: {
            print("void ");
            visit(root, n.getFirstChild());
            break;
        }
        case 48: {
            // Int prop 4 indexes root's regexp tables, and a missing prop gives index -1. Pattern
            // and flags are printed as /pattern/flags.
            final int nr = n.getIntProp(4, -1);
            final String regExp = root.getRegexpString(nr);
            final String flags = root.getRegexpFlags(nr);

            print("/");
            print(regExp);
            print("/");
            print(flags);

            break;
        }
        default: {
            throw new RuntimeException(Token.name(n.getType()) + "@" + n.getLineno());
        }
        }
    }

    /**
     * Prints lhs op rhs with single spaces around op. When the left operand is a chain of nested
     * additions, the chain is collected on a stack and printed innermost first instead of
     * recursing through visit once per level. For ((a + b) + c) < d, both addition nodes are
     * pushed, a leads, then " + b", " + c" and " < d" follow, giving a + b + c < d.
     */
    private void printBinaryOp(final ScriptOrFnNode root, final Node n, final String op) {
        Node lhs = n.getFirstChild();
        final Stack<Node> nodes = new Stack<>();

        // flatten a left-nested chain of additions
        while (lhs.getType() == 21) {
            nodes.push(lhs);
            lhs = lhs.getFirstChild();
        }

        // Only the left spine is flattened; the right operand of each addition and of n itself is
        // visited normally.
        if (!nodes.isEmpty()) {
            Node cur = nodes.pop();
            visit(root, cur.getFirstChild());
            print(" + ");
            visit(root, cur.getLastChild());

            while (!nodes.isEmpty()) {
                cur = nodes.pop();
                print(" + ");
                visit(root, cur.getLastChild());
            }

            print(" ");
            print(op);
            print(" ");
            visit(root, n.getLastChild());
        }
        else {
            visit(root, n.getFirstChild());
            print(" ");
            print(op);
            print(" ");
            visit(root, n.getLastChild());
        }
    }


    /**
     * Used for non-String values such as object-literal keys. It always clears newLine, even if
     * the value's text ends in a line break, because only the String overload inspects the last
     * character.
     */
    private void print(final Object o) {
        if (this.newLine) {
            indent();
        }
        this.sb.append(o);
        this.newLine = false;
    }

    /**
     * newLine is set only when the text ends in a line feed. An empty string still writes any
     * pending indentation and leaves the line open, which the separator loops rely on for their
     * first child.
     */
    private void print(final String s) {
        if (this.newLine) {
            indent();
        }
        this.sb.append(s);

        final int len = s.length();
        this.newLine = len > 0 && s.charAt(len - 1) == '\n';
    }

    /**
     * Indents first when the line is empty, so a blank line printed at depth one or more holds
     * only spaces when indentation is on.
     */
    private void println() {
        if (this.newLine) {
            indent();
        }
        this.sb.append("\n");
        this.newLine = true;
    }

    private void println(final String s) {
        if (this.newLine) {
            indent();
        }
        this.sb.append(s);
        this.sb.append("\n");
        this.newLine = true;
    }

    /**
     * Writes nothing when isIndent is false or the depth is 0.
     */
    private void indent() {
        if (this.isIndent) {
            for (int i = 0; i < this.jsLevel; i++) {
                this.sb.append("  ");
            }
        }
    }

    /**
     * Visits every child in order with no text between them. Function references are resolved
     * through root and printed with the function as root, as in the function case of visit.
     */
    private void visitChildNodes(final ScriptOrFnNode root, final Node n) {
        Node child = n.getFirstChild();

        while (child != null) {
            if (child.getType() == 108) {
                final int fnIndex = child.getExistingIntProp(1);
                final FunctionNode fn = root.getFunctionNode(fnIndex);
                visit(fn, fn);
            }
            else {
                visit(root, child);
            }
            child = child.getNext();
        }
    }

    /**
     * The separator is printed before every child but the first. The initial empty separator still
     * writes any pending indentation.
     */
    private void visitChildNodes(final ScriptOrFnNode root, final Node n, final String seperator) {
        String sep = "";

        Node child = n.getFirstChild();
        while (child != null) {
            print(sep);
            sep = seperator;
            if (child.getType() == 108) {
                final int fnIndex = child.getExistingIntProp(1);
                final FunctionNode fn = root.getFunctionNode(fnIndex);
                visit(fn, fn);
            }
            else {
                visit(root, child);
            }
            child = child.getNext();
        }
    }

    /**
     * Works like the separator variant of visitChildNodes, but starts at the given node and
     * follows its siblings, so callers can skip a leading callee. A null start prints nothing.
     */
    private void visitSiblings(final ScriptOrFnNode root, final Node firstChild, final String seperator) {
        String sep = "";

        Node child = firstChild;
        while (child != null) {
            print(sep);
            sep = seperator;
            if (child.getType() == 108) {
                final int fnIndex = child.getExistingIntProp(1);
                final FunctionNode fn = root.getFunctionNode(fnIndex);
                visit(fn, fn);
            }
            else {
                visit(root, child);
            }
            child = child.getNext();
        }
    }

    @Override
    public String toString() {
        // Returns everything in the builder, including any text it held before this printer wrote
        // to it.
        return this.sb.toString();
    }

    // Static functions

    public static void appendString(final StringBuilder sb, final ScriptOrFnNode tree, final Node n, final boolean isIndent) {
        // The printer built here has no position map, so function positions are not recorded.
        final PrettyPrinter p = new PrettyPrinter(sb, isIndent);
        p.visit(tree, n);
    }

    public static void appendString(final StringBuilder sb, final ScriptOrFnNode tree, final boolean isIndent) {
        // Prints the whole tree, with the tree itself as both root and starting node.
        appendString(sb, tree, tree, isIndent);
    }

    public static String toString(final ScriptOrFnNode tree, final Node n, final boolean isIndent) {
        // Uses a fresh builder, so the result holds only this node's text.
        final StringBuilder sb = new StringBuilder();
        appendString(sb, tree, n, isIndent);
        return sb.toString();
    }

    public static String toString(final ScriptOrFnNode tree, final boolean isIndent) {
        final StringBuilder sb = new StringBuilder();
        appendString(sb, tree, tree, isIndent);
        return sb.toString();
    }

    public static String prettify(final String code) {
        // The output is rebuilt entirely from the parsed tree with two-space indentation, so
        // layout follows the printer's rules rather than the input's.
        final ScriptOrFnNode tree = Parser.parse(code);
        return PrettyPrinter.toString(tree, true);
    }
}
