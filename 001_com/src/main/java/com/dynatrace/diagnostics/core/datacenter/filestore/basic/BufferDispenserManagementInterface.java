package com.dynatrace.diagnostics.core.datacenter.filestore.basic;

import com.dynatrace.diagnostics.core.datacenter.serapi.Disposable;
import java.io.IOException;

/**
 * A dispenser that writes its buffer to a file when the buffer is full or when told to.
 */
public interface BufferDispenserManagementInterface<T> extends BufferDispenserInterface<T>, Disposable {

	/** The position in the file the next byte written will have, including what is still buffered. */
	long getSoftPosition();

	/** Writes what is buffered to the file and empties the buffer. */
	void writeBuffer() throws IOException;

	/** Writes what is buffered and forces the file's content to the device. */
	void force() throws IOException;
}
