/*
 * Builds a scrollable report for one session: a header with icon, title and body text, a
 * separator, a pie chart beside a four-row table, and two large link buttons. createContent builds
 * the widgets once, and update must run after it because it writes into those widgets. setSession,
 * setModel and refreshModel all call update. update rebuilds UserExperienceStatistics from
 * getSession() and fills the chart, the rows and the first button. That button's text, image and
 * link depend on whether the multiplier reaches MULTIPLIER_THRESHOLD. calculateSize runs after
 * building and after each update, so the scrolled area's minimum size follows the content.
 */
package com.dynatrace.diagnostics.browser.client.views.userexperience;

import com.dynatrace.diagnostics.browser.client.ClientComposite;
import com.dynatrace.diagnostics.browser.client.ImageManager;
import com.dynatrace.diagnostics.browser.client.MenuBuilder;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.sdk.charts.ChartPainter;
import com.dynatrace.diagnostics.browser.client.views.AnalysisData;
import com.dynatrace.diagnostics.browser.client.views.AnalysisView;
import com.dynatrace.diagnostics.browser.client.views.ViewWithModel;
import com.dynatrace.diagnostics.browser.server.model.Page;
import com.dynatrace.diagnostics.browser.server.model.Session;
import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.sdk.ui.components.bigbutton.BigButton;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.net.URL;
import java.text.NumberFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Report view about {@link Session}. 
 *
 */
public class UserExperienceView extends AnalysisView implements ViewWithModel<Page> {

	/**
	 * Slice colours keyed by series name in update: page views use this one, web 2.0 actions the
	 * next.
	 */
	private static final RgbColor COLOR_PAGE_VIEWS = new RgbColor(0x5583B4);
	private static final RgbColor COLOR_WEB_ACTIONS = new RgbColor(192, 80, 77);

	/**
	 * Alternating row backgrounds applied by overrideTheme; being static, they are created once on
	 * the client display and shared by every view.
	 */
	private static final Color rowColor1 = new Color(Client.getDisplay(), 208, 216, 232);
	private static final Color rowColor2 = new Color(Client.getDisplay(), 233, 237, 244);

	/**
	 * Bold fonts 10 and 5 points above the system default size, and one at the default size, for
	 * the title, the session name and table labels.
	 */
	private static final Font HEADER_FONT = new Font(null, BigButtonHelper.FONT_SYSTEM_NAME, BigButtonHelper.FONT_SYSTEM_DEFAULT_SIZE + 10, SWT.BOLD);
	private static final Font HEADER_FONT_1 = new Font(null, BigButtonHelper.FONT_SYSTEM_NAME, BigButtonHelper.FONT_SYSTEM_DEFAULT_SIZE + 5, SWT.BOLD);
	private static final Font HEADER_FONT_2 = new Font(null, BigButtonHelper.FONT_SYSTEM_NAME, BigButtonHelper.FONT_SYSTEM_DEFAULT_SIZE, SWT.BOLD);

	/**
	 * A multiplier at or above this shows the percentage title, e.g. 4 pages and 1 action give 5 /
	 * 4 = 1.25; 4 pages and no actions give 1.0, and no pages give 0.0, both taking the other
	 * branch.
	 */
	private static final double MULTIPLIER_THRESHOLD = 1.1;

	private ScrolledComposite scroll;
	private Composite main;

	private BigButton btWhatDoKnow;
	private BigButton btYouAreBlindOrGoTo;

	/**
	 * Kept as a field so update can swap the first button's link; it starts with a null link, so a
	 * click before the first update opens nothing.
	 */
	private UESelectionAdapter blindGoToSelectionAdapter = null;

	private Label sessionText;
	private UserExperienceChartPainter chartPainter;
	private TableRow tableRowWebActions;
	private TableRow tableRowPageActions;
	private TableRow tableRowMultiplier;
	private TableRow tableRowPageViews;


	/**
	 * Read only by createHeader, so it must be set before createContent builds the title.
	 */
	private String sessionName = null;

	/**
	 * Creates view with UserExperience content.
	 * 
	 * @param data analysis data passed to the base view.
	 * @param parent {@link ClientComposite} is parent composite.
	 * @param sessionName Name for displayed session.
	 */
	public UserExperienceView(AnalysisData data, ClientComposite parent, String sessionName) {
		super(data, parent);
		this.sessionName = sessionName;
	}

	@Override
	public void createContent(Display display, Shell shell, Composite composite) {
		scroll = new ScrolledComposite(composite, SWT.H_SCROLL | SWT.V_SCROLL);
		scroll.setLayout(new GridLayout());

		scroll.setExpandHorizontal(true);
		scroll.setExpandVertical(true);

		main = new Composite(scroll, SWT.NONE);

		GridLayout layout = new GridLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 0;
		layout.marginTop = 10;
		layout.marginLeft = 15;
		layout.marginRight = 15;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		main.setLayout(layout);
		GridData mainData = new GridData(SWT.FILL, SWT.FILL, true, true);
		main.setLayoutData(mainData);

		// main becomes the scrolled content, so its computed size drives the scroll range.
		scroll.setContent(main);

		scroll.setExpandHorizontal(true);
		scroll.setExpandVertical(true);

		// main is a one-column grid, so this call order is the top-to-bottom order of the
		// sections.
		createHeader(main);
		createSeparator(main);
		createStatisticsView(main);
		createButtons(main);

		// Runs after every child exists so the minimum size covers all of them.
		calculateSize();
	}

	/**
	 * Creates view with statistics.
	 * 
	 * In the left side there is a Pie chart and in the right side there is a table with details.
	 * 
	 * @param main {@link Composite} is parent composite.
	 */
	private void createStatisticsView(Composite main) {
		Composite composite = new Composite(main, SWT.NONE);

		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 0;
		layout.marginBottom = 20;
		GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
		composite.setLayoutData(data);
		composite.setLayout(layout);

		createChart(composite);
		createWebPageMultiplier(composite);
	}

	private void createSeparator(Composite main) {
		Composite comp = new Composite(main, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginTop = 15;
		layout.marginBottom = 0;
		comp.setLayout(layout);
		GridData data0 = new GridData(SWT.FILL, SWT.TOP, true, false);
		comp.setLayoutData(data0);
		Label sep1 = new Label(comp, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData data1 = new GridData(SWT.FILL, SWT.TOP, true, false);
		sep1.setLayoutData(data1);
	}

	private void createHeader(Composite main) {
		Composite composite = new Composite(main, SWT.NONE);
		GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
		composite.setLayoutData(data);
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 30;
		composite.setLayout(layout);

		Label label = new Label(composite, SWT.NONE);
		label.setImage(ImageManager.getImage("UE_Report_64x64.png"));

		Composite comp = new Composite(composite, SWT.NONE);
		comp.setLayout(new GridLayout(1, false));
		GridData data0 = new GridData(SWT.FILL, SWT.TOP, false, false);
		comp.setLayoutData(data0);
		
		
		StyledText text = new StyledText(comp, SWT.READ_ONLY);
		text.setText(MessageConstants.USER_EXP_HEADER + " - " + sessionName);

		text.setFont(HEADER_FONT);
		// Disabled so the read-only title ignores input.
		text.setEnabled(false);

		// range1 covers the header text; range2 covers " - " plus the session name, e.g. a
		// 10-character header and name "S1" give a 15-character text and range2 from 10 with
		// length 5.
		StyleRange range1 = new StyleRange(0, MessageConstants.USER_EXP_HEADER.length(), BigButtonHelper.HEADER_COLOR, null, SWT.BOLD);
		range1.font = HEADER_FONT;
		StyleRange range2 = new StyleRange(MessageConstants.USER_EXP_HEADER.length(), text.getText().length() - MessageConstants.USER_EXP_HEADER.length(), BigButtonHelper.HEADER_COLOR, null, SWT.BOLD);
		range2.font = HEADER_FONT_1;
		StyleRange[] ranges = { range1, range2 };
		text.replaceStyleRanges(0, text.getText().length(), ranges);

		Label sep = new Label(comp, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData data1 = new GridData(SWT.FILL, SWT.TOP, false, false);
		sep.setLayoutData(data1);

		text = new StyledText(comp, SWT.READ_ONLY | SWT.MULTI | SWT.WRAP);
		GridData data2 = new GridData(SWT.LEFT, SWT.TOP, true, true);
		// The width hint makes the long body text wrap at about 680 pixels instead of widening the
		// view.
		data2.widthHint = 680;
		text.setLayoutData(data2);
		text.setText(MessageConstants.USER_EXP_BODY);
		text.setEnabled(false);

		StyleRange[] ranges0 = { new StyleRange(0, MessageConstants.USER_EXP_BODY.length(), BigButtonHelper.BODY_COLOR, null) };
		text.replaceStyleRanges(0, MessageConstants.USER_EXP_BODY.length(), ranges0);
	}

	private void calculateSize() {
		if (scroll != null && main != null) {
			// Minimum size is the content's preferred size; below it the scroll bars appear.
			Point p = scroll.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			scroll.setMinWidth(p.x);
			scroll.setMinHeight(p.y);

			// A bar may be absent, hence the null checks before setting step sizes.
			if (scroll.getVerticalBar() != null) {
				scroll.getVerticalBar().setIncrement(15);
				scroll.getVerticalBar().setPageIncrement(80);
			}

			if (scroll.getHorizontalBar() != null) {
				scroll.getHorizontalBar().setIncrement(15);
				scroll.getHorizontalBar().setPageIncrement(80);
			}
		}
	}

	private void createChart(Composite composite) {
		chartPainter = new UserExperienceChartPainter();

		// An empty unit string is passed to the chart painter.
		chartPainter.createChart(composite, ChartPainter.ChartType.PIECHART);
		chartPainter.setUnit("");

		GridData data = new GridData(SWT.LEFT, SWT.TOP, false, false);
		data.verticalIndent = 0;
		data.horizontalIndent = 0;
		// Fixed 300 by 200 size so the chart keeps its place beside the table.
		data.heightHint = 200;
		data.widthHint = 300;
		chartPainter.getComposite().setLayoutData(data);
	}

	private void createWebPageMultiplier(Composite composite) {
		Composite tableComposite = new Composite(composite, SWT.NONE);

		GridLayout scLayout = new GridLayout(1, false);
		scLayout.verticalSpacing = 4;
		scLayout.horizontalSpacing = 8;
		tableComposite.setLayout(scLayout);
		tableComposite.setBackground(BigButtonHelper.BODY_COLOR);
		GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
		tableComposite.setLayoutData(data);

		sessionText = new Label(tableComposite, SWT.READ_ONLY);
		sessionText.setFont(HEADER_FONT_1);
		sessionText.setText(MessageConstants.USER_EXP_SESSION_CONTAINS);

		GridData data0 = new GridData();
		sessionText.setLayoutData(data0);

		tableRowPageViews = new TableRow();
		tableRowPageViews.createContent(tableComposite, MessageConstants.USER_EXP_PAGE_VIEWS, MessageConstants.USER_EXP_PAGE_VIEWS_DESC);

		tableRowWebActions = new TableRow();
		tableRowWebActions.createContent(tableComposite, MessageConstants.USER_EXP_WEB20_ACTIONS, MessageConstants.USER_EXP_WEB20_ACTIONS_DESC);

		tableRowPageActions = new TableRow();
		tableRowPageActions.createContent(tableComposite, MessageConstants.USER_EXP_PAGE_ACTIONS, MessageConstants.USER_EXP_PAGE_ACTIONS_DESC);

		tableRowMultiplier = new TableRow();
		tableRowMultiplier.createContent(tableComposite, MessageConstants.USER_EXP_MULTIPLIER, MessageConstants.USER_EXP_MULTIPLIER_DESCRIPTION);

		// Gives every name label the width of the widest one so the value columns line up.
		TableRow.calcAndSetColumnWidth(tableRowPageViews.getNameLabel(), tableRowWebActions.getNameLabel(), tableRowPageActions.getNameLabel(), tableRowMultiplier.getNameLabel());

	}

	/**
	 * Rows alternate colour 1, 2, 1, 2 from top to bottom; the rows and sessionText must already
	 * exist from createContent.
	 */
	@Override
	public void overrideTheme() {
		tableRowPageViews.setBackground(rowColor1);
		tableRowWebActions.setBackground(rowColor2);
		tableRowPageActions.setBackground(rowColor1);
		tableRowMultiplier.setBackground(rowColor2);
		sessionText.setForeground(BigButtonHelper.HEADER_COLOR);
	}

	private void createButtons(Composite composite) {
		btYouAreBlindOrGoTo = new BigButton(composite, MessageConstants.USER_EXP_YOU_ARE_BLIND_TITLE, MessageConstants.USER_EXP_YOU_ARE_BLIND_TEXT, ImageManager.getImage("Click_visibility_64x64.png"));

		GridData data = new GridData(SWT.CENTER, SWT.TOP, false, false);
		data.widthHint = 600;
		btYouAreBlindOrGoTo.getControl().setLayoutData(data);
		// Link stays null until update picks one of the two URLs.
		blindGoToSelectionAdapter = new UESelectionAdapter(null);
		btYouAreBlindOrGoTo.addSelectionListener(blindGoToSelectionAdapter);

		btWhatDoKnow = new BigButton(composite, MessageConstants.USER_EXP_WHAT_DO_YOU_KNOW_HEADER, MessageConstants.USER_EXP_WHAT_DO_YOU_KNOW_TEXT, ImageManager.getImage("Unknown_User_64x64.png"));
		
		data = new GridData(SWT.CENTER, SWT.TOP, false, false);
		data.widthHint = 600;
		btWhatDoKnow.getControl().setLayoutData(data);
		// This button's link never changes after creation.
		btWhatDoKnow.addSelectionListener(new UESelectionAdapter(MessageConstants.URL_USER_EXPERIENCE));
	}

	/**
	 * Updates views content with analyzed {@link Session}.
	 */
	public void update() {
		UserExperienceStatistics ueStat = UserExperienceStatistics.createUserExperienceStatistics(getSession());
		
		// data and names share positions: index 0 is web 2.0 actions, index 1 is page views.
		double[] data = { ueStat.getWeb20PageActions(), ueStat.getPageViews() };
		String[] names = { MessageConstants.USER_EXP_WEB_20_ACTIONS, MessageConstants.USER_EXP_PAGE_VIEWS };
		// LinkedHashMap keeps insertion order; colours are looked up by series name.
		Map<String, RgbColor> colorMap = new LinkedHashMap<String, RgbColor>();
		colorMap.put(names[0], COLOR_WEB_ACTIONS);
		colorMap.put(names[1], COLOR_PAGE_VIEWS);
		chartPainter.updateChart(data, names, colorMap, 0);

		tableRowPageViews.setValue(String.valueOf(ueStat.getPageViews()));
		tableRowWebActions.setValue(String.valueOf(ueStat.getWeb20PageActions()));
		// Total actions are page views plus web 2.0 actions, e.g. 4 + 6 = 10.
		tableRowPageActions.setValue(String.valueOf(ueStat.getPageViews() + ueStat.getWeb20PageActions()));
		String multiplier = formatWebViewMultiplier(ueStat.getWebViewMultiplier());
		tableRowMultiplier.setValue(multiplier);
		// The description is rebuilt each time with the formatted multiplier merged into the
		// message.
		tableRowMultiplier.setDescription(TextUtils.merge(MessageConstants.USER_EXP_MULTIPLIER_DESCRIPTION, new Object[] { multiplier }));

		if (ueStat.getWebViewMultiplier() >= MULTIPLIER_THRESHOLD) {
			// E.g. 60 becomes "60%"; its position in the merged title is found with indexOf and
			// coloured red.
			String percent = ueStat.getWebActionsPercent() + "%";
			String title = TextUtils.merge(MessageConstants.USER_EXP_YOU_ARE_BLIND_TITLE, new Object[] { percent });

			int start = title.indexOf(percent);
			StyleRange bodyRange = new StyleRange(start, percent.length(), Client.getDisplay().getSystemColor(SWT.COLOR_RED), null);
			btYouAreBlindOrGoTo.setTitle(title, bodyRange);
			btYouAreBlindOrGoTo.setDescription(MessageConstants.USER_EXP_YOU_ARE_BLIND_TEXT);
			btYouAreBlindOrGoTo.setImage(ImageManager.getImage("Click_visibility_64x64.png"));
			blindGoToSelectionAdapter.setLink(MessageConstants.URL_YOU_ARE_BLIND);
		} else {
			btYouAreBlindOrGoTo.setTitle(MessageConstants.USER_EXP_GO_WEB_20_HEADER);
			btYouAreBlindOrGoTo.setDescription(MessageConstants.USER_EXP_GO_WEB_20_TEXT);
			btYouAreBlindOrGoTo.setImage(ImageManager.getImage("Web_2_0_64x64.png"));
			blindGoToSelectionAdapter.setLink(MessageConstants.URL_GO_WEB);
		}

		// Bolds the product phrase wherever it first occurs in the fixed body text.
		int start = MessageConstants.USER_EXP_WHAT_DO_YOU_KNOW_TEXT.indexOf(MessageConstants.USER_EXP_USER_EXPERIENCE_MANAGEMENT);
		StyleRange range = new StyleRange(start, MessageConstants.USER_EXP_USER_EXPERIENCE_MANAGEMENT.length(), BigButtonHelper.BODY_COLOR, null, SWT.BOLD);
		btWhatDoKnow.setDescription(MessageConstants.USER_EXP_WHAT_DO_YOU_KNOW_TEXT, range);

		calculateSize();
	}

	/**
	 * US locale fixes the dot as decimal separator; at most two fraction digits, e.g. 2.5 → "2.5",
	 * 1.3333 → "1.33", 3.0 → "3", and 1234.5 → "1,234.5".
	 */
	private String formatWebViewMultiplier(double webViewMultiplier) {
		NumberFormat nf = NumberFormat.getInstance(Locale.US);
		nf.setMaximumFractionDigits(2);

		return nf.format(webViewMultiplier);
	}

	/**
	 * The page argument is ignored; the report always comes from the current session.
	 */
	@Override
	public void setModel(Page model) {
		update();
	}

	@Override
	public void refreshModel() {
		update();
	}

	@Override
	public void createContextMenus(MenuBuilder menus) {
		//empty
	}

	/**
	 * Stores the session in the inherited field first, because update reads it through
	 * getSession().
	 */
	@Override
	public void setSession(Session session) {
		this.session = session;
		update();
	}

	/**
	 * A null URL does nothing; any exception from building the URL or opening the workbench
	 * browser goes to ClientComposite.handleException.
	 */
	private void openUrl(String url) {
		if (url != null) {
			try {
				PlatformUI.getWorkbench().getBrowserSupport().createBrowser("diagnosticsBrowser").openURL(new URL(url));
			} catch (Exception e) {
				ClientComposite.handleException(e);
			}
		}
	}

	/**
	 * Opens its link in the workbench browser when selected.
	 */
	class UESelectionAdapter extends SelectionAdapter {
		/**
		 * A null link makes widgetSelected do nothing.
		 */
		String link;

		public UESelectionAdapter(String link) {
			this.link = link;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			if (link != null) {
				openUrl(link);
			}
		}

		public void setLink(String link) {
			this.link = link;
		}
	}

	/**
	 * Creates an informational row about {@link Session}.
	 */
	static class TableRow {

		/**
		 * Value column width in pixels, read when each row's content is created, so a change only
		 * affects rows created afterwards.
		 */
		public static int WIDTH_HINT_COLUMN2 = 32;

		private Composite rowComposite;

		/**
		 * {@link Label} with name of row.
		 */
		private Label nameLabel;
		
		/**
		 * {@link Label} with value of {@link Session}
		 */
		private Label valueLabel;
		
		/**
		 * {@link StyledText} with description.
		 */
		private StyledText description;
		
		/**
		 * Creates view of informational row.
		 * 
		 * @param parent parent {@link Composite}
		 * @param textColumn1 name of row
		 * @param descriptionText description of row
		 */
		public void createContent(Composite parent, String textColumn1, String descriptionText) {
			// Each row is its own three-column grid: name, value, then wrapped description, with a
			// 480-pixel width hint.
			rowComposite = new Composite(parent, SWT.NONE);
			GridLayout rowLayout = new GridLayout(3, false);
			rowLayout.verticalSpacing = 6;
			rowLayout.horizontalSpacing = 10;
			GridData rowData = new GridData(SWT.FILL, SWT.TOP, true, false);
			rowData.widthHint = 480;
			rowComposite.setLayoutData(rowData);
			rowComposite.setLayout(rowLayout);

			nameLabel = new Label(rowComposite, SWT.READ_ONLY);
			nameLabel.setText(textColumn1);
			nameLabel.setFont(HEADER_FONT_2);
			// The value starts empty until setValue is called from update.
			valueLabel = new Label(rowComposite, SWT.READ_ONLY);
			valueLabel.setFont(HEADER_FONT_2);
			GridData gridData = new GridData(SWT.CENTER, SWT.TOP, false, false);
			gridData.horizontalAlignment = SWT.CENTER;
			valueLabel.setAlignment(SWT.CENTER);
			gridData.widthHint = WIDTH_HINT_COLUMN2;
			valueLabel.setLayoutData(gridData);
			description = new StyledText(rowComposite, SWT.READ_ONLY | SWT.MULTI | SWT.WRAP);
			description.setText(descriptionText);
			description.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		}

		/**
		 * Sets background color of all components inside {@link TableRow} view. 
		 * @param color
		 */
		public void setBackground(Color color) {
			// Applies the colour to the row composite and, through the helper, to the labels and
			// text inside it.
			UiUtils.setBackgroundRecursively(rowComposite, color);
		}

		/**
		 * Sets new value to information row.
		 * @param newValue New value.
		 */
		public void setValue(String newValue) {
			valueLabel.setText(newValue);			
		}

		/**
		 * Sets new value to description of row.
		 * @param text New description.
		 */
		public void setDescription(String text) {
			description.setText(text);
		}

		/**
		 * Returns label with name of {@link TableRow}.
		 */
		public Label getNameLabel() {
			return nameLabel;
		}

		
		/**
		 * Calculates width from {@link Label}s to align them.
		 * 
		 * @param labels Set {@link Label}s to size.
		 */
		public static void calcAndSetColumnWidth(Label... labels) {
			// Starts below any real width; with no labels both loops do nothing.
			int maxWidth = -1;

			for (Label l : labels) {
				Point p = l.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				maxWidth = Math.max(maxWidth, p.x);
			}

			for (Label l : labels) {
				// Each label's existing layout data is replaced, so any earlier alignment settings
				// are lost.
				GridData gridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
				gridData.widthHint = maxWidth;
				l.setLayoutData(gridData);
			}
		}
	}
}
