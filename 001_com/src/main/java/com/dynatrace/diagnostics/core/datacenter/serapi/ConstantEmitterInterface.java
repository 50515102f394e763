package com.dynatrace.diagnostics.core.datacenter.serapi;

import java.io.IOException;

import org.apache.commons.io.function.IOConsumer;

/**
 * Writes objects once each into a file and hands out the references they are read back by.
 */
public interface ConstantEmitterInterface<T, OffsetType> {

	OffsetType emit(T object) throws IOException;

	void flush() throws IOException;

	void close() throws IOException;

	boolean isClosed();

	/**
	 * Closes every emitter that is not closed yet, also after one of them failed, and then
	 * rethrows the first IOException.
	 */
	static void closeAll(Iterable<? extends ConstantEmitterInterface<?, ?>> emitters) throws IOException {
		forEach(emitters, emitter -> {
			if (!emitter.isClosed()) {
				emitter.close();
			}
		});
	}

	/**
	 * Flushes every emitter, also after one of them failed, and then rethrows the first
	 * IOException.
	 */
	static void flushAll(Iterable<? extends ConstantEmitterInterface<?, ?>> emitters) throws IOException {
		forEach(emitters, ConstantEmitterInterface::flush);
	}

	private static void forEach(Iterable<? extends ConstantEmitterInterface<?, ?>> emitters,
			IOConsumer<ConstantEmitterInterface<?, ?>> action) throws IOException {
		IOException failure = null;
		for (ConstantEmitterInterface<?, ?> emitter : emitters) {
			try {
				action.accept(emitter);
			} catch (IOException e) {
				if (failure == null) {
					failure = e;
				}
			}
		}
		if (failure != null) {
			throw failure;
		}
	}
}
