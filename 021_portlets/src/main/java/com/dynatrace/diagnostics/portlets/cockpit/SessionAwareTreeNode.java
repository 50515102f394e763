/*
 * A tree node that can give the session node it belongs to.
 */
package com.dynatrace.diagnostics.portlets.cockpit;

public interface SessionAwareTreeNode {
	SessionReferenceTreeNode getSessionReferenceTreeNode();
}
