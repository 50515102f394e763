package com.dynatrace.diagnostics.global;

/**
 * A request to browse the classes an agent has loaded.
 */
public class BrowseRequestInfo {
}
