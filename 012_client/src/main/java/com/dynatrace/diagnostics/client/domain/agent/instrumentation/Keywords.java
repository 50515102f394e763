package com.dynatrace.diagnostics.client.domain.agent.instrumentation;

/**
 * Words the source code dialog highlights in decompiled code: Java source, JVM byte code and
 * .NET intermediate language.
 */
final class Keywords {

	/** The reserved words and literals of Java. */
	static final String[] JAVA = { "abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const",
			"continue", "default", "do", "double", "else", "enum", "extends", "false", "final", "finally", "float", "for", "goto",
			"if", "implements", "import", "instanceof", "int", "interface", "long", "native", "new", "null", "package", "private",
			"protected", "public", "return", "short", "static", "strictfp", "super", "switch", "synchronized", "this", "throw",
			"throws", "transient", "true", "try", "void", "volatile", "while" };

	/** The instructions of JVM byte code that change the control flow, call, create or synchronize. */
	static final String[] JVM = { "areturn", "athrow", "checkcast", "dreturn", "freturn", "getfield", "getstatic", "goto",
			"goto_w", "if_acmpeq", "if_acmpne", "if_icmpeq", "if_icmpge", "if_icmpgt", "if_icmple", "if_icmplt", "if_icmpne",
			"ifeq", "ifge", "ifgt", "ifle", "iflt", "ifne", "ifnonnull", "ifnull", "instanceof", "invokedynamic",
			"invokeinterface", "invokespecial", "invokestatic", "invokevirtual", "ireturn", "jsr", "jsr_w", "lookupswitch",
			"lreturn", "monitorenter", "monitorexit", "new", "anewarray", "multianewarray", "newarray", "putfield", "putstatic",
			"ret", "return", "tableswitch" };

	/** The instructions of .NET intermediate language that change the control flow, call or create. */
	static final String[] IL_CODE = { "beq", "bge", "bgt", "ble", "blt", "bne.un", "box", "br", "brfalse", "brtrue", "call",
			"callvirt", "castclass", "endfinally", "isinst", "jmp", "ldfld", "ldsfld", "leave", "newarr", "newobj", "ret",
			"rethrow", "stfld", "stsfld", "switch", "throw", "unbox" };

	private Keywords() {
	}
}
