package com.dynatrace.diagnostics.sdk.ui.components;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.CompoundContentConfig;

/**
 * A view of two sections divided by a sash, one above the other or side by side. The
 * configuration gives the share of the first section and which sections are shown; disabling a
 * section hides it (the other one takes the whole space) and is kept in the configuration, as
 * is the share the user drags the sash to.
 */
public class CompoundContent extends Composite {

	/** How the sections are placed: one above the other (vertical) or side by side. */
	public enum LayoutOrientation {
		Vertical, Horizontal
	}

	/** One of the two sections; enabling or disabling it shows or hides it. */
	public class SectionComposite extends Composite {

		private final boolean firstSection;

		SectionComposite(Composite parent, boolean firstSection) {
			super(parent, SWT.NONE);
			this.firstSection = firstSection;
			setLayout(new FillLayout());
		}

		@Override
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			setSectionShown(firstSection, enabled);
		}
	}

	private static final int TOTAL_WEIGHT = 1000;

	private final CompoundContentConfig config;
	private final SashForm sashForm;
	private final SectionComposite firstSection;
	private final SectionComposite secondSection;
	private boolean firstShown;
	private boolean secondShown;

	public CompoundContent(Composite parent, LayoutOrientation orientation, CompoundContentConfig config) {
		super(parent, SWT.NONE);
		this.config = config;
		setLayout(new FillLayout());
		sashForm = new SashForm(this, orientation == LayoutOrientation.Horizontal ? SWT.HORIZONTAL : SWT.VERTICAL);
		firstSection = new SectionComposite(sashForm, true);
		secondSection = new SectionComposite(sashForm, false);
		int first = Math.max(1, Math.min(TOTAL_WEIGHT - 1, Math.round(config.getRatio() * TOTAL_WEIGHT)));
		sashForm.setWeights(new int[] { first, TOTAL_WEIGHT - first });
		firstShown = config.isFirstSectionEnabled();
		secondShown = config.isSecondSectionEnabled();
		showSections();
		firstSection.addListener(SWT.Resize, e -> keepRatio());
	}

	public SectionComposite getFirstSection() {
		return firstSection;
	}

	public SectionComposite getSecondSection() {
		return secondSection;
	}

	private void setSectionShown(boolean first, boolean shown) {
		if (first) {
			firstShown = shown;
		} else {
			secondShown = shown;
		}
		if (firstShown && secondShown) {
			config.setEnabledContentMode(CompoundContentConfig.EnabledContentMode.both);
		} else if (firstShown) {
			config.setEnabledContentMode(CompoundContentConfig.EnabledContentMode.first);
		} else if (secondShown) {
			config.setEnabledContentMode(CompoundContentConfig.EnabledContentMode.second);
		}
		showSections();
	}

	private void showSections() {
		if (firstShown && !secondShown) {
			sashForm.setMaximizedControl(firstSection);
		} else if (secondShown && !firstShown) {
			sashForm.setMaximizedControl(secondSection);
		} else {
			sashForm.setMaximizedControl(null);
		}
	}

	/** Keeps the share the sash gives the first section while both are shown. */
	private void keepRatio() {
		if (sashForm.getMaximizedControl() != null) {
			return;
		}
		int[] weights = sashForm.getWeights();
		int total = weights[0] + weights[1];
		if (total > 0) {
			config.setRatio((float) weights[0] / total);
		}
	}
}
