/*
 * Reports, through a BilingualMessage, that a FixPack installer or its content failed validation,
 * optionally with the underlying cause.
 */
package com.dynatrace.diagnostics.core.fixpack;

import com.dynatrace.diagnostics.sdk.ui.utils.BilingualException;
import com.dynatrace.diagnostics.sdk.ui.utils.BilingualMessage;

/**
 * A FixPack installer or its content failed validation.
 */
public class FixpackInstallerContentValidatorException extends BilingualException {

	/**
	 * A fixed serial version, so the class stays serializable under the same identity while its
	 * shape stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	public FixpackInstallerContentValidatorException(BilingualMessage errorMessage) {
		super(errorMessage);
	}

	public FixpackInstallerContentValidatorException(BilingualMessage errorMessage, Throwable cause) {
		super(errorMessage, cause);
	}
}
