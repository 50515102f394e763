package com.dynatrace.diagnostics.client.dashboard.bar;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.dashboard.configuration.AbstractDashboardPartCustomizeDialog;
import com.dynatrace.diagnostics.client.dashboard.configuration.filter.AbstractFilterDialog;
import com.dynatrace.diagnostics.client.dashboard.configuration.filter.editors.FilterEditor;
import com.dynatrace.diagnostics.client.dashboard.configuration.filter.editors.FilterEditorRegistry;
import com.dynatrace.diagnostics.sdk.dashboard.FilterConfigListener;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.PortletFilterConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TimeframeFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public abstract class AbstractFilterBar extends Composite {
	protected static final String AUTO_TIMEFRAME_NULL_MARKER = "all";
	
	/**
	 * Proxy class to share information about timeframe filter criterion among timeframe filter criteria.
	 */
	protected class TimeframeFilterCriterionProxy {
		private TimeframeFilterCriterion criterion;
		private String summary;
		
		public TimeframeFilterCriterionProxy(TimeframeFilterCriterion criterion, String summary) {
			this.criterion = criterion;
			this.summary = summary;
		}
		
		public TimeframeFilterCriterion getCriterion() {
			return criterion;
		}
		
		public String getSummary() {
			return summary;
		}
	}
	
	/**
	 * Proxy class to share information about source among dashboard parts that render querable information. 
	 */
	protected class DashboardPartSourceProxy {
		private boolean inherited;
		private String summary;
		
		/**
		 * Constructor of the source proxy.
		 * 
		 * @param boolean inherited indicates that this source is inherited.
		 * @param String summary is the summary of the source connection (i.e. Current Session, Session A).
		 */
		public DashboardPartSourceProxy(boolean inherited, String summary) {
			this.inherited = inherited;
			this.summary = summary;
		}
		
		public boolean isInherited() {
			return inherited;
		}
		
		public String getSummary() {
			return summary;
		}
	}
	
	/**
	 * Configuration of the filter bar, which is required to display the filter bar.
	 */
	private FilterConfigInterface filterConfig;
	
	/**
	 * Theme to apply to the filter bar
	 */
	private AbstractTheme theme;
	
	/**
	 * Listener on the filter configuration which gets notified if its summary changes, e.g. the timeframe has changed.
	 */
	private FilterConfigListener filterConfigListener;
	
	/**
	 * Container to hold all summaries of the filter bar, without image and title.  
	 */
	private Composite content;
	
	/**
	 * Listener to account events on timeframe and general filter criteria.
	 */
	private SelectionListener filterCriterionSelectionListener;
	
	/**
	 * Listener to account events on session selection.
	 */
	private SelectionListener dashboardPartSummarySelectionListener;
	
	/**
	 * Listener to account events on source selection.
	 */
	private SelectionListener dashboardPartSourceSummarySessionSelectionListener;
	
	private ImageReference imageReference;
	
	/**
	 * Constructor of an abstract filter bar.<br>
	 * <br>
	 * The filter bar's layout is set an initialized with its own {@link GridLayout}, and does not have a margin.
	 * 
	 * @param Composite parent is the parent of the filter bar to create 
	 */
	public AbstractFilterBar(Composite parent) {
		super(parent, SWT.NONE);
		
		// Children are forced to use the bar's background instead of their own.
		setBackgroundMode(SWT.INHERIT_FORCE);
		
		setLayout(createMainLayout());
		
		UiUtils.createCompositeSpace(this);
		
		// SWT releases child widgets without calling their dispose() method. Disposing the bar
		// explicitly makes the override below run, which releases the held image reference.
		parent.addDisposeListener(new DisposeListener() {		
			public void widgetDisposed(DisposeEvent e) {
				AbstractFilterBar.this.dispose();
			}
		});
	}
	
	@Override
	public void dispose(){
		// Releases the image reference obtained in getImageFromImageReference; it stays null when
		// no image was ever loaded.
		if (imageReference != null){
			ImageManager imageManager = ImageManager.instance();
			imageManager.releaseImage(imageReference);
			imageReference = null;
		}
		
		super.dispose();
	}

	private GridLayout createMainLayout() {
		// Four columns, with no margins or spacing, so the bar adds no padding of its own.
		GridLayout layout = new GridLayout(4, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		return layout;
	}
	
	/**
	 * Applies the <code>theme</code> to this filter bar.
	 * 
	 * @param theme is the theme to apply
	 */
	public void applyTheme(AbstractTheme theme) {
		this.theme = theme;
		setForegroundRecursively(this);
	}
	
	/**
	 * Sets foreground color of a <code>control</code> recursively.
	 * <br><br>
	 * Inherited links get the theme's inherited foreground color.
	 * 
	 * @param Control control
	 */
	private void setForegroundRecursively(Control control) {
		if (CLink.isInherited(control)) {
			// Inherited controls get a separate colour so inherited filters are visually distinct
			// from the dashboard part's own filters.
			control.setForeground(theme.getFilterBarForegroundColorInherited());
		}
		else {
			control.setForeground(theme.getFilterBarForegroundColor());
		}
		
		// Recurses into composites so links nested in the content row are coloured as well.
		if (control instanceof Composite) {
			Composite composite = (Composite) control;
			
			Control[] children = composite.getChildren();
			for (Control child: children) {
				setForegroundRecursively(child);
			}
		}
	}
	
	/**
	 * Sets the filter configuration to display inherited or active filters, or <code>null</code> if no filters should be displayed. 
	 * 
	 * @param FilterConfigInterface filterConfig
	 */
	protected void setFilterConfig(FilterConfigInterface filterConfig) {
		this.filterConfig = filterConfig;
		update();
	}
	
	/**
	 * Returns filter config listener to account to filter changes. The listener triggers an {@link #update() update} if a filter selection changes .
	 * 
	 * @return FilterConfigListener filter config listener
	 */
	protected final FilterConfigListener getFilterConfigListener() {
		// The same listener instance is always returned, so subclasses can add and later remove
		// the identical object from a filter config.
		if (filterConfigListener == null) {
			filterConfigListener = createFilterConfigListener();
		}
		return filterConfigListener;
	}
	
	/**
	 * Creates a filter config listener to account to filter changes.
	 * 
	 * @return FilterConfigListener <code>filterConfigListener</code>
	 */
	protected FilterConfigListener createFilterConfigListener() {
		return new FilterConfigListener() {
			
			public void summaryChanged(String newSummary) {
				AbstractFilterBar.this.update();
			}
		};
	}
	
	/**
	 * @see org.eclipse.swt.widgets.Composite#update()
	 */
	@Override
	public void update() {
		Display display = Client.getDisplay();
		if ((display != null) && !display.isDisposed()) {
			// The rebuild is posted to the UI thread, so update() may be called from filter config
			// listeners on any thread. Each call queues its own full rebuild.
			display.asyncExec(new Runnable() {
				
				public void run() {
					// The bar may be disposed between posting the runnable and running it. A
					// disposed bar is never rebuilt.
					if ((AbstractFilterBar.this != null) && !AbstractFilterBar.this.isDisposed()) {
						// Redraw stays off while children are disposed and recreated and is turned
						// back on after theming.
						setRedraw(false);
						
						// This removes every child, including the image, the title and the
						// previous content, so every control below is recreated from scratch on
						// each update.
						clearContent();					
						createDashboardPartImage();
						Label title = createDashboardPartName();
						

						// create content with row layout to put summary on one line
						content = new Composite(AbstractFilterBar.this, SWT.NONE);
						content.setBackgroundMode(SWT.INHERIT_FORCE);
						
						RowLayout layout = new RowLayout();
						layout.marginHeight = 0;
						layout.marginWidth = 0;
						// A one-pixel top and bottom margin; the links in the row sit directly
						// next to each other.
						layout.marginTop = 1;
						layout.marginBottom = 1;
						layout.spacing = 0;
						content.setLayout(layout);
						// The content spans one column and two rows, fills horizontally and grabs
						// the extra width.
						content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 2));

						CLink session = createDashboardPartSummary(content);
						CLink source = createDashboardPartSourceSummary(content);
						CLink timeframe = createTimeframeFilterCriterionSummary(content);
						List<CLink> filterCriteria = createActiveFilterCriterionSummaries(content);

						// Puh, it's getting complicated now. Add little constraint checks and show commas, where are needed
						boolean isLast = filterCriteria.size() > 0;
						if ((timeframe != null) && isLast) {
							timeframe.setPostfixText(", ");
						}
						isLast |= (timeframe != null);
						if ((source != null) && isLast) {
							source.setPostfixText(", ");
						}
						isLast |= (source != null);
						if ((session != null) && isLast) {
							session.setPostfixText(", ");
						}
						isLast |= (session != null);
						if ((title != null) && isLast) {
							title.setText(title.getText() + ": ");
						}						
						
						

						AbstractFilterBar.super.update();
						// Newly created controls carry default colours, so the theme is reapplied
						// after every rebuild when one has been set.
						if (theme != null) {
							setForegroundRecursively(AbstractFilterBar.this);
						}
						setRedraw(true);
						// Children changed, so the layout is recomputed from this bar up through
						// its parents.
						UiUtils.relayoutBottomUp(AbstractFilterBar.this, true);
					}
				}
			});
		}
	}

	/**
	 * Disposes all controls.
	 */
	private void clearContent() {
		Control[] children = getChildren();
		for (Control control: children) {
			// Data is cleared before disposal so the old controls no longer reference filter
			// criteria.
			control.setData(null);
			control.dispose();
		}
	}
	
	/**
	 * Returns a control that presents the icon of the dashboard part, to which this filter bar is associated to. 
	 * 
	 * @return Label dashboard part image
	 */
	private Label createDashboardPartImage() {
		Image dashboardPartTitleImage = getImageFromImageReference(getDashboardPartImageReference());
		if (dashboardPartTitleImage != null) {
			Label dashboardPartImage = new Label(this, SWT.NONE);
			dashboardPartImage.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));

			dashboardPartImage.setImage(dashboardPartTitleImage);
			
			return dashboardPartImage;
		}
		return null;
	}
	
	/**
	 * Returns a control that presents the name of the dashboard part, to which this filter bar is associated to. 
	 * 
	 * @return Label dashboard part title
	 */
	private Label createDashboardPartName() {
		String dashboardPartTitle = getDashboardPartName();
		// Null or empty titles produce no label, so no ": " separator is added in update().
		if ((dashboardPartTitle != null) && (dashboardPartTitle.length() > 0)) {
			Label dashboardPartName = new Label(this, SWT.NONE);
			dashboardPartName.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));

			dashboardPartName.setText(dashboardPartTitle);
			dashboardPartName.setFont(ClientConstants.FONT_SYSTEM_BOLD);
			
			GridData layoutData = new GridData();
			layoutData.horizontalIndent = 5;
			dashboardPartName.setLayoutData(layoutData);
			
			return dashboardPartName;
		}
		return null;
	}
	
	/**
	 * Returns a control that presents the <code>dashboardPartSummary</code> of the concrete dashboard part implementation.
	 * 
	 * @return CLink <code>dashboardPartSummary</code>
	 */
	private CLink createDashboardPartSummary(Composite parent) {
		String dashboardPartSummary = getDashboardPartSummary();
		// A null summary hides the session link; an empty string still creates one.
		if (dashboardPartSummary != null) {
			CLink dashboardPartDescription = new CLink(parent);

			dashboardPartDescription.setText(dashboardPartSummary);

			dashboardPartDescription.addSelectionListener(getDashboardPartSummarySelectionListener());
			
			return dashboardPartDescription;
		}
		return null;
	}
	
	/**
	 * Returns a control that presents the source summary of the concrete dashboard part implementation.
	 * 
	 * @return CLink source summary, or <code>null</code> if no proxy or no summary is returned by the concrete dashboard part.
	 */
	private CLink createDashboardPartSourceSummary(Composite parent) {
		DashboardPartSourceProxy value = getDashboardPartSourceProxy();
		if (value != null) {
			String summary = value.getSummary();
			// Both a proxy and a non-null summary are needed for a source link.
			if (summary != null) {
				CLink dashboardPartSourceDescription = new CLink(parent);

				dashboardPartSourceDescription.setText(summary);
				
				dashboardPartSourceDescription.setInherited(value.isInherited());

				dashboardPartSourceDescription.addSelectionListener(getDashboardPartSourceSummarySelectionListener());
				
				return dashboardPartSourceDescription;
			}
		}
		return null;
	}
	
	/**
	 * Returns a control that presents the currently active timeframe global filter criterion. 
	 * 
	 * @return Link active timeframe global filter criterion
	 */
	private CLink createTimeframeFilterCriterionSummary(Composite parent) {
		CLink timeframeFilterCriterionSummary = null;
		  
		if (filterConfig != null) {
			TimeframeFilterCriterion criterion = filterConfig.getCriterion(TimeframeFilterCriterion.class);
			if (criterion != null){			
				// The inherited flag later selects the inherited foreground colour in
				// setForegroundRecursively.
				boolean isInherited = PortletFilterConfig.supportsInheritanceAndIsInherited(filterConfig, TimeframeFilterCriterion.class);
				
				//Special case, its the diagnose timeframe?!?
				LocationIndependentTimeframe timeframe = criterion.getTimeframe();
				if (timeframe != null){
					// The diagnose timeframe gets only the auto summary, with no navigation
					// controls. If getAutoTimeframeSummary() returns null, no timeframe link is
					// shown at all.
					if (timeframe.getTimeframeType() == LocationIndependentTimeframe.TimeframeType.DiagnoseTimeframe) {
						//the diagnose timeframe shows all results
						String summary = getAutoTimeframeSummary();
						if (summary != null) {
							timeframeFilterCriterionSummary = new CLink(parent);
							timeframeFilterCriterionSummary.setText(summary);
						}
					}
					else {
						timeframeFilterCriterionSummary = new CLink(parent);
						// The text reads as the content type description, a space, then the
						// timeframe summary.
						timeframeFilterCriterionSummary.setText(getContentTypeDescription() + " " + getTimeframeSummary(criterion));

						//create a timeframe navigation component
						TimeframeNavigationComponent tnc = new TimeframeNavigationComponent();
						// The navigation controls are attached to the link's control and laid out
						// in the same row container. They are placed in front of the text as its
						// prefix.
						tnc.createControls(timeframeFilterCriterionSummary.getControl());
						tnc.setLayoutContainer(parent);
						//add the actual timeframe as an information, where the 
						//controls move relative to
						tnc.setFilterCriterion(criterion);
						//bind the controls to the text
						timeframeFilterCriterionSummary.setPrefixControl(tnc.getControl());		
					}
				}
								
				if (timeframeFilterCriterionSummary != null) {
					// The criterion is stored as data so the selection listener opens the filter
					// dialog on this criterion's class.
					timeframeFilterCriterionSummary.setData(criterion);
					
					timeframeFilterCriterionSummary.setInherited(isInherited);
					
					timeframeFilterCriterionSummary.addSelectionListener(getFilterCriterionSelectionListener());
				}
			}
		}
		
		return timeframeFilterCriterionSummary;
	}	
	
	/**
	 * Returns an implementation of the type of the content
	 * 
	 * @return String 
	 */
	protected abstract String getContentTypeDescription();
	
	/**
	 * Creates the summary that indicates (via its {@link #AUTO_TIMEFRAME_NULL_MARKER}) that
	 * the current timeframe is not specific to the data but is the diagnose timefram itself
	 * 
	 * @return String the summary, or <code>null</code> if none should be shown
	 */
	protected abstract String getAutoTimeframeSummary();
	
	/**
	 * Returns the timeframe summary of a <code>timeframeFilterCriterion</code>.
	 * 
	 * @param timeframeFilterCriterion is the {@link TimeframeFilterCriterion} of which a summary should be created. 
	 * @return String the timeframe summary.
	 */
	protected abstract String getTimeframeSummary(TimeframeFilterCriterion timeframeFilterCriterion);
	
	/**
	 * Returns a list of all active filter criterion summaries.
	 * 
	 * @return List<Link> list of active filter criterion summaries.
	 */
	private List<CLink> createActiveFilterCriterionSummaries(Composite parent) {
		List<CLink> filterCriteria = new ArrayList<CLink>();
		
		if (filterConfig != null) {
			List<AbstractFilterCriterion> activeFilterCriteria = getSortedActiveFilterCriteria();
			
			Iterator<AbstractFilterCriterion> iterator = activeFilterCriteria.iterator();
			while (iterator.hasNext()) {
				AbstractFilterCriterion filterCriterion = iterator.next();
				boolean isInherited = PortletFilterConfig.supportsInheritanceAndIsInherited(filterConfig, filterCriterion.getClass());
				
				CLink link = new CLink(parent);
				link.setText(filterCriterion.getSummary());
				//Data is the filter criterion
				link.setData(filterCriterion);
				
				link.setInherited(isInherited);
				
				link.addSelectionListener(getFilterCriterionSelectionListener());
				
				// Commas between criteria are set here; the last criterion gets none. The
				// separators before the criteria list are handled in update().
				if(iterator.hasNext()) {
					link.setPostfixText(", ");
				}
				
				filterCriteria.add(link);
			} 
		}
		
		return filterCriteria;
	}
	
	/**
	 * Returns the image reference of the dashboard part, to which the filter bar creator should listen.
	 * 
	 * @return ImageReference dashboard part image reference
	 */
	protected abstract ImageReference getDashboardPartImageReference();	

	
	/**
	 * Returns the title of the dashboard part, to which the filter bar creator should listen.
	 * 
	 * @return String dashboard part title
	 */
	protected abstract String getDashboardPartName();
	
	/**
	 * Returns the summary of the dashboard part, which connects to a specific session and contains the currently active filter definition.<br> 
	 * 
	 * @return String dashboard part summary, or <code>null</code> if no summary should be shown
	 */
	protected abstract String getDashboardPartSummary();
	
	/**
	 * Returns the sources to which the dashboard part, to which the filter bar should listen.<br> 
	 * 
	 * @return DashboardPartSourceProxy contains the summary an the inherited-flag, or <code>null</code> if no source should be managed.
	 */
	protected abstract DashboardPartSourceProxy getDashboardPartSourceProxy();
	 
	/**
	 * Returns a consistent sorted list of active filter criterion.
	 * 
	 * @return List<FilterCriterionInterface> sorted list of active filter criterion.
	 */
	private List<AbstractFilterCriterion> getSortedActiveFilterCriteria() {
		List<AbstractFilterCriterion> sortedActiveFilterCriteria = new ArrayList<AbstractFilterCriterion>();
		
		if (filterConfig != null) {
			Collection<AbstractFilterCriterion> activeFilterCriteria = filterConfig.getActiveCriteria();
			// Order follows the editor registry, which gives a consistent order across rebuilds.
			// The contains() check keeps one entry per criterion when several editors resolve to
			// the same criterion.
			List<FilterEditor<?>> registeredFilterEditors = FilterEditorRegistry.instance().getComponents(activeFilterCriteria);
			for (FilterEditor<?> filterEditor: registeredFilterEditors) {
				AbstractFilterCriterion filterCriterion = filterConfig.getCriterion(filterEditor.getFilterCriterionClass());
				// do not add timeframe filter criterion; it gets its own summary
				if (!(filterCriterion instanceof TimeframeFilterCriterion)) {
					if (!sortedActiveFilterCriteria.contains(filterCriterion)) {
						sortedActiveFilterCriteria.add(filterCriterion);
					}
				}
			}
		}
		
		return sortedActiveFilterCriteria;
	}
	
	/**
	 * Returns the dashlet customize dialog of the dashboardPart.
	 * 
	 * @return DashletCustomizeDialog dialog
	 */
	protected abstract AbstractDashboardPartCustomizeDialog<?> getDashboardPartCustomizeDialog();
	
	/**
	 * Returns the dashlet filter dialog of the dashboardPart, to which the filter bar creator should listen.
	 * 
	 * @return DashletFilterDialog dialog
	 */
	protected abstract AbstractFilterDialog getDashboardPartFilterDialog();

	/**
	 * Returns filter criterion selection listener to account to filter criterion changes. An example for a filter criterion change is the timeframe global filter criterion.
	 * 
	 * @return SelectionListener filter criterion selection listener
	 */
	private SelectionListener getFilterCriterionSelectionListener() {
		if (filterCriterionSelectionListener == null) {
			filterCriterionSelectionListener = createFilterCriterionSelectionListener();
		}
		return filterCriterionSelectionListener;
	}

	/**
	 * Creates a selection listener to account to filter criterion changes.
	 * 
	 * @return SelectionListener <code>filterCriterionSelectionListener</code>
	 */
	private SelectionListener createFilterCriterionSelectionListener() {
		return new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent event) {
				Object data = event.widget.getData();
				// Links whose data is not a criterion open the dialog with no criterion
				// preselected.
				if (data instanceof AbstractFilterCriterion) {
					filterCriterionSelected((AbstractFilterCriterion) data);
				}
				else {
					filterCriterionSelected(null);
				}
			} 
		};
	}

	/**
	 * Opens the filter dialog, showing the selected filter criterion if there is one.
	 */
	private void filterCriterionSelected(AbstractFilterCriterion filterCriterion) {
		AbstractFilterDialog filterDialog = getDashboardPartFilterDialog();
		if (filterDialog != null) {
			if (filterCriterion == null) {
				filterDialog.open();
			}
			else {
				filterDialog.open(filterCriterion.getClass());
			}
		}
	}
	
	/**
	 * Returns dashboard part summary selection listener to account to session changes.
	 * 
	 * @return SelectionListener dashboard part summary selection listener
	 */
	private SelectionListener getDashboardPartSummarySelectionListener() {
		if (dashboardPartSummarySelectionListener == null) {
			dashboardPartSummarySelectionListener = createDashboardPartSummarySelectionListener();
		}
		return dashboardPartSummarySelectionListener;
	}
	
	/**
	 * Creates a selection listener to account to session changes.
	 * 
	 * @return SelectionListener <code>sessionSummarySelectionListener</code>
	 */
	private SelectionListener createDashboardPartSummarySelectionListener() {
		return new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent event) {
				dashboardPartSummarySelected();
			} 
		};
	}

	/**
	 * Triggers opening the customize dialog.
	 */
	private void dashboardPartSummarySelected() {
		AbstractDashboardPartCustomizeDialog<?> dialog = getDashboardPartCustomizeDialog();
		if (dialog != null) {
			dialog.open();
		}
	}
	
	/**
	 * Returns source summary selection listener to account to source changes.
	 * 
	 * @return SelectionListener source summary selection listener
	 */
	private SelectionListener getDashboardPartSourceSummarySelectionListener() {
		if (dashboardPartSourceSummarySessionSelectionListener == null) {
			dashboardPartSourceSummarySessionSelectionListener = createDashboardPartSourceSummarySelectionListener();
		}
		return dashboardPartSourceSummarySessionSelectionListener;
	}
	
	/**
	 * Creates a selection listener to account to source changes.
	 * 
	 * @return SelectionListener <code>sourceSummarySelectionListener</code>
	 */
	private SelectionListener createDashboardPartSourceSummarySelectionListener() {
		return new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent event) {
				dashboardPartSourceSummarySelected();
			} 
		};
	}

	/**
	 * Triggers opening the customize dialog to show the source tab page.
	 */
	private void dashboardPartSourceSummarySelected() {
		AbstractDashboardPartCustomizeDialog<?> dialog = getDashboardPartCustomizeDialog();
		if (dialog != null) {
			// "Source" selects the source tab page of the customize dialog.
			dialog.open("Source");
		}
	}
	
	/**
	 * Each rebuild calls this. The previously held reference is released before the new one is
	 * stored, so the bar holds at most one reference, and dispose() releases the last one. A null
	 * reference returns no image and keeps the earlier reference held.
	 */
	private Image getImageFromImageReference(ImageReference imageReference){
		if (imageReference != null){
			ImageManager imageManager = ImageManager.instance();
			//release the previously held image
			if (this.imageReference != null){
				imageManager.releaseImage(this.imageReference);
			}
			this.imageReference = imageReference;
			return imageManager.createImage(imageReference);
		}
		return null;
	}
}
