package com.dynatrace.diagnostics.browser.client.userauthentication.webservice;

/**
 * Java class for the bean of the element createAccount; only ObjectFactory
 * creates it, and the client uses none of its content.
 */
public class CreateAccount {
}
