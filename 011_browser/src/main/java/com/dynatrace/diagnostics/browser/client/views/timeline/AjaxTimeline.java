/*
 * Renders a recorded browser session as an SWT timeline. Each section has a page label row, a CPU
 * area chart, JavaScript, rendering and network bars with optional per-host sub-rows, and a row of
 * event icons. The base TimelineComponent calls paintLabels and paintGraph, which must lay out
 * rows identically, and neither paints pages until setSession has stored the session and filtered
 * page list. One mutable TimelineOptions object is read by all painting and flipped by the context
 * menu, toolbar and Configure Events dialog, each of which recomputes size or height before
 * redrawing. Times are drawn relative to the session start when pages are merged and relative to
 * each page's start when split.
 */
package com.dynatrace.diagnostics.browser.client.views.timeline;

import com.dynatrace.diagnostics.browser.client.ClientComposite;
import com.dynatrace.diagnostics.browser.client.ImageManager;
import com.dynatrace.diagnostics.browser.client.MenuBuilder;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.actions.AbstractUiAction;
import com.dynatrace.diagnostics.browser.server.events.HtmlEventObject;
import com.dynatrace.diagnostics.browser.server.model.Activity;
import com.dynatrace.diagnostics.browser.server.model.ActivityKind;
import com.dynatrace.diagnostics.browser.server.model.MarkActivity;
import com.dynatrace.diagnostics.browser.server.model.MozAfterPaintActivity;
import com.dynatrace.diagnostics.browser.server.model.NetworkActivity;
import com.dynatrace.diagnostics.browser.server.model.NetworkRequest;
import com.dynatrace.diagnostics.browser.server.model.NetworkRequest.ContentType;
import com.dynatrace.diagnostics.browser.server.model.Page;
import com.dynatrace.diagnostics.browser.server.model.PerformanceCounter;
import com.dynatrace.diagnostics.browser.server.model.PerformanceCounter.DataPoint;
import com.dynatrace.diagnostics.browser.server.model.ScriptActivity;
import com.dynatrace.diagnostics.browser.server.model.ScriptActivity.JavaScriptTrigger;
import com.dynatrace.diagnostics.browser.server.model.ScriptExecution;
import com.dynatrace.diagnostics.browser.server.model.Session;
import com.dynatrace.diagnostics.browser.server.model.SessionInfo.AgentType;
import com.dynatrace.diagnostics.browser.server.statistics.summary.SummaryPageStatisticsRecord;
import com.dynatrace.diagnostics.browser.server.statistics.summary.SummaryStatistics;
import com.dynatrace.diagnostics.browser.util.Formatter;
import com.dynatrace.diagnostics.browser.util.Function;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.timeline.canvas.CanvasAnnotation;
import com.dynatrace.diagnostics.timeline.component.DoubleClickListener;
import com.dynatrace.diagnostics.timeline.component.TimelineComponent;
import com.dynatrace.diagnostics.timeline.component.TimelineEventsBuilder;
import com.dynatrace.diagnostics.timeline.component.TimelineGraphPainter;
import com.dynatrace.diagnostics.timeline.component.TimelineGraphPainter.ChartValue;
import com.dynatrace.diagnostics.timeline.component.TimelineGraphPainter.Legend;
import com.dynatrace.diagnostics.timeline.component.TimelineGraphPainter.LegendCategory;
import com.dynatrace.diagnostics.timeline.component.TimelineGraphPainter.LegendEntry;
import com.dynatrace.diagnostics.timeline.component.TimelineGraphPainter.TimeProvider;
import com.dynatrace.diagnostics.timeline.component.TimelineLabelsPainter;
import com.dynatrace.diagnostics.timeline.component.ToolBarExtender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

//CHECKSTYLE.OFF: MultipleStringLiterals
public class AjaxTimeline extends TimelineComponent {

    /**
     * Receives drill-down requests from double-click and the context menu, and is refreshed by the
     * debug auto-refresh timer.
     */
    private final AjaxTimelineView view;

    /**
     * Shared display settings: toggles write straight into this object and the next redraw reads
     * them. setOptions replaces it wholesale.
     */
    private TimelineOptions options;

    private Session session;
    /**
     * Origin for all merged-mode x positions: the earliest start among the session's non-null
     * pages, or 0 when there are none. Subtracting it from an absolute time turns that time into
     * an offset from the left edge.
     */
    private long sessionStart;
    /**
     * Null until setSession runs; painting and height calculation return early or skip page
     * content while it is null.
     */
    private List<Page> pages;

    /**
     * Includes every icon name this class later passes to events.addEvent, including all results
     * of getImage and getCategory, so each of those names has an image registered up front.
     */
    private final static String[] IMAGES = {
            "ff16.png", "ie16.png", "sequencediagram.gif", "mark.gif",
            "ie16.png", "load.gif", "unload.gif",
            "mouseclick.gif", "mouse.gif", "mousemove.gif",
            "key.gif", "keyup.gif", "keydown.gif",
            "error.gif", "event.png", "mark.gif", "sequencediagram.gif", "paintevent.png",
            "fullyloaded.png", "firstimpression.png" };

    public AjaxTimeline(AjaxTimelineView view, final TimelineOptions options) {
        this.view = view;
        this.options = options;
        // The base component supplies the toolbar to this callback, which adds this timeline's
        // buttons through extendTimelineToolbar.
        extendToolBar(new ToolBarExtender() {
            public void extendToolbar(ToolBar toolbar) {
                extendTimelineToolbar(toolbar);
            }
        });

        registerImages();
    }

    /**
     * Registers each name in IMAGES under the ImageManager image of the same name; a name listed
     * twice is simply registered again with the same image.
     */
    private void registerImages() {
        for (String name : IMAGES) {
            registerImage(name, ImageManager.getImage(name));
        }
    }

    @Override
    public void createContent(Composite parent, int style) {
        // Colors is initialised with this display first; getColor, getBorderColor and the legend
        // all read its static fields.
        Colors.init(parent.getDisplay());
        super.createContent(parent, style);

        setTooltipProvider(new TimelineTooltip(parent.getShell()));
        // A double-click passes the clicked section, cast to Page, and the current selection to
        // the view. Sections are opened with a Page in split mode and with null in merged mode, so
        // the page can be null here.
        setDoubleClickListener(new DoubleClickListener() {
            public void doubleClick(Object section, List<Object> selection) {
                view.drillDown((Page) section, selection);
            }
        });
        setSelectionExtender(new AjaxSelectionExtender());
    }

    /**
     * Builds one context menu and attaches it to both the labels and the graph controls. Entries
     * with an enablement function are only available when it returns true: time-frame drill-down
     * needs a current section, selection drill-down needs a selection or hover. Option toggles
     * flip a flag in options, redo whatever layout that flag affects, then redraw.
     */
    public void createContextMenus(MenuBuilder builder) {
        builder.start();

        builder.action("Drill down - TimeFrame", "path.gif", new Runnable() {
            @Override
            public void run() {
                drillDownToTimeFrame();
            }
        }, new Function.Function0<Boolean>() {
            @Override
            public Boolean eval() {
                return getCurrentSection() != null;
            }
        });
        builder.action("Drill down - Selection", "path.gif", new Runnable() {
            @Override
            public void run() {
                drillDownToSelection();
            }
        }, new Function.Function0<Boolean>() {
            @Override
            public Boolean eval() {
                return hasSelectionOrHover();
            }
        });
        builder.seperator();

        builder.action("Zoom in", "zoomin_nav.gif", new Runnable() {
            @Override
            public void run() {
                zoomIn(-1);
            }
        });
        builder.action("Zoom out", "zoomout_nav.gif", new Runnable() {
            @Override
            public void run() {
                zoomOut(-1);
            }
        });
        builder.action("Scale to fit", "lense.gif", new Runnable() {
            @Override
            public void run() {
                zoomReset();
            }
        });
        builder.seperator();

        // Configuration
        MenuBuilder optionsMenu = builder.menu("Options", "settings.png");
        optionsMenu.action(new AbstractUiAction("Show Legend", null, 2) {
            @Override
            protected void exec() {
                options.isShowLegend = !options.isShowLegend;
                // Height is dependent on whether the legend is visible
                calculateHeight();
                redraw();
            }
            @Override
            public boolean isChecked() {
                return options.isShowLegend;
            }
        });
        optionsMenu.seperator();
        optionsMenu.action(new AbstractUiAction("Split pages", null, 2) {
            @Override
            protected void exec() {
                options.isSplitPages = !options.isSplitPages;
                // Height is dependent on whether split pages are displayed
                calculateSize();
                redraw();
            }
            @Override
            public boolean isChecked() {
                return options.isSplitPages;
            }
        });
        optionsMenu.action(new AbstractUiAction("Show domains", null, 2) {
            @Override
            protected void exec() {
                options.isShowDomains = !options.isShowDomains;
                // Height is dependent on whether domains are displayed
                calculateHeight();
                redraw();
            }
            @Override
            public boolean isChecked() {
                return options.isShowDomains;
            }
        });
        optionsMenu.seperator();
        optionsMenu.action(new AbstractUiAction("Visualize JavaScript trigger", null, 2) {
            @Override
            protected void exec() {
                options.isVisualizeTrigger = !options.isVisualizeTrigger;
                // Only bar colours depend on this flag, so no size recalculation precedes the
                // redraw.
                redraw();
            }
            @Override
            public boolean isChecked() {
                return options.isVisualizeTrigger;
            }
        });
        optionsMenu.action(new AbstractUiAction("Visualize content types", null, 2) {
            @Override
            protected void exec() {
                options.isVisualizeContentTypes = !options.isVisualizeContentTypes;
                // Content-type colouring affects only network bar fills and borders, so a redraw
                // is enough.
                redraw();
            }
            @Override
            public boolean isChecked() {
                return options.isVisualizeContentTypes;
            }
        });
        optionsMenu.seperator();
        optionsMenu.action("Configure Events...", null, new Runnable() {
            @Override
            public void run() {
                configureEvents();
            }
        });

        builder.seperator();

        builder.action("Help", "help.gif", new Runnable() {
            @Override
            public void run() {
                showHelp();
            }
        });

        // Building the same menu onto both controls gives identical actions whether the user
        // right-clicks the labels or the graph.
        builder.build(getLabelsControl());
        builder.build(getGraphControl());
    }

    /**
     * Assigns the given session to this timeline.
     *
     * @param session the {@link Session}
     */
    public void setSession(Session session, List<Page> pages) {
        this.session = session;
        // Skip leading about:blank pages
        List<Page> filtered = new ArrayList<Page>();
        // Once the first page that is not about:blank is seen, hasStarted stays true and every
        // later non-null page is kept, including later about:blank pages. Null entries are dropped
        // in both phases. For [about:blank, null, A, about:blank, B] the result is [A,
        // about:blank, B].
        boolean hasStarted = false;
        for (Page page : pages) {
            if (page != null) {
                if (!hasStarted) {
                    if (!"about:blank".equals(page.getUrl())) {
                        filtered.add(page);
                        hasStarted = true;
                    }
                } else {
                    filtered.add(page);
                }
            }
        }
        this.pages = filtered;
        // The origin is taken over the unfiltered input, so dropped leading about:blank pages can
        // place it earlier than the first kept page. MAX_VALUE acts as the not-found sentinel.
        sessionStart = Long.MAX_VALUE;
        for (Page page : pages) {
            if (page != null) {
                sessionStart = Math.min(sessionStart, page.getStart());
            }
        }
        if (sessionStart == Long.MAX_VALUE) {
            sessionStart = 0;
        }
        // Width and height both depend on the new pages and sessionStart, so both are recomputed
        // before the redraw.
        calculateSize();
        redraw();
    }

    /**
     * Adds check buttons that mirror and edit options. Each button's initial state is read from
     * options once here; the listeners write back into options and redraw, recomputing the size
     * first for the two layout-affecting toggles.
     */
    private void extendTimelineToolbar(ToolBar toolbar) {
        new ToolItem(toolbar, SWT.SEPARATOR);

        final ToolItem buttonSplitPages = new ToolItem(toolbar, SWT.CHECK);
        buttonSplitPages.setImage(ImageManager.getImage("split.gif"));
        buttonSplitPages.setToolTipText("Split pages");
        buttonSplitPages.setSelection(options.isSplitPages);
        buttonSplitPages.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                options.isSplitPages = buttonSplitPages.getSelection();
                calculateSize();
                redraw();
            }
        });
        final ToolItem buttonShowDomains = new ToolItem(toolbar, SWT.CHECK);
        buttonShowDomains.setImage(ImageManager.getImage("domain.gif"));
        buttonShowDomains.setToolTipText("Show domains");
        buttonShowDomains.setSelection(options.isShowDomains);
        buttonShowDomains.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                options.isShowDomains = buttonShowDomains.getSelection();
                calculateSize();
                redraw();
            }
        });

        new ToolItem(toolbar, SWT.SEPARATOR);

        final ToolItem buttonClicks = new ToolItem(toolbar, SWT.CHECK);
        buttonClicks.setImage(ImageManager.getImage("mouseclick.gif"));
        buttonClicks.setToolTipText("Show click events");
        // The click button counts as on if any of its three trigger names is present, and toggling
        // it adds or removes all three together. For example, a set holding only mouseup still
        // shows the button checked; unchecking it then removes click, mouseup and mousedown.
        buttonClicks.setSelection(
                options.specialTriggers.contains("click")
                || options.specialTriggers.contains("mouseup")
                || options.specialTriggers.contains("mousedown"));
        buttonClicks.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (buttonClicks.getSelection()) {
                    options.specialTriggers.add("click");
                    options.specialTriggers.add("mouseup");
                    options.specialTriggers.add("mousedown");
                } else {
                    options.specialTriggers.remove("click");
                    options.specialTriggers.remove("mouseup");
                    options.specialTriggers.remove("mousedown");
                }
                // Trigger filters only change which icons appear in the events row, so no size
                // recalculation precedes the redraw.
                redraw();
            }
        });

        final ToolItem mouseMoveEvents = new ToolItem(toolbar, SWT.CHECK);
        mouseMoveEvents.setImage(ImageManager.getImage("mouse.gif"));
        mouseMoveEvents.setToolTipText("Show mouse move events");
        // Same grouping rule as the click button, applied to mousemove and mouseover.
        mouseMoveEvents.setSelection(
                options.specialTriggers.contains("mousemove")
                || options.specialTriggers.contains("mouseover"));
        mouseMoveEvents.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (mouseMoveEvents.getSelection()) {
                    options.specialTriggers.add("mousemove");
                    options.specialTriggers.add("mouseover");
                } else {
                    options.specialTriggers.remove("mousemove");
                    options.specialTriggers.remove("mouseover");
                }
                redraw();
            }
        });
        final ToolItem buttonKeyEvents = new ToolItem(toolbar, SWT.CHECK);
        buttonKeyEvents.setImage(ImageManager.getImage("key.gif"));
        buttonKeyEvents.setToolTipText("Show key events");
        buttonKeyEvents.setSelection(
                options.specialTriggers.contains("keypress")
                || options.specialTriggers.contains("keyup")
                || options.specialTriggers.contains("keydown"));
        buttonKeyEvents.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (buttonKeyEvents.getSelection()) {
                    options.specialTriggers.add("keypress");
                    options.specialTriggers.add("keyup");
                    options.specialTriggers.add("keydown");
                } else {
                    options.specialTriggers.remove("keypress");
                    options.specialTriggers.remove("keyup");
                    options.specialTriggers.remove("keydown");
                }
                redraw();
            }
        });

        final ToolItem buttonMozAfterPaint = new ToolItem(toolbar, SWT.CHECK);
        buttonMozAfterPaint.setImage(ImageManager.getImage("paintevent.png"));
        buttonMozAfterPaint.setToolTipText("Show MozAfterPaint events");
        buttonMozAfterPaint.setSelection(options.isShowMozAfterPaintEvents);
        buttonMozAfterPaint.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // addMozAfterPaintsEvents reads this flag at paint time, so a redraw alone shows
                // or hides the paint icons.
                options.isShowMozAfterPaintEvents = buttonMozAfterPaint.getSelection();
                redraw();
            }
        });

        // Configure events
        ToolItem buttonEvents = new ToolItem(toolbar, SWT.NONE);
        buttonEvents.setImage(ImageManager.getImage("user_event.gif"));
        buttonEvents.setToolTipText("Show user-defined events...");
        buttonEvents.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                configureEvents();
            }
        });

        // In debug mode a check button enables polling. A Runnable reschedules itself every 2000
        // ms and refreshes the view only while the button is checked. Once the button is disposed
        // it stops rescheduling, which ends the loop when the toolbar goes away.
        if (ClientUtils.isDebugMode()) {

            final ToolItem refreshButton = new ToolItem(toolbar, SWT.CHECK);
            refreshButton.setImage(ImageManager.getImage("refresh.gif"));
            refreshButton.setToolTipText("Auto Refresh");
            refreshButton.setSelection(false);
            Display.getDefault().timerExec(2000, new Runnable() {
                @Override
                public void run() {
                    if (refreshButton.isDisposed()) {
                        return;
                    }
                    if (refreshButton.getSelection()) {
                        view.refresh();
                    }
                    Display.getDefault().timerExec(2000, this);
                }
            });
        }
    }

    /**
     * Opens a modal dialog and runs its own event loop, so this call blocks until the dialog is
     * disposed. The checkbox maps to isShowTriggersAsEvents and the text area holds
     * userDefinedTriggers, one per line. OK applies and closes, Apply applies and keeps the dialog
     * open, and Cancel closes without applying; anything already applied through Apply stays in
     * effect.
     */
    public void configureEvents() {
        final Shell dialog = new Shell(Display.getCurrent(), SWT.DIALOG_TRIM
                | SWT.APPLICATION_MODAL | SWT.RESIZE | SWT.MAX);
        dialog.setText("Configure Events");
        dialog.setLayout(new GridLayout());
        dialog.setImage(ImageManager.getImage("ae_edition.gif"));

        final Button trigger = new Button(dialog, SWT.CHECK);
        trigger.setText("Show the following JavaScript events:");
        trigger.setSelection(options.isShowTriggersAsEvents);
        GridData data;
        data = new GridData();
        trigger.setLayoutData(data);

        final Text text = new Text(dialog, SWT.BORDER | SWT.V_SCROLL
                | SWT.WRAP | SWT.MULTI);
        data = new GridData(GridData.FILL, GridData.FILL, true, true);
        data.heightHint = 150;
        text.setLayoutData(data);
        // The text area is only greyed out when the checkbox is off; its contents are still parsed
        // and stored on OK or Apply.
        text.setEnabled(options.isShowTriggersAsEvents);
        // join writes the current set one name per line, which extractTriggers parses back into
        // the same set.
        text.setText(join(options.userDefinedTriggers, "\n"));
        trigger.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                text.setEnabled(trigger.getSelection());
            }
        });

        // Buttons
        Composite buttons = new Composite(dialog, SWT.NONE);
        buttons.setLayoutData(new GridData(SWT.RIGHT, GridData.FILL,
                false, false));
        buttons.setLayout(new GridLayout(3, true));

        Button btOk = new Button(buttons, SWT.NONE);
        btOk.setText(MessageConstants.COMMON_OK);
        btOk.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false,
                false));
        btOk.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setEventConfig(trigger.getSelection(), extractTriggers(text.getText()));
                dialog.close();
            }
        });
        Button btCancel = new Button(buttons, SWT.NONE);
        btCancel.setText(MessageConstants.COMMON_CANCEL);
        btCancel.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false,
                false));
        btCancel.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                dialog.close();
            }
        });
        Button btApply = new Button(buttons, SWT.NONE);
        btApply.setText(MessageConstants.COMMON_APPLY);
        btApply.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false,
                false));
        btApply.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setEventConfig(trigger.getSelection(), extractTriggers(text.getText()));
            }
        });

        dialog.pack();
        dialog.open();
        // Nested dispatch loop: SWT events, including the button listeners above, keep being
        // processed here until close disposes the shell.
        while (!dialog.isDisposed()) {
            if (!Display.getCurrent().readAndDispatch()) {
                Display.getCurrent().sleep();
            }
        }
    }

    /**
     * Replaces the user-defined trigger set rather than merging into it, so names deleted from the
     * text stop being shown.
     */
    private void setEventConfig(boolean showAllEvents, Set<String> shownTriggers) {
        options.isShowTriggersAsEvents = showAllEvents;
        options.userDefinedTriggers = shownTriggers;
        redraw();
    }

    /**
     * Splits the text into one trigger name per line. Carriage returns are removed first, so
     * Windows line endings split the same way as Unix ones. Empty lines are skipped, and the
     * LinkedHashSet drops duplicates while keeping first-seen order: the lines click, empty,
     * keyup, click give [click, keyup]. Lines are not trimmed, so a name with a leading space is
     * kept as a distinct entry. Any exception is reported through handleException without failing
     * and yields an empty set.
     */
    private Set<String> extractTriggers(String text) {
        try {
            Set<String> res = new LinkedHashSet<String>();
            text = text.replaceAll("\r", "");
            String[] lines = text.split("\n");
            for (String line : lines) {
                if (line != null && !line.isEmpty()) {
                    res.add(line);
                }
            }
            return res;
        } catch (Exception e) {
            ClientComposite.handleException(e, false); // never fail
            return Collections.emptySet();
        }
    }

    /**
     * The separator goes before every element except the first, because sep changes from empty to
     * separator after the first pass. {click, keyup} with a newline gives click, newline, keyup;
     * an empty set gives an empty string.
     */
    private String join(Set<String> shownTriggers, String separator) {
        StringBuilder sb = new StringBuilder();
        String sep = "";
        for (String type : shownTriggers) {
            sb.append(sep);
            sep = separator;
            sb.append(type);
        }
        return sb.toString();
    }


    /**
     * Label rows must match paintPage's row layout exactly: one section per page when split,
     * otherwise a single section for the whole session. Nothing is drawn before setSession.
     */
    @Override
    protected void paintLabels(TimelineLabelsPainter painter) {
        if (pages == null) {
            return;
        }
        if (options.isSplitPages) {
            for (Page page : pages) {
                List<String> domains = getDomains(page);
                paintPageLabels(page, domains, painter);
            }
        } else {
            List<String> domains = getDomains(null);
            paintPageLabels(null, domains, painter);
        }

    }

    private void paintPageLabels(Page page, List<String> domains,
            TimelineLabelsPainter painter) {
        // The section is sized 6 + domains: Page, CPU, JavaScript, Rendering, Network, one row per
        // host, and Events. With two hosts that makes 8 rows, and Events is row 7. Labels are only
        // painted when section reports the section as visible.
        if (painter.section(page, 6 + domains.size())) {
            painter.label("Page", true);
            painter.label("CPU", true);
            painter.label("JavaScript", true);
            painter.label("Rendering", true);
            painter.label("Network", true);
            for (String domain : domains) {
                painter.label("  " + domain, false);
            }
            painter.label("Events", true);
        }
    }

    /**
     * The legend is painted even before a session is set, because its branch does not depend on
     * pages. Its entries use the same Colors that getColorForJavaScriptTrigger and
     * getColorForContentType return.
     */
    @Override
    protected void paintGraph(TimelineGraphPainter painter) {
        if (pages != null) {
            if (options.isSplitPages) {
                for (Page page : pages) {
                    paintPageGraph(page, painter);
                }
            } else {
                paintSessionGraph(painter);
            }
        }
        if (options.isShowLegend) {
            painter.paintLegend(Legend.create(new LegendCategory[] {
                    Legend.category("JavaScript", new LegendEntry[] {
                            Legend.entry("<script>", Colors.TRIGGER_SCRIPT),
                            Legend.entry("load", Colors.TRIGGER_LOAD),
                            Legend.entry("click", Colors.TRIGGER_CLICK),
                            Legend.entry("move", Colors.TRIGGER_MOVE),
                            Legend.entry("keyboard", Colors.TRIGGER_KEYBOARD),
                            Legend.entry("form", Colors.TRIGGER_FORM),
                            Legend.entry("other", Colors.TRIGGER_OTHER) }),
                    Legend.category("Network", new LegendEntry[] {
                            Legend.entry("HTML", Colors.TEXT),
                            Legend.entry("Image", Colors.IMAGE),
                            Legend.entry("CSS", Colors.CSS),
                            Legend.entry("JavaScript", Colors.JAVASCRIPT),
                            Legend.entry("Flash", Colors.SWF) }) }));
        }
    }

    /**
     * Merged mode: one section holds all pages. Its row count matches the single section that
     * paintLabels opens, and the domain list is the union over all pages, so every page shares the
     * same host rows.
     */
    private void paintSessionGraph(TimelineGraphPainter painter) {
        List<String> domains = getDomains(null);
        painter.section(null, 6 + domains.size());
        // Moves to row 1 so the CPU chart lands on the CPU label row; paintPage later rewinds with
        // firstRow.
        painter.nextRow();

        // Pageview CPUHISTORY
        PerformanceCounter counter = session.getPerformanceCounter();
        List<DataPoint> cpu = counter.getCpuTimes();
        List<ChartValue> values = new ArrayList<ChartValue>();
        for (DataPoint p : cpu) {
            values.add(new ChartValue(p.time, p.value));
        }
        // The whole session's CPU samples are plotted, offset by sessionStart, so they share the x
        // axis with the bars.
        painter.areaChart(values, sessionStart);

        // One events builder collects events from every page and is painted once after the loop,
        // which puts every page's icons into the single events row. paintPage only creates its own
        // builder in split mode.
        TimelineEventsBuilder events = new TimelineEventsBuilder(this, painter, sessionStart);
        for (Page page : pages) {
            paintPage(page, domains, painter, events);
        }
        events.paint();
    }

    /**
     * Split mode: one section per page, sized and ordered like paintPageLabels. A section that
     * section reports as not visible is skipped entirely, so its CPU and activity data are never
     * built.
     */
    private void paintPageGraph(Page page, TimelineGraphPainter painter) {
        List<String> domains = getDomains(page);
        boolean visible = painter.section(page, 6 + domains.size());
        if (visible) {
            painter.nextRow();

            // Pageview CPUHISTORY
            PerformanceCounter counter = session.getPerformanceCounter();
            List<DataPoint> cpu = counter.getCpuTimes();
            List<ChartValue> values = new ArrayList<ChartValue>();
            long start = page.getStart();
            long end = page.getEnd();
            for (DataPoint p : cpu) {
                // Only samples inside the page's inclusive window are kept, and they are plotted
                // relative to the page start. For a page from 1000 to 1800, samples at 900, 1000
                // and 1800 keep the last two.
                if (start <= p.time && p.time <= end) {
                    values.add(new ChartValue(p.time, p.value));
                }
            }
            painter.areaChart(values, start);

            // Passing null events makes paintPage create a builder anchored on this page's start.
            paintPage(page, domains, painter, null);
        }
    }

    /**
     * Paints one page's rows in a fixed order: row 0 label, row 1 CPU (already drawn by the
     * caller), row 2 JavaScript, row 3 rendering, row 4 network, then one row per host, then
     * events. The loop after the network call advances domains + 1 rows and lands on the events
     * row. Changing the row set means updating paintPageLabels, calculateHeight and every 6 +
     * domains count together.
     */
    private void paintPage(Page page, List<String> domains, TimelineGraphPainter painter, TimelineEventsBuilder events) {
        String url = page.getUrl();
        painter.firstRow(); // Row 0
        if (options.isSplitPages) {
            painter.label(url);
        } else {
            // This branch only runs when isSplitPages is false, so the offset is always page start
            // minus sessionStart. With sessionStart 1000 and a page from 1500 to 2300, the label
            // is placed at 500 with width 800.
            long pageStart = options.isSplitPages ? 0 : page.getStart() - sessionStart;
            long pageDuration = page.getEnd() - page.getStart();
            painter.label(url, pageStart, pageDuration);
        }

        painter.nextRow(); // Row 1
        painter.nextRow(); // Row 2

        paintJavaScriptActivity(page, painter); // Row 2
        painter.nextRow(); // Row 3
        paintRenderingActivity(page, painter); // Row 3
        painter.nextRow(); // Row 4
        paintNetworkActivity(page, domains, painter); // Row 4
        for (int i = 0; i < domains.size() + 1; i++) {
            painter.nextRow();
        }

        if (options.isSplitPages) {
            // Use the page start as reference if pages are split
            long start = options.isSplitPages ? page.getStart() : sessionStart;
            // Within this branch start is always the page start. The new builder takes the place
            // of the null passed from paintPageGraph; in merged mode the shared builder from
            // paintSessionGraph is used instead.
            events = new TimelineEventsBuilder(this, painter, start);
        }
        addPageEvents(page, events);
        addActivityEvents(page, events);
        addMarkEvents(page, events);
        addMozAfterPaintsEvents(page, events);

        // Paint events when split pages is active
        if (options.isSplitPages) {
            events.paint();
        }

        paintPageStartEnd(page, painter, domains.size());
    }

    /**
     * Collects the paths of top-level JavaScript execution and parsing activities and leaves out
     * network paths, which addActivityEvents marks as events instead. painter.alpha first shades
     * the time spans of all collected activities, then each activity is drawn as its own bar at
     * offset 0 of the JavaScript row.
     */
    private void paintJavaScriptActivity(Page page, TimelineGraphPainter painter) {
        List<Activity> activities = new ArrayList<Activity>();
        for (Activity activity : page.getChildren()) {
            ActivityKind kind = activity.getKind();
            if (kind == ActivityKind.JAVASCRIPT_EXECUTION || kind == ActivityKind.JAVASCRIPT_PARSING) {
                for (Activity child : activity.getPaths()) {
                    if (child.getKind() != ActivityKind.NETWORK) {
                        activities.add(child);
                    }
                }
            }
        }
        // Use the page start as reference if pages are split
        long start = options.isSplitPages ? page.getStart() : sessionStart;
        painter.alpha(activities, start, new ActivityTimeProvider(), Colors.JAVASCRIPT_ALPHA);
        for (Activity activity : activities) {
            paintActivity(page, activity, painter, 0);
        }
    }

    /**
     * Same pattern as the JavaScript row, using the direct children of each top-level rendering
     * activity.
     */
    private void paintRenderingActivity(Page page, TimelineGraphPainter painter) {
        List<Activity> activities = new ArrayList<Activity>();
        for (Activity activity : page.getChildren()) {
            ActivityKind kind = activity.getKind();
            if (kind == ActivityKind.RENDERING) {
                for (Activity child : activity.getChildren()) {
                    activities.add(child);
                }
            }
        }
        // Use the page start as reference if pages are split
        long start = options.isSplitPages ? page.getStart() : sessionStart;
        painter.alpha(activities, start, new ActivityTimeProvider(), Colors.RENDERING_ALPHA);
        for (Activity activity : activities) {
            paintActivity(page, activity, painter, 0);
        }
    }

    /**
     * Draws one bar per network activity on the Network row, or on its host's sub-row when domains
     * are shown.
     */
    private void paintNetworkActivity(Page page, List<String> domains, TimelineGraphPainter painter) {
        for (NetworkActivity activity : page.getNetworkActivityJS()) {
            NetworkRequest request = activity.getRequest();
            // Durations are computed here, before getWaitDuration is read below.
            request.calculateDurations();

            int offsetY = 0;
            if (domains.size() > 0) {
                int index = domains.indexOf(activity.getRequest().getHost());
                if (index != -1) {
                    // Rows are 20 apart, matching the 20 per row that calculateHeight reserves, so
                    // host index 0 lands one row below Network and index 1 lands two rows below.
                    // Hosts missing from the list, and every request when domains are hidden, stay
                    // on the Network row at offset 0.
                    offsetY = 20 + index * 20;
                }
            }

            // With a known wait duration the bar starts after the wait: a request starting at 2000
            // with a wait of 150 is drawn from 2150 to its end. A value of -1 means no wait is
            // known, and the full span is drawn.
            if (request.getWaitDuration() > -1) {
                paintActivity(page, activity, request.getStart() + request.getWaitDuration(), painter, offsetY);
            } else {
                paintActivity(page, activity, painter, offsetY);
            }
        }
    }

    private void paintActivity(Page page, Activity activity, TimelineGraphPainter painter, int offsetY) {
        paintActivity(page, activity, activity.getStart(), painter, offsetY);
    }

    /**
     * Converts an absolute start into an x offset from the current origin and draws a bar from
     * activityStart to the activity's end. In split mode with a page starting at 1000, an activity
     * from 1200 to 1450 becomes offset 200 with duration 250.
     */
    private void paintActivity(Page page, Activity activity, long activityStart, TimelineGraphPainter painter, int offsetY) {
        // Use the page start as reference if pages are split
        long start = options.isSplitPages ? page.getStart() : sessionStart;
        long pageTime = (activityStart - start);
        long duration = activity.getEnd() - activityStart;
        painter.paintRectangle(activity, pageTime, duration, offsetY, 15,
                getColor(activity), getBorderColor(activity));
    }

    /**
     * Draws vertical lines at the page's start and end in the current coordinate system. Split
     * mode gives 0 and the page duration. Merged mode gives offsets from sessionStart, so a page
     * from 1500 to 2300 with sessionStart 1000 gets lines at 500 and 1300.
     */
    private void paintPageStartEnd(Page page, TimelineGraphPainter painter, int numDomains) {
        long start = options.isSplitPages ? 0 : page.getStart() - sessionStart;
        painter.sectionLine(start);
        long end = options.isSplitPages ? (page.getEnd() - page.getStart()) : (page.getEnd() - sessionStart);
        painter.sectionLine(end);
    }

    /**
     * Adds load, first-impression and fully-loaded icons. The record's times are added to
     * page.getStart() for the absolute event position, so they are treated as offsets from the
     * page start. The text shows elapsed time from the page start when split, or from sessionStart
     * when merged. Merged example: loadTime 400, page start 1500 and sessionStart 1000 give an
     * event at 1900 labelled with 900 ms.
     */
    private void addPageEvents(Page page, TimelineEventsBuilder events) {
        if (options.isShowLoad) {
            SummaryPageStatisticsRecord pageRecord = SummaryStatistics.calculatePageStatistics(page,session);

            long start = options.isSplitPages ? pageRecord.loadTime : pageRecord.loadTime + page.getStart() - sessionStart;
            // The browser icon follows the session's agent type: Firefox sessions get the Firefox
            // icon and every other agent the IE icon.
            events.addEvent(null, pageRecord.loadTime + page.getStart(),
                    session.getAgentType() == AgentType.Firefox ? "ff16.png" : "ie16.png",
                    session.getAgentType() == AgentType.Firefox ? "ff16.png" : "ie16.png",
                    "load event after " + Formatter.getDurationInSecondsAndMillisWithUnit(start),
                    new int[] { 2, 2 });
            start = options.isSplitPages ? pageRecord.firstImpressionTime : pageRecord.firstImpressionTime
                    + page.getStart() - sessionStart;
            events.addEvent(null, pageRecord.firstImpressionTime + page.getStart(),
                    "firstimpression.png", "firstimpression.png",
                    "first impression after " + Formatter.getDurationInSecondsAndMillisWithUnit(start),
                    new int[] { 2, 2 });
            start = options.isSplitPages ? pageRecord.lastImpressionTime : pageRecord.lastImpressionTime
                    + page.getStart() - sessionStart;
            events.addEvent(null, pageRecord.lastImpressionTime + page.getStart(),
                            "fullyloaded.png", "fullyloaded.png",
                            "fully loaded after " + Formatter.getDurationInSecondsAndMillisWithUnit(start),
                            new int[] { 2, 2 });
        }
    }

    /**
     * Runs only when some trigger can be shown. A top-level JavaScript execution gets an icon if
     * its DOM event type is a toolbar-selected special trigger, or a user-defined trigger while
     * the dialog checkbox is on. Separately, every network path under any top-level activity gets
     * a sequence-diagram icon, but only while the outer condition holds, so turning off all
     * triggers also hides those icons.
     */
    private void addActivityEvents(Page page, TimelineEventsBuilder events) {
        if (options.isShowTriggersAsEvents || !options.specialTriggers.isEmpty()) {
            for (Activity activity : page.getChildren()) {
                ActivityKind kind = activity.getKind();
                if (kind == ActivityKind.JAVASCRIPT_EXECUTION) {
                    // Execution
                    if (activity.getParent() == null) {
                        // JAVASCRIPT_EXECUTION activities are treated as ScriptExecution here, and
                        // executions without a DOM event are skipped.
                        ScriptExecution script = (ScriptExecution) activity;
                        HtmlEventObject event = script.getEvent();
                        if (event != null) {
                            if (options.specialTriggers.contains(event.eventType) ||
                                (options.isShowTriggersAsEvents &&
                                 options.userDefinedTriggers.contains(event.eventType))) {
                                // getImage supplies the specific icon and getCategory the grouping
                                // icon; an unknown event type falls back to event.png for both.
                                events.addEvent(activity, activity.getStart(), getImage(event.eventType),
                                        getCategory(event.eventType), "", new int[] { 2, 4 });
                            }
                        }
                    }
                }
                for (Activity path : activity.getPaths()) {
                    if (path.getKind() == ActivityKind.NETWORK) {
                        events.addEvent(path, path.getStart(), "sequencediagram.gif", "sequencediagram.gif", "",
                                new int[] { 2, 2 });
                    }
                }
            }
        }
    }

    /**
     * Each MARK child becomes an icon labelled with its details and elapsed time, measured from
     * the page start when split or from sessionStart when merged. A mark at 2600 with sessionStart
     * 1000 reads as 1600 ms in merged mode.
     */
    private void addMarkEvents(Page page, TimelineEventsBuilder events) {
        if (options.isShowMarks) {
            for (Activity activity : page.getChildren()) {
                if (activity.getKind() == ActivityKind.MARK) {
                    MarkActivity mark = (MarkActivity) activity;
                    String name = mark.getDetails();
                    events.addEvent(null, mark.getStart(), "mark.gif", "mark.gif",
                            name + " after "
                                    + Formatter.getDurationInSecondsAndMillisWithUnit(options.isSplitPages ? mark.getStart()
                                            - page.getStart() : mark.getStart() - sessionStart),
                            new int[] { 4, 4 });
                }
            }
        }
    }

    /**
     * Same scheme as marks, fed from the page's MozAfterPaint activity list and gated by the
     * toolbar flag.
     */
    private void addMozAfterPaintsEvents(Page page, TimelineEventsBuilder events) {
        if (options.isShowMozAfterPaintEvents) {
            for (MozAfterPaintActivity activity : page.getMozAfterPaintActivities()) {
                MozAfterPaintActivity afterPaintActivity = activity;
                String name = afterPaintActivity.getDetails();
                events.addEvent(null, afterPaintActivity.getStart(), "paintevent.png", "paintevent.png",
                        name
                                + " after "
                                + Formatter
                                        .getDurationInSecondsAndMillisWithUnit(options.isSplitPages ? afterPaintActivity.getStart()
                                                - page.getStart() : afterPaintActivity.getStart() - sessionStart),
                        new int[] { 4, 4 });
            }
        }
    }

    /**
     * Distinct request hosts of one page in first-seen order; this order fixes each host's sub-row
     * index in paintNetworkActivity.
     */
    private static List<String> getDomainsForPage(Page page) {
        Set<String> domains = new LinkedHashSet<String>();
        for (NetworkActivity request : page.getNetworkActivity()) {
            String host = request.getRequest().getHost();
            domains.add(host);
        }
        return new ArrayList<String>(domains);
    }

    /**
     * Union of hosts over all pages, ordered by first appearance across the list, so merged mode
     * gives every page the same host rows.
     */
    private static List<String> getDomainsForPages(List<Page> pages) {
        Set<String> domains = new LinkedHashSet<String>();
        for (Page page : pages) {
            for (NetworkActivity request : page.getNetworkActivity()) {
                String host = request.getRequest().getHost();
                domains.add(host);
            }
        }
        return new ArrayList<String>(domains);
    }

    /**
     * Returns an empty list when domains are hidden, which shrinks each section to 6 rows and
     * keeps every bar on the Network row. The page argument is ignored in merged mode, where
     * callers pass null.
     */
    private List<String> getDomains(Page page) {
        if (options.isShowDomains) {
            if (options.isSplitPages) {
                return getDomainsForPage(page);
            } else {
                return getDomainsForPages(pages);
            }
        }
        return Collections.emptyList();
    }

    /**
     * The model width is in the same time units as the bar offsets: the longest page when split,
     * since every page starts at 0, otherwise the span from the session origin to the last page
     * end. Either can be -1 when no usable times exist.
     */
    private void calculateSize() {
        calculateHeight();
        setModelWidth(options.isSplitPages ? getMaxPageDuration(pages)
                : getTotalDuration(pages, sessionStart));
    }

    /**
     * Each section takes 20 per row plus 30, the whole timeline 10 more, and the legend 50. Merged
     * with two hosts and the legend on: 10 + 20*8 + 30 + 50 = 250. Split with pages having 0 and 3
     * hosts and no legend: 10 + (120 + 30) + (180 + 30) = 370.
     */
    private void calculateHeight() {
        if (pages == null) {
            return;
        }
        int height = 10;
        if (options.isSplitPages) {
            for (Page page : pages) {
                List<String> domains = getDomains(page);
                height += 20 * (6 + domains.size());
                height += 30;
            }
        } else {
            List<String> domains = getDomains(null);
            height += 20 * (6 + domains.size());
            height += 30;
        }
        if (options.isShowLegend) {
            height += 50;
        }
        setHeight(height);
    }

    /**
     * Longest page duration, ignoring durations of -1; returns -1 for a null list or when no page
     * has a duration. Durations 300, -1 and 800 give 800.
     */
    private static long getMaxPageDuration(List<Page> pages) {
        long maxDuration = Long.MIN_VALUE;
        if (pages != null) {
            for (Page page : pages) {
                long duration = page.getDuration();
                if (duration != -1) {
                    maxDuration = Math.max(maxDuration, duration);
                }
            }
            if (maxDuration != Long.MIN_VALUE) {
                return maxDuration;
            }
        }
        return -1;
    }

    /**
     * Start and end are gathered independently, skipping -1 values. The span is the latest end
     * minus the earlier of the earliest start and the session origin. For example, starts of 100
     * and 300 with ends of 250 and 900 give 800.
     */
    private static long getTotalDuration(List<Page> pages, long sessionStart) {
        if (pages == null) {
            return -1;
        }
        long minStart = Long.MAX_VALUE;
        long maxEnd = Long.MIN_VALUE;
        for (Page page : pages) {
            long start = page.getStart();
            if (start != -1) {
                minStart = Math.min(minStart, start);
            }
            long end = page.getEnd();
            if (end != -1) {
                maxEnd = Math.max(maxEnd, end);
            }
        }
        if (minStart != Long.MAX_VALUE && maxEnd != Long.MIN_VALUE) { // both or none
            // sessionStart comes from the unfiltered page list in setSession, so it can lie before
            // every page kept here; taking the minimum makes the width cover that gap.
            minStart = Math.min(minStart, sessionStart);
            return maxEnd - minStart;
        }
        return -1;
    }

    /**
     * Hovered items come first, then selected ones, and nothing happens when both are empty. An
     * item that is both hovered and selected appears twice in the combined list.
     */
    public void drillDownToSelection() {
        List<Object> currentHover = getCurrentHover();
        List<Object> currentSelection = getCurrentSelection();
        if (!currentHover.isEmpty() || !currentSelection.isEmpty()) {
            List<Object> combined = new ArrayList<Object>(currentHover);
            combined.addAll(currentSelection);
            view.drillDown(combined);
        }
    }

    /**
     * Split mode drills into the page behind the current section and does nothing without one;
     * merged mode passes the time frame of the whole timeline with no page.
     */
    public void drillDownToTimeFrame() {
        if (options.isSplitPages) {
            CanvasAnnotation section = getCurrentSection();
            if (section != null) {
                Page page = (Page) section.data;
                List<Object> data = getCurrentSectionTimeframe(); // For split pages the selection has to be within the current page == section
                view.drillDown(page, data);
            }
        } else {
            List<Object> data = getCurrentTimeframe();
            view.drillDown(data);
        }
    }

    /**
     * Fill colour by activity kind. JavaScript uses trigger colours and network uses content-type
     * colours when the matching option is on; any other kind returns null.
     */
    private Color getColor(Activity activity) {
        switch (activity.getKind()) {
        case JAVASCRIPT_PARSING:
        case JAVASCRIPT_EXECUTION:
            if (options.isVisualizeTrigger) {
                return getColorForJavaScriptTrigger(activity);
            }
            return Colors.JAVASCRIPT;
        case RENDERING:
            return Colors.RENDERING;
        case NETWORK:
            if (options.isVisualizeContentTypes) {
                NetworkRequest request = ((NetworkActivity) activity)
                        .getRequest();
                String contentTypeName = request.getContentType();
                return getColorForContentType(contentTypeName);
            }
            return Colors.NETWORK;
        default:
            return null;
        }
    }

    /**
     * Colours by the trigger of the activity's root, so nested calls share the colour of the
     * script or event that started them. A root that is not a ScriptActivity gets the plain
     * JavaScript colour, and triggers without a case get the other colour.
     */
    private static Color getColorForJavaScriptTrigger(Activity activity) {
        Activity root = activity.getRoot();
        if (root instanceof ScriptActivity) {
            ScriptActivity script = (ScriptActivity) root;
            JavaScriptTrigger trigger = script.getJavaScriptTrigger();
            switch (trigger) {
            case SCRIPT:
                return Colors.TRIGGER_SCRIPT;
            case LOAD:
                return Colors.TRIGGER_LOAD;
            case CLICK:
                return Colors.TRIGGER_CLICK;
            case MOVE:
                return Colors.TRIGGER_MOVE;
            case KEYBOARD:
                return Colors.TRIGGER_KEYBOARD;
            case FORM:
                return Colors.TRIGGER_FORM;
            default:
                return Colors.TRIGGER_OTHER;
            }
        }
        return Colors.JAVASCRIPT;
    }

    /**
     * Names for which forName yields null, and types without a case, fall back to the text colour;
     * the three image formats share one colour.
     */
    private static Color getColorForContentType(String contentTypeName) {
        ContentType contentType = ContentType.forName(contentTypeName);
        Color color = Colors.TEXT;
        if (contentType != null) {
            switch (contentType) {
            case HTML:
            case XML:
                color = Colors.TEXT;
                break;
            case CSS:
                color = Colors.CSS;
                break;
            case GIF:
            case PNG:
            case JPEG:
                color = Colors.IMAGE;
                break;
            case SWF:
                color = Colors.SWF;
                break;
            case JAVASCRIPT:
                color = Colors.JAVASCRIPT;
                break;
            default:
            }
        }
        return color;
    }

    /**
     * Mirrors getColor case for case with the border variants, so a bar's fill and outline always
     * come from the same scheme.
     */
    private Color getBorderColor(Activity activity) {
        switch (activity.getKind()) {
        case JAVASCRIPT_PARSING:
        case JAVASCRIPT_EXECUTION:
            if (options.isVisualizeTrigger) {
                return getBorderColorForJavaScriptTrigger(activity);
            }
            return Colors.JAVASCRIPT_BORDER;
        case RENDERING:
            return Colors.RENDERING_BORDER;
        case NETWORK:
            if (options.isVisualizeContentTypes) {
                NetworkRequest request = ((NetworkActivity) activity)
                        .getRequest();
                String contentTypeName = request.getContentType();
                return getBorderColorForContentType(contentTypeName);
            }
            return Colors.NETWORK_BORDER;
        default:
            return null;
        }
    }

    /**
     * Border counterpart of getColorForJavaScriptTrigger, with the same root lookup and fallbacks.
     */
    private static Color getBorderColorForJavaScriptTrigger(Activity activity) {
        Activity root = activity.getRoot();
        if (root instanceof ScriptActivity) {
            ScriptActivity script = (ScriptActivity) root;
            JavaScriptTrigger trigger = script.getJavaScriptTrigger();
            switch (trigger) {
            case SCRIPT:
                return Colors.TRIGGER_SCRIPT_BORDER;
            case LOAD:
                return Colors.TRIGGER_LOAD_BORDER;
            case CLICK:
                return Colors.TRIGGER_CLICK_BORDER;
            case MOVE:
                return Colors.TRIGGER_MOVE_BORDER;
            case KEYBOARD:
                return Colors.TRIGGER_KEYBOARD_BORDER;
            case FORM:
                return Colors.TRIGGER_FORM_BORDER;
            default:
                return Colors.TRIGGER_OTHER_BORDER;
            }
        }
        return Colors.JAVASCRIPT_BORDER;
    }

    /**
     * Same mapping and text fallback as getColorForContentType, using the border variants.
     */
    private static Color getBorderColorForContentType(String contentTypeName) {
        ContentType contentType = ContentType.forName(contentTypeName);
        Color color = Colors.TEXT_BORDER;
        if (contentType != null) {
            switch (contentType) {
            case HTML:
            case XML:
                color = Colors.TEXT_BORDER;
                break;
            case CSS:
                color = Colors.CSS_BORDER;
                break;
            case GIF:
            case PNG:
            case JPEG:
                color = Colors.IMAGE_BORDER;
                break;
            case SWF:
                color = Colors.SWF_BORDER;
                break;
            case JAVASCRIPT:
                color = Colors.JAVASCRIPT_BORDER;
                break;
            default:
            }
        }
        return color;
    }

    /**
     * Maps an event type to the specific icon drawn for it; getImage falls back to event.png for
     * types missing here.
     */
    private final static Map<String, String> eventImages = new HashMap<String, String>();
    /**
     * Coarser grouping icon per event type: mouseover and mousemove share mouse.gif, the three key
     * events share key.gif, and load is grouped under ie16.png although its own icon is load.gif.
     */
    private final static Map<String, String> categories = new HashMap<String, String>();
    static {
        eventImages.put("ffload", "ff16.png");
        eventImages.put("ieload", "ie16.png");
        eventImages.put("load", "load.gif");
        eventImages.put("unload", "unload.gif");
        eventImages.put("click", "mouseclick.gif");
        eventImages.put("mouseup", "mouseclick.gif");
        eventImages.put("mousedown", "mouseclick.gif");
        eventImages.put("mouseover", "mouse.gif");
        eventImages.put("mousemove", "mousemove.gif");
        eventImages.put("keypress", "key.gif");
        eventImages.put("keyup", "keyup.gif");
        eventImages.put("keydown", "keydown.gif");
        eventImages.put("error", "error.gif");
        eventImages.put("MARK", "mark.gif");
        eventImages.put("XHR", "sequencediagram.gif");
        eventImages.put("MOZ_AFTER_PAINT", "paintevent.png");

        categories.put("ffload", "ff16.png");
        categories.put("ieload", "ie16.png");
        categories.put("load", "ie16.png");
        categories.put("click", "mouseclick.gif");
        categories.put("mouseup", "mouseclick.gif");
        categories.put("mousedown", "mouseclick.gif");
        categories.put("mouseover", "mouse.gif");
        categories.put("mousemove", "mouse.gif");
        categories.put("keypress", "key.gif");
        categories.put("keyup", "key.gif");
        categories.put("keydown", "key.gif");
    }

    private static String getImage(String kind) {
        String imageName = eventImages.get(kind);
        if (imageName != null) {
            return imageName;
        }
        return "event.png";
    }

    /**
     * Falls back to getImage, so types without a category use their specific icon: keyup gives
     * key.gif, unload gives unload.gif, and an unknown type such as submit gives event.png.
     */
    private static String getCategory(String kind) {
        String category = categories.get(kind);
        if (category != null) {
            return category;
        }
        return getImage(kind);
    }

    /**
     * Hands each Activity's own start and end to painter.alpha for the shaded spans of the
     * JavaScript and rendering rows.
     */
    private static class ActivityTimeProvider implements
            TimeProvider<Activity> {
        public long getEnd(Activity t) {
            return t.getEnd();
        }

        public long getStart(Activity t) {
            return t.getStart();
        }
    }

    /**
     * Assigns new options.
     *
     * @param options the options
     */
    public void setOptions(TimelineOptions options) {
        // Only the height is recomputed here; the model width keeps the value last set by
        // calculateSize.
        this.options = options;
        calculateHeight(); // Options may modify height
        redraw();
    }
}
