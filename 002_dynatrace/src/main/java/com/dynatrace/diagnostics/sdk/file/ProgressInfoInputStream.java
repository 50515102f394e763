/*
 * Wraps a stream so that reading stops with an InterruptedIOException once the progress is
 * canceled. Each single read, bulk read and skip checks the flag before passing the call on, so a
 * cancel takes effect at the next call, not during one already blocked.
 */
package com.dynatrace.diagnostics.sdk.file;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/**
 * Stops reading with an {@link InterruptedIOException} once the progress was canceled.
 */
class ProgressInfoInputStream extends FilterInputStream {

	private final ProgressInfoInterface progressInfo;

	ProgressInfoInputStream(InputStream in, ProgressInfoInterface progressInfo) {
		super(in);
		this.progressInfo = progressInfo;
	}

	private void checkCanceled() throws InterruptedIOException {
		if (progressInfo.isCanceled()) {
			throw new InterruptedIOException("canceled");
		}
	}

	@Override
	public int read() throws IOException {
		checkCanceled();
		return in.read();
	}

	/**
	 * The inherited read(byte[]) goes through this method, so it is checked as well.
	 */
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		checkCanceled();
		return in.read(b, off, len);
	}

	@Override
	public long skip(long n) throws IOException {
		checkCanceled();
		return in.skip(n);
	}
}
