package com.dynatrace.diagnostics.cmd.migration.io;

import com.dynatrace.diagnostics.cmd.migration.UI;
import com.dynatrace.diagnostics.cmd.migration.UIImpl;

/** ProgressObserver implementation for those cases where we actually need to care for that
 * <p><b>Thread-safe.</b>
 */
public class SysOutProgressObserver implements ProgressObserver {

    private static SysOutProgressObserver instance;

    private final UI ui;

    /** Returns the shared instance using the default UI */
    public synchronized static SysOutProgressObserver getInstance() {

        // Created lazily on the first call. The method is synchronized, so concurrent callers
        // share one instance.
        if(instance == null) {
            instance = new SysOutProgressObserver(UIImpl.get());
        }

        return instance;
    }

    /** Creates a new instance for the given UI */
    public static SysOutProgressObserver getInstance(UI ui) {

        // Not cached: every call returns a new observer, separate from the shared one.
        return new SysOutProgressObserver(ui);
    }


    private SysOutProgressObserver(UI ui) {
        if(ui == null)
            throw new IllegalArgumentException("ui cannot be null!");

        this.ui = ui;
    }

    @Override
    public void progress(int percent) {
        // Overwrites the current output line, e.g. with "40% ", without writing to the log.
        ui.overwriteInfoNoLog(percent + "% ");
    }

    @Override
    public void done() {
        ui.overwriteInfoNoLog(""); // clean up
    }

} // class
