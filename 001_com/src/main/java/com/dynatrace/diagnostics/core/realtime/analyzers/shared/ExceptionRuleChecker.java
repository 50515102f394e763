package com.dynatrace.diagnostics.core.realtime.analyzers.shared;

import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.CommonExceptionInfoInterface;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ExceptionNodeAttachmentInterface;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Used to check a set of rules of the form <b>ExceptionClassName[@MessageFragment]</b>.
 * Each parsed rule is fulfilled when e. g. a node attachment is given containing an exception with 
 * a class name starting with the rule's class name and a message containing the given message fragment.
 */
public class ExceptionRuleChecker {
	
	private static final String RETURN_VALUE_PREFIX = "[";
	
	private static class ExceptionRule {
		private final String classNamePrefix;
		private final String messageFragment;
		
		private ExceptionRule(String classNamePrefix, String messageFragment) {
			this.classNamePrefix = classNamePrefix;
			this.messageFragment = messageFragment;
		}
	}
	
	private final Collection<ExceptionRule> rules = new ArrayList<ExceptionRule>();
	
	/**
	 * Rules are separated by semicolons. A rule either consists of the full qualified class name
	 * alone or the full qualified class name followed by '@' and a message fragment.
	 * @param exceptionList the rules to parse
	 */
	public ExceptionRuleChecker(String exceptionList) {
		// Without rules every check returns false.
		if (exceptionList == null || exceptionList.isEmpty()) {
			return;
		}
		String[] exceptionDefs = exceptionList.split(";");
		if (exceptionDefs != null) {
			for (String exDef : exceptionDefs) {
				if ((exDef == null) || (exDef.trim().isEmpty())) {
					continue;
				}
				exDef = exDef.trim();
				String messageName = null;
				String className = exDef;
				int atPos = exDef.indexOf("@");
				// "java.io.IOException@timeout" gives prefix "java.io.IOException" and fragment
				// "timeout". A leading '@' (atPos 0) keeps the whole entry as class name.
				if (atPos > 0) {
					className = exDef.substring(0, atPos).trim();
					messageName = exDef.substring(atPos + 1).trim();
				}
				rules.add(new ExceptionRule(className, messageName));
			}
		}
		
	}
	
	/**
	 * Checks whether the given node returns a reference to a throwable object, whose class name matches any member of
	 * the configured exception list 
	 * @param nodeReturnValue the return value of a node
	 * @return whether the given node returns a reference to a throwable object as returned by {@code ExecPathNodeInterface#getReturnValue()}
	 */
	public boolean checkReturnValue(String nodeReturnValue) {
		if (nodeReturnValue == null) {
			return false;
		}
		for (ExceptionRule rule : rules) {
			// The return value must start with "[" directly followed by the class prefix. The
			// fragment may occur anywhere in the string.
			if (nodeReturnValue.startsWith(RETURN_VALUE_PREFIX) &&
					nodeReturnValue.startsWith(rule.classNamePrefix, RETURN_VALUE_PREFIX.length()) && 
						(rule.messageFragment == null  || nodeReturnValue.contains(rule.messageFragment))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks whether the given node exception attachment matches any member of the configured exception list
	 * @param info the exception information to check
	 * @return if an exception attachment matches any member of the configured exception list
	 */
	public boolean checkAttachment(CommonExceptionInfoInterface info) {
		if (info == null) {
			return false;
		}
		for (ExceptionRule rule : rules) {
			// This is a prefix match, so "java.io" also accepts "java.io.FileNotFoundException". A
			// fragment rule needs a non-null message.
			if ((info.getThrowableClass() != null) && (info.getThrowableClass().startsWith(rule.classNamePrefix))) {
				if (rule.messageFragment == null || ((info.getMessage() != null) && info.getMessage().contains(rule.messageFragment))) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Checks the return value and the first exception attachment of the given node. The node is accepted, if either matches.
	 * @param node the node to check
	 */
	public boolean checkNode(ProcessibleExecPathNode node) {
		return (checkReturnValue(asString(node.getReturnValue()))) || (checkAttachment((CommonExceptionInfoInterface)node.getFirstNodeAttachment(ExceptionNodeAttachmentInterface.TYPE)));
	}

	/**
	 * Non-string return values become null, so checkReturnValue rejects them.
	 */
	private static String asString(Object o) {
		if (o instanceof String) {
			return (String)o;
		}
		return null;
	}
}
