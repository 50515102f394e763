package com.dynatrace.diagnostics.util.modern;

import java.io.IOException;

public interface OSDependentServerInfoHelper {

	/**
	 * Returned when the CPU model cannot be determined, so compare against this constant rather
	 * than a literal.
	 */
	public static final String UNKNOWN_CPU_MODEL = "";

	/**
	 * Returns the model name of the CPU(s) used by the server.
	 * 
	 * Example: "Intel(R) Xeon(R) CPU E5405 @ 2.00GHz"
	 * 
	 * In case this method does not know how to get the CPU model on a certain OS platform, the constant
	 * <code>OSDependentServerInfoHelper.UNKNOWN_CPU_MODEL</code> should be returned.
	 * 
	 * @return CPU model name
	 * @throws IOException
	 */
	public abstract String getCPUModelString() throws IOException;

}
