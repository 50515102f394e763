package com.dynatrace.diagnostics.sdk.security;

import java.lang.management.ManagementFactory;
import java.security.SecureRandom;

/**
 * A salt shaker that uses a shared SecureRandom to produce salt values of a given size.<br>
 * When a salt is requested while the current time in milliseconds is a multiple of 11, the generator
 * is additionally seeded before the salt is produced.
 */
class SecureRandomSaltShaker implements SaltShaker
{
	/**
	 * About one millisecond value in 11 triggers a reseed before the salt is drawn.
	 */
	private static final int reseedModulus = 11;

	/**
	 * Shared by every instance, whatever its salt length.
	 */
	private static SecureRandom random = new SecureRandom();

	private final int saltLength;

	/**
	 * Number of bytes in each salt; 16 gives a 16-byte array per call.
	 */
	SecureRandomSaltShaker(int saltLength) {
		this.saltLength = saltLength;
	}

	@Override
	public byte[] getRandomSalt() {
		maybeReseed();
		byte[] salt = new byte[saltLength];
		random.nextBytes(salt);
		return salt;
	}

	private final void maybeReseed() {
		if (System.currentTimeMillis() % reseedModulus != 0) return;

		// new seed mixes the jvm heap usage with a random value
		long seed = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getUsed() ^ random.nextInt();
		// For SecureRandom, setSeed adds to the existing seed instead of replacing it.
		random.setSeed(seed);
	}
}
