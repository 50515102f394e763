/*
 * A text message with its language code, bound to XML as a "message" element with a "language"
 * attribute and a "text" child. Both constructors end in the String-based one, which also checks
 * the text.
 */
package com.dynatrace.diagnostics.server.service.data;

import com.dynatrace.diagnostics.sdk.ui.utils.LocalizedServerStringsUtil;

import java.util.Locale;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "message")
public class Message {
	/** attribute constants */
	public static final String MESSAGE = "message"; //$NON-NLS-1$
	public static final String LANGUAGE = "language"; //$NON-NLS-1$

	@XmlAttribute(name = LANGUAGE)
	public String language = null;

	@XmlElement(name = "text")
	public String text = null;

	public Message() {
	}

	/**
	 * locale.getLanguage() gives the language code, for example "en" for an English locale; a null
	 * locale throws a NullPointerException.
	 */
	public Message(Locale locale, String text) {
		this(locale.getLanguage(), text);
	}

	public Message(String language, String text) {
		super();
		// The check runs only when JVM assertions are enabled; otherwise any text is accepted.
		assert !LocalizedServerStringsUtil.isLocalizedServerString(text);
		this.language = language;
		this.text = text;
	}

}
