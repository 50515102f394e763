/*
 * Splits a dotted accessor expression into a list of accessor names once, in the constructor, and
 * keeps the name and raw string beside it; the source type is set separately after construction.
 */
package com.dynatrace.diagnostics.agent.introspection;

import java.util.ArrayList;
import java.util.List;

public class ServletAttributeAccessor {

	public static final byte PARAMETER = 0;
	public static final byte REQUESTATTRIBUTE = 1;
	public static final byte SESSIONATTRIBUTE = 2;
	public static final byte SERVLETCONTEXTATTRIBUTE = 3;

	public static final byte REQUESTHEADER = 4;
	
	String name = null;
	String accessorString = null;
	List accessors = null;
	
	/**
	 * Stays -1 until setSourceType is called; the constants above use 0 to 4.
	 */
	private byte sourceType = -1;
	
	public ServletAttributeAccessor(String name, String accessorString) {
		this.name = name;
		this.accessorString = accessorString;
		parseAccessors(accessorString);
	}
	
	/**
	 * Splits on dots outside brackets and drops spaces, commas and anything inside brackets, so
	 * "getUser(a, b).name" yields ["getUser", "name"]. Null or empty input leaves accessors null,
	 * not empty.
	 */
	private void parseAccessors(String accessorString) {
		if (accessorString == null || accessorString.length() == 0) return;
		
		accessors = new ArrayList();
		
		StringBuffer strTmp = new StringBuffer();
		int depth = 0;
		char[] accessorChars = accessorString.toCharArray();
		for (int i = 0; i < accessorChars.length; i++) {
			char ch = accessorChars[i];
			if (ch == '.' && depth == 0) {
				String accessor = strTmp.toString().trim();
				if (accessor.length() > 0)
				  accessors.add(accessor);
				strTmp = new StringBuffer();
			} else if ( ch == ' ' || ch == ',') {
				// ignore space and comma
			} else if (ch == '(') {
				depth++;
			} else if (ch == ')') {
				depth--;
				// Clamping keeps an unmatched closing bracket from hiding later characters.
				if (depth < 0) depth = 0;
			} else {
				// ignore everything inside brackets
				if (depth == 0) {
					strTmp.append(ch);
				}
			}
		}

		// The last segment has no dot after it.
		if (strTmp.length() > 0) {
			accessors.add(strTmp.toString().trim());
		}

	}
	
	public String getName() {
		return name;
	}

	public List getAccessors() {
		return accessors;
	}

	public byte getSourceType() {
		return sourceType;
	}

	public void setSourceType(byte sourceType) {
		this.sourceType = sourceType;
	}

	public String getAccessorString() {
		return accessorString;
	}

}
