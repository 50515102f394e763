/*
 * Builds SWT controls that edit a ChartConfiguration's chart type, orientation and tooltip flag,
 * and each listener writes the choice directly into that configuration. The list of offered chart
 * types and whether the orientation group appears are read only when createControl runs, so their
 * setters must be called before it. The chart type picker is an icon toolbar on most systems and a
 * read-only drop-down when the operating system reports itself as Linux.
 */
package com.dynatrace.diagnostics.portlets.chart.customization;

import com.dynatrace.diagnostics.portlets.chart.ChartPortletConfig;
import com.dynatrace.diagnostics.portlets.chart.swt.ChartImages;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.components.ComboComponent;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartOrientation;
import com.dynatrace.diagnostics.server.shared.ChartType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class ChartTypeSettingsComponent {
	
	/**
	 * Decided once when the class loads, so every instance on a host uses the same kind of chart
	 * type picker.
	 */
	private static final boolean LINUX = isLinux();
	
	private ChartConfiguration chartConfiguration;
	/**
	 * Starts as a copy of the portlet's supported types; setSupportedChartTypes replaces the
	 * contents but keeps this list object, so a view returned by getSupportedChartTypes sees the
	 * change.
	 */
	private List<ChartType> supportedChartTypes = new ArrayList<ChartType>(0);
	private boolean showOrientationGroup;
	

	public ChartTypeSettingsComponent(ChartConfiguration chartConfiguration) {
		if(chartConfiguration == null){
			throw new IllegalArgumentException("'chartConfiguratuion' is null.");
		}
		
		this.chartConfiguration = chartConfiguration;
		this.supportedChartTypes.addAll(ChartPortletConfig.getSupportedChartTypes());
		this.showOrientationGroup = true;
	}

	public void setShowOrientationGroup(boolean showOrientationGroup) {
		this.showOrientationGroup = showOrientationGroup;
	}
	
	public boolean isShowOrientationGroup(){
		return showOrientationGroup;
	}
	
	/**
	 * Copies the given types, so later changes to the caller's list have no effect here; the new
	 * list only affects choosers built by a later createControl.
	 */
	public void setSupportedChartTypes(List<ChartType> supportedChartTypes) {
		this.supportedChartTypes.clear();
		this.supportedChartTypes.addAll(supportedChartTypes);
	}
	
	public List<ChartType> getSupportedChartTypes() {
		return Collections.unmodifiableList(supportedChartTypes);
	}
	
	/**
	 * Stacks the groups in one column: the chart type first, then the orientation group when
	 * enabled, then the tooltip setting.
	 */
	public Composite createControl(Composite parent){
		Composite main = new Composite(parent, SWT.NONE);
		main.setLayoutData(GridDataFactory.fillDefaults().create());
		main.setLayout(GridLayoutFactory.fillDefaults().margins(5, 5).create());
		
		createChartTypeGroup(main, chartConfiguration);
		if(showOrientationGroup){
			createOrientationGroup(main, chartConfiguration);
		}
		createOtherGroup(main, chartConfiguration);
		
		return main;
	}

	private void createOtherGroup(Composite main,
			final ChartConfiguration chartConfiguration) {
		
		Group group = new Group(main, SWT.NONE);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		group.setLayout(new GridLayout(1, false));
		group.setText("Settings");
		
		Button tooltips = new Button(group, SWT.CHECK);
		tooltips.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));	
		tooltips.setText("Enable Tooltip");
		tooltips.setSelection(chartConfiguration.isShowTooltips());
		tooltips.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean selection = ((Button)e.widget).getSelection();
				chartConfiguration.setShowTooltips(selection);
			}
		});
		
	}

	private void createOrientationGroup(Composite main, final ChartConfiguration chartConfiguration) {
		
		Group group = new Group(main, SWT.NONE);
		group.setLayoutData(new GridData (SWT.FILL, SWT.FILL, false, false));
		group.setLayout(new GridLayout(1, false));
		group.setText("Orientation");
		
		Button horizontal = new Button(group, SWT.RADIO);
		horizontal.setText("Horizontal");
		// If the stored orientation is neither value, both buttons start unselected.
		horizontal.setSelection(ChartOrientation.Horizontal == chartConfiguration.getOrientation());
		horizontal.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				chartConfiguration.setOrientation(ChartOrientation.Horizontal);
			}
		});
		
		Button vertical = new Button(group, SWT.RADIO);
		vertical.setText("Vertical");
		vertical.setSelection(ChartOrientation.Vertical == chartConfiguration.getOrientation());
		vertical.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				chartConfiguration.setOrientation(ChartOrientation.Vertical);
			}
		});
	
	}

	private void createChartTypeGroup(Composite main, final ChartConfiguration chartConfiguration) {
		
		Group group = new Group(main, SWT.NONE);
		group.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		group.setLayout(GridLayoutFactory.fillDefaults().margins(5, 5).create());
		group.setText("Chart Type");
	
		if(LINUX){
			// use a combo box instead of the toolbar on linux
			addDropDownChooser(chartConfiguration, group);
		}else{
			addToolbarChooser(chartConfiguration, group);
		}
	}

	/**
	 * True only when the os.name property equals "linux", ignoring case; a missing property gives
	 * false.
	 */
	private static boolean isLinux() {
		String os = System.getProperty("os.name");
		return os != null ? os.equalsIgnoreCase("linux") : false;
	}

	/**
	 * Adds one radio tool item per supported type, in list order, inside a wrapping toolbar with a
	 * 500-pixel width hint; each item shows a grayscale copy of its icon, shows the full-color
	 * icon while hovered, and stores its type when selected.
	 */
	private void addToolbarChooser(final ChartConfiguration chartConfiguration,
			Group group) {
		final ToolBar toolBar = new ToolBar(
				group, SWT.FLAT | SWT.WRAP | SWT.BORDER);
		toolBar.setLayoutData(GridDataFactory.fillDefaults()
				.hint(500, -1).grab(true, false).create());
		
		for (final ChartType type : supportedChartTypes) {
			ToolItem ti = new ToolItem(toolBar, SWT.RADIO);
			final Image img = getImageForChartType(type);
			// This class makes the gray copy itself, so the dispose listener below frees it
			// together with its tool item; the source icon is not disposed here.
			final Image grayImg = new Image(img.getDevice(), img, SWT.IMAGE_GRAY);
			
			ti.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					if(!grayImg.isDisposed()){
						grayImg.dispose();
					}
				}
			});
			
			ti.setImage(grayImg);
			ti.setHotImage(img);
			ti.setText(type.getName());
			// No item starts selected when the stored type is not among the supported types.
			if(type.equals(chartConfiguration.getChartType())){
				ti.setSelection(true);
			}
			ti.addSelectionListener(new SelectionAdapter() {
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					chartConfiguration.setChartType(type);
				}
			});
		}
	}

	private void addDropDownChooser(final ChartConfiguration chartConfiguration,
			Group group) {
		final ComboComponent<ChartType> combo = new ComboComponent<ChartType>(group,
				SWT.DROP_DOWN | SWT.READ_ONLY, false);
		// Items are added in list order with their display names, then the stored type is
		// registered as the default before applyItemSet is called; the listener stores whatever
		// the combo reports as selected.
		for (ChartType type : supportedChartTypes) {
			combo.addItem(type, type.getName());
		}
		
		combo.setDefaultSelection(chartConfiguration.getChartType());
		combo.applyItemSet();
		combo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				chartConfiguration.setChartType(combo.getSelection());
			}
		});
	}
	
	
	/**
	 * When ChartImages returns null for a type, the image manager's error.gif is used instead,
	 * because the caller builds a gray copy from whatever this returns.
	 */
	private Image getImageForChartType(final ChartType type) {
		Image image = ChartImages.getImageForChartType32(type);
		if(image == null){
			// in case the image cannot be retrieved.
			image = ImageManager.instance().getImage("error.gif");
		}
		return image;
	}

}
