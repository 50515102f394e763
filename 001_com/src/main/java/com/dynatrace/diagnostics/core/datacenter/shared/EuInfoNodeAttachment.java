package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * Node attachment to store end user specific information.
 */
@SerializedBy( "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory" )
public final class EuInfoNodeAttachment extends AbstractEuInfoNodeAttachment {

	private static final long serialVersionUID = 1L;

	/**
	 * The same id 10 builds TYPE below.
	 */
	public static final byte ID = 10;
	public static final AttachmentType<EuInfoNodeAttachment> TYPE = AttachmentType.create( ID );

	private String info;
	private ClientServerConstants.Severity severity;

	private String file;
	private int line;
	/**
	 * column and errorCode default to -1 and line to 0 when the shorter constructor is used.
	 */
	private int column = -1;
	private String stack;
	private int errorCode = -1;

	/** Default constructor */
	public EuInfoNodeAttachment() {
		super( TYPE );
	}

	public EuInfoNodeAttachment( String info, ClientServerConstants.Severity severity,
			String framePath, String user, String location, String thread,
			String userAgent, String sessionCookie, String parentUserAction ) {
		super( TYPE, framePath, user, location, thread, userAgent, sessionCookie, parentUserAction );
		this.info = info;
		this.severity = severity;
	}

	public EuInfoNodeAttachment( String info, ClientServerConstants.Severity severity,
			String framePath, String user, String location, String thread,
			String userAgent, String sessionCookie, String parentUserAction, String file, int line, int column, String stack, int errorCode ) {
		super( TYPE, framePath, user, location, thread, userAgent, sessionCookie, parentUserAction );
		this.info = info;
		this.severity = severity;
		this.file = file;
		this.line = line;
		this.column = column;
		this.stack = stack;
		this.errorCode = errorCode;
	}
	
	public String getInfo() {
		return this.info;
	}

	public ClientServerConstants.Severity getSeverity() {
		return severity;
	}
	
	public void setInfo( String info ) {
		this.info = info;
	}
	/**
	 * @return the file
	 */
	public String getFile() {
		return file;
	}

	/**
	 * @param file the file to set
	 */
	public void setFile( String file ) {
		this.file = file;
	}

	/**
	 * @return the line
	 */
	public int getLine() {
		return line;
	}

	/**
	 * @param line the line to set
	 */
	public void setLine( int line ) {
		this.line = line;
	}

	/**
	 * @return the column
	 */
	public int getColumn() {
		return column;
	}

	/**
	 * @param column the column to set
	 */
	public void setColumn( int column ) {
		this.column = column;
	}

	/**
	 * @return the stack
	 */
	public String getStack() {
		return stack;
	}

	/**
	 * @param stack the stack to set
	 */
	public void setStack( String stack ) {
		this.stack = stack;
	}
	
	/**
	 * A null stack gives "". A trailing "<t>" is replaced by the too-large message, except in the
	 * "<generated-ie>" branch. addCRToNewline turns each "\n" into "\n\r".
	 */
	public static String getCleanStack(String stack, boolean addCRToNewline) {
		if (stack == null) {
			return "";
		}
		// Carriage returns are removed first, so the split and the "<t>" check see only "\n" line
		// breaks.
		String s = stack.replaceAll("\r", "");
		if (stack.startsWith("<generated>")) {
			// Limit 5 keeps four header lines and leaves the rest intact, e.g.
			// "<generated>\na\nb\nc\nf1\nf2" gives parts[4] = "f1\nf2". Fewer than five lines
			// means only the header exists.
			String[] parts = s.split("\n", 5);
			if (parts.length != 5 || parts[4] == null) {
				// only the generated header is present, there is no actual stack to show
				return Messages.EuInfoNodeAttachment_STACK_ONLY_GENERATED;
			}
			s = parts[4];
		}
		// Tested on the original stack. "<generated>" and "<generated-ie>" never both match, so at
		// most one branch applies.
		if (stack.startsWith("<generated-ie>")) {
			if (addCRToNewline) {
				return Messages.EuInfoNodeAttachment_STACK_NO_STACK + s.substring("<generated-ie>".length()).replaceAll("\n", "\n\r");
			} else {
				return Messages.EuInfoNodeAttachment_STACK_NO_STACK + s.substring("<generated-ie>".length());
			}
		}
		if (s.endsWith("<t>")) {
			s = s.substring(0, s.length() - "<t>".length()) + Messages.EuInfoNodeAttachment_STACK_TOO_LARGE;
		}
		if (addCRToNewline) {
			return s.replaceAll("\n", "\n\r");
		} else {
			return s;
		}
	}
	
	/**
	 * @return the errorCode
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * @param errorCode the errorCode to set
	 */
	public void setErrorCode( int errorCode ) {
		this.errorCode = errorCode;
	}

	public void setSeverity(ClientServerConstants.Severity severity) {
		this.severity = severity;
	}

	public String getSeverityAsString() {
		// A null severity, as left by the default constructor, throws NullPointerException here.
		switch (this.severity){
		case severe: 		return EuActionCategory.BROWSER_ERROR.getActionCategoryKey();
		case warning: 		return EuActionCategory.BROWSER_WARNING.getActionCategoryKey() ;
		case informational: return EuActionCategory.BROWSER_INFO.getActionCategoryKey();
		default: return"";
		}
	}

	public String getDescription() {
		// Default limit of 100 characters.
		return getDescription(100);
	}

	/**
	 * Returns a human-readable description of this EuInfoNodeAttachment using a
	 * custom maximum description length. 
	 * @param maxDescriptionLength the maximum length of the description that can be used
	 * @return description
	 */
	public String getDescription(int maxDescriptionLength) {
		// Every known severity gives the same "Key: text" form, e.g. "Browser Error: message". Any
		// other severity gives "".
		switch (this.severity){
		case severe: 		return getSeverityAsString() + ": " + truncate(this.info, maxDescriptionLength);
		case warning: 		return getSeverityAsString() + ": " + truncate(this.info, maxDescriptionLength);
		case informational: return getSeverityAsString() + ": " + truncate(this.info, maxDescriptionLength);
		default: return"";
		}
		
	}

	/**
	 * Truncate a passed string to the given length, and add "..." if a truncate actually happened.
	 * @param input the input string to truncate.
	 * @param maxLength the maximum length the string should have
	 * @return the truncated string
	 */
	private String truncate(String input, int maxLength) {
		// E.g. with a maximum of 100, a 120-character input gives its first 100 characters plus
		// "...", 103 in total. Null gives "".
		if(input == null) return "";
		if(input.length() > maxLength) {
			return input.substring(0, maxLength) + "...";
		}
		return input;
	}

	/**
	 * Returns a String description of the state of this attachment. Helper method only.
	 * @return A String object representing this attachment.
	 */
	@Override
	public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append("EuInfoNodeAttachment[");
		builder.append("severity=");
		builder.append(this.severity);
		builder.append("]");
		return builder.toString();
	}

	@Override
	public String getInfoAsString() {
		// Uses the 100-character description, so it shares the null-severity rule.
		return this.getDescription();
	}

	

}
