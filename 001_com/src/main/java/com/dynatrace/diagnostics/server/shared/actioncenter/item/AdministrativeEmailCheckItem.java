package com.dynatrace.diagnostics.server.shared.actioncenter.item;

import org.apache.commons.lang3.StringUtils;

/**
 * Checks if an email address for the administrator of the server is set.
 */
public class AdministrativeEmailCheckItem extends AbstractCheckItem {

	@Override
	public CheckType getType() {
		return CheckType.ADMINISTRATIVE_EMAIL;
	}

	@Override
	public void setResponse(DisplayItemData displayItemData) {
		// Both a null and an empty address count as unset; one warning at most per call.
		if (StringUtils.isEmpty(displayItemData.getAdminEmail())) {
			warnings++;
		}
	}

}
