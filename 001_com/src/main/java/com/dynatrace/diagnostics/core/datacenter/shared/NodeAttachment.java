package com.dynatrace.diagnostics.core.datacenter.shared;

/**
 * An attachment of a PurePath node. Each kind has its own id (see {@link AbstractNodeAttachment}).
 */
public interface NodeAttachment extends Comparable<NodeAttachment> {

	/**
	 * @return the id under which this kind of attachment is registered
	 */
	byte getId();
}
