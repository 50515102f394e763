/*
 * Shows a network request's request headers, response headers and headers of a cached response as
 * read-only styled text. Each non-empty set becomes a section with a bold title, a dashed rule,
 * and one line per header with the name in bold. createContent builds the HeaderView and keeps its
 * StyledText; setModel must come after it and writes all sections through one StyledTextWriter.
 */
package com.dynatrace.diagnostics.browser.client.views.network;

import com.dynatrace.diagnostics.browser.client.MenuBuilder;
import com.dynatrace.diagnostics.browser.client.sdk.text.StyledTextWriter;
import com.dynatrace.diagnostics.browser.client.sdk.text.TextView;
import com.dynatrace.diagnostics.browser.client.views.AnalysisViewPart;
import com.dynatrace.diagnostics.browser.server.model.NetworkActivity;
import com.dynatrace.diagnostics.browser.server.model.NetworkRequest;

import java.util.Map;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class NetworkHeaderView extends AnalysisViewPart {

	/**
	 * A TextView whose viewer wraps lines, scrolls vertically, is read-only and starts with an
	 * empty Document.
	 */
	private static class HeaderView extends TextView {
		@Override
		protected TextViewer createViewer(Composite parent) {
			TextViewer viewer = new TextViewer(parent, SWT.V_SCROLL | SWT.WRAP
					| SWT.READ_ONLY | SWT.MULTI);
			viewer.setDocument(new Document());
			return viewer;
	}
	}
	
	private HeaderView view;
	/**
	 * The widget the writer in setModel targets; it is set only in createContent.
	 */
	private StyledText text;

	public NetworkHeaderView(NetworkView networkView) {
		super(networkView);
	}

	public void createContent(Display display, Shell shell, Composite parent) {
		this.view = new HeaderView();
		view.createContent(parent, SWT.BORDER);
		this.text = view.getTextWidget();
		text.setEditable(false);
	}

	/**
	 * This view adds no context menu entries.
	 */
	public void createContextMenus(MenuBuilder builder) {
	}
	
	public void setModel(NetworkActivity activity) {
		NetworkRequest request = activity.getRequest();
		
		Map<String, String> requestHeaders = request.getRequestHeaders(false);
		Map<String, String> responseHeaders = request.getResponseHeaders(false);
		Map<String, String> cachedResponseHeaders = request.getCachedResponseHeaders(false);
		
		StyledTextWriter writer = new StyledTextWriter(text);
		
		// A null or empty map produces no section. Example: a request with only response headers
		// shows just the "Response header:" section.
		if(requestHeaders!=null && requestHeaders.size()>0) {
			writer.bold("Request header:");
			writer.text("\n---------------------------------------- \n");
			for(Map.Entry<String, String> entry : requestHeaders.entrySet()) {
				writer.bold(entry.getKey() + ": ");
				writer.text(entry.getValue());
				writer.text("\n");
			}
			
			// A blank line separates this section from the next one.
			writer.text("\n");
		}
		if(responseHeaders!=null && responseHeaders.size()>0) {
			writer.bold("Response header:");
			writer.text("\n---------------------------------------- \n");
			for(Map.Entry<String, String> entry : responseHeaders.entrySet()) {
				writer.bold(entry.getKey() + ": ");
				writer.text(entry.getValue());
				writer.text("\n");
			}
			
			writer.text("\n");
		}
		if(cachedResponseHeaders!=null && cachedResponseHeaders.size()>0) {
			writer.bold("Response header from cache:");
			writer.text("\n---------------------------------------- \n");
			for(Map.Entry<String, String> entry : cachedResponseHeaders.entrySet()) {
				writer.bold(entry.getKey() + ": ");
				writer.text(entry.getValue());
				writer.text("\n");
			}
			
			writer.text("\n");
		}
		
		// done() is called even when all three maps are empty and nothing was written.
		writer.done();
	}

	public Control getControl() {
		return view.getControl();
	}
}
