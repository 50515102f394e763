package com.dynatrace.diagnostics.core.datacenter.filestore.string;

/**
 * The pool file of the strings of PurePath nodes.
 */
public class NodeStringPoolEntryFactory extends StringPoolEntryFactory {

	private static final NodeStringPoolEntryFactory INSTANCE = new NodeStringPoolEntryFactory();

	public static NodeStringPoolEntryFactory getInstance() {
		return INSTANCE;
	}

	@Override
	protected String fileNameBase() {
		return "nodeStrings";
	}
}
