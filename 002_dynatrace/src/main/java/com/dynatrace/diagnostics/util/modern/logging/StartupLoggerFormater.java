/*
 * Shows startup loggers under their base name by dropping a trailing .Startup suffix.
 */
package com.dynatrace.diagnostics.util.modern.logging;

import java.util.logging.LogRecord;

public class StartupLoggerFormater extends SingleLineFormatter
{
    @Override
    protected String getLoggerName(LogRecord record) {

        String name=record.getLoggerName();
        int idx=name.lastIndexOf(StartupLoggerHelper.STARTUP);

        // For "a.b.Startup", idx 3 plus length 8 equals 11, so "a.b" shows; a bare ".Startup" (idx
        // 0) is left as is.
        if( idx>0 && name.length()==idx+StartupLoggerHelper.STARTUP.length() ) {
            return record.getLoggerName().substring(0, idx);
        }

        return super.getLoggerName(record);
    }
}
