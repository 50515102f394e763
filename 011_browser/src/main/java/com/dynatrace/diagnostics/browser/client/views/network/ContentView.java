/*
 * Shows the body of a network request, or a JavaScript function, in one of four panes stacked in a
 * vertical SashForm, maximizing the pane that suits the content so only that one is visible.
 * createContent must run first, because every other method uses the sash and the views it builds.
 * setInput maps the request's content type to a pane through setText, setJavaScript or setImage.
 * Images go into an SWT Browser that is created on first use and filled on a later turn of the UI
 * event loop. clear returns to the empty plain-text pane.
 */
package com.dynatrace.diagnostics.browser.client.views.network;

import com.dynatrace.diagnostics.browser.client.MenuBuilder;
import com.dynatrace.diagnostics.browser.client.View;
import com.dynatrace.diagnostics.browser.client.actions.SearchAction;
import com.dynatrace.diagnostics.browser.client.sdk.SearchableComponent;
import com.dynatrace.diagnostics.browser.client.sdk.text.JavaLikeSourceCodeView;
import com.dynatrace.diagnostics.browser.client.sdk.text.TextView;
import com.dynatrace.diagnostics.browser.client.views.JavaScriptSourceView;
import com.dynatrace.diagnostics.browser.server.metadata.MetaFunction;
import com.dynatrace.diagnostics.browser.server.metadata.MetaScript;
import com.dynatrace.diagnostics.browser.server.model.NetworkRequest;
import com.dynatrace.diagnostics.client.core.actions.CopyAction;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ContentView implements View {

	private SashForm sash;
	private TextView html;
	private JavaScriptSourceView javaScript;
	private TextView other; // CSS, Text, ...
	private Composite browserComposite;
	/**
	 * Null until the first image is shown; initBrowser then creates it inside browserComposite.
	 */
	private Browser browser;
	
	public void createContent(Display display, Shell shell, Composite parent) {
		sash = new SashForm(parent, SWT.VERTICAL);
		sash.setLayout(new FillLayout());

		html = JavaLikeSourceCodeView.createHtmlView();
		html.createContent(sash, SWT.BORDER);
		
		javaScript = new JavaScriptSourceView();
		javaScript.createContent(display, shell, sash);
		
		other = JavaLikeSourceCodeView.createPlainView();
		other.createContent(sash, SWT.BORDER);
		
		browserComposite = new Composite(sash, SWT.BORDER);
		browserComposite.setLayout(new FillLayout());
		
		// The plain-text pane is the one shown until an input is set.
		sash.setMaximizedControl(other.getControl());
	}

	/**
	 * Initialize the (default) browser control
	 */
	private void initBrowser() {
		// One Browser is reused for every later image, so browserComposite never gains a second
		// child.
		if(browser==null) {
			browser = new Browser(browserComposite, SWT.NONE);
		}
	}
	
	public void createContextMenus(MenuBuilder builder) {
		builder.start();
		
		builder.action(CopyAction.instance());
		// The action gets no searchable component; run opens the search box of whichever text pane
		// is maximized, and does nothing while the JavaScript or image pane is shown.
		builder.action(new SearchAction((SearchableComponent)null) {
			@Override
			public void run() {
				if(sash.getMaximizedControl() == html.getControl())
					html.showSearchBox();
				if(sash.getMaximizedControl() == other.getControl())
					other.showSearchBox();
			}
		});
		
		
		// The same menu is attached to both text widgets; the JavaScript view then adds its own.
		builder.build(html.getTextWidget());
		builder.build(other.getTextWidget());
		
		javaScript.createContextMenus(builder);
	}

	public void setInput(MetaScript script, MetaFunction function) {
		sash.setMaximizedControl(javaScript.getControl());
		javaScript.setModel(script, function);
	}
	
	public void setInput(NetworkRequest request) {
		String contentTypeName = request.getContentType();
		NetworkRequest.ContentType contentType = NetworkRequest.ContentType.forName(contentTypeName);

		// A null ContentType falls back to the plain-text pane. Any constant not listed in the
		// cases below also falls back to it, through the default case.
		if(contentType != null) {
			switch(contentType) {
			case HTML:
			case XML:
				setText(request, html);
				break;
			case TEXT:
			case CSS:
				setText(request, other);
				break;
			case JAVASCRIPT:
				setJavaScript(request);
				break;
			case GIF:
			case JPEG:
			case PNG:
				setImage(request);
				break;
			default:
				setText(request, other);
				break;
			}
		} else {
			setText(request, other);
		}
	}

	private void setText(NetworkRequest request, TextView view) {
		sash.setMaximizedControl(view.getControl());
		String content = request.getContent();
		// Null content is shown as an empty string, so text from the previous request does not
		// stay visible.
		if(content != null) 
			view.setText(content);
		else 
			view.setText("");
	}

	private void setJavaScript(NetworkRequest request) {
		sash.setMaximizedControl(javaScript.getControl());
		String content = request.getContent();
		// When content is null, the JavaScript view is cleared, just as setText clears its view to
		// an empty string.
		if(content != null)
			javaScript.setModel(content, null);
		else
			javaScript.clear();
	}
	
	private void setImage(final NetworkRequest request) {
		// Display.getCurrent() is null off the UI thread, so this must be called on it; the
		// Runnable runs on a later turn of the event loop.
		Display.getCurrent().asyncExec(new Runnable() {
			public void run() {
				initBrowser();
				sash.setMaximizedControl(browserComposite);
				
				// The URL is escaped so a quote or angle bracket cannot end the attribute. For
				// example, a"b becomes a&quot;b.
				String imageUrl = "<img src=\"" + escapeAttribute(request.url) + "\">"; 
				browser.setText(imageUrl);
			}
		});
	}

	/**
	 * Escapes a value for use inside a double-quoted HTML attribute.
	 */
	private static String escapeAttribute(Object value) {
		// The ampersand must be replaced first. Example: a<b becomes a&lt;b, but if & were
		// replaced last, that result would become a&amp;lt;b.
		return String.valueOf(value).replace("&", "&amp;").replace("\"", "&quot;")
				.replace("<", "&lt;").replace(">", "&gt;");
	}

	public Control getControl() {
		return sash;
	}
	
	public void clear() {
		// The JavaScript view is emptied too, even though its pane is hidden.
		sash.setMaximizedControl(other.getControl());
		other.setText("");
		javaScript.clear();
	}
}
