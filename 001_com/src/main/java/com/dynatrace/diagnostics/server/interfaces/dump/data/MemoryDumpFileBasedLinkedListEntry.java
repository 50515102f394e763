/*
 * Forms one entry of a linked list kept inside the index file: the element type that starts the
 * current group, an int offset, and the int index of the next list element. The three-argument
 * constructor and setValues both go through initialize, so a new entry and a reused entry are
 * filled in the same way. MemoryDumpElementFactory pools these entries and calls reset before
 * handing one out again. The FileReference overloads store fileReference.asInt() as the offset or
 * next index.
 */
package com.dynatrace.diagnostics.server.interfaces.dump.data;

import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpFileIndexRecord.ElementType;
import com.dynatrace.diagnostics.util.modern.FileReference;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * memory dump entry to be used as a linked-list entry for the index file itself. 
 *
 */
@SerializedBy({"com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory"})
public class MemoryDumpFileBasedLinkedListEntry
{
	// Null after the no-arg constructor, but ElementType.Unknown after reset, so code must not
	// rely on the two cases looking the same.
	private ElementType elementType;
	private int offset = 0;
	private int nextListElement = 0;
	
	public MemoryDumpFileBasedLinkedListEntry()
	{
	}

	// Builds a complete entry in one step: the group's start element type, this element's offset
	// and the next element's index.
	public MemoryDumpFileBasedLinkedListEntry(ElementType startElementOfCurrentGroup, int thisGroupElementIndex, int nextDataElementIndex)
	{
		initialize(startElementOfCurrentGroup, thisGroupElementIndex, nextDataElementIndex);
	}
	
	private void initialize(ElementType startElementOfCurrentGroup, int thisGroupElementIndex, int nextDataElementIndex)
	{
		this.elementType = startElementOfCurrentGroup;
		setOffset(thisGroupElementIndex);
		setNextListElement(nextDataElementIndex);
	}

	// Refills a pooled entry with the same three values the constructor takes.
	public void setValues(ElementType startElementOfCurrentGroup, int thisGroupElementIndex, int nextDataElementIndex)
	{
		initialize(startElementOfCurrentGroup, thisGroupElementIndex, nextDataElementIndex);
	}

	public ElementType getElementType()
	{
		return elementType;
	}
	
	public void setElementType(ElementType e)
	{
		this.elementType = e;
	}
	
	public int getOffset()
	{
		return this.offset;
	}

	// Only the int from asInt() is kept, not the FileReference object itself.
	public void setOffset(FileReference fileReference)
	{
		setOffset(fileReference.asInt());
	}
	
	public void setOffset(int absOffset)
	{
		this.offset = absOffset;
	}
	
	public int getNextListElement()
	{
		return this.nextListElement;
	}
	
	public void setNextListElement(FileReference fileReference)
	{
		setNextListElement(fileReference.asInt());
	}

	public void setNextListElement(int nextListElement)
	{
		this.nextListElement = nextListElement;
	}

	// Called by the element factory on each pooled entry it hands out: the type becomes Unknown
	// and both the offset and the next pointer become 0.
	public void reset() 
	{
		this.elementType = ElementType.Unknown;
		this.offset = 0;
		this.nextListElement = 0;
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("ElementType: ");
		sb.append(elementType);
		sb.append(", ");
		sb.append("Offset: ");
		sb.append(offset);
		sb.append(", ");
		sb.append("NextPointer: ");
		sb.append(nextListElement);
		return sb.toString();
	}
}
