/*
 * Holds six flags that tell deserializers which parts of a session to read, plus static helpers
 * that resolve those flags from any DeserializationOptions. Callers combine several requests with
 * or(), which merges another instance's flags into this one in place.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;

public final class SessionReadingOptions implements DeserializationOptions {

	/**
	 * Returns a new instance on each call, so a caller can or() further options into it;
	 * readNothing().or(o) ends up with exactly o's flags.
	 */
	public static SessionReadingOptions readNothing() {
		return new SessionReadingOptions(false, false, false, false, false, false);
	}

	public static final SessionReadingOptions readEverything = new SessionReadingOptions(true, true, true, true, true, true);

	public boolean readExceptions = true;
	public boolean readSql = true;
	public boolean readArguments = true;
	public boolean readMethod = true;
	public boolean readSamplingData = false;
	public boolean readVisits = false;

	public SessionReadingOptions() {}

	public SessionReadingOptions(boolean exceptions, boolean sql, boolean arguments, boolean method, boolean sampling, boolean visits) {
		readExceptions = exceptions;
		readSql = sql;
		readArguments = arguments;
		readMethod = method;
		readSamplingData = sampling;
		readVisits = visits;
	}

	/**
	 * When the options are null or of another class, the helpers fall back to the same defaults as
	 * the field initializers. That is true for exceptions, SQL, arguments and methods, and false
	 * for sampling data and visits.
	 */
	public static boolean isReadingExceptions(DeserializationOptions dopts) {
		if (dopts == null || dopts.getClass() != SessionReadingOptions.class) return true;
		return ((SessionReadingOptions) dopts).readExceptions;
	}

	public static boolean isReadingSql(DeserializationOptions dopts) {
		if (dopts == null || dopts.getClass() != SessionReadingOptions.class) return true;
		return ((SessionReadingOptions) dopts).readSql;
	}

	public static boolean isReadingArguments(DeserializationOptions dopts) {
		if (dopts == null || dopts.getClass() != SessionReadingOptions.class) return true;
		return ((SessionReadingOptions) dopts).readArguments;
	}

	public static boolean isReadingMethod(DeserializationOptions dopts) {
		if (dopts == null || dopts.getClass() != SessionReadingOptions.class) return true;
		return ((SessionReadingOptions) dopts).readMethod;
	}

	public static boolean isReadingSamplingData(DeserializationOptions dopts) {
		if (dopts == null || dopts.getClass() != SessionReadingOptions.class) return false;
		return ((SessionReadingOptions) dopts).readSamplingData;
	}

	public static boolean isReadingVisits(DeserializationOptions dopts) {
		if (dopts == null || dopts.getClass() != SessionReadingOptions.class) return false;
		return ((SessionReadingOptions) dopts).readVisits;
	}


	/**
	 * Example: if this has readSql=false and o has readSql=true, readSql becomes true. A flag that
	 * is already true is never reset, and a null o changes nothing.
	 */
	public void or(SessionReadingOptions o) {
		if(o == null){
			return;
		}
		this.readExceptions |= o.readExceptions;
		this.readSql |= o.readSql;
		this.readArguments |= o.readArguments;
		this.readMethod |= o.readMethod;
		this.readSamplingData |= o.readSamplingData;
		this.readVisits |= o.readVisits;
	}
}
