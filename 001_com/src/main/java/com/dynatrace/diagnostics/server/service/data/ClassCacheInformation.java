/*
 * Statistics bean for string, class and class-index caches: access and hit counts, sizes, the
 * number of classes appended to the class cache, and three timing counters for looking up,
 * scanning and writing classes in a file. Every field is marked @XmlTransient so JAXB does not
 * bind the fields themselves; the three timing values are bound through their getters, which carry
 * explicit element names under the "classcacheinfo" root.
 */
package com.dynatrace.diagnostics.server.service.data;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement(name = "classcacheinfo")
public class ClassCacheInformation {

	/**
	 * The int counters start at 0, so a counter that was never set reads as 0 rather than as
	 * absent.
	 */
	@XmlTransient
	private int stringCacheAccesses;

	@XmlTransient
	private int classCacheAccesses;

	@XmlTransient
	private int classIndexCacheAccesses;

	@XmlTransient
	private int stringCacheHits;

	@XmlTransient
	private int classCacheHits;

	@XmlTransient
	private int classIndexCacheHits;

	@XmlTransient
	private int classesAppendedToClassCache;

	@XmlTransient
	private int classCacheSize;

	@XmlTransient
	private int classIndexCacheSize;

	/**
	 * The StatCounterInformation fields start as null; a getter returns null until its setter is
	 * called, and JAXB leaves out an element whose value is null when marshalling.
	 */
	@XmlTransient
	private StatCounterInformation classLookupTimeFromFile;

	@XmlTransient
	private StatCounterInformation classScanTimeFromFile;

	@XmlTransient
	private StatCounterInformation classWriteTimeToFile;

	public int getStringCacheAccesses() {
		return stringCacheAccesses;
	}

	public void setStringCacheAccesses(int stringCacheAccesses) {
		this.stringCacheAccesses = stringCacheAccesses;
	}

	public int getClassCacheAccesses() {
		return classCacheAccesses;
	}

	public void setClassCacheAccesses(int classCacheAccesses) {
		this.classCacheAccesses = classCacheAccesses;
	}

	public int getClassIndexCacheAccesses() {
		return classIndexCacheAccesses;
	}

	public void setClassIndexCacheAccesses(int classIndexCacheAccesses) {
		this.classIndexCacheAccesses = classIndexCacheAccesses;
	}

	public int getStringCacheHits() {
		return stringCacheHits;
	}

	public void setStringCacheHits(int stringCacheHits) {
		this.stringCacheHits = stringCacheHits;
	}

	public int getClassCacheHits() {
		return classCacheHits;
	}

	public void setClassCacheHits(int classCacheHits) {
		this.classCacheHits = classCacheHits;
	}

	public int getClassIndexCacheHits() {
		return classIndexCacheHits;
	}

	public void setClassIndexCacheHits(int classIndexCacheHits) {
		this.classIndexCacheHits = classIndexCacheHits;
	}

	public int getClassesAppendedToClassCache() {
		return classesAppendedToClassCache;
	}

	public void setClassesAppendedToClassCache(int classesAppendedToClassCache) {
		this.classesAppendedToClassCache = classesAppendedToClassCache;
	}

	public int getClassCacheSize() {
		return classCacheSize;
	}

	public void setClassCacheSize(int classCacheSize) {
		this.classCacheSize = classCacheSize;
	}

	public int getClassIndexCacheSize() {
		return classIndexCacheSize;
	}

	public void setClassIndexCacheSize(int classIndexCacheSize) {
		this.classIndexCacheSize = classIndexCacheSize;
	}

	/**
	 * The element name sits on the getter because the field itself is excluded; JAXB reads this
	 * property through the getter and the matching setter below.
	 */
	@XmlElement(name = "classLookupTimeFromFile")
	public StatCounterInformation getClassLookupTimeFromFile() {
		return classLookupTimeFromFile;
	}

	public void setClassLookupTimeFromFile(StatCounterInformation classLookupTimeFromFile) {
		this.classLookupTimeFromFile = classLookupTimeFromFile;
	}

	/**
	 * Bound the same way as classLookupTimeFromFile: the getter carries the element name and the
	 * field stays transient.
	 */
	@XmlElement(name = "classScanTimeFromFile")
	public StatCounterInformation getClassScanTimeFromFile() {
		return classScanTimeFromFile;
	}

	public void setClassScanTimeFromFile(StatCounterInformation classScanTimeFromFile) {
		this.classScanTimeFromFile = classScanTimeFromFile;
	}

	/**
	 * Last of the three timing counters bound through its getter; a null value is left out of the
	 * output.
	 */
	@XmlElement(name = "classWriteTimeToFile")
	public StatCounterInformation getClassWriteTimeToFile() {
		return classWriteTimeToFile;
	}

	public void setClassWriteTimeToFile(StatCounterInformation classWriteTimeToFile) {
		this.classWriteTimeToFile = classWriteTimeToFile;
	}

}
