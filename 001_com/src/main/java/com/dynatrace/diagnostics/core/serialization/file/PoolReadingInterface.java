package com.dynatrace.diagnostics.core.serialization.file;

import com.dynatrace.diagnostics.core.datacenter.serapi.ConstantResolverInterface;
import com.dynatrace.diagnostics.util.modern.FileReference;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;

/**
 * Reads the objects of one pool file by the references its writer handed out.
 */
public interface PoolReadingInterface<Output> extends ConstantResolverInterface<Output, FileReference> {

	/** The object stored under the reference; null for reference 0. */
	Output resolve(FileReference reference) throws IOException;

	/** Every object of the file, in the order of their references' first writing. */
	Iterable<Output> resolveAll() throws IOException;

	/** Every object of the file with its reference. */
	Iterable<FileEntry<Output>> resolveAllEntries() throws IOException;

	/** The class the pool reads back. */
	Class<Output> getType();

	File getFile();

	FileHeader.FileSignature getFileSignature();

	/** The version of the file's format, as its header says. */
	Version getVersion() throws IOException;

	boolean isClosed();

	void close() throws IOException;
}
