package com.dynatrace.diagnostics.portlets.text;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * Represents properties for a each line like the alignment of a line.
 */
public class TextLineStyle extends AbstractStatefulObject implements Cloneable{
	
	/** The text line style memento type id. */
	public static final String MEMENTO_TYPE_ID = "textlinestyle";
	
	/** The default alignment for each line. */
	public static final Alignment DEFAULT_ALIGNMENT = Alignment.LEFT;


	/**
	 * Alignment defaults to LEFT. The no-arg constructor leaves lineNr at 0 until a restore sets
	 * it.
	 */
	private Alignment alignment = DEFAULT_ALIGNMENT;
	private int lineNr;
	
	/**
	* Constructor which get one integer value as line number. 
	* @param lineNr of the line.
	*/
	public TextLineStyle(int lineNr) {
		super();
		this.lineNr = lineNr;
	}

	/**
	 * The method returns the line number of the text in each
	 * line and paragraph.
	 * @return lineNr of the line.
	 */
	public int getLineNr() {
		return lineNr;
	}
	
	/**
	 * The constructor without parameters for the {@link TextLineStyle}
	 * to initialize it.
	 */
	public TextLineStyle() {
		super();
	}
	
	/**
	 * The method which set the alignment value like LEFT, CENTER or RIGHT
	 * and set the value in the local object.
	 * @param alignment of the line.
	 */
	public void setAlignment(Alignment alignment) {
		this.alignment = alignment;
	}

	/**
	 * Returns the local object with the alignment as value like
	 * LEFT, CENTER or RIGHT.
	 * @return alignment for the line in a local object.
	 */
	public Alignment getAlignment() {
		return alignment;
	}
	
	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) {
		// Missing properties keep the current alignment and line number.
		alignment = memento.getEnum(PROPERTY_ALIGNMENT, alignment);
		lineNr = memento.getInteger(PROPERTY_LINE_NR, lineNr);
	}
	
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		// The keys must match those read in restoreValidatedState.
		memento.putEnum(PROPERTY_ALIGNMENT, alignment);
		memento.putInteger(PROPERTY_LINE_NR, lineNr);
	}

	/** The property for the alignment of the text. */
	private static final String PROPERTY_ALIGNMENT = "alignment";
	/** The property for the number of the line. */
	private static final String PROPERTY_LINE_NR = "linenr";

	@Override
	public String getMementoTypeId() {
		// Type id that identifies this object in the memento cache. It must stay the same between
		// save and restore.
		return MEMENTO_TYPE_ID;
	}
}
