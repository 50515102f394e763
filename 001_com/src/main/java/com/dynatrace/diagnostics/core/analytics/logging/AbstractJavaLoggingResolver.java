/*
 * Base for the Java logging resolvers: it supplies the "Log" API name and the Java-log node
 * identifier, and leaves class matching and level naming to subclasses.
 */
package com.dynatrace.diagnostics.core.analytics.logging;

import com.dynatrace.diagnostics.core.datacenter.shared.PurePathNodeInfoIdentifier;

public abstract class AbstractJavaLoggingResolver implements LoggingResolver {

	public String getAPI() {
		return "Log";
	}
	
	public PurePathNodeInfoIdentifier getNodeInfoIdentifier() {
		return PurePathNodeInfoIdentifier.EXECPATHNODE_JAVALOG;
	}
}
