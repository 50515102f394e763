package com.dynatrace.diagnostics.browser.client.userauthentication.webservice;

/**
 * Java class for the fault bean of the element Exception (the fault wrapper is Exception_Exception);
 * only ObjectFactory creates it, and the client uses none of its content. Within this package the
 * name shadows java.lang.Exception.
 */
public class Exception {
}
