/*
 * Builds a tab folder with one tab per filter editor that the registry returns for the criteria of
 * one filter configuration. Below it is a Restore Defaults button, plus an Apply button when the
 * parent dialog allows it. For a criterion that supports inheritance, and only when the parent
 * dialog supplies an inheritance dialog, the tab also gets an inheritance control. That control
 * switches the criterion between inherited and dashlet-specific and can open the inheritance
 * dialog preselected on that criterion. Inherited criteria are skipped by restoreDefaults and
 * applyChanges, and their editors are disabled. Editor errors come back through a
 * MessageHandlerManager to handleErrorMessage, and the context help follows the selected tab.
 */
package com.dynatrace.diagnostics.client.dashboard.configuration.filter;

import com.dynatrace.diagnostics.client.dashboard.ConfigurationInheritanceComponent;
import com.dynatrace.diagnostics.client.dashboard.configuration.filter.editors.FilterEditor;
import com.dynatrace.diagnostics.client.dashboard.configuration.filter.editors.FilterEditorRegistry;
import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.global.MessageHandlerInterface;
import com.dynatrace.diagnostics.global.MessageHandlerManager;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.PortletFilterConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * This class displays an user interface that is used for configuring
 * different kinds of filter options for a particular filter configuration.
 *
 */
public class FilterConfigComponent implements MessageHandlerInterface {
	
	private ContextHelpAreaComponent contextHelp;
	
	private Control control;
	
	private TabFolder tabFolder;
	
	/**
	 * Editors in tab order, so tab index i shows editor i.
	 */
	private List<FilterEditor<?>> filterComponents;

	/**
	 * Holds entries only for tabs that got an inheritance control, so a lookup by criterion class
	 * may return null.
	 */
	private Map<Class<? extends AbstractFilterCriterion>, ConfigurationInheritanceComponent> filterInheritanceComponents;

	private Collection<ExtendedPathIdentifier> selectedPaths;
	
	private MessageHandlerInterface errorHandler;

	private Button restoreDefaultsButton;
	
	/**
	 * Stays null when the parent dialog disables Apply; every use checks for that.
	 */
	private Button applyButton;
	
	private ImageManager imageManager;
	
	private FilterConfigInterface filterConfig;
	
	/**
	 * May be null; in that case the first tab is selected.
	 */
	private Class<? extends AbstractFilterCriterion> preselectedCriterion;
	
	private AbstractSourceReference sourceReference;
	
	private SessionReference[] sessionReferences;

	private TableConfiguration<?> tableConfig;

	private AbstractFilterDialog parentDialog;
	
	public FilterConfigComponent(AbstractFilterDialog parentDialog, Composite parent,
			FilterConfigInterface filterConfig, Collection<ExtendedPathIdentifier> selectedPaths,
			AbstractSourceReference sourceReference, SessionReference[] sessionReferences, 
			TableConfiguration<?> tableConfig, MessageHandlerInterface errorHandler,
			ContextHelpAreaComponent contextHelp, Class<? extends AbstractFilterCriterion> preselectedCriterion) {

		this.parentDialog = parentDialog;
		this.filterConfig = filterConfig;
		this.selectedPaths = selectedPaths;
		this.sourceReference = sourceReference;
		this.sessionReferences = sessionReferences;
		this.tableConfig = tableConfig;
		this.errorHandler = errorHandler;
		this.contextHelp = contextHelp;
		this.preselectedCriterion = preselectedCriterion;

		this.control = createControl(parent);
	}
	
	private Control createControl(final Composite parent) {
		Composite mainComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, true);
		layout.marginWidth = 0;
		layout.marginHeight = 4;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 8;
		mainComposite.setLayout(layout);
		
		this.tabFolder = new TabFolder(mainComposite, SWT.TOP | SWT.RESIZE);
		tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));

		Collection<AbstractFilterCriterion> criteria = this.filterConfig.getAllCriteria();
		FilterEditorRegistry componentRegistry = FilterEditorRegistry.instance();
		this.filterComponents = componentRegistry.getComponents(criteria);
		
		this.filterInheritanceComponents = new HashMap<Class<? extends AbstractFilterCriterion>, ConfigurationInheritanceComponent>(criteria.size());
		
		int tabIndex = 0;
		this.imageManager = ImageManager.instance().createLocalManager(this.tabFolder);
		for (final FilterEditor<?> component : this.filterComponents) {
			// Inserting at the running index keeps the tabs in the same order as filterComponents.
			final TabItem tabItem = new TabItem(this.tabFolder, SWT.NONE, tabIndex);
			tabItem.setText(component.getText());
			
			// Each editor gets its own handler from the manager bound to this object, so the
			// editor's errors reach handleErrorMessage.
			component.setMessageHandler(this.messageHandlerManager.createMessageHandlerForSource(component));
			
			// Keeps the tab icon in step with the editor's active state.
			component.addStateChangeListener(new FilterEditor.StateChangeListener() {
				@Override
				public void stateChanged(boolean isActive) {
					updateImage(component, tabItem);
				}
			});
			
			Composite main = UiUtils.createComposite(tabFolder, 0, 1, 6, 8, 8, 5, GridData.FILL_BOTH);
			
			// The parent dialog decides whether inheritance is editable; DashboardFilterDialog
			// returns null, so dashboard-level dialogs never add the control.
			final AbstractFilterDialog inheritanceDialog = this.parentDialog.getInheritanceDialog();
			final Class<? extends AbstractFilterCriterion> type = component.getFilterCriterionClass();

			final boolean supportsInheritance = PortletFilterConfig.supportsInheritance(filterConfig, type);
			final boolean isInherited = PortletFilterConfig.supportsInheritanceAndIsInherited(filterConfig, type);
			
			boolean addInheritanceComponent = supportsInheritance && inheritanceDialog != null;
			if (addInheritanceComponent) {
				ConfigurationInheritanceComponent inheritanceComponent = new ConfigurationInheritanceComponent(main,
						"Enable Dashlet specific filter", "Edit Dashboard filter...", false, true);
				// A selected control means dashlet-specific, the inverse of the inherited flag.
				inheritanceComponent.setSelection(!isInherited);
				
				inheritanceComponent.addListener(new ConfigurationInheritanceComponent.ConfigurationInheritanceListener() {
					@Override
					public void selectionChanged(boolean useSpecificConfig) {
						((PortletFilterConfig)filterConfig).setInheritedCriterion(type, !useSpecificConfig);
						// After the inherited flag flips, the editor is refreshed from the
						// criterion and enabled only when it is no longer inherited, and the help
						// text switches to match.
						handleInheritanceUpdate(component);
						updateContextHelp(component);
					}
					
					@Override
					public void showInheritedConfig() {
						if (inheritanceDialog != null) {
							// The inheritance dialog opens with this tab's criterion preselected;
							// on OK the editor is refreshed because the inherited values may have
							// changed.
							int result = inheritanceDialog.open(type);
							if (result == Window.OK) {
								handleInheritanceUpdate(component);
							}
						}
					}
				});
				
				this.filterInheritanceComponents.put(type, inheritanceComponent);
			}
			
			// Editors read their initial values from the shared filterConfig and later write back
			// to it in applyChanges.
			component.createContents(main, this.contextHelp, this.filterConfig, this.selectedPaths, 
					this.sourceReference, sessionReferences, tableConfig);
			tabItem.setControl(main);
			// Stores the editor on the tab so the selection listener and updateContextHelp can map
			// a tab back to its editor.
			tabItem.setData(component);
			
			updateImage(component, tabItem);
			
			// Matches by class equality; if several editors share the preselected class, the last
			// one wins because each match selects again.
			if (this.preselectedCriterion != null && type.equals(this.preselectedCriterion)) {
				this.tabFolder.setSelection(tabIndex);
				updateContextHelp(component);
			}
			
			tabIndex++;
		}
		
		// With no preselection, or no matching editor, the first tab is selected; an empty folder
		// stays unselected.
		if (this.tabFolder.getSelectionIndex() == -1 && this.tabFolder.getItemCount() > 0) {
			// select first tab if none is selected by default
			this.tabFolder.setSelection(0);
		}
		
		int selectionIndex = this.tabFolder.getSelectionIndex();
		if (selectionIndex != -1) {
			updateContextHelp(this.tabFolder.getItem(selectionIndex));
		}
		
		this.tabFolder.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateContextHelp((TabItem)e.item);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		
		// Apply exists only when the parent dialog allows it, so buttons has length 2 in that case
		// and length 1 otherwise.
		final boolean isApplyPossible = this.parentDialog.isApplyButtonEnabled();
		final Button[] buttons;
		if (isApplyPossible) {
			buttons = UiUtils.createButtonBar(mainComposite, new String[] { "Restore Defaults", "Apply" },
					GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_END, true);
		} else {
			buttons = UiUtils.createButtonBar(mainComposite, new String[] { "Restore Defaults" },
					GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_END, true);
		}
		
		// Restore Defaults is always the first button in the bar.
		this.restoreDefaultsButton = buttons[0];
		this.restoreDefaultsButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				restoreDefaults();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		
		if (isApplyPossible) {
			this.applyButton = buttons[1];
			this.applyButton.addSelectionListener(new SelectionListener() {
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Apply goes through the parent dialog so that a subclass such as
					// DashboardFilterDialog can add its own step after the editors are applied.
					FilterConfigComponent.this.parentDialog.applyPressed();
				}
				
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});
		}
		
		this.tabFolder.setFocus();
		this.tabFolder.pack();
		return mainComposite;
	}
	
	/**
	 * An active editor shows its normal image and an inactive one shows its disabled image. A null
	 * reference leaves the current tab image unchanged, and each call creates the image through
	 * the local manager.
	 */
	protected void updateImage(final FilterEditor<?> component, final TabItem tabItem) {
		ImageReference imageRef = null;
		if (component.isActive()) {
			imageRef = component.getImage();
		} else {
			imageRef = component.getDisabledImage();
		}
		if (imageRef != null) {
			tabItem.setImage(this.imageManager.createImage(imageRef));
		}
	}

	/**
	 * Inherited criteria are left alone. Every other editor restores its defaults, and a criterion
	 * that supports inheritance has its inheritance control reset through
	 * setSelectionWithEvent(false) when such a control exists.
	 */
	private void restoreDefaults() {
		for (FilterEditor<?> component : this.filterComponents) {
			Class<? extends AbstractFilterCriterion> type = component.getFilterCriterionClass();
			
			boolean supportsInheritance = PortletFilterConfig.supportsInheritance(filterConfig, type);
			boolean isInherited = PortletFilterConfig.supportsInheritanceAndIsInherited(filterConfig, type);
			if (supportsInheritance && isInherited) {
				continue;
			}
			
			component.restoreDefaults();
			
			if (supportsInheritance && !isInherited) {
				// There is no entry when no inheritance dialog was available, so null is checked.
				ConfigurationInheritanceComponent filterInheritanceComponent = this.filterInheritanceComponents.get(type);
				if (filterInheritanceComponent != null) {
					filterInheritanceComponent.setSelectionWithEvent(false);
				}
			}
		}
	}
	
	public void applyChanges() {
		boolean isValid = true;
		
		// Stops at the first invalid editor. For example, with three editors and the second
		// invalid, the loop ends after index 1 and nothing is applied. An empty list counts as
		// valid and does nothing.
		for (int i = 0; i < this.filterComponents.size() && isValid; i++) {
			isValid = this.filterComponents.get(i).isValid();
		}
		
		if (isValid) {
			for (FilterEditor<?> component : this.filterComponents) {
				Class<? extends AbstractFilterCriterion> type = component.getFilterCriterionClass();
				
				boolean supportsInheritance = PortletFilterConfig.supportsInheritance(filterConfig, type);
				boolean isInherited = PortletFilterConfig.supportsInheritanceAndIsInherited(filterConfig, type);
				// Inherited criteria are not written, so their inherited values stay in force.
				if (supportsInheritance && isInherited) {
					continue;
				}
				
				component.applyChanges(this.filterConfig);
			}
		}
	}
	
	public Control getControl() {
		return this.control;
	}

	/**
	 * Editors without inheritance support are always enabled; the others are enabled only when not
	 * inherited.
	 */
	public void updateEnabledState() {
		// disable components for which the values are inherited
		for (FilterEditor<?> component : this.filterComponents) {
			boolean enabled = true;
			Class<? extends AbstractFilterCriterion> type = component.getFilterCriterionClass();
			boolean supportsInheritance = PortletFilterConfig.supportsInheritance(filterConfig, type);
			if (supportsInheritance) {
				enabled = !PortletFilterConfig.supportsInheritanceAndIsInherited(filterConfig, type);
			}
			component.setEnabled(enabled);
		}
	}
	
	@Override
	public void handleInfoMessage(final String infoMessage) {
		// Does nothing.
	}

	@Override
	public void handleWarningMessage(final String warningMessage) {
		// Does nothing.
	}
	
	/**
	 * Field initializers run before the constructor body, so this manager already exists when
	 * createControl uses it, even though it is declared here.
	 */
	private final MessageHandlerManager messageHandlerManager = new MessageHandlerManager(this);
	
	@Override
	public void handleErrorMessage(String errorMessage) {
		// When AbstractFilterDialog builds this component, the error handler is the dialog itself,
		// which shows the message and enables OK only for a null message.
		errorHandler.handleErrorMessage(errorMessage);
		
		// Apply is toggled only while it exists, is not disposed and is still allowed; a null
		// message enables it again.
		if (this.applyButton != null && !this.applyButton.isDisposed() && this.parentDialog.isApplyButtonEnabled()) {
			this.applyButton.setEnabled(errorMessage == null);
		}
	}

	private void updateContextHelp(TabItem item) {
		if (item != null) {
			FilterEditor<?> component = (FilterEditor<?>)item.getData();
			
			updateContextHelp(component);
		}
	}
	
	private void updateContextHelp(final FilterEditor<?> component) {

		if (component != null) {
			// An inherited criterion shows a fixed text naming the two inheritance labels.
			// Otherwise the editor's own help is shown, and a null help text keeps the previous
			// text.
			boolean isInherited = PortletFilterConfig.supportsInheritanceAndIsInherited(filterConfig, component.getFilterCriterionClass());
			if (isInherited) {
				this.contextHelp.setText("This Dashlet filter inherits the filter options from the Dashboard. Activate '"
					+ "Enable Dashlet specific filter" + "' to overwrite or click '" + "Edit Dashboard filter..." + "' to edit the Dashboard filter.");
			} else {
				String text = component.getContextHelp();
				if (text != null) {
					this.contextHelp.setText(text);
				}
			}
		}
	}

	private synchronized void handleInheritanceUpdate(final FilterEditor<?> component) {
		Class<? extends AbstractFilterCriterion> type = component.getFilterCriterionClass();
		AbstractFilterCriterion filterCriterion = filterConfig.getCriterion(type);
		Control control = component.getControl();
		// The editor is updated only when the criterion exists and its control is still live; the
		// enabled state is recomputed in every case.
		if (filterCriterion != null && control != null && !control.isDisposed()) {
			// update the component if the inherited config changed
			component.update(filterCriterion);
		}
		// disable the component if the config is inherited
		boolean enabled = !PortletFilterConfig.supportsInheritanceAndIsInherited(filterConfig, type);
		component.setEnabled(enabled);
	}
}
