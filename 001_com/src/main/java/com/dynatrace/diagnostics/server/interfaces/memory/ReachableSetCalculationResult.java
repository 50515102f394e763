package com.dynatrace.diagnostics.server.interfaces.memory;

import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.ExtendedDumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSessionInfo;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.List;

/**
 * Info classes to hold information after a reachable set calculation.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ReachableSetCalculationResult extends MemoryDumpAnalysisResult {
	


	/**
	 * Null until set.
	 */
	private MemoryDumpSessionInfo dumpSessionInfo = null;
	/**
	 * Both lists start empty and are returned live, so the add methods and holders of the getter
	 * result see the same list.
	 */
	private List<ExtendedDumpClassInfo> classRecords = new ArrayList<ExtendedDumpClassInfo>();
	private List<DumpObjectInfo> objectRecords = new ArrayList<DumpObjectInfo>();


	/**
	 * -1 means all objects; any other value is the ID of the class whose instances were
	 * calculated.
	 */
	private int classOfInstances = -1;


	/**
	 * Constructor
	 */
	public ReachableSetCalculationResult() {
		super();

		// Starts in the success state, so a result that is never marked otherwise reports 0.
		setErrorCode( 0 ); // ok
	}
	
	/**
	 * Set the dump session information.
	 * @param dumpSessionInfo the dump session information
	 */
	public void setDumpSessionInfo( MemoryDumpSessionInfo dumpSessionInfo ) {
		this.dumpSessionInfo = dumpSessionInfo;
	}

	/**
	 * Get the dump session information.
	 * @return the dump session info
	 */
	public MemoryDumpSessionInfo getDumpSessionInfo() {
		return dumpSessionInfo;
	}

	/**
	 * Add result to the class records
	 * @param classRecord the record 
	 */
	public void addClassRecord( ExtendedDumpClassInfo classRecord ) {
		classRecords.add(classRecord);
	}

	/**
	 * @return the class records
	 */
	public List<ExtendedDumpClassInfo> getClassRecords() {
		return classRecords;
	}
	
	/**
	 * Add object info to the list
	 * @param objectRecord 
	 */
	public void addObjectRecord( DumpObjectInfo objectRecord ) {
		objectRecords.add(objectRecord);
	}
	
	/**
	 * @return the object records
	 */
	public List<DumpObjectInfo> getObjectRecords() {
		return objectRecords;
	}
	
	/**
	 * Set the ID of the class of which instances are calculated (-1 means all objects)
	 * @param classId the ID of the class of which instances have been calculated
	 */
	public void setClassOfInstances( int classId ) {
		this.classOfInstances = classId;
	}

	/**
	 * Return the Id of the class of which instances have been calculated. If -1 is returned, all objects have been calculated.
	 * @return the ID of the class of which instances have been calculated
	 */
	public int getClassOfInstances() {
		return classOfInstances;
	}
}
