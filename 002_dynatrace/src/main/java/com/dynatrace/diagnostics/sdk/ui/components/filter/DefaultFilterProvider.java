package com.dynatrace.diagnostics.sdk.ui.components.filter;

/** Keeps the filter text; subclasses filter their data when it is applied or cleared. */
public class DefaultFilterProvider extends com.dynatrace.diagnostics.sdk.filter.DefaultFilterProvider implements FilterProvider {
}
