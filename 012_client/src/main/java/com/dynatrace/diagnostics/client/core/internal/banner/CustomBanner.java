package com.dynatrace.diagnostics.client.core.internal.banner;

import org.eclipse.swt.custom.CBanner;
import org.eclipse.swt.widgets.Composite;

/**
 * The banner at the top of the client window: the tool bar on its left, the dashboard controls
 * on its right (see ClientWindowAdvisor and DashboardUIControl).
 */
public class CustomBanner extends CBanner {

	public CustomBanner(Composite parent, int style) {
		super(parent, style);
	}
}
