package com.dynatrace.diagnostics.server.shared.email;

import java.io.File;

import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.HtmlEmail;

/**
 * Extended HtmlEmail, which supports CSS images/backgrounds and finding
 * relative paths with resources in a given folder.
 */
public class ImageHtmlEmail extends HtmlEmail {
	private static final String DEFAULT_CHARSET = "UTF-8";

	public ImageHtmlEmail() {
		this.setCharset(DEFAULT_CHARSET);
	}

	@Override
	public final void setCharset(final String charset) {
		super.setCharset(charset);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.commons.mail.HtmlEmail#setHtmlMsg(java.lang.String)
	 */
	@Override
	public HtmlEmail setHtmlMsg(final String html) throws EmailException {
		return this.setHtmlMsg(html, null);
	}

	/*
	 * Sets the html message after embedding the referenced resources, resolving
	 * relative paths against the given base directory.
	 */
	public HtmlEmail setHtmlMsg(final String html, final File baseDir) throws EmailException {
		if ((html == null) || html.isEmpty()) {
			return super.setHtmlMsg(html);
		}

		return super.setHtmlMsg(EmailUtils.parseHtmlMsg(html, baseDir, this));
	}

	/**
	 * Resends the email.
	 * 
	 * @return the Message-ID
	 * 
	 * @throws EmailException
	 *         if the send failed
	 */
	public String resend() throws EmailException {
		super.message = null;
		return this.send();
	}
}
