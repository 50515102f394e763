/*
 * Base for activities that record a receiver, argument strings and a return value, and builds
 * display names of the form receiver.name(args): result. Subclasses supply the bare name through
 * getActivityName.
 */
package com.dynatrace.diagnostics.browser.server.model;

public abstract class ActivityWithArguments extends Activity {

	private final String thiz;
	
	private final String[] args;
	
	private String returnValue;
	
	public ActivityWithArguments(final ActivityKind kind, final String thiz, final String[] args) {
		super(kind);
		this.thiz = thiz;
		this.args = args;
	}
	
	public String getThis() { return thiz; }
	
	public String[] getArguments() { return args; }
	
	public String getReturnValue() { return returnValue; }
	
	public void setReturnValue(final String returnValue) {
		this.returnValue = returnValue;
	}
	
	public abstract String getActivityName();

	@Override
	public String getName() {
		// For example, receiver "doc", name getElementById, argument "\"x\"" and return value
		// "undefined" give doc.getElementById("x").
		if (thiz == null && args.length == 0 && returnValue == null) {
			return getActivityName();
		} else {
			StringBuilder sb = new StringBuilder();
			// The placeholders "*", "?" and "undefined" are left out of the name.
			if (thiz != null && !"*".equals(thiz) && !"?".equals(thiz) && !"undefined".equals(thiz)) {
				sb.append(thiz).append(".");
			}
			sb.append(getActivityName());	
			appendArgumentString(sb, true);
			return sb.toString();
		}
	}
	
	private void appendArgumentString(StringBuilder sb, boolean truncate) {
		if (args.length > 0) {
			sb.append("(");
			String sep = "";
			for (String arg : args) {
				sb.append(sep);
				sep = ", ";
				// Arguments longer than 256 characters keep their first 255 characters plus "...",
				// and a closing quote is added back if the original ended with one.
				if (arg.length() > 256) {
					sb.append(arg.substring(0, 255));
					sb.append("...");
					if (arg.charAt(arg.length() - 1) == '"') {
						sb.append("\""); // Add closing quotes
					}
				} else {
					sb.append(arg);
				}
			}
			sb.append(")");
		}
		// The return value gets the same placeholder filtering and truncation, after a ": "
		// separator.
		if (returnValue != null && !"*".equals(returnValue) && !"?".equals(returnValue) && !"undefined".equals(returnValue)) {
			sb.append(": ");
			if (returnValue.length() > 256) {
				sb.append(returnValue.substring(0, 255));
				sb.append("...");
				if (returnValue.charAt(returnValue.length() - 1) == '"') {
					sb.append("\""); // Add closing quotes
				}
			} else {
				sb.append(returnValue);
			}
		}
	}
	
	public String getArgumentString() {
		// With no arguments this returns an empty string even when a return value is set.
		if (args != null && args.length != 0) {
			StringBuilder sb = new StringBuilder();
			appendArgumentString(sb, true);
			return sb.toString();
		} else {
			return "";
		}
	}

}
