package com.dynatrace.diagnostics.sdk.dashboard;

/**
 * The progress component a dashlet's data provider is tied to, handed to it by whoever shows the
 * progress of the dashlet's requests. The data providers only keep it.
 */
public class ProgressComponentInfo {
}
