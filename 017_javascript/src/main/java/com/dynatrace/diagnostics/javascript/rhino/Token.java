package com.dynatrace.diagnostics.javascript.rhino;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * The node and token types of the parse tree, with the numbers the printer and the instrumenter use
 * (those of Rhino 1.7R2, and from 160 on the tree's own types), and their names.
 */
public class Token {

    public static final int RETURN = 4, BITOR = 9, BITXOR = 10, BITAND = 11, EQ = 12, NE = 13, LT = 14,
            LE = 15, GT = 16, GE = 17, LSH = 18, RSH = 19, URSH = 20, ADD = 21, SUB = 22, MUL = 23, DIV = 24,
            MOD = 25, NOT = 26, BITNOT = 27, POS = 28, NEG = 29, NEW = 30, DELPROP = 31, TYPEOF = 32,
            GETPROP = 33, GETELEM = 36, CALL = 38, NAME = 39, NUMBER = 40, STRING = 41, NULL = 42, THIS = 43,
            FALSE = 44, TRUE = 45, SHEQ = 46, SHNE = 47, REGEXP = 48, THROW = 50, IN = 52, INSTANCEOF = 53,
            ARRAYLIT = 65, OBJECTLIT = 66, TRY = 80, COMMA = 88, ASSIGN = 89, ASSIGN_BITOR = 90,
            ASSIGN_BITXOR = 91, ASSIGN_BITAND = 92, ASSIGN_LSH = 93, ASSIGN_RSH = 94, ASSIGN_URSH = 95,
            ASSIGN_ADD = 96, ASSIGN_SUB = 97, ASSIGN_MUL = 98, ASSIGN_DIV = 99, ASSIGN_MOD = 100, HOOK = 101,
            OR = 103, AND = 104, INC = 105, DEC = 106, FUNCTION = 108, IF = 111, SWITCH = 113, CASE = 114,
            DEFAULT = 115, WHILE = 116, DO = 117, FOR = 118, BREAK = 119, CONTINUE = 120, VAR = 121,
            WITH = 122, CATCH = 123, VOID = 125, EMPTY = 127, BLOCK = 128, LABEL = 129, EXPR_VOID = 132,
            EXPR_RESULT = 133, SCRIPT = 135, CONST = 153, DEBUGGER = 159;

    /** for (x in o) */
    public static final int FOR_IN = 160;
    /** an expression in parentheses */
    public static final int PARENTHESES = 161;
    /** a statement given as text (the instrumenter's calls) */
    public static final int TEXT = 162;
    /** an empty expression: a missing part of for (;;), a hole in an array literal */
    public static final int EMPTY_EXPRESSION = 163;

    private static final Map<Integer, String> NAMES = new HashMap<Integer, String>();
    private static final Map<String, Integer> NUMBERS = new HashMap<String, Integer>();

    static {
        for (Field f : Token.class.getFields()) {
            if (f.getType() == int.class && Modifier.isStatic(f.getModifiers())) {
                try {
                    NAMES.put(f.getInt(null), f.getName());
                    NUMBERS.put(f.getName(), f.getInt(null));
                } catch (IllegalAccessException e) {
                    // not a readable constant
                }
            }
        }
    }

    public static String name(int token) {
        String name = NAMES.get(token);
        return name != null ? name : String.valueOf(token);
    }

    /**
     * @return the type of the given name, or -1 when the tree has no such type
     */
    static int number(String name) {
        Integer number = NUMBERS.get(name);
        return number != null ? number : -1;
    }
}
