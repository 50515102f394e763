/*
 * Base table configuration that maps a record's numeric technology type to a platform icon and a
 * matching tooltip text. It uses four shared TableImage constants, each of whose order is the
 * ordinal of the corresponding TechnologyType.
 */
package com.dynatrace.diagnostics.portlets.diagnostics;

import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableImage;

/**
 * This class is the parent of other table configuration classes.<p>
 * Its purpose is to resolve tech type icons and their tooltip texts.
 */
@SuppressWarnings("serial")
public abstract class DiagnosticsTableConfiguration<T extends Record> extends TableConfiguration<T>{
	/**
	 * The resolvers below compare each image's order, a TechnologyType ordinal, with
	 * Record.getTechType().
	 */
	public static final TableImage TABLEIMAGE_TECHTYPE_UNKNOWN = new TableImage("Unknown", "trans.gif",ClientServerConstants.TechnologyType.unknown.ordinal());
	public static final TableImage TABLEIMAGE_TECHTYPE_JAVA = new TableImage("Java", "java.gif",ClientServerConstants.TechnologyType.java.ordinal());
	public static final TableImage TABLEIMAGE_TECHTYPE_DOTNET = new TableImage(".NET", "dotnet.gif", ClientServerConstants.TechnologyType.dotnet.ordinal());
	public static final TableImage TABLEIMAGE_TECHTYPE_JAVADOTNET = new TableImage("Java/.NET", "javadotnet.gif", ClientServerConstants.TechnologyType.javadotnet.ordinal());

	protected DiagnosticsTableConfiguration()
	{
		//no op
	}

	/**
	 * Instance entry point that delegates to the static resolver, so code holding only a Record
	 * gets the same mapping.
	 */
	public TableImage resolvePlatform(T record) {
		return resolvePlatformImage(record);
	}

	/**
	 * Tech types are checked as java, then dotnet, then javadotnet. Any other value, whether the
	 * unknown ordinal or a number outside the enum, yields the unknown image.
	 */
	public static TableImage resolvePlatformImage(Record record) {

		//resolve the platform icon
		if(record.getTechType() == TABLEIMAGE_TECHTYPE_JAVA.getOrder())
		     return TABLEIMAGE_TECHTYPE_JAVA;
		else if(record.getTechType() == TABLEIMAGE_TECHTYPE_DOTNET.getOrder())
		     return TABLEIMAGE_TECHTYPE_DOTNET;
		else if(record.getTechType() == TABLEIMAGE_TECHTYPE_JAVADOTNET.getOrder())
		     return TABLEIMAGE_TECHTYPE_JAVADOTNET;
		else
			return TABLEIMAGE_TECHTYPE_UNKNOWN;
	}

	/**
	 * Returns the same labels the images were constructed with, checked in the same order, so icon
	 * and tooltip stay paired; any other tech type gives "Unknown".
	 */
	public static String getTooltipTextForImage(Record record) {

		//resolve the platform tooltip text
		if(record.getTechType() == TABLEIMAGE_TECHTYPE_JAVA.getOrder())
		     return "Java";
		else if(record.getTechType() == TABLEIMAGE_TECHTYPE_DOTNET.getOrder())
		     return ".NET";
		else if(record.getTechType() == TABLEIMAGE_TECHTYPE_JAVADOTNET.getOrder())
		     return "Java/.NET";
		else
			return "Unknown";
	}
}
