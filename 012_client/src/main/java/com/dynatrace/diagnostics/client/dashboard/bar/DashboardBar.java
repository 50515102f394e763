package com.dynatrace.diagnostics.client.dashboard.bar;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The info bar below the client's banner: the filter bar of the active dashboard and the filter
 * bar of the active dashlet, one under the other. The mode (preference "dashboardMode") says
 * which of them the bar holds.
 */
public class DashboardBar {

	/** Which filter bars the info bar holds; the first is the default */
	public enum Mode {
		dashboardAndDashlet, dashboard, dashlet
	}

	private Composite control;
	private AbstractFilterBar dashboardFilterBar;
	private AbstractFilterBar dashletFilterBar;

	public Control createControl(Composite parent) {
		control = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		control.setLayout(layout);

		Mode mode = Client.getDashboardBarMode();
		if (mode != Mode.dashlet) {
			dashboardFilterBar = new ActiveDashboardFilterBar(control);
			dashboardFilterBar.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		}
		if (mode != Mode.dashboard) {
			dashletFilterBar = new ActiveDashletFilterBar(control);
			dashletFilterBar.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		}
		return control;
	}

	public void applyTheme(AbstractTheme theme) {
		if (control == null || control.isDisposed()) {
			return;
		}
		control.setBackground(theme.getBackgroundColor());
		if (dashboardFilterBar != null) {
			dashboardFilterBar.applyTheme(theme);
		}
		if (dashletFilterBar != null) {
			dashletFilterBar.applyTheme(theme);
		}
	}
}
