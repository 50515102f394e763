package com.dynatrace.diagnostics.global;

import java.io.File;

/**
 * A file of a component (log, configuration, session, ...): the component it belongs to, its name
 * and kind and, once fetched, the local copy.
 */
public class FileReference {

	private ComponentKey componentKey;
	private final String fileName;
	private VirtualFileType virtualFileType;
	private FileDecorator fileDecorator;
	private final boolean temporary;
	private boolean noValidFile;

	public FileReference(ComponentKey componentKey, String fileName, VirtualFileType virtualFileType, FileDecorator fileDecorator, boolean temporary) {
		this.componentKey = componentKey;
		this.fileName = fileName;
		this.virtualFileType = virtualFileType;
		this.fileDecorator = fileDecorator;
		this.temporary = temporary;
	}

	/**
	 * @param temporary whether the file is deleted on {@link #release()}
	 */
	public static FileReference fromFile(ComponentKey componentKey, boolean temporary, File file) {
		return new FileReference(componentKey, file.getName(), null, new FileDecorator(file, file.getPath()), temporary);
	}

	public ComponentKey getComponentKey() {
		return componentKey;
	}

	public void setComponentKey(ComponentKey componentKey) {
		this.componentKey = componentKey;
	}

	public String getFileName() {
		return fileName;
	}

	public VirtualFileType getVirtualFileType() {
		return virtualFileType;
	}

	public FileDecorator getFileDecorator() {
		return fileDecorator;
	}

	public void setFileDecorator(FileDecorator fileDecorator) {
		this.fileDecorator = fileDecorator;
	}

	public boolean isNoValidFile() {
		return noValidFile;
	}

	/** Marks the reference as one whose file could not be fetched. */
	public void setNoValidFile(boolean noValidFile) {
		this.noValidFile = noValidFile;
	}

	/** Lets the local copy go; a temporary one is deleted. */
	public void release() {
		if (temporary && fileDecorator != null && fileDecorator.getFile() != null) {
			fileDecorator.getFile().delete();
		}
		fileDecorator = null;
	}

	@Override
	public String toString() {
		return componentKey + ":" + fileName;
	}
}
