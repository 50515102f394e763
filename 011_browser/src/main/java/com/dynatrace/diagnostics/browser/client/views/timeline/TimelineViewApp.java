/*
 * Starts a standalone SWT window that hosts an AjaxTimelineView and feeds it a session loaded from
 * disk. The view gets createContent before setSession because the timeline widget is built there.
 * The private page builders assemble synthetic pages from requests and from script and render
 * activities with fixed timings.
 */
package com.dynatrace.diagnostics.browser.client.views.timeline;

import com.dynatrace.diagnostics.browser.client.ImageManager;
import com.dynatrace.diagnostics.browser.server.model.Activity;
import com.dynatrace.diagnostics.browser.server.model.NetworkRequest;
import com.dynatrace.diagnostics.browser.server.model.Page;
import com.dynatrace.diagnostics.browser.server.model.RenderActivity;
import com.dynatrace.diagnostics.browser.server.model.ScriptActivity;
import com.dynatrace.diagnostics.browser.server.model.Session;
import com.dynatrace.diagnostics.browser.server.model.SessionManager;

import java.io.IOException;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Simple Test Application for testing the Timeline and for demonstrating its usage.
 */
public class TimelineViewApp {

	/**
	 * Opens a 640x480 window showing the session loaded from the session folder given as the first
	 * argument (testdata/session without one). The event loop runs until the shell is closed.
	 */
	public static void main(String[] args) {
		final Display display = new Display();
		final Shell shell = new Shell(display);
		shell.setText("Timeline");
		ImageManager.initialize(display);
		shell.setImage(ImageManager.getImage("timeline.png"));
		shell.setLayout(new FillLayout());
		
		// Analysis data and client are null here; the toolbar is shown and default options apply.
		AjaxTimelineView timeline = new AjaxTimelineView(null, null, new TimelineOptions(), true);
		timeline.createContent(display, shell, shell);

		shell.setSize(640, 480);
		shell.open();

		Session session;
		try {
			// A load failure is rethrown unchecked and ends the app after the window has already
			// opened.
			session = SessionManager.load(args.length > 0 ? args[0] : "testdata/session");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		timeline.setSession(session);

		// Standard SWT event loop: dispatch pending events and sleep when there are none, until
		// the shell is closed; the display is disposed afterwards.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}

	private static Page createPageA() {
		Page page = new Page("http://www.google.com", null, 0, 0, 5000, 3000, 0, 0, false);

		// Four back-to-back 1000 ms requests covering 0 to 4000.
		page.addRequest(request("R1", 0 + 0000, 1000));
		page.addRequest(request("R2", 0 + 1000, 2000));
		page.addRequest(request("R3", 0 + 2000, 3000));
		page.addRequest(request("R4", 0 + 3000, 4000));

		// Each script activity starts where the previous one ended and lasts twice as long: 0–1,
		// 1–3, 3–7, up to 2047–4095 for the twelfth.
		int duration = 1;
		int start = 0;
		for (int i = 0; i < 12; i++) {
			page.addActivity(javascript(start, start + duration));
			start += duration;
			duration *= 2;
		}
		return page;
	}

	private static NetworkRequest request(String url, long start, long end) {
		NetworkRequest res = new NetworkRequest(start, url);
		res.setEnd(end);
		return res;
	}

	private static Activity javascript(long start, long end) {
		ScriptActivity res = ScriptActivity.createExecution(start, 0, null);
		res.setEnd(end);
		return res;
	}

	private static Activity render(long start, long end) {
		RenderActivity res  = new RenderActivity("render", 1, null);
		res.setStart(start);
		res.setEnd(end);
		return res;
	}

	private static Page createPageB() {
		Page page = new Page("http://www.yahoo.com", null, 0, 5000, 15000, 10000, 0, 0, false);
		int start = 5000;
		// The root spans 5000 to 5001 whatever its children cover.
		Activity renderRoot = render(start, start + 1);
		// 19 × 50 = 950 children start 20 apart, and each batch of 50 lasts j ms; the last starts
		// at 5000 + 949 × 20 = 23980 and ends at 23999.
		for (int j = 1; j < 20; j++) {
			for (int i = 0; i < 50; i++) {
				renderRoot.addChild(render(start, start + j));
				start += 20;
			}
		}
		page.addActivity(renderRoot);
		return page;
	}

	private static Page createPageC() {
		return new Page("http://www.bing.com", null, 0, 15 * 1000, 30 * 1000, 25 * 1000, 0, 0, false);
	}

}
