package com.dynatrace.diagnostics.sdk.ui.components.details;

/**
 * Shows the prepared summary tooltip when the mouse has rested long enough; run by the display's
 * timer, which cancels it when the mouse moves on.
 */
class SummaryTooltipDelayed implements Runnable {

	private final SummaryTooltip tooltip;

	SummaryTooltipDelayed(SummaryTooltip tooltip) {
		this.tooltip = tooltip;
	}

	@Override
	public void run() {
		tooltip.setVisible(true);
	}
}
