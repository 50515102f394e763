/*
 * Builds a configuration dialog whose menu area is an SWT ExpandBar of clickable link labels, and
 * swaps the content area to the ConfigurationComponent bound to whichever label is clicked. Each
 * label made by the createDynamic* helpers registers this dialog as its selection listener, so
 * clicks arrive in widgetSelected and then selectLabel. selectLabel disposes the current
 * component, marks the new link as selected and rebuilds the single child of dialogContent.
 * initContent must run before any selection, because selectLabel reads dialogContent. While an
 * apply runs, a progress overlay covers the content area and the expand bar and all its labels are
 * disabled until applyEnd.
 */
package com.dynatrace.diagnostics.client.domain.configuration;

import com.dynatrace.diagnostics.client.components.DynamicLabel;
import com.dynatrace.diagnostics.client.components.DynamicManagementLabel;
import com.dynatrace.diagnostics.client.components.DynamicMultiControlLabel;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.components.ConfigurationComponent;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * Abstract class for a dialog showing an expand bar.
 *
 */
public abstract class ExpandBarConfigurationDialog extends MenuConfigurationDialog implements SelectionListener
{
	/**
	 * Link colours for the disabled, normal and hover states, shared by every label built in
	 * createDynamicLabel.
	 */
	protected static final Color COLOR_LINK_DISABLED = new Color(null, 192, 192, 192);
	protected static final Color COLOR_LINK_NORMAL = new Color(null, 33, 93, 198);
	protected static final Color COLOR_LINK_HIGHLIGHT = new Color(null, 175, 100, 45);

	protected ExpandBar expandBar;
	protected Composite dialogContent;
	/**
	 * Component whose widgets currently fill dialogContent; null when nothing is shown, after a
	 * special link, or after close.
	 */
	protected ConfigurationComponent currentConfigContent;
	/**
	 * Link drawn as selected. Special links and selectLabel(null) leave it unchanged.
	 */
	protected DynamicLabel currentSelectedLink;
	
	/**
	 * Overlay component shown during apply; the instance lives as long as the dialog, but its
	 * widgets are rebuilt on each apply.
	 */
	private ApplyConfigurationComponent applyConfigurationComponent = new ApplyConfigurationComponent(this);
	

	/**
	 * Subclasses add their ExpandItems here; it runs after the bar's layout data is set and before
	 * spacing and the context menu are applied.
	 */
	protected abstract void fillMenuBar(ExpandBar menuBar);

	
	public ExpandBarConfigurationDialog(Shell parentShell, int style)
	{
		super(parentShell, style);
	}
	
	protected ConfigurationComponent getCurrentConfigurationComponent() {
		return currentConfigContent;
	}
	
	@Override
	protected void createMenuBar(Composite parent)
	{
		this.expandBar = new ExpandBar(parent, SWT.DOUBLE_BUFFERED | SWT.BORDER);
		GridData data = new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
		expandBar.setLayoutData(data);

		this.fillMenuBar(expandBar);

		expandBar.setSpacing(8);
		
		// The default createContextMenu returns null, so the bar has no context menu unless a
		// subclass overrides it.
		expandBar.setMenu(createContextMenu(expandBar));
	}

	protected Menu createContextMenu(Control parent)
	{
		return null;
	}

	protected void disposeExpandItem(ExpandItem expandItem)
	{
		// Null or already disposed items are ignored, so a second call on the same item does
		// nothing.
		if (expandItem == null || expandItem.isDisposed())
		{
			return;
		}
		Control control = expandItem.getControl();
		// The item's control tree is disposed before the item itself.
		UiUtils.disposeControlRecursive(control);
		expandItem.dispose();
	}

	protected DynamicManagementLabel createDynamicDeleteLabel(Composite parent, AbstractAction deleteAction, Object context, boolean hasPermission)
	{
		// Without permission the grayed image is used; the label text comes from the action, and
		// the action plus context become the label's data.
		String image = hasPermission ? "delete.gif" : "delete_g.gif";
		DynamicMultiControlLabel.DynamicMultiControlItem deleteLabelItem = DynamicManagementLabel.createDeleteLabelItem(ImageManager.instance().getImage(image), deleteAction.getText());

		DynamicManagementLabel dynamicLabel = new DynamicManagementLabel(parent, SWT.NONE, deleteLabelItem);
		dynamicLabel.setSelected(false);
		dynamicLabel.setData(deleteAction, context);
		dynamicLabel.addSelectionListener(this);
		return dynamicLabel;
	}

	/**
	 * Creates a new {@link DynamicManagementLabel}, that contains a <em>delete</em> and a <em>copy</em> link.
	 * 
	 * 
	 * @param parent the composite to add the new labels.
	 * @param deleteAction the action to perform is the delete image is clicked
	 * @param copyAction the action to perform is the copy image is clicked
	 * @param context the context is set for both, the <em>copy</em> and <em>delete</em> image
	 * @return a new {@link DynamicManagementLabel}. 
	 * 
	 */
	protected DynamicManagementLabel createDynamicDeleteAndCopyLabel(Composite parent, AbstractAction deleteAction, AbstractAction copyAction, Object context, boolean hasPermission)
	{
		String deleteImage = hasPermission ? "delete.gif" : "delete_g.gif";
		String copyImage = hasPermission ? "copy.gif" : "copy_d.gif";
		DynamicMultiControlLabel.DynamicMultiControlItem deleteLabelItem = DynamicManagementLabel.createDeleteLabelItem(ImageManager.instance().getImage(deleteImage), deleteAction.getText());
		DynamicMultiControlLabel.DynamicMultiControlItem copyLabelItem = DynamicManagementLabel.createCopyLabelItem(ImageManager.instance().getImage(copyImage), copyAction.getText());

		DynamicManagementLabel dynamicLabel = new DynamicManagementLabel(parent, SWT.NONE, copyLabelItem, deleteLabelItem);
		dynamicLabel.setSelected(false);
		// The two ids keep the delete and copy items apart, so each carries its own action while
		// both share the same context.
		dynamicLabel.setData("deleteLabelId", deleteAction, context);
		dynamicLabel.setData("copyLabelId", copyAction, context);
		dynamicLabel.addSelectionListener(this);
		return dynamicLabel;
	}

	protected DynamicLabel createDynamicLabel(Composite parent, String name, ConfigurationComponent configurationComponent)
	{
		// The null context is passed on to receiveContext when this link is selected.
		return createDynamicLabel(parent, name, configurationComponent, null);
	}

	protected DynamicLabel createDynamicLabel(Composite parent, String name, ConfigurationComponent configurationComponent, Object context)
	{
		DynamicLabel dynamicLabel = new DynamicLabel(parent, SWT.NONE);
		return createDynamicLabel(dynamicLabel, name, configurationComponent, context);
	}

	protected DynamicLabel createDynamicLabel(DynamicLabel dynamicLabel, String name, ConfigurationComponent configurationComponent)
	{
		return createDynamicLabel(dynamicLabel, name, configurationComponent, null);
	}

	/**
	 * Styles the label and binds the component and context to it; selectLabel later casts
	 * getData() back to ConfigurationComponent and passes getContext() to receiveContext.
	 */
	protected DynamicLabel createDynamicLabel(DynamicLabel dynamicLabel, String name, ConfigurationComponent configurationComponent, Object context)
	{
		dynamicLabel.setText(name);
		dynamicLabel.setNormalFont(ClientConstants.FONT_SYSTEM_NORMAL);
		dynamicLabel.setHighlightFont(ClientConstants.FONT_SYSTEM_NORMAL);
		dynamicLabel.setNormalColor(COLOR_LINK_NORMAL);
		dynamicLabel.setHighlightColor(COLOR_LINK_HIGHLIGHT);
		dynamicLabel.setDisabledColor(COLOR_LINK_DISABLED);
		dynamicLabel.setSelected(false);
		dynamicLabel.setData(configurationComponent, context);
		dynamicLabel.addSelectionListener(this);
		return dynamicLabel;
	}

	protected Composite createMenuBarComposite(Composite parent)
	{
		// Two-column grid with 4px margins, used for the bodies of the expand items.
		Composite composite = new Composite(parent, SWT.BORDER);
		GridLayout layout = new GridLayout();
		layout.marginLeft = 4;
		layout.marginRight = 4;
		layout.marginTop = 4;
		layout.marginBottom = 4;
		layout.verticalSpacing = 4;
		layout.numColumns = 2;
		layout.horizontalSpacing = 8;
		layout.makeColumnsEqualWidth = false;
		composite.setLayout(layout);

		return composite;
	}

	protected void initContent(Composite parent)
	{
		// Stores the content area that selectLabel rebuilds; it must be set before the first
		// selection.
		dialogContent = parent;

		// Builds the component a subclass chose before the dialog was shown, and marks its link.
		if (currentConfigContent != null)
		{
			currentConfigContent.createContent(dialogContent, this.getContextHelpAreaComponent());
			currentConfigContent.setFocus();
		}

		if (currentSelectedLink != null)
		{
			currentSelectedLink.setSelected(true);
		}
	}

	public void widgetDefaultSelected(SelectionEvent e)
	{
		// Default selection, such as Enter, behaves like a click.
		widgetSelected(e);
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		// The event data must be a DynamicLabel, otherwise the cast throws ClassCastException.
		selectLabel((DynamicLabel) e.data);
	}

	protected void reselectLabel()
	{
		// Rebuilds the current link's content. With no current link, this shows the empty
		// component or throws.
		selectLabel(currentSelectedLink);
	}

	/**
	 * Selects the <code>sourceLink</code> and updates the dialogs content.
	 * 
	 * @param sourceLink if <code>null</code>, the empty ConfigurationComponent (from {@link #getEmptyConfigurationComponent()})
	 * is shown.
	 * @throws IllegalStateException if <code>sourceLink</code> is <code>null</code> but no configuration component is available.
	 */
	protected void selectLabel(DynamicLabel sourceLink)
	{
		Control[] child = dialogContent.getChildren();
		// Normally the content area has one child. While the apply overlay is shown it has two, so
		// clicks are ignored until applyEnd.
		if (child.length > 1)
		{
			return;
		}

		// The check runs before anything is disposed, so a throw leaves the current content
		// untouched.
		if (sourceLink == null && this.getEmptyConfigurationComponent() == null)
			throw new IllegalStateException("No link selected but no empty configuration component available");

		// dispose old stuff
		if (currentConfigContent != null)
		{
			currentConfigContent.dispose();
		}

		if (sourceLink != null)
		{
			// This is an exact class test, so every subclass, such as the DynamicManagementLabel
			// built by the delete/copy helpers, is routed to handleSpecialSourceLink. The content
			// area is not rebuilt, and the direct assignment skips
			// currentConfigurationContentChanged.
			if (sourceLink.getClass() != DynamicLabel.class)
			{
				handleSpecialSourceLink(sourceLink);
				//expected to show other dialog.
				currentConfigContent = null;
				return;
			}

			if (currentSelectedLink != null)
			{
				currentSelectedLink.setSelected(false);
			}
			currentSelectedLink = sourceLink;
			if (currentSelectedLink != null)
			{
				currentSelectedLink.setSelected(true);
			}
			
			// The setter fires currentConfigurationContentChanged before receiveContext, so the
			// hook sees the new component before its context.
			setCurrentConfigurationComponent((ConfigurationComponent) sourceLink.getData());
			currentConfigContent.receiveContext(sourceLink.getContext());
		}
		else
		{
			// Cannot be null here because of the earlier check; the selected link stays marked.
			setCurrentConfigurationComponent(this.getEmptyConfigurationComponent());
		}

		// create new
		child[0].dispose();

		if (currentConfigContent != null)
		{
			child[0] = currentConfigContent.createContent(dialogContent, this.getContextHelpAreaComponent());
			currentConfigContent.setFocus();
		}

		// Passing true forces a relayout so the new child gets sized.
		dialogContent.layout(true);
	}

	private void showApplyContent()
	{
		// The overlay's layout data excludes it from GridLayout, so it is placed by hand over the
		// whole client area and moved to the top of the z-order.
		Composite applyComposite = applyConfigurationComponent.createContent(dialogContent, this.getContextHelpAreaComponent());
		applyComposite.setBounds(dialogContent.getClientArea());
		applyComposite.moveAbove(null);
		applyComposite.setVisible(true);
	}

	private void hideApplyContent()
	{
		// Disposing the overlay returns dialogContent to one child, so selectLabel accepts clicks
		// again.
		applyConfigurationComponent.dispose();
	}

	/**
	 * Subclasses may implement this method, if they have a <em>special</em> link
	 * to handle, e.g. to show a new dialog.
	 */
	protected void handleSpecialSourceLink(DynamicLabel sourceLink)
	{}

	/**
	 * Subclasses may implement this method, if something has to be happen when the current configuration content
	 * is changed.
	 */
	protected void currentConfigurationContentChanged()
	{}

	/**
	 * Subclasses may implement this to return there configuration component, that
	 * will be shown by default (e.g. when the dialog is opened and nothing was selected).
	 * 
	 * @return a ConfigurationComponent or null.
	 * @see #selectLabel(DynamicLabel)
	 */
	protected ConfigurationComponent getEmptyConfigurationComponent()
	{
		// With this default, selectLabel(null) and closeCurrentConfigContent throw
		// IllegalStateException.
		return null;
	}

	/**
	 * Clears the currentConfigContent area.
	 */
	protected void closeCurrentConfigContent()
	{
		// Shows the empty component; the previously selected link keeps its selected look.
		selectLabel(null);
		validateAllComponents();
	}

	protected void setCurrentConfigurationComponent(ConfigurationComponent currentConfigContent) {
		this.currentConfigContent = currentConfigContent;
		// Every change made through this setter notifies the subclass hook.
		currentConfigurationContentChanged();
	}
	
	@Override
	public boolean close()
	{
		if (currentConfigContent != null) {
			// The component is disposed first, so the hook then sees null after its widgets are
			// gone.
			currentConfigContent.dispose();
		}
		setCurrentConfigurationComponent(null);
		return super.close();
	}
	
	/**
	 * Returns all <code>DynamicLabel</code>s.
	 */
	protected List<DynamicLabel> getDynamicLabels() {
		// Each item's control is cast to Composite, and only its direct children are scanned;
		// children without a label stored under OBJECT_KEY_LABEL are skipped.
		List<DynamicLabel> labels = new ArrayList<>();
		
		ExpandItem[] items = expandBar.getItems();
		for (ExpandItem expandItem : items)
		{
			Composite composite = (Composite) expandItem.getControl();
			Control[] children = composite.getChildren();
			for (Control control : children)
			{
				DynamicLabel dynamicLabel = (DynamicLabel) control.getData(DynamicLabel.OBJECT_KEY_LABEL);
				if (dynamicLabel != null)
					labels.add(dynamicLabel);
			}
		}

		return labels;
	}

	private void setExpandBarEnabled(boolean enabled) {
		// Besides the bar itself, each label is set explicitly.
		expandBar.setEnabled(enabled);
		List<DynamicLabel> dynamicLabels = getDynamicLabels();
		for (DynamicLabel dynamicLabel : dynamicLabels)
		{
			dynamicLabel.setEnabled(enabled);
		}
	}
	
	/**
	 * Returns the current selected {@link DynamicLabel}.
	 * Might be <code>null</code>.
	 * 
	 * @return might be <code>null</code>
	 */
	public DynamicLabel getCurrentSelectedLink()
	{
		return currentSelectedLink;
	}

	@Override
	protected void applyPressed() {
		// The overlay and disabling happen before the base apply logic runs.
		showApplyContent();
		setExpandBarEnabled(false);
		super.applyPressed();
	}

	@Override
	protected void applyEnd() {
		// Reverses applyPressed: removes the overlay, re-enables the links, then calls the base
		// method.
		hideApplyContent();
		setExpandBarEnabled(true);
		super.applyEnd();
	}
	
	/**
	 * Placeholder component that only shows a "saving" message with an indeterminate progress bar;
	 * it has no config class and takes no focus.
	 */
	private class ApplyConfigurationComponent extends ConfigurationComponent {

		private Composite group;

		protected ApplyConfigurationComponent(com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog configDialog) {
			super(configDialog,false,false);
		}
		
		@Override
		public Composite createContent(Composite parent,ContextHelpAreaComponent contextHelp) {
			
			group = new Group(parent,SWT.SHADOW_ETCHED_IN);
			GridLayout layout = new GridLayout(1,false);
			layout.marginHeight=8;
			layout.marginWidth=8;
			group.setLayout(layout);
			GridData gridData = new GridData(GridData.FILL_BOTH);
			// exclude keeps the parent's GridLayout from sizing it; showApplyContent sets its
			// bounds instead.
			gridData.exclude=true;
			group.setLayoutData(gridData);
			
			Group composite = new Group(group,SWT.SHADOW_ETCHED_IN);
			composite.setLayout(new GridLayout());
			composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true,true));
			
			Label nameLabel = new Label(composite, SWT.NONE);
			// The message names the target returned by the outer dialog's getApplyTargetString.
			nameLabel.setText( TextUtils.merge("Saving changes to {0}. Please wait...", new Object[] { ExpandBarConfigurationDialog.this.getApplyTargetString() }));
			nameLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));

			ProgressBar progressBar = new ProgressBar(composite, SWT.HORIZONTAL | SWT.INDETERMINATE);
			progressBar.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
			
			return group;
		}

		protected Class<?> getConfigClass()
		{
			return null;
		}

		@Override
		public void setFocus()
		{
			
		}
		
		@Override
		public void dispose() {
			// If no content was built, or it is already disposed, this only calls super.
			if (group != null && !group.isDisposed()) {
				group.dispose();
			}
			super.dispose();
		}
	}
}
