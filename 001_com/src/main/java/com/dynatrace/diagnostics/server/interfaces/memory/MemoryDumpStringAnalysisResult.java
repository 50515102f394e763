package com.dynatrace.diagnostics.server.interfaces.memory;

import com.dynatrace.diagnostics.server.interfaces.memory.data.ExtendedDumpClassInfo;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.List;

/**
 * This class hold the result information of a string analysis after a dump operation.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MemoryDumpStringAnalysisResult extends MemoryDumpAnalysisResult {

	/**
	 * No values error code.
	 */
	public static final int ERROR_NO_STRING_VALUES = 30;
	
	/**
	 * Invalid technology type error code.
	 */
	public static final int ERROR_INVALID_TECHTYPE = 31;

	/**
	 * These three totals are left out by the client-server serializer, so on the receiving side
	 * they read 0 unless set again there; the strings list, class name and class ID are still
	 * sent.
	 */
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private int totalNumberOfStrings = 0;
	

	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private long totalSavingPotential = 0;
	
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private long totalSizeOfStrings = 0;
	
	/**
	 * Starts empty, never null, so addString works on a fresh instance.
	 */
	private List<ExtendedDumpClassInfo> strings = new ArrayList<ExtendedDumpClassInfo>();

	/**
	 * Null and 0 until the setters run; nothing here derives them from the strings list.
	 */
	private String nameOfStringClass = null;

	private int idOfStringClass = 0;
	
	/**
	 * Constructor
	 */
	public MemoryDumpStringAnalysisResult() {
		super();

	}

	/**
	 * @param totalNumberOfStrings set the total number of strings
	 */
	public void setTotalNumberOfStrings(int totalNumberOfStrings) {
		this.totalNumberOfStrings = totalNumberOfStrings;
	}

	/**
	 * @return total number of strings
	 */
	public int getTotalNumberOfStrings() {
		return totalNumberOfStrings;
	}

	/**
	 * Add an additional class to the list of strings
	 * @param extendedDumpClassInfo the class
	 */
	public void addString(ExtendedDumpClassInfo extendedDumpClassInfo) {
		// Appends to whatever list is current, including one handed in through setStrings, so the
		// caller sees the addition too.
		this.strings.add( extendedDumpClassInfo );		
	}

	/**
	 * Set the list of strings
	 * @param strings the strings list
	 */
	public void setStrings(List<ExtendedDumpClassInfo> strings) {
		// Keeps the caller's list itself, not a copy; passing null makes later addString calls
		// throw NullPointerException.
		this.strings = strings;
	}


	/**
	 * @return the strings list
	 */
	public List<ExtendedDumpClassInfo> getStrings() {
		return strings;
	}

	/**
	 * @return the name of string class
	 */
	public String getNameOfStringClass() {
		return nameOfStringClass;
	}

	/**
	 * Set the name of the string class.
	 * @param nameOfStringClass the name of the string class
	 */
	public void setNameOfStringClass(String nameOfStringClass) {
		this.nameOfStringClass = nameOfStringClass;
	}

	/**
	 * @return the ID of the string class
	 */
	public int getIdOfStringClass() {
		return idOfStringClass;
	}

	/**
	 * Set the ID of the string class in the dump file.
	 * @param idOfStringClass the ID of the string class
	 */
	public void setIdOfStringClass(int idOfStringClass) {
		this.idOfStringClass = idOfStringClass;
	}

	/**
	 * @return the totalSavingPotential
	 */
	public long getTotalSavingPotential() {
		return totalSavingPotential;
	}

	/**
	 * @param totalSavingPotential the totalSavingPotential to set
	 */
	public void setTotalSavingPotential(long totalSavingPotential) {
		this.totalSavingPotential = totalSavingPotential;
	}

	/**
	 * @return the totalSizeOfStrings
	 */
	public long getTotalSizeOfStrings() {
		return totalSizeOfStrings;
	}

	/**
	 * @param totalSizeOfStrings the totalSizeOfStrings to set
	 */
	public void setTotalSizeOfStrings(long totalSizeOfStrings) {
		this.totalSizeOfStrings = totalSizeOfStrings;
	}

	
}
