package com.dynatrace.diagnostics.infrastructure;

/**
 * Further details of a host. The code holds no members of them yet: the only details built are
 * empty.
 */
public interface HostDetails {
}
