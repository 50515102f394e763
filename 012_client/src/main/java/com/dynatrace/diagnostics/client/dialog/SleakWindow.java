/*
 * Keeps at most one open tracker shell at a time and fills its list from the display's DeviceData.
 * open takes a first snapshot, so a Diff before any Snap compares against the state at opening;
 * Snap replaces the snapshot, and Diff lists the objects present now but absent from it.
 */
package com.dynatrace.diagnostics.client.dialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * The resource tracker window: lists the graphics resources (colors, fonts, images, ...) the
 * display holds. "Snap" takes the current list, "Diff" shows only what was allocated since the
 * last snap. The display tracks its resources only when it was created with tracking on;
 * otherwise the window says so.
 */
public class SleakWindow {

	private Shell shell;
	private org.eclipse.swt.widgets.List list;
	private Label summary;
	private Object[] snapshot = new Object[0];

	public void open() {
		// A window still open is only brought to the front; once closed its shell is disposed and
		// a new one is built.
		if (shell != null && !shell.isDisposed()) {
			shell.setActive();
			return;
		}
		// Falls back to the default display when called from a thread that has no display.
		Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		shell = new Shell(display);
		shell.setText("Resource Tracker");
		shell.setLayout(new GridLayout(2, false));

		Button snap = new Button(shell, SWT.PUSH);
		snap.setText("Snap");
		Button diff = new Button(shell, SWT.PUSH);
		diff.setText("Diff");
		summary = new Label(shell, SWT.NONE);
		summary.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		list = new org.eclipse.swt.widgets.List(shell, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData listData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		listData.widthHint = 400;
		listData.heightHint = 300;
		list.setLayoutData(listData);

		snap.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				snapshot = currentObjects();
				show(snapshot);
			}
		});
		diff.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] current = currentObjects();
				List<Object> added = new ArrayList<Object>();
				for (Object object : current) {
					// Objects are matched by identity, so a resource freed and another allocated
					// counts as new even if both print alike; the work grows with snapshot length
					// times current length.
					if (!contains(snapshot, object)) {
						added.add(object);
					}
				}
				show(added.toArray());
			}
		});

		snapshot = currentObjects();
		show(snapshot);
		shell.pack();
		shell.open();
	}

	private Object[] currentObjects() {
		DeviceData data = shell.getDisplay().getDeviceData();
		// A null objects array becomes an empty one so Snap and Diff still work when the display
		// reports nothing.
		return data.objects == null ? new Object[0] : data.objects;
	}

	private static boolean contains(Object[] objects, Object object) {
		for (Object candidate : objects) {
			if (candidate == object) {
				return true;
			}
		}
		return false;
	}

	private void show(Object[] objects) {
		list.removeAll();
		for (Object object : objects) {
			list.add(object.toString());
		}
		DeviceData data = shell.getDisplay().getDeviceData();
		// The count is of the objects shown, so after Diff it counts only the resources added
		// since the snapshot.
		summary.setText(data.tracking ? objects.length + " resources" : "The display does not track its resources.");
	}
}
