/*
 * Formats method signatures and class names at a detail level: 1 parses JVM argument descriptors
 * with BCEL's Type into readable type names, 2 keeps the raw text between the outer parentheses,
 * and any other value returns the input unchanged. formatMethod joins a class name with its
 * formatted arguments, while formatMethodSignature and formatClassName format each part on its
 * own. dequalifySignature strips package prefixes from an already readable, comma-separated
 * argument list. All methods are static and keep no state.
 */
package com.dynatrace.diagnostics.global.transactionsampling.util;

import com.dynatrace.diagnostics.bcel.BcelTypeHelper;

import org.apache.bcel.generic.Type;

/**
 * A class to format signature string to simplified version
 */
public final class SignatureFormatter {

	private static final String EMPTY_ARGS = "()";

    public static String formatMethod(final String sigClassName,
                                      final String sigMethName,
                                      int signatureDetail) {
        // Levels 1 and 2 append the arguments in parentheses after the class name, with no method
        // name between them; any other level concatenates both strings as given.
        switch (signatureDetail) {
            case 1:
                return appendArgumentTypes(sigClassName, sigMethName);
            case 2:
                return appendRawArguments(sigClassName, sigMethName);
            default:
                return sigClassName + sigMethName;
        }
    }

	private static String appendArgumentTypes(final String sigClassName,
	                                          final String sigMethName) {
		StringBuilder builder = new StringBuilder(sigClassName);

        // append debug info on signature simplification
        if (sigMethName != null) {
            builder.append("(");
            Type[] argumentTypes = Type.getArgumentTypes(sigMethName);
            // Despite its name, this flag is false until the first type is written and true
            // afterwards, so only later types get a ", " separator; "(IJ)V" yields "int, long".
            boolean first = false;
            for (Type type : argumentTypes) {
                if (first) {
                    builder.append(", ");
                } else {
                    first = true;
                }
                builder.append(type.toString());
            }
            builder.append(")");
        }

        return builder.toString();
    }

	private static String appendRawArguments(final String sigClassName,
	                                         final String sigMethName) {
		StringBuilder builder = new StringBuilder(sigClassName);

        // append debug info on signature simplification
        if (sigMethName != null) {
            builder.append("(");
            int start = sigMethName.indexOf("(");
            int end = sigMethName.lastIndexOf(")");

            // Needs a '(' before the last ')' with at least one character between them; "()V"
            // gives start 0 and end 1, so only the empty "()" is written, and "(a,b)" copies "a,b"
            // verbatim.
            if ((start >= 0) && (end >= 1) && (start < end - 1)) {
                builder.append(sigMethName.substring(start + 1, end));
            }
            builder.append(")");
        }

        return builder.toString();
    }

    private static String formatArgumentTypes(String arguments)
    {
        // Null or empty input returns "" instead of reaching the descriptor parser.
        if (arguments == null || arguments.length() == 0) return "";
        StringBuilder builder = new StringBuilder();
        Type[] argumentTypes = Type.getArgumentTypes(arguments);
        boolean first = false;

        for (Type type : argumentTypes) {
            if (first) {
                builder.append(", ");
            } else {
                first = true;
            }

            builder.append(type.toString());
        }

        return builder.toString();
    }

    private static String formatGenericArguments(String arguments)
    {
        StringBuilder builder = new StringBuilder();
        int start = arguments.indexOf("(");
        int end = arguments.lastIndexOf(")");

        final String comma = ",";
        final String ltSign = "<";
        final String gtSign = ">";

        char delimiter = comma.charAt(0);
        char ltSignChar = ltSign.charAt(0);
        char gtSignChar = gtSign.charAt(0);
        // nesting depth of generic type arguments; commas inside them are kept as is
        int genericsDepth = 0;

        // Commas inside generic brackets are kept as they are, while top-level ones gain a space:
        // "(Map<K,V>,int)" becomes "Map<K,V>, int". Input without a valid parenthesised part
        // yields "".
        if ((start >= 0) && (end >= 1) && (start < end - 1)) {
            char[] chars = arguments.substring(start + 1, end).toCharArray();

            for (char ch : chars) {
                if ((delimiter == ch) && genericsDepth == 0) {
                    builder.append(", ");
                    continue;
                }

                builder.append(ch);

                if (ltSignChar == ch) {
                    genericsDepth++;
                }

                if (gtSignChar == ch) {
                    genericsDepth--;
                }
            }
        }

        return builder.toString();
    }

    public static String formatMethodSignature(String arguments, int signatureDetail)
    {
        switch (signatureDetail){
            case 1 :
                return formatArgumentTypes(arguments);
            case 2 :
                return formatGenericArguments(arguments);
            default :
                return arguments;
        }
    }

    public static String formatClassName(String sctn, int signatureDetail)
    {
        switch (signatureDetail) {
            case 1 :
                // Wraps a bare name into an object descriptor before conversion, e.g.
                // "java/lang/String" becomes "Ljava/lang/String;"; names already starting with 'L'
                // are passed on unchanged.
                if (!sctn.startsWith("L")) {
                    sctn = "L" + sctn + ";";
                }
                return BcelTypeHelper.getTypeName(sctn);
            default :
                return sctn;
        }
    }
    
    public static String dequalifySignature(final String arguments) {
    	// return empty arg list on null or empty input
    	if (arguments == null || arguments.isEmpty()) return EMPTY_ARGS;
		// Splits only on ", " exactly, then keeps the text after each argument's last dot;
		// "java.lang.String, int" becomes "(String, int)". A dot at position 0 is kept because pos
		// must be greater than 0.
		String[] args = arguments.substring(0, arguments.length()).split(", ");
		StringBuilder ret = new StringBuilder(arguments.length()).append("(");
		for (int i=0; i < args.length; ++i) {
			String arg = args[i];
			int pos = arg.lastIndexOf(".");
			if (pos > 0) ret.append(arg.substring(pos+1));
			else		 ret.append(arg);
			if (i < args.length-1) ret.append(", ");
		}
		return ret.append(")").toString();
	}
}
