package com.dynatrace.diagnostics.sdk.security;

/**
 * Source of salt bytes; each call returns a new array.
 */
interface SaltShaker
{
	/**
	 * @return a random byte[] sequence used as salt
	 */
	byte[] getRandomSalt();
}
