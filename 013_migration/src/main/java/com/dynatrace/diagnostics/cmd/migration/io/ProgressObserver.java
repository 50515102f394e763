package com.dynatrace.diagnostics.cmd.migration.io;

/** Observer for copying or moving data */
public interface ProgressObserver {
    /** called on newly finished percent step. Percent is 0 - 100.<br>
     * Shall probably display info using the given observer.
     */
    void progress(int percent);

    /** may clean up, reset or delete */
    void done();
}
