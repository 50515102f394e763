/*
 * Builds a BIRT text item that renders its content as HTML and then lets callers change the
 * content and font styling on that one item. createHandle reads the text from its first data
 * argument, creates the item and keeps it in textHandle. Every setter and getHandle work on that
 * field. Each setter writes to the item's own private style or content, logs any SemanticException
 * at WARNING and swallows it, so the caller gets no sign that a change failed.
 */
package com.dynatrace.diagnostics.report.components;

import static java.util.logging.Level.WARNING;

import java.util.UUID;

import com.dynatrace.diagnostics.report.components.ReportComponentConstants.FontVariant;
import com.dynatrace.diagnostics.report.components.ReportComponentConstants.FontWeight;
import com.dynatrace.diagnostics.report.components.ReportComponentConstants.Fonts;
import com.dynatrace.diagnostics.report.components.ReportComponentConstants.Unit;

import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.ReportElementHandle;
import org.eclipse.birt.report.model.api.ReportItemHandle;
import org.eclipse.birt.report.model.api.TextItemHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;

/**
 * Component for text.
 *
 */
public class Text extends AbstractReportComponent {

	/**
	 * Null until createHandle runs; every setter dereferences it, so calling one before the handle
	 * exists throws NullPointerException.
	 */
	private TextItemHandle textHandle;

	public Text(ReportDesignHandle handle, String text) {
		// The text becomes the only data argument that createHandle later reads as data[0].
		super(handle, text);
	}

	@Override
	protected ReportElementHandle createHandle(Object... data) throws SemanticException {
		// A first element that is not a String throws ClassCastException here.
		String text = (String) data[0];
		// The random UUID suffix gives each item a distinct name, such as "text_" followed by 36
		// characters, so several Text components in one design do not collide.
		textHandle = getElementFactory().newTextItem("text_" + UUID.randomUUID().toString());
		// Because the content type is html, markup inside the text is interpreted rather than
		// shown literally.
		textHandle.setContentType("html");
		textHandle.setContent(text);
		return textHandle;
	}

	/**
	 * Sets the text to display.
	 */
	public void setText(String text) {
		try {
			// Replaces the whole content; on failure the old content stays and only a log entry
			// shows it.
			textHandle.setContent(text);
		} catch (SemanticException e) {
			if (log.isLoggable(WARNING)) log.log(WARNING, "Error while setting text of report component.", e);
		}
	}

	/**
	 * Sets the font family for the text to display.
	 */
	public void setFontFamily(Fonts fontFamily) {
		try {
			// The private style applies to this item alone; the enum's toString supplies the
			// family name.
			textHandle.getPrivateStyle().getFontFamilyHandle().setStringValue(fontFamily.toString());
		} catch (SemanticException e) {
			if (log.isLoggable(WARNING)) log.log(WARNING, "Error while setting font of report component.", e);
		}
	}

	/**
	 * Sets the color of the text to display.
	 * 
	 * @param color The color as #RRGGBB
	 */
	public void setColor(String color) {
		try {
			textHandle.getPrivateStyle().getColor().setStringValue(color);
		} catch (SemanticException e) {
			if (log.isLoggable(WARNING)) log.log(WARNING, "Error while setting color of report component.", e);
		}
	}

	/**
	 * Sets the font size of the text to display.
	 */
	public void setFontSize(int size, Unit type) {
		try {
			// Size and unit are joined with no space: size 12 becomes "12" followed directly by
			// the unit's string.
			textHandle.getPrivateStyle().getFontSize().setStringValue(size + type.toString());
		} catch (SemanticException e) {
			if (log.isLoggable(WARNING)) log.log(WARNING, "Error while setting font of report component.", e);
		}
	}

	/**
	 * Sets the font variant of the text to display.
	 */
	public void setFontVariant(FontVariant variant) {
		try {
			textHandle.getPrivateStyle().setFontVariant(variant.toString());
		} catch (SemanticException e) {
			if (log.isLoggable(WARNING)) log.log(WARNING, "Error while setting font of report component.", e);
		}
	}

	/**
	 * Sets the font weight of the text to display.
	 */
	public void setFontWeight(FontWeight weight) {
		try {
			textHandle.getPrivateStyle().setFontWeight(weight.toString());
		} catch (SemanticException e) {
			if (log.isLoggable(WARNING)) log.log(WARNING, "Error while setting font of report component.", e);
		}
	}

	@Override
	public ReportItemHandle getHandle() {
		// Returns the same item createHandle built, or null if it has not run yet.
		return textHandle;
	}

	@Override
	public ReportComponentType getType() {
		return ReportComponentType.TEXT;
	}

}
