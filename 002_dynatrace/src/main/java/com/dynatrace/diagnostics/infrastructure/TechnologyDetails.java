package com.dynatrace.diagnostics.infrastructure;

/**
 * The technology of a process and of the VM it runs in. Nothing in the code reads them back yet,
 * so no getters stand here.
 */
public interface TechnologyDetails {
}
