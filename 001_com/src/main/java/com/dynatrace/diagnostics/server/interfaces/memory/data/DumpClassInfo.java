package com.dynatrace.diagnostics.server.interfaces.memory.data;

import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Collection;

/**
 * An implementation of {@link DumpRecordInfo}, containing information on one class in a memory dump.
 */
@SerializedBy({"com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory", "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory"})
public class DumpClassInfo extends DumpRecordInfo {

	// Each flag is a single bit of one flags byte, so flags combine with OR. Example: 0x01 | 0x40
	// = 0x41 marks an array collection type.
	public static final byte TYPE_FLAG_COLLECTION = (byte) 0x01;
	public static final byte TYPE_FLAG_MAP = (byte) 0x02;
	public static final byte FLAG_HAS_DYNSIZE_CALCULATED_INSTANCES = (byte) 0x04;
	public static final byte FLAG_WEAK_REF = (byte) 0x08;
	public static final byte FLAG_IS_INTERFACE = (byte) 0x10;
	public static final byte FLAG_HAS_DATA_SHARING_INSTANCES = (byte) 0x20;
	public static final byte TYPE_FLAG_ARRAY = (byte) 0x40;
	
	// -1 marks an unset sum. incrementSumGCSize resets it to 0 before adding, and
	// DumpClassCompareInfo clamps it to 0 when reading it.
	private long sumGCSize = -1;

	// The content collection is written by neither serializer and is not copied by setValues.
	@ExcludeFromSerializer({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory", "com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory"})
	protected Collection<DumpClassContentInfo> classContent;
	protected String className = null;

	protected int instanceCount = 0;

	protected byte flags = 0;

	// Dump serialization keeps these two fields; client-server serialization leaves them out.
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private int classloaderID = 0;
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private int fieldsStartPosition = 0;

	// row index at which this class was last shown
	@ExcludeFromSerializer({"com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory" , "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory"})
	private int currentShowingRecordTo = -1;
	
	/**
	 * Globally set the field values of this class to the specified class.
	 * @param classRecord  the ClassRecord object containing the field values
	 */
	public void setValues(DumpClassInfo classRecord) {
		// The superclass copies its own fields first. classContent and currentShowingRecordTo are
		// not copied.
		super.setValues(classRecord);
		this.className = classRecord.className;
		this.instanceCount = classRecord.instanceCount;
		this.flags = classRecord.flags;
		this.classloaderID = classRecord.classloaderID;
		this.fieldsStartPosition = classRecord.fieldsStartPosition;
		sumGCSize = classRecord.sumGCSize;
	}

	/**
	 * Default constructor.
	 */
	public DumpClassInfo() {
	}

	/**
     * Create a new class info with the specified name.
     * @param className  the name of the class
     */
    public DumpClassInfo(String className) {
    	this.setClassName(className);
	}

    /**
     * Get the internal ID of the dump class.
     * @return the class internal ID
     */
	public int getClassID() {
		// The class ID is the record ID held by DumpRecordInfo, so setClassID and setId change the
		// same value.
		return super.getId();
	}

    /**
     * Set the internal ID of the dump class.
     * @param classID  the class internal ID
     */
	public void setClassID(int classID) {
		super.setId(classID);
	}

    /**
     * Set the internal ID of the classloader this class instance is loaded by.
     * @param classloaderID  the classloader internal ID
     */
    public void setClassloaderID(int classloaderID) {
		this.classloaderID = classloaderID;
	}

	/**
	 * Get the internal ID of the classloader this class instance is loaded by.
	 * @return the classloader internal ID
	 */
    public int getClassloaderID() {
		return classloaderID;
	}

    /**
     * Store the offset position of the beginning of this class fields list in the dump.
     * @param fieldsStartPosition  the position of the beginning of this class fields list
     */
    public void setFieldsStartPosition(int fieldsStartPosition) {
		this.fieldsStartPosition = fieldsStartPosition;
	}

    /**
     * Get the offset position of the beginning of this class fields list in the dump.
     * @return the position of the beginning of this class fields list
     */
    public int getFieldsStartPosition() {
		return fieldsStartPosition;
	}

	/**
	 * Return the name of the class.
	 * @return the name of the class
	 */
	@Override
	public String getClassName() {
		return className;
	}

	/**
	 * Set the internal name of the class.
	 * @param className  the internal name of the class other than the owner classloader
	 */
	public final void setClassName(String className) {
		this.className = className;
	}

    /**
     * Get the total number of loaded class instances.
     * @return the total number of loaded class instances
     */
    public int getInstanceCount() {
		return instanceCount;
	}

    /**
     * Stores the total number of loaded class instances into ClassInfo.instanceCount.
     * @param instanceCount  the total number of loaded class instances to store into
     */
    public void setInstanceCount(int instanceCount) {
		this.instanceCount = instanceCount;
	}

    /**
     * Dump the class ID and name of this class into a string.
     * @param withIDs  not used
     */
	public String print(boolean withIDs) {
    	StringBuilder result = new StringBuilder();

    	// The text starts with ", " so it can follow other printed text; withIDs has no effect.
    	result.append(", CassID: ");
    	result.append(this.getClassID());
    	result.append(", ClassName: ");
    	result.append(this.getClassName());

    	return result.toString();
    }

    /**
     * Increment the instance number by 1.
     */
	public void incrementInstanceCount() {
		this.instanceCount++;
	}

    /**
     * Increment the instance number by incr.
     * @param incr  the value of the increment
     */
	public void incrementInstanceCount(int incr) {
		this.instanceCount += incr;
	}

	/**
     * Set all flags of this class properies.
     * @param flags  the flags
     */
    public void setFlags(byte flags) {
    	this.flags = flags;
    }

    /**
     * Return all flags of this class properies.
     * @return all flags of this class
     */
    public byte getFlags() {
    	return this.flags;
    }

    // Changes only the given bit and leaves the other flags as they are.
    private void setFlag(byte flag, boolean value) {
		flags = static_setFlag(flags, flag, value);
	}

    private boolean isFlag(byte flag) {
    	return static_isFlag(flags, flag);
    }

    // Static so a flags byte can be tested without an instance. Example: flags 0x05 with flag 0x04
    // gives true.
    public static boolean static_isFlag(byte flags, byte flag) {
    	return (flags & flag) != 0;
    }
    
	// The cast is needed because | and & yield int. Example: clearing 0x04 from 0x05 gives 0x01,
	// and setting 0x02 on 0x01 gives 0x03.
	public static byte static_setFlag(byte flags, byte flag, boolean value) {
		if (value) {
			return (byte) (flags | flag);
		} else {
			return (byte) (flags & ~flag);
		}
	}

    /**
     * Set the flag indicating the class as a collection object.
     * @param on flag
     */
    public void setCollectionType(boolean on) {
    	setFlag(TYPE_FLAG_COLLECTION, on);
    }
    
    /**
     * Return true if this class is a collection object.
     * @return true if this class is a collection
     */
    public boolean isCollectionType() {
    	return isFlag(TYPE_FLAG_COLLECTION);
    }

    /**
     * Set the flag signalizing this class as a map object.
     * @param on  the flag
     */
    public void setMapType(boolean on) {
    	setFlag(TYPE_FLAG_MAP, on);
    }
    
    /**
     * Return true if this class is a map object.
     * @return true if this class is a map object
     */
    public boolean isMapType() {
    	return isFlag(TYPE_FLAG_MAP);
    }

    /**
     * Set the flag signalizing this class as an array object.
     * @param on  the flag
     */
    public void setArrayType(boolean on) {
    	setFlag(TYPE_FLAG_ARRAY, on);
    }
    
    /**
     * Return true if this class is an array object.
     * @return true if this class is an array object
     */
    public boolean isArrayType() {
    	return isFlag(TYPE_FLAG_ARRAY);
    }

    /**
     * Set the flag signalizing this class as an interface object.
     * @param on  the flag
     */
    public void setIsInterface(boolean on) {
    	setFlag(FLAG_IS_INTERFACE, on);
    }
    
    /**
     * Return true if this class is an interface object.
     * @return true if this class is an interface object
     */
    public boolean isInterface() {
    	return isFlag(FLAG_IS_INTERFACE);
    }
    
    /**
     * Set the flag signalizing that this class has data-sharing instances.
     * @param on  the flag
     */
    public void setHasDataSharingInstances(boolean on) {
    	setFlag(FLAG_HAS_DATA_SHARING_INSTANCES, on);
    }

    /**
     * Return true if this class has data-sharing instances.
     * @return true if this class has data-sharing instances
     */
    public boolean hasDataSharingInstances() {
    	return isFlag(FLAG_HAS_DATA_SHARING_INSTANCES);
    }

    public void setHasDynSizeCalculatedInstances(boolean on) {
    	setFlag(FLAG_HAS_DYNSIZE_CALCULATED_INSTANCES, on);
    }

    public boolean isHasDynSizeCalculatedInstances() {
    	return isFlag(FLAG_HAS_DYNSIZE_CALCULATED_INSTANCES);
    }
    
    public Collection<DumpClassContentInfo> getClassContent() {
		return classContent;
	}

	public void setClassContent(Collection<DumpClassContentInfo> classContent) {
		this.classContent = classContent;
	}

	/**
	 * @return dynatypsizeinstances sum up for this class.
	 */
	public long getSumGCSizeInstances() {
		return sumGCSize;
	}
	
	/**
	 * Sets dynatypsizeinstances sum up for this class.
	 * @param _sumGCSize dynatypsizeinstances sum up for this class.
	 */
	public final void setSumGCSizeInstances(long _sumGCSize) {
		this.sumGCSize = _sumGCSize;
	}
		
	/**
	 * Adds up dynatypsizeinstances to the existing value for this class;
	 * a negative existing value is reset to 0 first.
	 * @param _sumGCSize the value to add
	 */
	public void incrementSumGCSize(long _sumGCSize) {
		// Without the reset the unset -1 would be added in: an increment of 100 would give 99
		// instead of 100.
		if (this.sumGCSize < 0) {
			sumGCSize = 0;
		}
		this.sumGCSize += _sumGCSize; 
	}
	
	
    /**
     * Returns the row index at which this class was last shown.
     * @return the row index
     */
    public int getCurrentShowingRecordTo() {
		return currentShowingRecordTo;
	}

    /**
     * Stores the row index at which this class is shown.
     * @param currentShowingRecordTo  the row index
     */
	public void setCurrentShowingRecordTo(int currentShowingRecordTo) {
		this.currentShowingRecordTo = currentShowingRecordTo;
	}
	
	@Override
	public DumpClassInfo clone() {
		try {
			return (DumpClassInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			// should never happen
			return null;
		}
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
    	
    	if (this.className != null) {
    		result.append(this.className);
    	} else {
    		// without a class name, the class ID is shown instead
    		result.append(this.getClassID());
    	}
    	
    	return result.toString();
    }
}
