package com.dynatrace.diagnostics.core.datacenter.filestore.path;

import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;

/**
 * The PathEntry class is used to store a single ExecPath entry.
 * An ExecPath consist of a sequence of asynchronous fragments, these fragments are non-overlapping. 
 * This class can represent on of four possibilities:
 * It could be a node; it could be a start of a subpath; it could be the end of an subpath or it could be a PathLink. <br/>
 * 
 */
public final class PathEntry {
	/**
	 * The start offset of this entry in the path file.
	 */ 
	public long startOffset;
	/**
	 * The size of this node in the corresponding session data file.
	 */
	public int size;
	/**
	 * The order of the path entry with respect to other entries in the same fragment.
	 */ 
	public int sequenceNr;

	/**
	 * Type of this path entry
	 */
	private final PathEntryType type;
	
	/**
	 * Object, File-entry dependent, prepared to be stored
	 */
	private Object payload;
	
	/**
	 * Creates a new PathEntry of the given type.
	 * 
	 * @param type
	 *  Wrapped path collection type.
	 */
	public PathEntry(PathEntryType type) {
		// END_SUBPATH has no typed constructor, so such entries come from here and keep a null
		// payload; the typed as-methods then return null.
		this.type = type;
		this.payload = null;
	}
	
	/**
	 * Creates a new PathEntry for the passed node-info object.
	 * 
	 * @param node
	 *  Wrapped node info object.
	 */
	public PathEntry(ExecPathNodeInfo node) {
		// The type is fixed first by the delegating call, so the payload set next always matches
		// the type the accessors check.
		this(PathEntryType.NODE);
		this.payload = node;
	}
	
	/**
	 * Creates a new PathEntry for the passed exec-path object.
	 * 
	 * @param execPath
	 *  Wrapped exec-path object.
	 */
	public PathEntry(ExecPathInfo execPath) {
		this(PathEntryType.START_SUBPATH);
		this.payload = execPath;
	}
	
	/**
	 * Creates a new PathEntry for the passed path-link object.
	 * 
	 * @param pathLinkNode
	 *  Wrapped path-link object.
	 */
	public PathEntry(PathLinkInfo pathLinkNode) {
		this(PathEntryType.LINKED_PATH);
		this.payload = pathLinkNode;
	}

	/**
	 * Returns the type of the stored exec-path collection. 
	 * 
	 * @return
	 *  Wrapped exec-path collection-type.
	 */
	public PathEntryType getType() {
		return type;
	}

	/**
	 * These checks look only at the type, never at whether a payload is present.
	 */
	public boolean isStartSubPath() {
		return type == PathEntryType.START_SUBPATH;
	}
	
	public boolean isEndSubPath() {
		return type == PathEntryType.END_SUBPATH;
	}

	public boolean isNode() {
		return type == PathEntryType.NODE;
	}

	public boolean isLinkedPath() {
		return type == PathEntryType.LINKED_PATH;
	}

	/**
	 * If this PathEntry represents a node it is returned. Otherwise null is returned.
	 */
	public ExecPathNode asNode() {
		// Returns null both for a non-node entry and for a NODE entry built without payload.
		if (type == PathEntryType.NODE) {
			final ExecPathNodeInfo execPathNode = (ExecPathNodeInfo)payload;
			return execPathNode != null ? ExecPathNode.cast(execPathNode.node) : null;
		} else
			return null;
	}

	/**
	 * If this PathEntry represents a node the ExecPathNodeInfo associated with this PathEntry is returned.
	 * Otherwise null is returned.
	 */
	public ExecPathNodeInfo asNodeInfo() {
		if (type == PathEntryType.NODE) {
			return (ExecPathNodeInfo)payload;
		} else
			return null;
	}

	/**
	 * If this PathEntry represents a subpath, the subpath that started here is returned.
	 * Otherwise null is returned.
	 */
	public ProcessibleExecPath asSubPath() {
		if (type == PathEntryType.START_SUBPATH) {
			final ExecPathInfo execPath =  (ExecPathInfo)payload;
			return execPath != null ? execPath.getExecPath() : null; 
		} else
			return null;
	}

	/**
	 * Returns the wrapped object as path-link information, containing the information to reference the appropriate ExecPath.
	 * The wrapped object is cast without checking the type of this entry.
	 */
	public PathLinkInfo asLinkedPath() {
		// On a START_SUBPATH or NODE entry this throws ClassCastException; on an END_SUBPATH entry
		// it returns null.
		return (PathLinkInfo)payload;
	}

	/**
	 * Sets the start offset of where the PathEntry is stored in the file.
	 * @param startOffset
	 * 	The position in the path file.
	 */
	public void setStartOffset(final long startOffset) {
		this.startOffset = startOffset;
	}
	
	/**
	 * Sets the size of the entry when it is stored in the file.
	 * @param size
	 * 	The size of the entry in the file
	 */
	public void setSize(final int size) {
		this.size = size;
	}
	
	/**
	 * Returns the start offset.
	 * @return
	 * 	the start offset.
	 */
	public long getStartOffest() {
		return startOffset;
	}
	
	/**
	 * Returns the end offset (i.e. one byte after the data stored is):
	 * @return
	 *  End offset.
	 * @see #getStartOffest()
	 */
	public long getEndOffset() {
		// Exclusive end: startOffset 100 with size 23 gives 123.
		return startOffset + (long)size;
	}
	
	/**
	 * The sequence number indicates the order of the entries in a fragment of a path.  
	 * @return
	 * 	the sequence number of this path entry
	 */
	public int getSequenceNr() {
		return sequenceNr;
	}

	/**
	 * Sets the sequence number.
	 * @param sequenceNr
	 */
	public void setSequenceNr(final int sequenceNr) {
		this.sequenceNr = sequenceNr;
	}
}
