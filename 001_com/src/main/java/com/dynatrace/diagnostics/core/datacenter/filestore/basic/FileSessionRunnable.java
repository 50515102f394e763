/*
 * Task whose run method may throw IOException, which Runnable does not allow.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.basic;

import java.io.IOException;

public interface FileSessionRunnable {

	abstract public void run() throws IOException;

}
