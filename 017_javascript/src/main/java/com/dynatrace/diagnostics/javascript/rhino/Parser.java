package com.dynatrace.diagnostics.javascript.rhino;

import java.util.ArrayList;
import java.util.List;

import org.htmlunit.corejs.javascript.CompilerEnvirons;
import org.htmlunit.corejs.javascript.Context;
import org.htmlunit.corejs.javascript.EvaluatorException;
import org.htmlunit.corejs.javascript.ScriptRuntime;
import org.htmlunit.corejs.javascript.ast.AbstractObjectProperty;
import org.htmlunit.corejs.javascript.ast.ArrayLiteral;
import org.htmlunit.corejs.javascript.ast.Assignment;
import org.htmlunit.corejs.javascript.ast.AstNode;
import org.htmlunit.corejs.javascript.ast.AstRoot;
import org.htmlunit.corejs.javascript.ast.BreakStatement;
import org.htmlunit.corejs.javascript.ast.CatchClause;
import org.htmlunit.corejs.javascript.ast.ConditionalExpression;
import org.htmlunit.corejs.javascript.ast.ContinueStatement;
import org.htmlunit.corejs.javascript.ast.DoLoop;
import org.htmlunit.corejs.javascript.ast.ElementGet;
import org.htmlunit.corejs.javascript.ast.EmptyExpression;
import org.htmlunit.corejs.javascript.ast.EmptyStatement;
import org.htmlunit.corejs.javascript.ast.ExpressionStatement;
import org.htmlunit.corejs.javascript.ast.ForInLoop;
import org.htmlunit.corejs.javascript.ast.ForLoop;
import org.htmlunit.corejs.javascript.ast.FunctionCall;
import org.htmlunit.corejs.javascript.ast.IfStatement;
import org.htmlunit.corejs.javascript.ast.InfixExpression;
import org.htmlunit.corejs.javascript.ast.KeywordLiteral;
import org.htmlunit.corejs.javascript.ast.Label;
import org.htmlunit.corejs.javascript.ast.LabeledStatement;
import org.htmlunit.corejs.javascript.ast.Name;
import org.htmlunit.corejs.javascript.ast.NewExpression;
import org.htmlunit.corejs.javascript.ast.NumberLiteral;
import org.htmlunit.corejs.javascript.ast.ObjectLiteral;
import org.htmlunit.corejs.javascript.ast.ObjectProperty;
import org.htmlunit.corejs.javascript.ast.ParenthesizedExpression;
import org.htmlunit.corejs.javascript.ast.PropertyGet;
import org.htmlunit.corejs.javascript.ast.RegExpLiteral;
import org.htmlunit.corejs.javascript.ast.ReturnStatement;
import org.htmlunit.corejs.javascript.ast.Scope;
import org.htmlunit.corejs.javascript.ast.StringLiteral;
import org.htmlunit.corejs.javascript.ast.SwitchCase;
import org.htmlunit.corejs.javascript.ast.SwitchStatement;
import org.htmlunit.corejs.javascript.ast.ThrowStatement;
import org.htmlunit.corejs.javascript.ast.TryStatement;
import org.htmlunit.corejs.javascript.ast.UnaryExpression;
import org.htmlunit.corejs.javascript.ast.UpdateExpression;
import org.htmlunit.corejs.javascript.ast.VariableDeclaration;
import org.htmlunit.corejs.javascript.ast.VariableInitializer;
import org.htmlunit.corejs.javascript.ast.WhileLoop;
import org.htmlunit.corejs.javascript.ast.WithStatement;

/**
 * Parses JavaScript source into the tree that the printer and the instrumenter read. The parser
 * of a served Rhino fork (under its own package, beside Rhino 1.7R2) gives a syntax tree that keeps the source's structure (statements, parentheses,
 * literals); this class builds the tree's nodes from it (see {@link Token}):
 * <ul>
 * <li>a script ({@link ScriptOrFnNode}, SCRIPT) and a function ({@link FunctionNode}, one BLOCK
 * child) hold their statements; a function written in one of them is a FUNCTION node whose
 * {@link Node#FUNCTION_PROP} indexes the function in its table, a regular expression a REGEXP node
 * whose REGEXP_PROP indexes the regexp table</li>
 * <li>IF: condition, then, else if any; WHILE: condition, body; DO: condition, body; FOR: init,
 * condition, increment (EMPTY_EXPRESSION where left out), body; FOR_IN: variable, object, body;
 * WITH: object, body; SWITCH: expression, then CASE (expression, statements) and DEFAULT
 * (statements); TRY: block, CATCH (name, condition or EMPTY, block) nodes, finally block if any;
 * LABEL (name in NAME_PROP): statement; BREAK and CONTINUE: label in NAME_PROP</li>
 * <li>an expression statement is EXPR_RESULT in the script and EXPR_VOID in a function; VAR and
 * CONST hold a NAME per variable, with its initializer as child; inside for (...) they carry
 * NO_SEMICOLON_PROP</li>
 * <li>operators, assignments and calls hold their operands in source order; an OBJECTLIT holds
 * the values, its keys in OBJECT_IDS_PROP (a String for a name or a quoted string, an Integer or
 * the printed number)</li>
 * </ul>
 */
public class Parser {

    /**
     * @throws EvaluatorException on a syntax error
     * @throws UnsupportedOperationException for a construct the tree has no node for (E4X, let,
     *         generators, destructuring, for each)
     */
    public static ScriptOrFnNode parse(String source) {
        CompilerEnvirons env = new CompilerEnvirons();
        env.setLanguageVersion(Context.VERSION_DEFAULT);
        AstRoot ast = new org.htmlunit.corejs.javascript.Parser(env, THROWING_REPORTER).parse(source, "", 1);
        ScriptOrFnNode script = new ScriptOrFnNode(Token.SCRIPT);
        new Parser(script, false, source).addStatements(script, ast);
        return script;
    }

    public static String escapeString(String s, char escapeQuote) {
        return ScriptRuntime.escapeString(s, escapeQuote);
    }

    /** The script or function whose tables take the functions and regexps met. */
    private final ScriptOrFnNode owner;
    private final boolean inFunction;
    /** The parsed source: the served parser gives const the type of let, the source tells them apart. */
    private final String source;

    private Parser(ScriptOrFnNode owner, boolean inFunction, String source) {
        this.owner = owner;
        this.inFunction = inFunction;
        this.source = source;
    }

    /** Adds the statements that are the children of the given syntax node. */
    private void addStatements(Node parent, org.htmlunit.corejs.javascript.Node statements) {
        for (org.htmlunit.corejs.javascript.Node statement : statements) {
            parent.addChildToBack(statement((AstNode) statement));
        }
    }

    private Node statement(AstNode s) {
        Node n;
        if (s instanceof ExpressionStatement) {
            AstNode expression = ((ExpressionStatement) s).getExpression();
            if (expression instanceof VariableDeclaration) {
                return statement(expression);
            }
            n = new Node(inFunction ? Token.EXPR_VOID : Token.EXPR_RESULT, expression(expression));
        } else if (s instanceof org.htmlunit.corejs.javascript.ast.FunctionNode) {
            n = function((org.htmlunit.corejs.javascript.ast.FunctionNode) s);
        } else if (s instanceof VariableDeclaration) {
            n = variables((VariableDeclaration) s);
        } else if (s instanceof IfStatement) {
            IfStatement i = (IfStatement) s;
            n = new Node(Token.IF, expression(i.getCondition()));
            n.addChildToBack(statement(i.getThenPart()));
            if (i.getElsePart() != null) {
                n.addChildToBack(statement(i.getElsePart()));
            }
        } else if (s instanceof WhileLoop) {
            WhileLoop w = (WhileLoop) s;
            n = new Node(Token.WHILE, expression(w.getCondition()));
            n.addChildToBack(statement(w.getBody()));
        } else if (s instanceof DoLoop) {
            DoLoop d = (DoLoop) s;
            n = new Node(Token.DO, expression(d.getCondition()));
            n.addChildToBack(statement(d.getBody()));
        } else if (s instanceof ForInLoop) {
            ForInLoop f = (ForInLoop) s;
            if (f.isForEach() || f.isForOf()) {
                throw unsupported(s);
            }
            n = new Node(Token.FOR_IN, forPart(f.getIterator()));
            n.addChildToBack(expression(f.getIteratedObject()));
            n.addChildToBack(statement(f.getBody()));
        } else if (s instanceof ForLoop) {
            ForLoop f = (ForLoop) s;
            n = new Node(Token.FOR, forPart(f.getInitializer()));
            n.addChildToBack(expression(f.getCondition()));
            n.addChildToBack(expression(f.getIncrement()));
            n.addChildToBack(statement(f.getBody()));
        } else if (s instanceof WithStatement) {
            WithStatement w = (WithStatement) s;
            n = new Node(Token.WITH, expression(w.getExpression()));
            n.addChildToBack(statement(w.getStatement()));
        } else if (s instanceof SwitchStatement) {
            SwitchStatement sw = (SwitchStatement) s;
            n = new Node(Token.SWITCH, expression(sw.getExpression()));
            for (SwitchCase c : sw.getCases()) {
                Node caseNode = new Node(c.isDefault() ? Token.DEFAULT : Token.CASE);
                caseNode.setLineno(c.getLineno());
                if (!c.isDefault()) {
                    caseNode.addChildToBack(expression(c.getExpression()));
                }
                if (c.getStatements() != null) {
                    for (AstNode statement : c.getStatements()) {
                        caseNode.addChildToBack(statement(statement));
                    }
                }
                n.addChildToBack(caseNode);
            }
        } else if (s instanceof TryStatement) {
            TryStatement t = (TryStatement) s;
            n = new Node(Token.TRY, statement(t.getTryBlock()));
            for (CatchClause c : t.getCatchClauses()) {
                if (!(c.getVarName() instanceof Name)) {
                    throw unsupported(c);
                }
                Node catchNode = new Node(Token.CATCH, name((Name) c.getVarName()));
                catchNode.setLineno(c.getLineno());
                catchNode.addChildToBack(c.getCatchCondition() != null ? expression(c.getCatchCondition()) : new Node(Token.EMPTY));
                catchNode.addChildToBack(statement(c.getBody()));
                n.addChildToBack(catchNode);
            }
            if (t.getFinallyBlock() != null) {
                n.addChildToBack(statement(t.getFinallyBlock()));
            }
        } else if (s instanceof LabeledStatement) {
            LabeledStatement l = (LabeledStatement) s;
            n = statement(l.getStatement());
            List<Label> labels = l.getLabels();
            for (int i = labels.size() - 1; i >= 0; i--) {
                n = new Node(Token.LABEL, n);
                n.putProp(Node.NAME_PROP, labels.get(i).getName());
                n.setLineno(labels.get(i).getLineno());
            }
        } else if (s instanceof BreakStatement) {
            n = jump(Token.BREAK, ((BreakStatement) s).getBreakLabel());
        } else if (s instanceof ContinueStatement) {
            n = jump(Token.CONTINUE, ((ContinueStatement) s).getLabel());
        } else if (s instanceof ReturnStatement) {
            AstNode value = ((ReturnStatement) s).getReturnValue();
            n = value == null ? new Node(Token.RETURN) : new Node(Token.RETURN, expression(value));
        } else if (s instanceof ThrowStatement) {
            n = new Node(Token.THROW, expression(((ThrowStatement) s).getExpression()));
        } else if (s instanceof EmptyStatement || s instanceof EmptyExpression) {
            n = new Node(Token.EMPTY);
        } else if (s instanceof KeywordLiteral && s.getType() == org.htmlunit.corejs.javascript.Token.DEBUGGER) {
            n = new Node(Token.DEBUGGER);
        } else if ((s instanceof Scope || s instanceof org.htmlunit.corejs.javascript.ast.Block)
                && s.getType() == org.htmlunit.corejs.javascript.Token.BLOCK) {
            // a block written in the source
            n = new Node(Token.BLOCK);
            addStatements(n, s);
        } else {
            throw unsupported(s);
        }
        n.setLineno(s.getLineno());
        return n;
    }

    /** The first part of for (...;...;...) or for (... in ...): a declaration without semicolon or an expression. */
    private Node forPart(AstNode part) {
        if (part instanceof VariableDeclaration) {
            Node n = variables((VariableDeclaration) part);
            n.putIntProp(Node.NO_SEMICOLON_PROP, 1);
            return n;
        }
        return expression(part);
    }

    private Node variables(VariableDeclaration d) {
        Node n;
        if (d.isVar()) {
            n = new Node(Token.VAR);
        } else if (d.isConst() || source.startsWith("const", d.getAbsolutePosition())) {
            n = new Node(Token.CONST);
        } else {
            throw unsupported(d);
        }
        for (VariableInitializer v : d.getVariables()) {
            if (v.isDestructuring()) {
                throw unsupported(v);
            }
            Node name = name((Name) v.getTarget());
            if (v.getInitializer() != null) {
                name.addChildToBack(expression(v.getInitializer()));
            }
            n.addChildToBack(name);
        }
        n.setLineno(d.getLineno());
        return n;
    }

    private static Node jump(int type, Name label) {
        Node n = new Node(type);
        if (label != null) {
            n.putProp(Node.NAME_PROP, label.getIdentifier());
        }
        return n;
    }

    private static Node name(Name name) {
        Node n = Node.newString(Token.NAME, name.getIdentifier());
        n.setLineno(name.getLineno());
        return n;
    }

    /**
     * @return a FUNCTION node that refers to the function, which goes into the owner's table
     */
    private Node function(org.htmlunit.corejs.javascript.ast.FunctionNode f) {
        if (f.isExpressionClosure() || f.isGenerator() || f.getFunctionType() == org.htmlunit.corejs.javascript.ast.FunctionNode.ARROW_FUNCTION) {
            throw unsupported(f);
        }
        List<String> params = new ArrayList<String>();
        for (AstNode param : f.getParams()) {
            if (!(param instanceof Name)) {
                throw unsupported(param);
            }
            params.add(((Name) param).getIdentifier());
        }
        // the base position lies after the keyword, as where the printer puts a function: the source
        // view selects the keyword before it
        int position = f.getAbsolutePosition();
        if (source.startsWith("function", position)) {
            position += "function".length();
        }
        FunctionNode fn = new FunctionNode(f.getFunctionName() == null ? "" : f.getFunctionName().getIdentifier(),
                params, position);
        fn.setLineno(f.getLineno());
        Node body = new Node(Token.BLOCK);
        new Parser(fn, true, source).addStatements(body, f.getBody());
        fn.addChildToBack(body);

        Node ref = new Node(Token.FUNCTION);
        ref.putIntProp(Node.FUNCTION_PROP, owner.addFunction(fn));
        return ref;
    }

    private Node expression(AstNode e) {
        Node n;
        if (e instanceof Name) {
            n = Node.newString(Token.NAME, ((Name) e).getIdentifier());
        } else if (e instanceof NumberLiteral) {
            // a number too large for a double is written as in the source: Infinity would read back as a name
            NumberLiteral number = (NumberLiteral) e;
            n = Node.newString(Token.NUMBER, Double.isInfinite(number.getNumber()) ? number.getValue() : ScriptRuntime.numberToString(number.getNumber(), 10));
        } else if (e instanceof StringLiteral) {
            n = Node.newString(Token.STRING, ((StringLiteral) e).getValue());
        } else if (e instanceof KeywordLiteral && e.getType() == org.htmlunit.corejs.javascript.Token.UNDEFINED) {
            // a name like any other in the tree
            n = Node.newString(Token.NAME, "undefined");
        } else if (e instanceof KeywordLiteral) {
            n = new Node(type(e.getType(), e));
        } else if (e instanceof RegExpLiteral) {
            RegExpLiteral r = (RegExpLiteral) e;
            n = new Node(Token.REGEXP);
            n.putIntProp(Node.REGEXP_PROP, owner.addRegexp(r.getValue(), r.getFlags() == null ? "" : r.getFlags()));
        } else if (e instanceof EmptyExpression) {
            n = new Node(Token.EMPTY_EXPRESSION);
        } else if (e instanceof ParenthesizedExpression) {
            n = new Node(Token.PARENTHESES, expression(((ParenthesizedExpression) e).getExpression()));
        } else if (e instanceof org.htmlunit.corejs.javascript.ast.FunctionNode) {
            n = function((org.htmlunit.corejs.javascript.ast.FunctionNode) e);
        } else if (e instanceof ArrayLiteral) {
            n = new Node(Token.ARRAYLIT);
            for (AstNode element : ((ArrayLiteral) e).getElements()) {
                n.addChildToBack(expression(element));
            }
            // holes print as nothing between ", ": a hole at the end needs one more to keep its comma
            if (n.getLastChild() != null && n.getLastChild().getType() == Token.EMPTY_EXPRESSION) {
                n.addChildToBack(new Node(Token.EMPTY_EXPRESSION));
            }
        } else if (e instanceof ObjectLiteral) {
            n = objectLiteral((ObjectLiteral) e);
        } else if (e instanceof PropertyGet) {
            PropertyGet p = (PropertyGet) e;
            n = new Node(Token.GETPROP, target(p.getTarget()));
            n.addChildToBack(name(p.getProperty()));
        } else if (e instanceof ElementGet) {
            ElementGet g = (ElementGet) e;
            n = new Node(Token.GETELEM, expression(g.getTarget()));
            n.addChildToBack(expression(g.getElement()));
        } else if (e instanceof FunctionCall) {
            FunctionCall c = (FunctionCall) e;
            if (e instanceof NewExpression && ((NewExpression) e).getInitializer() != null) {
                throw unsupported(e);
            }
            n = new Node(e instanceof NewExpression ? Token.NEW : Token.CALL, expression(c.getTarget()));
            for (AstNode argument : c.getArguments()) {
                n.addChildToBack(expression(argument));
            }
        } else if (e instanceof ConditionalExpression) {
            ConditionalExpression c = (ConditionalExpression) e;
            n = new Node(Token.HOOK, expression(c.getTestExpression()));
            n.addChildToBack(expression(c.getTrueExpression()));
            n.addChildToBack(expression(c.getFalseExpression()));
        } else if (e instanceof Assignment || e.getClass() == InfixExpression.class) {
            InfixExpression i = (InfixExpression) e;
            n = new Node(type(i.getOperator(), e), expression(i.getLeft()));
            n.addChildToBack(expression(i.getRight()));
        } else if (e instanceof UpdateExpression) {
            UpdateExpression u = (UpdateExpression) e;
            int type = type(u.getOperator(), u);
            n = new Node(type, expression(u.getOperand()));
            n.putIntProp(Node.INCRDECR_PROP, (type == Token.DEC ? Node.DECR_FLAG : 0) | (u.isPostfix() ? Node.POST_FLAG : 0));
        } else if (e instanceof UnaryExpression) {
            n = unary((UnaryExpression) e);
        } else {
            throw unsupported(e);
        }
        n.setLineno(e.getLineno());
        return n;
    }

    private Node unary(UnaryExpression u) {
        int type = type(u.getOperator(), u);
        Node operand = expression(u.getOperand());
        // the printer writes a unary operator right before its operand: - -a and + +a would read
        // as --a and ++a
        int inner = operand.getType();
        if ((type == Token.NEG && (inner == Token.NEG || inner == Token.DEC))
                || (type == Token.POS && (inner == Token.POS || inner == Token.INC))) {
            operand = new Node(Token.PARENTHESES, operand);
        }
        return new Node(type, operand);
    }

    /** The object of a property access: a number written without a dot gets parentheses (1.x would not parse). */
    private Node target(AstNode target) {
        Node n = expression(target);
        if (target instanceof NumberLiteral && n.getString().matches("[0-9]+")) {
            n = new Node(Token.PARENTHESES, n);
        }
        return n;
    }

    private Node objectLiteral(ObjectLiteral o) {
        Node n = new Node(Token.OBJECTLIT);
        List<AbstractObjectProperty> properties = o.getElements();
        Object[] keys = new Object[properties.size()];
        for (int i = 0; i < keys.length; i++) {
            if (!(properties.get(i) instanceof ObjectProperty) || ((ObjectProperty) properties.get(i)).isNormalMethod()) {
                throw unsupported(properties.get(i));
            }
            ObjectProperty p = (ObjectProperty) properties.get(i);
            AstNode key = p.getKey();
            if (key instanceof Name) {
                keys[i] = ((Name) key).getIdentifier();
            } else if (key instanceof StringLiteral) {
                keys[i] = "\"" + escapeString(((StringLiteral) key).getValue(), '"') + "\"";
            } else if (key instanceof NumberLiteral) {
                double number = ((NumberLiteral) key).getNumber();
                keys[i] = number == (int) number ? (Object) Integer.valueOf((int) number) : ScriptRuntime.numberToString(number, 10);
            } else {
                throw unsupported(key);
            }
            Node value = expression(p.getValue());
            if (p.isGetterMethod() || p.isSetterMethod()) {
                FunctionNode fn = owner.getFunctionNode(value.getExistingIntProp(Node.FUNCTION_PROP));
                fn.putProp(p.isGetterMethod() ? Node.GETTER_PROP : Node.SETTER_PROP, String.valueOf(keys[i]));
            }
            n.addChildToBack(value);
        }
        n.putProp(Node.OBJECT_IDS_PROP, keys);
        return n;
    }

    /** The tree's type for the served parser's operator or literal type (both use the same names). */
    private static int type(int served, AstNode e) {
        int type = Token.number(org.htmlunit.corejs.javascript.Token.typeToName(served));
        if (type == -1) {
            throw unsupported(e);
        }
        return type;
    }

    private static UnsupportedOperationException unsupported(AstNode n) {
        return new UnsupportedOperationException(n.shortName() + "@" + n.getLineno());
    }

    private static final org.htmlunit.corejs.javascript.ErrorReporter THROWING_REPORTER = new org.htmlunit.corejs.javascript.ErrorReporter() {
        @Override
        public void warning(String message, String sourceName, int line, String lineSource, int lineOffset) {
            // warnings do not stop parsing
        }

        @Override
        public void error(String message, String sourceName, int line, String lineSource, int lineOffset) {
            throw runtimeError(message, sourceName, line, lineSource, lineOffset);
        }

        @Override
        public EvaluatorException runtimeError(String message, String sourceName, int line, String lineSource, int lineOffset) {
            return new EvaluatorException(message, sourceName, line, lineSource, lineOffset);
        }
    };
}
