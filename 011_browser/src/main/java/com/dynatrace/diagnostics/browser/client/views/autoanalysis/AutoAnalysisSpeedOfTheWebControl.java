/*
 * Draws scrollable SWT bar diagrams that place one analysed page against benchmark distributions
 * held by a SowDataHandler. setData stores the handler and the AutoAnalysisImpactAnalysis, resizes
 * the layout and triggers a redraw; paint draws nothing until both are set. On each paint, paint
 * builds fonts and colors, draws headlines and row labels, then one rank diagram, or in Summary
 * mode five rank diagrams plus six time and count diagrams. It releases the colors and disposes
 * the fonts at the end. Every diagram goes through drawDiagram, which reads the font fields, so
 * the draw helpers work only while paint is running.
 */
package com.dynatrace.diagnostics.browser.client.views.autoanalysis;

import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.sow.SowDataHandler;
import com.dynatrace.diagnostics.browser.server.statistics.summary.SummaryPageStatisticsRecord;
import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.timeline.canvas.CanvasAnnotation;
import com.dynatrace.diagnostics.timeline.canvas.LazyGC;
import com.dynatrace.diagnostics.timeline.canvas.ScrollableCanvas;
import com.dynatrace.diagnostics.timeline.canvas.StyledTextTooltip;
import com.dynatrace.diagnostics.timeline.canvas.Tooltip;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * Also acts as its own tooltip provider, showing the text stored in a hovered canvas annotation.
 */
public class AutoAnalysisSpeedOfTheWebControl extends ScrollableCanvas implements Tooltip {

	/**
	 * Benchmark data and page analysis, both null until setData; paint checks both before drawing.
	 */
	protected SowDataHandler		sow;
	protected AutoAnalysisImpactAnalysis						analysis;

	/**
	 * Color of the marker triangles, looked up through ColorManager and released after each use.
	 */
	private static RGB							RGB_BLACK					= new RGB(0, 0, 0);
	
	/**
	 * Height in pixels of every bar; the "you are here" marker hangs from its bottom edge.
	 */
	private static final int					DIAGRAM_HEIGHT				= 20;
	private static final int					DIAGRAM_TEXT_TOPOFFSET		= 2;
	private static final int					LINE_TOPOFFSET				= 1;
	private static final int					ARROW_SIZE					= 5;
	
	/**
	 * X position that row labels right-align to, left of LEFT_START_OF_DIAGRAM so labels and bars
	 * do not overlap.
	 */
	private static final int					RIGHT_LINE_TEXT_BORDER		= 150;
	private static final int					LEFT_START_OF_DIAGRAM		= 180;
	/**
	 * Bar start used when no row labels are drawn, that is in every mode except Summary.
	 */
	private static final int					LEFT_START_OF_DIAGRAM_WO_LABEL = 20;
	
	/**
	 * Created at the start of each paint and disposed at its end, so they are stale outside paint.
	 */
	protected Font								valueFont;
	protected Font								lineFont;
	protected Font								percLabelFont;
	protected Font								headlineFont;
	protected Font								youAreHereFont;

	/**
	 * Background captured by drawDiagram before it colors sections; the marker helpers restore it
	 * after drawing black triangles.
	 */
	private Color								defaultBackground			= null;

	private GridData							gridData;

	private Composite parent;
	
	/**
	 * Summary draws all rank, time and count diagrams; each other value draws only the rank
	 * diagram of that category.
	 */
	public enum DisplayMode {
		Summary /** < summary of all */, 
		Cache /** < category = cache */, 
		Network /** < category = network */, 
		JavaScript /** < category = js */, 
		ServerSide /** < category = server */
	} 
	
	private DisplayMode displayMode = DisplayMode.Summary;
	
	private final StyledTextTooltip	tooltip;
	
	/**
	 * Initializes the AutoAnalysisSpeedOfTheWebControl. Nothing is drawn until setData() is called.
	 * @param parent Parent composite
	 * @param style Style for the canvas
	 * @param o origin passed to the scrollable canvas
	 * @param data layout data whose height is adjusted in setData()
	 * @param displayMode which diagrams to show
	 */
	public AutoAnalysisSpeedOfTheWebControl(
			Composite parent, 
			int style, 
			Point o,
			GridData data,
			DisplayMode displayMode) {
		super(parent, style, o);

		this.displayMode = displayMode;
		gridData = data;
		this.parent = parent;
		// Created on the parent's shell so it can pop up over this canvas.
		tooltip = new StyledTextTooltip(parent.getShell());

		// Registers this instance so hover events reach show below.
		setTooltipProvider(this);
	}

	public void setData(SowDataHandler sow, AutoAnalysisImpactAnalysis analysis)
	{
		this.sow = sow;
		this.analysis = analysis;

		// Both hints use the fixed mode height, so the layout can neither shrink nor grow the
		// canvas below it.
		gridData.heightHint = calculateHeight();
		gridData.minimumHeight = calculateHeight();

		// The layout data is applied to the parent composite, and the parent is laid out again so
		// the new height holds before redraw.
		parent.setLayoutData(gridData);
		parent.layout();
		redraw();
		
	}
	
	/**
	 * The heights must cover the fixed y positions in paint: in Summary the last row sits at 300 +
	 * 400 = 700, with its marker text below it.
	 */
	public int calculateHeight()
	{
		return (displayMode == DisplayMode.Summary) ? 760 : 85;
	}
	
	/**
	 * Lays sections left to right; each is totalWidth * percent / 100 wide, truncated, so narrow
	 * sections can leave a few pixels unfilled at the right. sectionTexts and sectionColor need at
	 * least as many entries as sectionWidthPerc. A negative youAreHerePerc skips the marker.
	 */
	private void drawDiagram(LazyGC gc, int x, int y, int totalWidth, int[] sectionWidthPerc, String[] sectionTexts, Color[] sectionColor, int youAreHerePerc, String youAreHereText, String[] percTexts)
	{
		defaultBackground = gc.getBackground();
		
		int currXOffset = x;
		for (int section = 0; section < sectionWidthPerc.length; ++section)
		{
			// Draw Background
			gc.setBackground(sectionColor[section]);
			// Example: totalWidth 600 and 33 percent give 198 pixels.
			int rectWidth = ((totalWidth * sectionWidthPerc[section]) / 100);
			gc.fillRectangle(currXOffset, y, rectWidth, DIAGRAM_HEIGHT);

			// Draw Text
			gc.setFont(valueFont);
			gc.drawTextCenter(sectionTexts[section], currXOffset + (rectWidth / 2), y + DIAGRAM_TEXT_TOPOFFSET);

			// Advanced before the percentile marker so the marker lands on the boundary at the
			// right end of this section.
			currXOffset += rectWidth;

			// Draw Percentile (if available)
			if (percTexts != null)
			{
				// percTexts may be shorter than the section list; sections without a label get no
				// marker.
				if (percTexts.length > section)
					drawPercentile(gc, currXOffset, y, percTexts[section]);
			}

			gc.setBackground(defaultBackground);
		}

		gc.setBackground(defaultBackground);

		// Draw you are here
		if (youAreHerePerc >= 0)
		{
			// The marker position uses the percent of the full width directly, so it can drift
			// from section edges by the truncation in each section.
			drawYouAreHere(gc, x + ((totalWidth * youAreHerePerc) / 100), y + DIAGRAM_HEIGHT, youAreHereText);
		}
	}
	
	/**
	 * Draws an upward triangle whose tip touches (x, y) at the bar bottom, with centered text
	 * beneath it.
	 */
	private void drawYouAreHere(LazyGC gc, int x, int y, String text)
	{
		// Draw figure
		Color black = ColorManager.getInstance().getSwtColor(RGB_BLACK);
		gc.setBackground(black);
		gc.fillPolygon(new int[] {x, y, x - ARROW_SIZE, y + ARROW_SIZE, x + ARROW_SIZE, y + ARROW_SIZE});
		gc.setBackground(defaultBackground);
		ColorManager.getInstance().releaseColor(black);

		// Draw Text
		gc.setFont(youAreHereFont);
		gc.drawTextCenter(text, x, y + ARROW_SIZE + LINE_TOPOFFSET);
	}
	
	/**
	 * Draws a downward triangle whose tip touches (x, y) at the bar top, with the label placed
	 * above it.
	 */
	private void drawPercentile(LazyGC gc, int x, int y, String text)
	{
		// Draw figure
		Color black = ColorManager.getInstance().getSwtColor(RGB_BLACK);
		gc.setBackground(black);
		gc.fillPolygon(new int[] {x - ARROW_SIZE, y - ARROW_SIZE, x + ARROW_SIZE, y - ARROW_SIZE, x, y});
		gc.setBackground(defaultBackground);
		ColorManager.getInstance().releaseColor(black);

		// Draw Text
		gc.setFont(percLabelFont);
		// The label height is measured after percLabelFont is set, so the text sits exactly above
		// the triangle whatever the font size.
		gc.drawTextCenter(text, x, y - ARROW_SIZE - LINE_TOPOFFSET - gc.getGC().textExtent(text).y);
	}
	
	/**
	 * Maps the 95th percentile to 90 percent of the width. Sections are 0 to 50th, 50th to 95th,
	 * and a 10 percent tail. Example: time50 1000, time95 3000, yourTime 2000 give sections 30,
	 * 60, 10 and a marker at 60. A zero percentile would divide by zero, so it shows a message
	 * instead.
	 */
	private void drawTimeDiagram(LazyGC gc, int yPos, int yourTime, int time50Perc, int time95Perc, Color[] colors, boolean showPercMarkers)
	{
		if ((time50Perc == 0) || (time95Perc == 0))
		{
			gc.drawText("No DATA Available for this category", LEFT_START_OF_DIAGRAM, yPos);
			return;
		}

		// Calculate percentage for 'you are here' point
		int yourPerc = ((90 * yourTime) / time95Perc);
		// Any value past the 95th percentile goes to 95, the middle of the 10 percent tail.
		if (yourPerc > 90)
			yourPerc = 95; // So that you are here is outside the boundaries of the diagrams

		drawDiagram(gc, LEFT_START_OF_DIAGRAM, yPos, 600, 
				new int[] {((90 * time50Perc) / time95Perc), 90 - ((90 * time50Perc) / time95Perc), 10}, 
				new String[] { TextUtils.merge(MessageConstants.AUTOANALYSYS_SUMMARYTAB_SOW_SMALLERTHAN_MS, new Object[] { time50Perc }),
							   TextUtils.merge(MessageConstants.AUTOANALYSYS_SUMMARYTAB_SOW_SMALLERTHAN_MS, new Object[] { time95Perc }),
							   "" }, 
				colors, yourPerc, 
				TextUtils.merge(MessageConstants.AUTOANALYSYS_SUMMARYTAB_SOW_YOUAREHERE_MS, new Object[] { yourTime }),
				showPercMarkers ? new String[] { MessageConstants.AUTOANALYSYS_SUMMARYTAB_SOW_50PERC, MessageConstants.AUTOANALYSYS_SUMMARYTAB_SOW_95PERC } : null);
	}

	/**
	 * Same scaling as drawTimeDiagram for counts. Only number95Perc is a divisor, so a zero
	 * number50Perc just gives an empty first section.
	 */
	private void drawNumberDiagram(LazyGC gc, int yPos, int yourNumber, int number50Perc, int number95Perc, Color[] colors, boolean showPercMarkers)
	{
		if (number95Perc == 0)
		{
			gc.drawText("No DATA Available for this category", LEFT_START_OF_DIAGRAM, yPos);
			return;
		}

		// Calculate percentage for 'you are here' point
		int yourPerc = ((90 * yourNumber) / number95Perc);
		if (yourPerc > 90)
			yourPerc = 95; // So that you are here is outside the boundaries of the diagrams

		drawDiagram(gc, LEFT_START_OF_DIAGRAM, yPos, 600, 
				new int[] {((90 * number50Perc) / number95Perc), 90 - ((90 * number50Perc) / number95Perc), 10}, 
				new String[] { TextUtils.merge(MessageConstants.AUTOANALYSYS_SUMMARYTAB_SOW_SMALLERTHAN, new Object[] { number50Perc }),
							   TextUtils.merge(MessageConstants.AUTOANALYSYS_SUMMARYTAB_SOW_SMALLERTHAN, new Object[] { number95Perc }),
							   "" }, 
				colors, yourPerc, 
				TextUtils.merge(MessageConstants.AUTOANALYSYS_SUMMARYTAB_SOW_YOUAREHERE, new Object[] { yourNumber }),
				showPercMarkers ? new String[] { MessageConstants.AUTOANALYSYS_SUMMARYTAB_SOW_50PERC, MessageConstants.AUTOANALYSYS_SUMMARYTAB_SOW_95PERC } : null);
	}

	/**
	 * Picks one count from the mode's array; an index outside that array throws.
	 */
	protected int getRankValue(int rank, DisplayMode forDisplayMode)
	{
		int[] ranks = getRankValues(forDisplayMode);
		return ranks[rank];
	}

	/**
	 * Every enum value has a case, so the result is the handler's array for that category.
	 */
	protected int[] getRankValues(DisplayMode forDisplayMode)
	{
		int[] ranks = null;
		switch (forDisplayMode)
		{
		case Summary:
			ranks = sow.totalRanks;
			break;
		case Cache:
			ranks = sow.cacheRanks;
			break;
		case ServerSide:
			ranks = sow.serverRanks;
			break;
		case JavaScript:
			ranks = sow.jsRanks;
			break;
		case Network:
			ranks = sow.networkRanks;
			break;
		}
		return ranks;
	}

	/**
	 * Reads the page's score for the category from the analysis; the 0 default is reached by no
	 * enum value.
	 */
	protected int getOurRank(DisplayMode forDisplayMode)
	{
		int rank = 0;
		switch (forDisplayMode)
		{
		case Summary:
			rank = analysis.getOverallImpactRank();
			break;
		case Cache:
			rank = analysis.getCacheImpactRank();
			break;
		case ServerSide:
			rank = analysis.getServerImpactRank();
			break;
		case JavaScript:
			rank = analysis.getJavaScriptImpactRank();
			break;
		case Network:
			rank = analysis.getNetworkImpactRank();
			break;
		}
		return rank;
	}
	
	/**
	 * Sum of all counts; drawRankDiagram divides by it, so an all-zero array would fail there.
	 */
	protected int getTotalValue(int[] ranks)
	{
		int sum = 0;
		for (int i = 0; i < ranks.length; ++i)
			sum += ranks[i];

		return sum;
	}
	
	@Override
	protected void paint(LazyGC gc, int dstX, int dstY)
	{
		// Until setData supplies both objects the canvas stays blank.
		if (sow == null || analysis == null)
			return;

		Font defaultFont = getControl().getFont();
		// The same FontData object is changed in steps: plain for values, bold for lines, bold
		// minus 2 points for the marker, bold minus 4 for percentile labels.
		FontData defaultFontData = defaultFont.getFontData()[0];

		valueFont = new Font(getDisplay(), defaultFontData);
		defaultFontData.setStyle(SWT.BOLD);
		lineFont = new Font(getDisplay(), defaultFontData);
		
		defaultFontData.setHeight(defaultFontData.getHeight() - 2);
		youAreHereFont = new Font(getDisplay(), defaultFontData);
		
		defaultFontData.setHeight(defaultFontData.getHeight() - 2);
		percLabelFont = new Font(getDisplay(), defaultFontData);
		
		// Fetched again because the earlier FontData is already bold and 4 points smaller; the
		// headline is bold plus 2 from the original size.
		defaultFontData = defaultFont.getFontData()[0];
		defaultFontData.setStyle(SWT.BOLD);		
		defaultFontData.setHeight(defaultFontData.getHeight() + 2);		
		headlineFont = new Font(getDisplay(), defaultFontData);

		ColorManager colManager = ColorManager.getInstance();
		Color gradeA = colManager.getSwtColor(AutoAnalysisImpactAnalysis.colorGradeA);
		Color gradeB = colManager.getSwtColor(AutoAnalysisImpactAnalysis.colorGradeB);
		Color gradeC = colManager.getSwtColor(AutoAnalysisImpactAnalysis.colorGradeC);
		Color gradeD = colManager.getSwtColor(AutoAnalysisImpactAnalysis.colorGradeD);
		Color gradeE = colManager.getSwtColor(AutoAnalysisImpactAnalysis.colorGradeE);
		Color gradeF = colManager.getSwtColor(AutoAnalysisImpactAnalysis.colorGradeF);
		Color colorOK = colManager.getSwtColor(AutoAnalysisImpactAnalysis.colorOk);
		Color colorWarning = colManager.getSwtColor(AutoAnalysisImpactAnalysis.colorWarning);
		Color colorError = colManager.getSwtColor(AutoAnalysisImpactAnalysis.colorError);

		// Top of the second block in Summary, below the rank rows at 30 to 230; the value is read
		// only inside Summary branches.
		int offsetYPos = (displayMode == DisplayMode.Summary) ? 300 : 100;
		
		gc.setFont(headlineFont);
		
		// Headlines name the category when the benchmark is not best practice; only Summary draws
		// the section headlines for the time, client/server and resource blocks.
		if (sow.isBestPractice)
		{
			gc.drawText(MessageConstants.AUTOANALYSIS_SUMMARYTAB_SOW_BESTPRACTICE_COMPARE_1, 0, 0);
			if (displayMode == DisplayMode.Summary)
			{
				gc.drawText(MessageConstants.AUTOANALYSIS_SUMMARYTAB_SOW_BESTPRACTICE_COMPARE_2, 0, offsetYPos);
				gc.drawText(MessageConstants.AUTOANALYSIS_SUMMARYTAB_SOW_BESTPRACTICE_COMPARE_3, 0, offsetYPos + 220);
				gc.drawText(MessageConstants.AUTOANALYSIS_SUMMARYTAB_SOW_BESTPRACTICE_COMPARE_4, 0, offsetYPos + 370);
			}
		}
		else
		{
			gc.drawText(TextUtils.merge(MessageConstants.AUTOANALYSIS_SUMMARYTAB_SOW_CATEGORY_COMPARE_1, new Object[] { sow.category }), 0, 0);
			if (displayMode == DisplayMode.Summary)
			{
				gc.drawText(TextUtils.merge(MessageConstants.AUTOANALYSIS_SUMMARYTAB_SOW_CATEGORY_COMPARE_2, new Object[] { sow.category }), 0, offsetYPos);
				gc.drawText(MessageConstants.AUTOANALYSIS_SUMMARYTAB_SOW_CATEGORY_COMPARE_3, 0, offsetYPos + 220);
				gc.drawText(TextUtils.merge(MessageConstants.AUTOANALYSIS_SUMMARYTAB_SOW_CATEGORY_COMPARE_4, new Object[] { sow.category }), 0, offsetYPos + 370);
			}
		}

		// Draw row labels left of the diagrams
		gc.setFont(lineFont);
		if (displayMode == DisplayMode.Summary)
		{
			// Label rows sit one pixel below the rank bars at 30, 80, 130, 180 and 230.
			gc.drawTextRightAligned(MessageConstants.AUTOANALYSIS_SUMMARYTAB_SOW_OVERALL_RANK, RIGHT_LINE_TEXT_BORDER, 31); // the 31 is a mess but it adjusts the labels..
			gc.drawTextRightAligned(MessageConstants.AUTOANALYSIS_SUMMARYTAB_SOW_CACHING_RANK, RIGHT_LINE_TEXT_BORDER, 81);
			gc.drawTextRightAligned(MessageConstants.AUTOANALYSIS_SUMMARYTAB_SOW_NETWORK_RANK, RIGHT_LINE_TEXT_BORDER, 131);
			gc.drawTextRightAligned(MessageConstants.AUTOANALYSIS_SUMMARYTAB_SOW_SERVER_RANK, RIGHT_LINE_TEXT_BORDER, 181);
			gc.drawTextRightAligned(MessageConstants.AUTOANALYSIS_SUMMARYTAB_SOW_JAVASCRIPT_RANK, RIGHT_LINE_TEXT_BORDER, 231);
		}

		if (displayMode == DisplayMode.Summary) {
			// Each label sits LINE_TOPOFFSET below its diagram row, matching the offsets passed to
			// drawTimeDiagram and drawNumberDiagram.
			gc.drawTextRightAligned(MessageConstants.AUTOANALYSIS_SUMMARYTAB_SOW_FIRST_IMPRESSION, RIGHT_LINE_TEXT_BORDER, offsetYPos + 50 + LINE_TOPOFFSET);
			gc.drawTextRightAligned(MessageConstants.AUTOANALYSIS_SUMMARYTAB_SOW_ONLOAD_TIME, RIGHT_LINE_TEXT_BORDER, offsetYPos + 100 + LINE_TOPOFFSET);
			gc.drawTextRightAligned(MessageConstants.AUTOANALYSIS_SUMMARYTAB_SOW_FULLY_LOADED, RIGHT_LINE_TEXT_BORDER, offsetYPos + 150 + LINE_TOPOFFSET);
			gc.drawTextRightAligned(MessageConstants.AUTOANALYSIS_SUMMARYTAB_SOW_SERVER_TIME, RIGHT_LINE_TEXT_BORDER, offsetYPos + 250 + LINE_TOPOFFSET);
			gc.drawTextRightAligned(MessageConstants.AUTOANALYSIS_SUMMARYTAB_SOW_CLIENT_TIME, RIGHT_LINE_TEXT_BORDER, offsetYPos + 300 + LINE_TOPOFFSET);
			gc.drawTextRightAligned(MessageConstants.AUTOANALYSIS_SUMMARYTAB_SOW_ROUNDTRIPS, RIGHT_LINE_TEXT_BORDER, offsetYPos + 400 + LINE_TOPOFFSET);
		}
		
		gc.setFont(valueFont);

		Color[] gradeColors = new Color[] { gradeA, gradeB, gradeC, gradeD, gradeE, gradeF };
		// The first row uses the control's own mode, so in Summary it is the overall rank,
		// followed by the four categories 50 pixels apart.
		drawRankDiagram(30, displayMode, gradeColors, gc);
		if (displayMode == DisplayMode.Summary)
		{
			drawRankDiagram(80, DisplayMode.Cache, gradeColors, gc);
			drawRankDiagram(130, DisplayMode.Network, gradeColors, gc);
			drawRankDiagram(180, DisplayMode.ServerSide, gradeColors, gc);
			drawRankDiagram(230, DisplayMode.JavaScript, gradeColors, gc);
		}

		if (displayMode == DisplayMode.Summary)
		{
			// The casts bind before the division, so each time is truncated to int and then
			// divided by 1000 before it is compared with the benchmark values.
			SummaryPageStatisticsRecord pageStats = analysis.getAutoAnalysisStatistics().getPageStatsRecord();

			Color[] defaultColors = new Color[] {colorOK, colorWarning, colorError};
			drawTimeDiagram(gc, offsetYPos + 50,  (int)pageStats.firstImpressionTime / 1000, 		sow.firstImpression50,		sow.firstImpression95,			defaultColors,	true);
			drawTimeDiagram(gc, offsetYPos + 100, (int)pageStats.loadTime / 1000, 					sow.onLoad50,				sow.onLoad95,					defaultColors,	false);
			drawTimeDiagram(gc, offsetYPos + 150, (int)pageStats.lastImpressionTime / 1000, 		sow.fullyLoaded50,			sow.fullyLoaded95,				defaultColors,	false);
			drawTimeDiagram(gc, offsetYPos + 250, (int)analysis.getServerSideUntilFullyLoadedTime(),sow.serverTime50,				sow.serverTime95,				defaultColors,	false);
			drawTimeDiagram(gc, offsetYPos + 300, (int)analysis.getClientSideUntilFullyLoadedTime(),sow.clientTime50,				sow.clientTime95,				defaultColors,	false);
			// The count of network activity entries on the page is compared with the benchmark
			// resource counts.
			drawNumberDiagram(gc, offsetYPos + 400, analysis.getAutoAnalysisStatistics().getPage().getNetworkActivity().size(),  sow.resources50,				sow.resources95,				defaultColors,	false);
		}

		// Every color acquired above is released, and every font disposed, since all are created
		// again on the next paint.
		colManager.releaseColor(gradeA);
		colManager.releaseColor(gradeB);
		colManager.releaseColor(gradeC);
		colManager.releaseColor(gradeD);
		colManager.releaseColor(gradeE);
		colManager.releaseColor(gradeF);
		colManager.releaseColor(colorOK);
		colManager.releaseColor(colorWarning);
		colManager.releaseColor(colorError);

		headlineFont.dispose();
		lineFont.dispose();
		valueFont.dispose();
		youAreHereFont.dispose();
		percLabelFont.dispose();

	}

	/**
	 * Turns six grade counts into width percentages; F is recomputed as the remainder so sections
	 * always total 100. Example: counts 1, 1, 1, 0, 0, 0 give 33, 33, 33, 0, 0 and F = 1. The
	 * marker falls inside its grade band: score 100 sits at the left edge, and score 90 at the
	 * right end of A. Scores below 50 spread over F, from 100 - F at 50 to 100 at 0.
	 */
	private void drawRankDiagram(int yOffset, DisplayMode forDisplayMode, Color[] gradeColors, LazyGC gc)
	{
		// Calculate Rank Percentages.
		int[] rankValues = getRankValues(forDisplayMode);
		int totalRanks = getTotalValue(rankValues);

		int rankAPerc = (100 * rankValues[0]) / totalRanks;
		int rankBPerc = (100 * rankValues[1]) / totalRanks;
		int rankCPerc = (100 * rankValues[2]) / totalRanks;
		int rankDPerc = (100 * rankValues[3]) / totalRanks;
		int rankEPerc = (100 * rankValues[4]) / totalRanks;
		int rankFPerc = (100 * rankValues[5]) / totalRanks;
		rankFPerc = 100 - rankAPerc - rankBPerc - rankCPerc - rankDPerc - rankEPerc;

		int ourPercRank = 0;
		int ourRank = getOurRank(forDisplayMode);
		
		if (ourRank >= 90)
			ourPercRank = rankAPerc - ((ourRank - 90) * rankAPerc) / 10;
		else if (ourRank >= 80)
			ourPercRank = rankAPerc + rankBPerc - ((ourRank - 80) * rankBPerc) / 10;
		else if (ourRank >= 70)
			ourPercRank = rankAPerc + rankBPerc + rankCPerc - ((ourRank - 70) * rankCPerc) / 10;
		else if (ourRank >= 60)
			ourPercRank = rankAPerc + rankBPerc + rankCPerc + rankDPerc - ((ourRank - 60) * rankDPerc) / 10;
		else if (ourRank >= 50)
			ourPercRank = rankAPerc + rankBPerc + rankCPerc + rankDPerc + rankEPerc -
					((ourRank - 50) * rankEPerc) / 10;
		else
			ourPercRank = 100 - ((ourRank * rankFPerc) / 50);

		// Follows this control's mode, not forDisplayMode, so all Summary rows start right of the
		// row labels.
		int diagramX = (displayMode == DisplayMode.Summary) ?
				LEFT_START_OF_DIAGRAM : LEFT_START_OF_DIAGRAM_WO_LABEL;
		
		int[] rankPercs = new int[] {rankAPerc, rankBPerc, rankCPerc, rankDPerc, rankEPerc, rankFPerc};
		String[] rankLabels = new String[] { "A", "B", "C", "D", "E", "F" }; 
		String youAreHereMessage = MessageConstants.AUTOANALYSYS_SUMMARYTAB_SOW_YOUAREHERE; 
		// The marker text shows the score formatted as a grade letter.
		Object[] messageArgs = new Object[] { AutoAnalysisImpactAnalysis.formatGrade(ourRank, true) };
		drawDiagram(gc, diagramX, yOffset, 600, 
				rankPercs, 
				rankLabels, 
				gradeColors, ourPercRank, 
				TextUtils.merge(youAreHereMessage, messageArgs), 
				null);
	}

	/**
	 * An empty selection hides the tooltip; otherwise the first annotation's data, which must be a
	 * String, is written and shown at the pointer.
	 */
	@Override
	public void show(List<CanvasAnnotation> selection, int x, int y)
	{
		if (selection.size() == 0) {
			tooltip.hide();
		} else {
			tooltip.getWriter().text((String)selection.get(0).data);
			tooltip.show(tooltip.getWriter(),x,y);
		}
	}

	/**
	 * Left empty; hiding happens in show when the selection is empty.
	 */
	@Override
	public void hide() {}
	



}
