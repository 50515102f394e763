package com.dynatrace.diagnostics.portlets.chart.swt.tooltip;

import com.dynatrace.diagnostics.portlets.chart.core.Chart;
import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;
import com.dynatrace.diagnostics.portlets.chart.swt.event.ChartMouseListener;
import com.dynatrace.diagnostics.portlets.chart.swt.event.MultiEntityChartMouseEvent;
import com.dynatrace.diagnostics.portlets.chart.swt.wrapper.ChartWrapper;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryTooltip;
import com.dynatrace.diagnostics.server.shared.ChartType;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.LegendItemEntity;

/**
 * Base class for chart tooltips.
 */
public abstract class AbstractChartTooltip extends ChartMouseListener {

    /*
     * default start delay for tooltip
     */
    private static final int DEFAULT_DELAY = 200;
    /**
     * When both coordinates are -1, the tooltip is placed at the mouse position recorded at the
     * time it fires. A real position of (-1,-1) is treated the same way.
     */
    private static final int POS_UNDEFINED = -1;

    private final SummaryTooltip summaryTooltip; 

    private ChartWrapper<ChartSeriesDataset, Chart<ChartSeriesDataset>> chart;

    private int delay = DEFAULT_DELAY;
    private int currentMouseY;
    private int currentMouseX;
    /**
     * A single runnable is reused for every delayed show. Scheduling again replaces its event and
     * position.
     */
    private final DisplayTooltip tooltip = new DisplayTooltip();
    private final SummaryDetailsProvider<?> summaryComponent;

    /**
     * A width or height of -1 means the tooltip is packed instead of sized.
     */
    private Point size = new Point(-1, -1);

    private boolean enabled = true;

    /**
     * Enables or disables this tooltip.
     * @param enabled true or false.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns the enabled state of this tooltip.
     * @return true or false.
     */
    public boolean isEnabled() {
        return this.enabled;
    }

    private boolean f2FocusLine = true;

    /**
     * Sets whether this tooltip allows to be focused via the F2-Key or not.
     * @param b true or false.
     */
    public void setF2FocusLine(boolean b) {
        f2FocusLine = b;
    }

    /**
     * Returns whether this tooltip allows to be focused via the F2-Key or not.
     * @return true or false.
     */
    public boolean isF2FocusLine() {
        return f2FocusLine;
    }

    /**
     * Returns the summary tooltip used to display the tooltip.
     * @return the {@link SummaryTooltip} instance.
     */
    public SummaryTooltip getSummaryTooltip() {
        return summaryTooltip;
    }

    protected SummaryDetailsProvider<?> getSummaryComponent() {
        return this.summaryComponent;
    }

    private class DisplayTooltip implements Runnable {
        private ChartMouseEvent event;
        private int xpos;
        private int ypos;

        public void setEvent(ChartMouseEvent event) {
            this.event = event;
        }

        public void setXpos(int xpos) {
            this.xpos = xpos;
        }

        public void setYpos(int ypos) {
            this.ypos = ypos;
        }

        public void run() {
            // Runs later on the display thread, when the chart may not have been set yet or may
            // already be disposed.
            if (AbstractChartTooltip.this.getChart() == null || AbstractChartTooltip.this.getChart().isDisposed()) {
                return;
            }

            showTooltip(event, this.xpos, this.ypos);
        }
    }

    /**
     * Sets the delay until the tooltip is shown.
     * @param delay the delay in ms.
     */
    public void setDelay(int delay) {
        // Negative values become 0, which makes show display the tooltip synchronously.
        this.delay = Math.max(0, delay);
    }

    /**
     * Returns the currently set delay until a tooltip is displayed.
     * @return the delay in ms.
     */
    public int getDelay() {
        return delay;
    }


    /**
     * The internal constructor.
     */
    protected AbstractChartTooltip() {
        summaryTooltip = SummaryTooltip.getInstance();
        summaryComponent = new SummaryDetailsProvider<>();
    }

    /**
     * Sets the chart of this tooltip.
     * @param chart the chart to set.
     */
    public void setChart(ChartWrapper<ChartSeriesDataset, Chart<ChartSeriesDataset>> chart) {
        // Null is rejected here, but getChart still returns null until this has been called. run
        // and filterItem allow for that.
        if (chart == null) {
            throw new IllegalArgumentException("'chart' is null.");
        }

        this.chart = chart;
    }

    /**
     * Returns the chart associated with this tooltip.
     * @return the active chart.
     */
    public ChartWrapper<ChartSeriesDataset, Chart<ChartSeriesDataset>> getChart() {
        return chart;
    }

    /**
     * Hides the tooltip.
     */
    public void hide() {
        // A focused tooltip is left open, and no pending show is cancelled in that case.
        if (SummaryTooltip.isGlobalFocus())
            return;

        if (getSummaryTooltip().isFocused()) {
            return;
        }

        // A negative delay such as SWT.DEFAULT tells timerExec to cancel any pending run of this
        // runnable.
        Display.getDefault().timerExec(SWT.DEFAULT, tooltip);
        if (getSummaryTooltip() != null && getSummaryTooltip().isVisible()) {
            getSummaryTooltip().setVisible(false);
        }
    }

    /**
     * Shows the tooltip at the specified x/y SWT components position.
     * @param event the event which triggered showing this tooltip.
     * @param xpos the x component to place the tooltip at.
     * @param ypos the y component to place the tooltip at.
     */
    protected void show(ChartMouseEvent event, int xpos, int ypos) {
        if (SummaryTooltip.isGlobalFocus())
            return;

        if (getSummaryTooltip().isFocused()) {
            return;
        }

        // With no delay the tooltip is built immediately and no timer is involved.
        if (delay == 0) {
            showTooltip(event, xpos, ypos);
        }
        else {
            // Cancels first so repeated calls restart the delay and only the latest request fires.
            Display.getDefault().timerExec(SWT.DEFAULT, tooltip);

            tooltip.setEvent(event);
            tooltip.setXpos(xpos);
            tooltip.setYpos(ypos);
            Display.getDefault().timerExec(delay, tooltip);
        }
    }

    /**
     * Shows the tooltip at the current mouse cursor position.
     * @param event the event which triggered showing this tooltip.
     */
    protected void show(ChartMouseEvent event) {
        show(event, POS_UNDEFINED, POS_UNDEFINED);
    }

    /**
     * Moves the already visible tooltip to the given position.
     * @param x the x component to move the tooltip to.
     * @param y the y component to move the tooltip to.
     */
    protected void moveTooltip(int x, int y) {
        if (getSummaryTooltip() != null && getSummaryTooltip().isVisible()) {
            // x and y are relative to the chart composite and are converted to display
            // coordinates.
            getSummaryTooltip().setLocation(getChart().getInternalComposite().toDisplay(x, y));
        }
    }

    private void showTooltip(ChartMouseEvent event, int xpos, int ypos) {
        if (xpos == POS_UNDEFINED && ypos == POS_UNDEFINED) {
            // Uses the mouse position at show time, so after a delay the tooltip follows the
            // cursor rather than the spot where show was called.
            xpos = currentMouseX;
            ypos = currentMouseY;
        }
        if (getSummaryTooltip() != null) {
            // Hidden and reset before rebuilding, so content is recreated on every show and never
            // kept from the previous one.
            getSummaryTooltip().setVisible(false);
            getSummaryTooltip().reset();
        }
        
        List<ChartEntity> entities;
        if (event instanceof MultiEntityChartMouseEvent) {
            entities = ((MultiEntityChartMouseEvent) event).getEntities();
        }
        else {
            // For a plain event this list holds one element, which is null when no entity is under
            // the mouse.
            entities = Arrays.asList(event.getEntity());
        }

        // If nothing could be built, the tooltip stays hidden after the reset above.
        if (createTooltip(getSummaryTooltip().getRootComposite(), entities)) {
            getSummaryTooltip().setAllowsF2Focus(f2FocusLine);
            getSummaryTooltip().addF2Note();

            // A fixed size applies only when both width and height are set. Otherwise the content
            // decides the size.
            if (size.x != -1 && size.y != -1) {
                getSummaryTooltip().getRootComposite().setSize(size);
            }
            else {
                getSummaryTooltip().pack();
            }

            Point point = getChart().getInternalComposite().toDisplay(xpos, ypos);
            getSummaryTooltip().setLocation(point);
            getSummaryTooltip().setVisible(true);
        }
    }

    /**
     * Fills main with content for the given entities. Returning false keeps the tooltip hidden.
     */
    protected abstract boolean createTooltip(Composite main, List<ChartEntity> entities);

    /**
     * {@inheritDoc}
     */
    @Override
    public void mouseMove(Event event, ChartMouseEvent chartMouseEvent) {
        // While disabled, moves are ignored. mouseExit has no such check, so an exit still hides
        // the tooltip.
        if ( !enabled )
            return;

        if ( !filterItem(chartMouseEvent) ) {
            // Stored for shows whose position is undefined, with or without a delay.
            currentMouseX = chartMouseEvent.getTrigger().getX();
            currentMouseY = chartMouseEvent.getTrigger().getY();
            mouseMove(chartMouseEvent);
        } else {
            hide();
        }
    }

    /**
     * {@inheritDoc}
     */ 
    @Override
    public void mouseDoubleClick(Event event, ChartMouseEvent chartMouseEvent) {
        // not used
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void mouseDown(Event event, ChartMouseEvent chartMouseEvent) {
        // not used
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void mouseDrag(Event event, ChartMouseEvent chartMouseEvent) {
        // not used
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void mouseEnter(Event event, ChartMouseEvent chartMouseEvent) {
        if ( !enabled )
            return;

        if ( !filterItem(chartMouseEvent) ) {
           mouseEnter(chartMouseEvent);
        } else {
            hide();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void mouseExit(Event event, ChartMouseEvent chartMouseEvent) {
        if ( !filterItem(chartMouseEvent) ) {
           mouseExit(chartMouseEvent);
        } else {
            hide();
        }
    }

    /**
     * {@inheritDoc} 
     */
    @Override
    public void mouseUp(Event event, ChartMouseEvent chartMouseEvent) {
        // not used
    }

    /**
     * These hooks are called only for events that pass filterItem. The move and enter hooks are
     * called only while enabled.
     */
    public abstract void mouseMove(ChartMouseEvent chartMouseEvent);

    public abstract void mouseEnter(ChartMouseEvent chartMouseEvent);

    public abstract void mouseExit(ChartMouseEvent chartMouseEvent);

    /**
     * Returns true to suppress the event: when the pointer is outside the data area, or when any
     * involved entity is a legend item.
     */
    private boolean filterItem(ChartMouseEvent event) {
        if ( chart != null ) {
            // The data-area check is skipped while no chart is set.
            Rectangle dataArea = chart.getDataArea();
            java.awt.Point point = event.getTrigger().getPoint();

            if ( !dataArea.contains(point.x, point.y) )
                return true;
        }

          if ( event instanceof MultiEntityChartMouseEvent) {
              MultiEntityChartMouseEvent multiEvent = (MultiEntityChartMouseEvent)event;

              List<ChartEntity> entities = multiEvent.getEntities();

              for (ChartEntity chartEntity : entities) {
                if ( chartEntity instanceof LegendItemEntity )
                    return true;
            }
          }


          ChartEntity entity = event.getEntity();
          return ( entity instanceof LegendItemEntity );
      }

    /**
     * Sets a fixed size for the tooltip. If width or height is -1 the
     * tooltip is packed instead.
     * @param width the tooltip width.
     * @param height the tooltip height.
     */
    public void setSize(int width, int height) {
        this.size.x = width;
        this.size.y = height;
    }

    /**
     * Returns the chart types this tooltip may
     * be applied to.
     * @return the list of supported chart types.
     */
    public abstract List<ChartType> getSupportedChartTypes();
}
