package com.dynatrace.diagnostics.javascript.rhino;

/**
 * A node of the parse tree: a type (see {@link Token}), a list of children, a list of properties and
 * a line. Nodes compare by identity.
 */
public class Node {

    /** On a {@link Token#FUNCTION} node that stands for a function: its index in the enclosing script or function. */
    public static final int FUNCTION_PROP = 1;
    /** On a {@link Token#REGEXP} node: its index in the enclosing script or function. */
    static final int REGEXP_PROP = 4;
    /** On an {@link Token#OBJECTLIT} node: the keys, an Object[] in child order. */
    static final int OBJECT_IDS_PROP = 12;
    /** On {@link Token#INC} and {@link Token#DEC}: {@link #DECR_FLAG} and {@link #POST_FLAG}. */
    static final int INCRDECR_PROP = 13;
    static final int DECR_FLAG = 0x1, POST_FLAG = 0x2;
    /** On labels, break and continue: the label's name. */
    static final int NAME_PROP = 17;
    /** 1 on a declaration or empty statement that is printed without its semicolon. */
    static final int NO_SEMICOLON_PROP = 23;
    /** On a function of an object literal: the property name it gets (get x() {...}) or sets. */
    static final int GETTER_PROP = 24, SETTER_PROP = 25;

    private final int type;
    private int lineno = -1;
    private Node next;
    private Node first;
    private Node last;
    private PropListItem propListHead;

    public Node(int nodeType) {
        this.type = nodeType;
    }

    public Node(int nodeType, Node child) {
        this(nodeType);
        first = last = child;
        child.next = null;
    }

    public static Node newString(int type, String str) {
        return new StringNode(type, str);
    }

    public int getType() {
        return type;
    }

    public int getLineno() {
        return lineno;
    }

    void setLineno(int lineno) {
        this.lineno = lineno;
    }

    /**
     * @return the string of a string node (names, string literals, numbers as JavaScript prints them)
     */
    public final String getString() {
        return ((StringNode) this).str;
    }

    public Node getFirstChild() {
        return first;
    }

    public Node getLastChild() {
        return last;
    }

    public Node getNext() {
        return next;
    }

    public void addChildToBack(Node child) {
        child.next = null;
        if (last == null) {
            first = last = child;
            return;
        }
        last.next = child;
        last = child;
    }

    /** Adds children and the siblings that follow it. */
    public void addChildrenToBack(Node children) {
        if (last != null) {
            last.next = children;
        }
        last = lastSibling(children);
        if (first == null) {
            first = children;
        }
    }

    /** Adds children and the siblings that follow it in front of the first child. */
    public void addChildrenToFront(Node children) {
        Node lastSib = lastSibling(children);
        lastSib.next = first;
        first = children;
        if (last == null) {
            last = lastSib;
        }
    }

    public void removeChild(Node child) {
        Node prev = childBefore(child);
        if (prev == null) {
            first = first.next;
        } else {
            prev.next = child.next;
        }
        if (child == last) {
            last = prev;
        }
        child.next = null;
    }

    public void replaceChild(Node child, Node newChild) {
        newChild.next = child.next;
        if (child == first) {
            first = newChild;
        } else {
            childBefore(child).next = newChild;
        }
        if (child == last) {
            last = newChild;
        }
        child.next = null;
    }

    private Node childBefore(Node child) {
        if (child == first) {
            return null;
        }
        Node n = first;
        while (n.next != child) {
            n = n.next;
            if (n == null) {
                throw new IllegalArgumentException("node is not a child");
            }
        }
        return n;
    }

    private static Node lastSibling(Node n) {
        while (n.next != null) {
            n = n.next;
        }
        return n;
    }

    public Object getProp(int propType) {
        PropListItem item = lookupProperty(propType);
        return item == null ? null : item.objectValue;
    }

    public int getIntProp(int propType, int defaultValue) {
        PropListItem item = lookupProperty(propType);
        return item == null ? defaultValue : item.intValue;
    }

    public int getExistingIntProp(int propType) {
        PropListItem item = lookupProperty(propType);
        if (item == null) {
            throw new IllegalStateException("no property " + propType + " on " + this);
        }
        return item.intValue;
    }

    void putProp(int propType, Object value) {
        property(propType).objectValue = value;
    }

    void putIntProp(int propType, int value) {
        property(propType).intValue = value;
    }

    private PropListItem property(int propType) {
        PropListItem item = lookupProperty(propType);
        if (item == null) {
            item = new PropListItem(propType, 0, null);
            item.next = propListHead;
            propListHead = item;
        }
        return item;
    }

    private PropListItem lookupProperty(int propType) {
        PropListItem item = propListHead;
        while (item != null && item.type != propType) {
            item = item.next;
        }
        return item;
    }

    /**
     * @return a copy of the node's property list, in the node's order, or null when it has none
     */
    public PropListItem getProperties() {
        PropListItem head = null;
        PropListItem last = null;
        for (PropListItem item = propListHead; item != null; item = item.next) {
            PropListItem copy = new PropListItem(item.type, item.intValue, item.objectValue);
            if (last == null) {
                head = copy;
            } else {
                last.next = copy;
            }
            last = copy;
        }
        return head;
    }

    /**
     * @return the tree under this node, one node a line, the functions it refers to in treeTop's
     *         table printed in place
     */
    public String toStringTree(ScriptOrFnNode treeTop) {
        StringBuilder sb = new StringBuilder();
        appendTree(treeTop, this, 0, sb);
        return sb.toString();
    }

    private static void appendTree(ScriptOrFnNode root, Node n, int level, StringBuilder sb) {
        for (int i = 0; i < level; i++) {
            sb.append("    ");
        }
        sb.append(n).append('\n');
        if (n.type == Token.FUNCTION && !(n instanceof FunctionNode)) {
            FunctionNode fn = root.getFunctionNode(n.getExistingIntProp(FUNCTION_PROP));
            appendTree(fn, fn, level + 1, sb);
            return;
        }
        for (Node child = n.first; child != null; child = child.next) {
            appendTree(root, child, level + 1, sb);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(Token.name(type));
        if (this instanceof StringNode) {
            sb.append(' ').append(getString());
        }
        for (PropListItem item = propListHead; item != null; item = item.next) {
            sb.append(" [").append(item.type).append(": ")
                    .append(item.objectValue != null ? item.objectValue : item.intValue).append(']');
        }
        if (lineno != -1) {
            sb.append(" @").append(lineno);
        }
        return sb.toString();
    }

    /** A node that holds a string (names, string literals, numbers, text). */
    public static class StringNode extends Node {
        private final String str;

        StringNode(int type, String str) {
            super(type);
            this.str = str;
        }
    }

    /** One entry of a node's property list. */
    public static class PropListItem {
        public PropListItem next;
        public int type;
        public int intValue;
        public Object objectValue;

        PropListItem(int type, int intValue, Object objectValue) {
            this.type = type;
            this.intValue = intValue;
            this.objectValue = objectValue;
        }
    }
}
