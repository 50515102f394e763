package com.dynatrace.diagnostics.sdk.ui.theme;

import com.dynatrace.diagnostics.util.ui.RgbColor;

/**
 * The colors of a tab folder's tabs in one state (active with focus, active without focus,
 * inactive): text colors of the tabs and of the selected tab, and their backgrounds.
 */
public class TabFolderColorScheme {

	/**
	 * A background: a plain color, or a gradient through the colors whose steps end at the
	 * percentages (of the tab's height).
	 */
	public static class BackgroundStyle {

		private RgbColor background;
		private RgbColor[] gradientBackground;
		private int[] percentages;

		public RgbColor getBackground() {
			return background;
		}

		public void setBackground(RgbColor background) {
			this.background = background;
		}

		public RgbColor[] getGradientBackground() {
			return gradientBackground;
		}

		public void setGradientBackground(RgbColor[] gradientBackground) {
			this.gradientBackground = gradientBackground;
		}

		public int[] getPercentages() {
			return percentages;
		}

		public void setPercentages(int[] percentages) {
			this.percentages = percentages;
		}
	}

	private final String name;
	private RgbColor foreground;
	private RgbColor selectedForeground;
	private final BackgroundStyle backgroundStyle = new BackgroundStyle();
	private final BackgroundStyle selectedBackgroundStyle = new BackgroundStyle();

	public TabFolderColorScheme(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public RgbColor getForeground() {
		return foreground;
	}

	public void setForeground(RgbColor foreground) {
		this.foreground = foreground;
	}

	public RgbColor getSelectedForeground() {
		return selectedForeground;
	}

	public void setSelectedForeground(RgbColor selectedForeground) {
		this.selectedForeground = selectedForeground;
	}

	/** The background of the unselected tabs. */
	public BackgroundStyle getBackgroundStyle() {
		return backgroundStyle;
	}

	/** The background of the selected tab. */
	public BackgroundStyle getSelectedBackgroundStyle() {
		return selectedBackgroundStyle;
	}
}
