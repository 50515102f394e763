/*
 * Supplies read-only text views for showing source. JavaLikeSourceCodeView highlights a given
 * keyword list in a SourceCodeViewer. The static factories choose the JavaScript keywords, no
 * keywords for plain text, or an XmlCodeViewer for HTML.
 */
package com.dynatrace.diagnostics.browser.client.sdk.text;

import com.dynatrace.diagnostics.browser.client.sdk.text.xml.XmlCodeViewer;
import com.dynatrace.diagnostics.sdk.ui.components.source.SourceCodeViewer;

import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class JavaLikeSourceCodeView extends TextView {

	private final String[] keywords;
	
	public JavaLikeSourceCodeView(String[] keywords) {
		this.keywords = keywords;
	}
	
	@Override
	protected SourceViewer createViewer(Composite parent) {
		// Both scroll bars are requested, and the keyword array is passed straight to the viewer.
		return new SourceCodeViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL, keywords);
	}

	public static TextView createJavaScriptView() {
		return new JavaLikeSourceCodeView(Keywords.JAVASCRIPT);
	}
	
	public static TextView createHtmlView() {
		// HTML does not use a keyword list; an anonymous TextView returns an XML viewer instead.
		return new TextView() {

			@Override
			protected TextViewer createViewer(Composite parent) {
				return new XmlCodeViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL);
			}
		};
	}
	
	public static TextView createPlainView() {
		// An empty keyword array gives the same viewer with nothing highlighted.
		return new JavaLikeSourceCodeView(new String[0]);	
	}
}
