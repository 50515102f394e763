/*
 * Holds one named file entry with creation and modification dates and content bytes, all set only
 * in the constructor. The Date objects and byte array are stored and returned without copying, so
 * changes by callers show through.
 */
package com.dynatrace.diagnostics.util.modern;

import java.util.Date;

public class PseudoTarFile {

	private String name;
	private Date creationDate;
	private Date modificationDate;
	private byte[] content;

	public PseudoTarFile(String name, Date creationDate, Date modificationDate, byte[] content) {
		super();
		this.name = name;
		this.creationDate = creationDate;
		this.modificationDate = modificationDate;
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public Date getModificationDate() {
		return modificationDate;
	}

	public byte[] getContent() {
		return content;
	}
}
