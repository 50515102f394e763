/*
 * Orders host groups by ascending priority value, so a sort puts the smallest number first; equal
 * priorities compare as 0, and a stable sort keeps their input order.
 */
package com.dynatrace.diagnostics.server.infrastructure.config;

import java.util.Comparator;

public class HostGroupPriorityComparator implements Comparator<InfrastructureHostGroup> {
    @Override
    public int compare(InfrastructureHostGroup a, InfrastructureHostGroup b) {
        if (a.getPriority() < b.getPriority()) {
            return -1;
        }
        if (a.getPriority() == b.getPriority()) {
            return 0;
        }
        return 1;
    }
}
