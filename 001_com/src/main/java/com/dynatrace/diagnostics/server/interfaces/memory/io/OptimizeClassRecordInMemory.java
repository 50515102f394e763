package com.dynatrace.diagnostics.server.interfaces.memory.io;

import com.dynatrace.diagnostics.core.serialization.file.IDListPoolFileWriter;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpClassFieldRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpClassRecord;

import java.io.IOException;

/**
 * Holds one class record while writing. Instance ids go through a buffered id list, and the
 * referrer and referee lists are chained in the writer's pools, with only the head kept in memory.
 */
public class OptimizeClassRecordInMemory {
	
	/**
	 * Bit masks within typeFlags; each set/is pair touches only its own bit.
	 */
	private static final byte	MAP_FLAG						= (byte) 0x02;							/* 00000010 */
	private static final byte	COLLECTION_FLAG					= (byte) 0x01;							/* 00000001 */
	private static final byte	WEAK_REF_FLAG					= (byte) 0x08;							/* 00001000 */
	private static final byte	INTERFACE_FLAG					= (byte) 0x10;							/* 00010000 */
	private static final byte	ARRAY_FLAG						= (byte) 0x40;							/* 01000000 */
	/**
	 * Same value as ARRAY_FLAG, so isArray reads the bit that setArray writes.
	 */
	private static final byte	ARRAY_FLAG_ALIAS				= (byte) 0x40;							/* 01000000 */
	
	private int classId = 0;
	public String className = null;
	public int loaderID = 0;
	public int instanceCount = 0;
	private long shallowSize = 0;
	public byte typeFlags;
	
	public MemoryDumpClassFieldRecord classField = null;
	
	private IntBuffer instanceIdBuffer = null;
	
	private MemoryDumpWriter31 writer = null;
	
	/* references only for classes */
	int firstReferrerId = 0;
	/**
	 * Head state per list: a positive id means the head is still only in memory. Zero with a zero
	 * high byte means the list is empty. Otherwise the id holds the negated low int of the head's
	 * file position, and this byte holds its high byte.
	 */
	byte referrerPointerHigh = 0;
	int firstReferrerContext = 0;
	
	int firstRefereeId = 0;
	byte refereePointerHigh = 0;
	int firstRefereeContext = 0;
	
	int	firstEntryOffsetLow = 0;
	byte firstEntryOffsetHigh = 0;
	
	/**
	 * holds a class record together with specific information needed for In-Memory processing
	 * 
	 * @param writer the writer providing the id pools
	 */
	
	public OptimizeClassRecordInMemory(MemoryDumpWriter31 writer) {
		this.writer = writer;
		initBuffers();
	}
	
	public OptimizeClassRecordInMemory(MemoryDumpWriter31 w, MemoryDumpClassRecord r) {
		writer = w;
		initBuffers();
		this.className = r.getClassName();
		// A non-positive size from the record leaves the shallow size at 0.
		if (r.getSize() > 0) shallowSize = r.getSize();
		// Starts from the record's count; addInstance increments on top of it.
		this.instanceCount = r.getInstanceCount();
		this.loaderID = r.getClassloaderID();
		this.classId = r.getClassID();
	}
	
	public int getClassId() {
		return this.classId;
	}
	
	private final void initBuffers() {
		// Needs writer to be set first; both constructors assign it before calling this.
		this.instanceIdBuffer = new IntBuffer((byte) 64, writer.getInstancePool());
	}
	
	/**
	 * returns the number of buffere instances ids that are currently
	 * not persisted.
	 * 
	 * @return the number of buffered ids
	 */
	public int getNumberOfBufferedIds() {
		return instanceIdBuffer.getNumInts();
	}
	
	/**
	 * the number of Ids currently located in the buffer and the number
	 * of ids already persiste.
	 * 
	 * @return the number of allocated ints
	 */
	public int getNumberAllocatedInts() {
		return instanceIdBuffer.getNumAllocatedInts();
	}
	
	/**
	 * flushes the ids captured in the memory to disk.
	 * If more ids are added the data will be written at the end of the 
	 * ids already stored.
	 */
	public void flushInstanceList() throws IOException {
		this.instanceIdBuffer.flush();
		// Offsets are read after the flush, so they describe the list as persisted.
		this.firstEntryOffsetLow = this.instanceIdBuffer.getFirstEntryOffsetLowInt();
		this.firstEntryOffsetHigh = this.instanceIdBuffer.getFirstEntryOffsetHighByte();
	}
	
	/**
	 * adds a new instance id to the class as instance
	 * 
	 * @param id
	 * @throws IOException
	 */
	public void addInstance(int id) throws IOException {
		this.instanceIdBuffer.addInt(id);
		instanceCount++;
	}
	
	/**
	 * increases the shallow size of the class by the given value
	 * 
	 * @param size
	 */
	public void incShallowSize(int size) {
		shallowSize += size;
	}
	
	/**
	 * returns the captured shallow size in byte
	 * 
	 * @return the shallow size
	 */
	public long getShallowSize() {
		return this.shallowSize;
	}
	
	/**
	 * transfers the id given as parameter to the referencing
	 * structures in the serialized form.
	 * 
	 * The results are written directly to disk
	 * 
	 * @param referrerId			the id of the referrer
	 * @param referrerContextId	the context id of the referrer
	 * @throws IOException
	 */
	public void addReferrer(int referrerId, int referrerContextId) throws IOException {
		/* check if we need to refer to the first entry posted in the memory */
		if (this.firstReferrerId == 0 && referrerPointerHigh == 0) {
			/* no entry already available for the class. we only store the values in memory */
			this.firstReferrerId = referrerId;
			this.firstReferrerContext = referrerContextId;
			return;
		} 
		
		// From here on the list lives in the pool. The old head is written first, then the new
		// entry, and the head becomes a file pointer.
		IDListPoolFileWriter pool = writer.getReferrerPool();
		
		// The head is still in memory, so it is written as a full entry. Its two zero ints stand
		// where the else branch emits a pointer to an earlier head.
		if (this.firstReferrerId > 0) {
			/* first entry is still in memory, so back it up */
			pool.emitInt(0);
			pool.emitInt(0);
			pool.emitInt(this.firstReferrerContext);
			pool.emitInt(this.firstReferrerId);
		} else {
			// The head is already on file; the new entry links to it by its stored position.
			pool.emitPointer(firstReferrerId, referrerPointerHigh);
		}

		// The in-memory context is cleared because the head now lives on file.
		this.firstReferrerContext = 0;
		pool.emitInt(referrerContextId);
		long retPtr = pool.emitInt(referrerId);
		// Negating the low int marks the head as on file; e.g. a position whose low int is 4096 is
		// kept as -4096.
		firstReferrerId = 0 - MemoryDumpWriter31.getLowIntOfFileReference(retPtr);
		referrerPointerHigh = MemoryDumpWriter31.getHighByteOfFileReference(retPtr);
	}
	
	/**
	 * transfers the id given as parameter to the "refereeing"
	 * structures in the serialized form.
	 * 
	 * The results are written directly to disk
	 * 
	 * @param refereeId			the id of the referee
	 * @param refereeContextId	the context id of the referee
	 * @throws IOException
	 */
	public void addReferee(int refereeId, int refereeContextId) throws IOException {
		/* check if we need to refer to the first entry posted in the memory */
		if (this.firstRefereeId == 0 && refereePointerHigh == 0) {
			/* no entry already available for the class. we only store the values in memory */
			this.firstRefereeId = refereeId;
			this.firstRefereeContext = refereeContextId;
			return;
		} 
		
		// Same chaining as addReferrer, but against the referee pool.
		IDListPoolFileWriter pool = writer.getRefereePool();
		
		if (this.firstRefereeId > 0) {
			/* first entry is still in memory, so back it up */
			pool.emitInt(0);
			pool.emitInt(0);
			pool.emitInt(this.firstRefereeContext);
			pool.emitInt(this.firstRefereeId);
		} else {
			pool.emitPointer(firstRefereeId, refereePointerHigh);
		}

		this.firstRefereeContext = 0;
		pool.emitInt(refereeContextId);
		long retPtr = pool.emitInt(refereeId);
		// Negated low int, as in addReferrer; e.g. 4096 is kept as -4096.
		firstRefereeId = 0 - MemoryDumpWriter31.getLowIntOfFileReference(retPtr);
		refereePointerHigh = MemoryDumpWriter31.getHighByteOfFileReference(retPtr);
	}
	
	public void setWeakRef(boolean isWeakRef) {
		if(isWeakRef) {
			this.typeFlags |= OptimizeClassRecordInMemory.WEAK_REF_FLAG;
		} else {
			this.typeFlags &= ~OptimizeClassRecordInMemory.WEAK_REF_FLAG;
		}
	}
	
	public boolean isWeakRef() {
		return (this.typeFlags & OptimizeClassRecordInMemory.WEAK_REF_FLAG) != 0;
	}
	
	public void setMap(boolean isMap) {
		if(isMap) {
			this.typeFlags |= OptimizeClassRecordInMemory.MAP_FLAG;
		} else {
			this.typeFlags &= ~OptimizeClassRecordInMemory.MAP_FLAG;
		}
	}

	public boolean isMap() {
		return (this.typeFlags & OptimizeClassRecordInMemory.MAP_FLAG) != 0;
	}

	public void setCollection(boolean isCollection) {
		if(isCollection) {
			this.typeFlags |= OptimizeClassRecordInMemory.COLLECTION_FLAG;
		} else {
			this.typeFlags &= ~OptimizeClassRecordInMemory.COLLECTION_FLAG;
		}
	}

	public boolean isCollection() {
		return (this.typeFlags & OptimizeClassRecordInMemory.COLLECTION_FLAG) != 0;
	}

	public void setArray(boolean isArray) {
		if(isArray) {
			this.typeFlags |= OptimizeClassRecordInMemory.ARRAY_FLAG;
		} else {
			this.typeFlags &= ~OptimizeClassRecordInMemory.ARRAY_FLAG;
		}
	}

	public boolean isArray() {
		return (this.typeFlags & OptimizeClassRecordInMemory.ARRAY_FLAG_ALIAS) != 0;
	}
	
	public void setIsInterface(boolean isInterface) {
		if(isInterface) {
			this.typeFlags |= OptimizeClassRecordInMemory.INTERFACE_FLAG;
		} else {
			this.typeFlags &= ~OptimizeClassRecordInMemory.INTERFACE_FLAG;
		}
	}
	
	public boolean isInterface() {
		return (this.typeFlags & OptimizeClassRecordInMemory.INTERFACE_FLAG) != 0;
	}
	
	public byte getFlags() {
		return this.typeFlags;
	}
	
	/**
	 * Replaces all flag bits at once, including any set through the individual setters.
	 */
	public void setFlags(byte flags) {
		this.typeFlags = flags;
	}
	
}
