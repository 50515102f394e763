/*
 * Orders threshold records by ascending timestamp, returning 0 for equal timestamps, so a stable
 * sort keeps such records in their existing order.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import java.util.Comparator;

public class ThresholdsBeanComparator implements Comparator<ThresholdsTimeStampAware> {

    @Override
    public int compare(ThresholdsTimeStampAware first, ThresholdsTimeStampAware second) {
        int ret = 0;
        if(first.getTimestamp() > second.getTimestamp()) {
            ret = 1;
        } else if(first.getTimestamp() < second.getTimestamp()) {
            ret = -1;
        }
        return ret;
    }

    
}
