/*
 * Supplies one shared factory for the string pool of visits, passing "visitStrings" to the base
 * factory as its file name base.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.string;

/**
 * The pool file of the strings of visits.
 */
public class VisitStringPoolEntryFactory extends StringPoolEntryFactory {

	/**
	 * Created when the class loads; getInstance always returns this same object.
	 */
	private static final VisitStringPoolEntryFactory INSTANCE = new VisitStringPoolEntryFactory();

	public static VisitStringPoolEntryFactory getInstance() {
		return INSTANCE;
	}

	@Override
	protected String fileNameBase() {
		return "visitStrings";
	}
}
