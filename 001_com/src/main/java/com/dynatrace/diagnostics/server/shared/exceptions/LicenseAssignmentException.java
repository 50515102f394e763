/*
 * Carries the technology type and Windows edition of a failed license assignment and packs them
 * into one integer error code. The static methods decode that code again. Codes from 100 to 120
 * stand for technology types, and codes from 121 to 141 stand for Windows editions.
 */
package com.dynatrace.diagnostics.server.shared.exceptions;

import com.dynatrace.diagnostics.global.TechnologyType;
import com.dynatrace.diagnostics.sdk.security.LicenseRestrictionException;
import com.dynatrace.diagnostics.server.shared.WindowsEdition;

public final class LicenseAssignmentException extends LicenseRestrictionException {
	private static final long serialVersionUID = 1L;

	private String technologyTypeName;
	private int technologyTypeId;
	private WindowsEdition windowsEdition;

	public LicenseAssignmentException(String summary, String reason, String technologyTypeName, int technologyTypeId, WindowsEdition windowsEdition) {
		super(summary, reason);
		this.technologyTypeName = technologyTypeName;
		this.technologyTypeId = technologyTypeId;
		this.windowsEdition = windowsEdition;
	}

	public int getProfileSaveStateErrorCode() {
		// ".NET" with an edition gives 121 plus the ordinal, so ordinal 2 gives 123. Any other
		// case gives 100 plus the id, so id 3 gives 103.
		if(".NET".equals(technologyTypeName) && windowsEdition != null) {
			return 121 + windowsEdition.ordinal();
		} else {
			return 100 + technologyTypeId;
		}
	}

	/**
	 * A code of 123 gives an offset of 2, which selects values()[2]. Codes outside 121 to 141
	 * return null. The assert only checks the offset when assertions are enabled.
	 */
	public static WindowsEdition getWindowsEditionFromErrorCode(int errorCode) {
		if(errorCode >= 121 && errorCode <= 141) {
			int offset = errorCode - 121;
			WindowsEdition[] eds = WindowsEdition.values();
			assert offset < eds.length;
			return eds[offset];
		}
		return null;
	}

	/**
	 * A code of 103 goes to fromAgentTechType(3). Codes outside 100 to 120 return null.
	 */
	public static TechnologyType getTechnologyTypeFromErrorCode(int errorCode) {
		if(errorCode >= 100 && errorCode <= 120) {
			return TechnologyType.fromAgentTechType(errorCode - 100);
		}
		return null;
	}

	/**
	 * @return the technology type name
	 */
	public String getTechnologyType() {
		return technologyTypeName;
	}
	
	/**
	 * @return the windowsEdition
	 */
	public WindowsEdition getWindowsEdition() {
		return windowsEdition;
	}
	
	public int getTechnologyTypeId() {
		return technologyTypeId;
	}
}
