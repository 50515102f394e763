/*
 * Builds the chart toolbar of the selective comparison view as two check buttons, one charting
 * instance counts and one charting collection size. Each button writes its checked state into the
 * chart config of the data provider's model config, then redraws the comparison chart. Its initial
 * state is read back from that same config. The content toolbar gets no extra buttons.
 */
package com.dynatrace.diagnostics.portlets.memory.compare.selective;

import com.dynatrace.diagnostics.portlets.memory.compare.MemoryDumpCompareViewer;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ViewerControllerInterface;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Memory dump compare viewer for the selective comparison.
 */
public class MemoryDumpCompareSelectiveViewer extends MemoryDumpCompareViewer {
	
	/**
	 * Constructor.
	 *
	 * @param portlet the host portlet
	 * @param controller the view controller
	 */
	public MemoryDumpCompareSelectiveViewer(PortletInterface portlet, ViewerControllerInterface controller) 
	{
		super(portlet, controller);
	}
	
	@Override
	protected void createChartButtons(ToolBar chartToolBar) {
		final ToolItem chartInstancesButton = new ToolItem(chartToolBar, SWT.CHECK);
		chartInstancesButton.setToolTipText("Chart instances");
		chartInstancesButton.setImage(ImageManager.instance().getImage("memdump_chart_instances.png"));
		chartInstancesButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// A default selection, such as keyboard activation, is handled exactly like a
				// click.
				widgetSelected(e);
			}
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				(getDataProvider()
						.getDataModelConfig()).getChartConfig().setChartInstances(chartInstancesButton
								.getSelection());
				// The flag is stored before the redraw, so the chart is built with the new
				// setting.
				updateComparisionChart();
			}
		});
		// The initial checked state comes from the stored config. The listener is already
		// attached, but SWT does not raise a selection event for a programmatic setSelection, so
		// no redraw happens here.
		chartInstancesButton
				.setSelection((
						getDataProvider()
						.getDataModelConfig()).getChartConfig().isChartInstances());
		
		final ToolItem chartCollectionSizeButton = new ToolItem(chartToolBar, SWT.CHECK);
		chartCollectionSizeButton.setToolTipText("Chart collection size");
		chartCollectionSizeButton.setImage(ImageManager.instance().getImage("memdump_chart_coll_size.png"));
		chartCollectionSizeButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				(getDataProvider()
						.getDataModelConfig()).getChartConfig().setChartDynamicSize(
								chartCollectionSizeButton.getSelection());
				updateComparisionChart();
			}
		});
		chartCollectionSizeButton
				.setSelection((
						getDataProvider()
						.getDataModelConfig()).getChartConfig().isChartDynamicSize());
	}

	/**
	 * Left empty, so the selective view adds no further content-toolbar buttons.
	 */
	@Override
	protected void extendedContentButtons(ToolBar toolbar) {
		// do nothing
	}
}
