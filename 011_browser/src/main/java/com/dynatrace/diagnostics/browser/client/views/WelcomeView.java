package com.dynatrace.diagnostics.browser.client.views;

import com.dynatrace.diagnostics.browser.client.ClientComposite;
import com.dynatrace.diagnostics.browser.client.ClientConfiguration;
import com.dynatrace.diagnostics.browser.client.ImageManager;
import com.dynatrace.diagnostics.browser.client.MenuBuilder;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.Version;
import com.dynatrace.diagnostics.browser.client.View;
import com.dynatrace.diagnostics.browser.client.actions.StartTracingFFAction;
import com.dynatrace.diagnostics.browser.client.actions.StartTracingIEAction;
import com.dynatrace.diagnostics.browser.dashlet.BrowserDiagnostics;
import com.dynatrace.diagnostics.browser.server.model.SessionDescription;
import com.dynatrace.diagnostics.browser.server.model.SessionInfo;
import com.dynatrace.diagnostics.browser.util.ConfigUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Shows the online welcome page if it answers, otherwise a local file. Link clicks are handled
 * here instead of being navigated in the embedded browser.
 */
public class WelcomeView implements View {

	private Browser browser;

	private static class HttpGETParam extends AbstractMap.SimpleEntry<String, Object> {
		private HttpGETParam(String key, Object value) {
			super(key, value);
		}
	}

	/**
	 * Stays false until the first page has loaded, so the listener does not cancel that initial
	 * load (the browser may ask about it after setUrl has returned). It is written and read only on
	 * the UI thread.
	 */
	private boolean initialized = false;

	// we hook the location listener, to bypass the native openURL function for links, and execute our own code instead
	@Override
	public void createContent(Display display, Shell shell, Composite parent) {
		try {
			browser = new Browser(parent, SWT.NONE);
		} catch (SWTError e) {
			// no embedded browser on this system: the tab says so, the other views work without it
			new Label(parent, SWT.WRAP).setText("The welcome page needs an embedded browser (WebKitGTK on Linux): " + e.getMessage());
			return;
		}
		browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		browser.addLocationListener(new LocationAdapter() {
			@Override
			public void changing(LocationEvent event) {
				if (initialized) { // don't do this in initial page loading
					// Everything from the first '#' onward is compared exactly, so "page#start"
					// also triggers the start action. Unknown anchors are still cancelled but do
					// nothing.
					if (event.location.indexOf('#') != -1) {
						String link = event.location.substring(event.location.indexOf('#'));
						if (link.equals("#start")) {
							Menu menu = new Menu(browser);
							// The browser chooser menu appears only when a Firefox executable is
							// found; otherwise "#start" goes straight to Internet Explorer.
							if (StartTracingFFAction.findFirefoxExe() != null) {
								MenuItem ieItem = new MenuItem(menu, SWT.PUSH);
								ieItem.setText("Internet Explorer");
								ieItem.setImage(ImageManager.getImage("ie16.gif"));
								ieItem.addSelectionListener(new SelectionListener() {
									
									@Override
									public void widgetSelected(SelectionEvent e) {
										new StartTracingIEAction().run();										
									}
									
									@Override
									public void widgetDefaultSelected(SelectionEvent e) {
									}
								});
								
								MenuItem ffItem = new MenuItem(menu, SWT.PUSH);
								ffItem.setText("Firefox");
								ffItem.setImage(ImageManager.getImage("ff16.gif"));								
								ffItem.addSelectionListener(new SelectionListener() {
									
									@Override
									public void widgetSelected(SelectionEvent e) {
										new StartTracingFFAction().run();										
									}
									
									@Override
									public void widgetDefaultSelected(SelectionEvent e) {
									}
								});
								
								
								menu.setVisible(true);
							}
							else {
								// IE only
								new StartTracingIEAction().run();
							}							
						} else if (link.equals("#startie")) {
							new StartTracingIEAction().run();
						} else if (link.equals("#startff")) {
							new StartTracingFFAction().run();
						}
					} else {
						openUrl(event.location);
					}

					// cancel the navigation inside the embedded browser
					event.doit = false;
				}
			}
		});

		// The HEAD check can block for seconds, so it runs off the UI thread. The page is then set
		// through asyncExec, because SWT widgets may only be touched on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean online = exists(MessageConstants.URL_WELCOME_ONLINE);

				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						browser.addProgressListener(ProgressListener.completedAdapter(e -> initialized = true));
						openPage(online);
					}
				});
			}
		}, "WelcomePageLoaderThread").start();

	}

	@Override
	public void createContextMenus(MenuBuilder builder) {

	}

	/**
	 * Directly opens a new web browser tab 
	 */
	private void openUrl(String url) {
		// A null URL does nothing. Bad URLs and failures from browser support are passed to
		// handleException rather than thrown.
		if (url != null) {
			try {
				PlatformUI.getWorkbench().getBrowserSupport().createBrowser("diagnosticsBrowser").openURL(new URL(url));
			} catch (Exception ex) {
				ClientComposite.handleException(ex);
			}
		}
	}

	private String getOfflinePage() {
		File file = new File(ConfigUtil.getWorkingDirectory(), MessageConstants.URL_WELCOME_OFFLINE);
		return "file:///" + file.getAbsolutePath().replace('\\', '/');
	}

	public void openPage(boolean online) {
		if (online) {
			Version browserVersion = new Version(com.dynatrace.diagnostics.util.compatible.Version.getBrowserDiagnosticsVersion());
			// Keeps major, minor and revision from the product version and adds the build number
			// as the fourth part.
			Version installedVersion = new Version(browserVersion.getMajor(), 
					browserVersion.getMinor(), browserVersion.getRevision(), com.dynatrace.diagnostics.util.compatible.Version.getBuildNumber());
			ArrayList<HttpGETParam> params = new ArrayList<HttpGETParam>();
			params.add(new HttpGETParam("version", installedVersion));

			// additional analytics data
			if (shouldSendAdditionalData()) {
				params.add(new HttpGETParam("runs", getAEStartCount()));
				params.add(new HttpGETParam("ff", getNumberOfFFSessions()));
				params.add(new HttpGETParam("ie", getNumberOfIESessions()));
				params.add(new HttpGETParam("user", BrowserDiagnostics.CLIENT.getConfig().getSowUsername()));
				params.add(new HttpGETParam("dc", BrowserDiagnostics.CLIENT.getConfig().getDistributionChannel()));
			}

			String url = null;
			try {
				url = addGetParametersToURL(MessageConstants.URL_WELCOME_ONLINE, params.toArray(new HttpGETParam[params.size()]));
			} catch (UnsupportedEncodingException e) {
				// If encoding fails, the offline page is shown instead.
				url = getOfflinePage();
			}

			browser.setUrl(url);
		} else {
			browser.setUrl(getOfflinePage());
		}
	}

	/**
	 * Returns a URL with URL-encoded GET parameters.
	 * 
	 * @param baseUrl URL of the webpage, eg "https://www.site.example"
	 * @param params GET parameters; parameters with a null or empty value are skipped
	 * @return URL with GET parameters, eg "https://www.site.example?variable1=value1"
	 */
	private String addGetParametersToURL(String baseUrl, HttpGETParam... params) throws UnsupportedEncodingException {
		// Assumes baseUrl has no query string yet. For example, version=1.2 and runs=3 give
		// base?version=1.2&runs=3. A skipped null or empty value does not use up the '?'.
		boolean first = true;
		StringBuffer buffer = new StringBuffer(256);

		buffer.append(baseUrl);
		for (HttpGETParam param : params) {
			String val = (param.getValue() != null) ? param.getValue().toString() : null;
			if (val != null && val.length() > 0) {
				if (first) {
					buffer.append("?");
					first = false;
				} else
					buffer.append("&");

				buffer.append(URLEncoder.encode(param.getKey(), "UTF-8"));
				buffer.append("=");
				buffer.append(URLEncoder.encode(val, "UTF-8"));
			}
		}

		return buffer.toString();
	}

	/**
	 * @return true if Additional Data should be sent
	 */
	private boolean shouldSendAdditionalData() {
		return BrowserDiagnostics.CLIENT.getConfig().getSendAdditionalData();
	}

	/**
	 * @return the number of Firefox sessions
	 */
	private int getNumberOfFFSessions() {
		int ffSessions = 0;
		// Walks every server session on each call; the count is not cached.
		for (SessionDescription session : BrowserDiagnostics.SERVER.getSessions()) {
			if (session.getSessionInfo().getAgentType() == SessionInfo.AgentType.Firefox)
				ffSessions++;
		}
		return ffSessions;
	}

	/**
	 * @return the number of Internet Explorer sessions
	 */
	private int getNumberOfIESessions() {
		int ieSessions = 0;
		for (SessionDescription session : BrowserDiagnostics.SERVER.getSessions()) {
			if (session.getSessionInfo().getAgentType() == SessionInfo.AgentType.InternetExplorer)
				ieSessions++;
		}
		return ieSessions;
	}

	/**
	 * @return the start count stored in the client configuration
	 */
	private int getAEStartCount() {
		ClientConfiguration config = BrowserDiagnostics.CLIENT.getConfig();
		return config.getStartCount();
	}

	/**
	 * Returns true if the given URL answers a HEAD request with HTTP 200, false otherwise.
	 *
	 * @param url link to online version of welcome page
	 * @return true if the link exists
	 */
	private boolean exists(String url) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			// A failed connect or no answer within 5 s, an unknown host or any non-200 answer all
			// return false, which leads to the offline page.
			con.setConnectTimeout(5000);
			con.setReadTimeout(5000);
			con.setRequestMethod("HEAD");
			return (con.getResponseCode() == HttpURLConnection.HTTP_OK);
		} catch (Exception e) {
			return false;
		}
	}
}
