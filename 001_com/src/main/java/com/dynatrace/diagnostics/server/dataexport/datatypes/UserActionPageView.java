package com.dynatrace.diagnostics.server.dataexport.datatypes;

/**
 * Bean-like structure. DO NOT MODIFY.
 */
public abstract class UserActionPageView {}
