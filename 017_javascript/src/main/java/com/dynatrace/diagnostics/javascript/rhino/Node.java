package com.dynatrace.diagnostics.javascript.rhino;

import java.lang.reflect.Field;

/**
 * A node of the parse tree: a view on a node of the served Rhino parser, one view per node (the
 * view is kept in the node, so nodes compare by identity as before).
 */
public class Node {

    public static final int FUNCTION_PROP = org.mozilla.javascript.Node.FUNCTION_PROP;

    /** Holds the view in the Rhino node; left out of {@link #getProperties()}. */
    private static final int VIEW_PROP = -1;

    final org.mozilla.javascript.Node node;

    public Node(int nodeType) {
        this(new org.mozilla.javascript.Node(nodeType));
    }

    public Node(int nodeType, Node child) {
        this(new org.mozilla.javascript.Node(nodeType, child.node));
    }

    Node(org.mozilla.javascript.Node node) {
        this.node = node;
        node.putProp(VIEW_PROP, this);
    }

    static Node wrap(org.mozilla.javascript.Node n) {
        if (n == null) {
            return null;
        }
        Object view = n.getProp(VIEW_PROP);
        if (view != null) {
            return (Node) view;
        }
        if (n instanceof org.mozilla.javascript.FunctionNode) {
            return new FunctionNode((org.mozilla.javascript.FunctionNode) n);
        }
        if (n instanceof org.mozilla.javascript.ScriptOrFnNode) {
            return new ScriptOrFnNode((org.mozilla.javascript.ScriptOrFnNode) n);
        }
        if (STRING_NODE.isInstance(n)) {
            return new StringNode(n);
        }
        return new Node(n);
    }

    public static Node newString(int type, String str) {
        return wrap(org.mozilla.javascript.Node.newString(type, str));
    }

    public int getType() {
        return node.getType();
    }

    public int getLineno() {
        return node.getLineno();
    }

    /**
     * @return the string of a string node; for a number node the number as JavaScript prints it
     */
    public final String getString() {
        if (node.getType() == org.mozilla.javascript.Token.NUMBER && !STRING_NODE.isInstance(node)) {
            return org.mozilla.javascript.ScriptRuntime.numberToString(node.getDouble(), 10);
        }
        return node.getString();
    }

    public Node getFirstChild() {
        return wrap(node.getFirstChild());
    }

    public Node getLastChild() {
        return wrap(node.getLastChild());
    }

    public Node getNext() {
        return wrap(node.getNext());
    }

    public void addChildToBack(Node child) {
        node.addChildToBack(child.node);
    }

    public void addChildrenToBack(Node children) {
        node.addChildrenToBack(children.node);
    }

    public void addChildrenToFront(Node children) {
        node.addChildrenToFront(children.node);
    }

    public void removeChild(Node child) {
        node.removeChild(child.node);
    }

    public void replaceChild(Node child, Node newChild) {
        node.replaceChild(child.node, newChild.node);
    }

    public Object getProp(int propType) {
        return node.getProp(propType);
    }

    public int getIntProp(int propType, int defaultValue) {
        return node.getIntProp(propType, defaultValue);
    }

    public int getExistingIntProp(int propType) {
        return node.getExistingIntProp(propType);
    }

    /**
     * @return a copy of the node's property list, in the node's order, or null when it has none
     */
    public PropListItem getProperties() {
        try {
            PropListItem head = null;
            PropListItem last = null;
            for (Object item = PROP_LIST_HEAD.get(node); item != null; item = ITEM_NEXT.get(item)) {
                int type = ITEM_TYPE.getInt(item);
                if (type == VIEW_PROP) {
                    continue;
                }
                PropListItem copy = new PropListItem(type, ITEM_INT_VALUE.getInt(item), ITEM_OBJECT_VALUE.get(item));
                if (last == null) {
                    head = copy;
                } else {
                    last.next = copy;
                }
                last = copy;
            }
            return head;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public String toStringTree(ScriptOrFnNode treeTop) {
        return node.toStringTree((org.mozilla.javascript.ScriptOrFnNode) treeTop.node);
    }

    @Override
    public String toString() {
        return node.toString();
    }

    /** A node that holds a string (names, string literals, ...). */
    public static class StringNode extends Node {
        StringNode(org.mozilla.javascript.Node node) {
            super(node);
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

    private static final Class<?> STRING_NODE;
    private static final Field PROP_LIST_HEAD;
    private static final Field ITEM_NEXT;
    private static final Field ITEM_TYPE;
    private static final Field ITEM_INT_VALUE;
    private static final Field ITEM_OBJECT_VALUE;

    static {
        try {
            STRING_NODE = Class.forName("org.mozilla.javascript.Node$StringNode");
            Class<?> item = Class.forName("org.mozilla.javascript.Node$PropListItem");
            PROP_LIST_HEAD = accessible(org.mozilla.javascript.Node.class.getDeclaredField("propListHead"));
            ITEM_NEXT = accessible(item.getDeclaredField("next"));
            ITEM_TYPE = accessible(item.getDeclaredField("type"));
            ITEM_INT_VALUE = accessible(item.getDeclaredField("intValue"));
            ITEM_OBJECT_VALUE = accessible(item.getDeclaredField("objectValue"));
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static Field accessible(Field f) {
        f.setAccessible(true);
        return f;
    }
}
