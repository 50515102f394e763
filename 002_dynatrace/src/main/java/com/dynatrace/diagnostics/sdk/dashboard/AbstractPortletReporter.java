package com.dynatrace.diagnostics.sdk.dashboard;

/**
 * Base class of the dashlet reporters; each dashlet type writes its own report parts.
 */
public abstract class AbstractPortletReporter implements PortletReporterInterface {
}
