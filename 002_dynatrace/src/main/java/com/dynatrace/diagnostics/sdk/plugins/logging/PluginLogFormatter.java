package com.dynatrace.diagnostics.sdk.plugins.logging;

import com.dynatrace.diagnostics.util.modern.logging.SingleLineFormatter;

public class PluginLogFormatter extends SingleLineFormatter {
    /**
     * Static, so the label is per thread and shared by every formatter instance; child threads
     * copy it when created.
     */
    private static final InheritableThreadLocal<String> taskLabel = new InheritableThreadLocal<String>();


    /**
     * Sets the label appended to the log prefix for the current thread
     * and threads it creates.
     */
    public void setTaskLabel(String taskLabelValue) {
        taskLabel.set(taskLabelValue);
    }

    @Override
    public void addPrefix(StringBuilder stringBuilder) {
        // With no label set for the thread, this appends "@null".
        stringBuilder.append("@");
        stringBuilder.append(taskLabel.get());
    }


    public String getLabel() {
        return taskLabel.get();
    }
}
