/*
 * Warns once when a mail server address and user ID are set but the password is empty; a missing
 * mail configuration raises nothing.
 */
package com.dynatrace.diagnostics.server.shared.actioncenter.item;

import com.dynatrace.diagnostics.server.shared.email.MailserverConfig;

public class SmtpPasswordCheckItem extends AbstractCheckItem {

	@Override
	public CheckType getType() {
		return CheckType.SMTP_PASSWORD;
	}

	@Override
	public void setResponse(DisplayItemData displayItemData) {
		MailserverConfig mailConfig = displayItemData.getMailConfig();
		if (mailConfig != null && !mailConfig.getServerAddress().isEmpty() && !mailConfig.getUserId().isEmpty() && mailConfig.getPassword().isEmpty()) {
			warnings++;
		}
	}

}
