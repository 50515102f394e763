/*
 * Warns once when no mail configuration exists or its server address is null or empty, using
 * StringUtils.isEmpty for the address.
 */
package com.dynatrace.diagnostics.server.shared.actioncenter.item;

import org.apache.commons.lang3.StringUtils;

public class SMTPServerCheckItem extends AbstractCheckItem {

	@Override
	public CheckType getType() {
		return CheckType.SMTP_SERVER;
	}

	@Override
	public void setResponse(DisplayItemData displayItemData) {
		if (null == displayItemData.getMailConfig() || StringUtils.isEmpty(displayItemData.getMailConfig().getServerAddress())) {
			warnings++;
		}
	}

}
