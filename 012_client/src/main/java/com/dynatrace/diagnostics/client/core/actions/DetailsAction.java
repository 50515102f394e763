package com.dynatrace.diagnostics.client.core.actions;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTreeNode;

/**
 * This action offers a user interface to display details some objects.
 * 
 */
public class DetailsAction<T> extends GlobalWorkbenchAction {
	
	private SummaryDetailsProvider<T> detailsProvider = null;

	private TableConfiguration<T> tableConfig = null;
	private T record = null;
	
	/**
	 * @param text the string used as the text for the action, or
	 * <code>null</code> if there is no text
	 */
	protected DetailsAction(String text) {
		super(text);
	}
	
	/**
	 * @param detailsProvider provider that creates the details content
	 * @param record the record whose details are shown
	 * @param tableConfig the table configuration passed to the details provider
	 */
	public DetailsAction(SummaryDetailsProvider<T> detailsProvider, T record, TableConfiguration<T> tableConfig) {
		// Starts disabled until checkEnabledState() sees a non-null element.
		this();
		this.detailsProvider = detailsProvider;
		this.record = record;
		this.tableConfig = tableConfig;
		setEnabled(false);
	}
	
	private DetailsAction() {
		this("Details...");
		setId(getClass().getName());
		setActionDefinitionId(getClass().getName());
		setToolTipText("Details");
		setImageDescriptor(ImageManager.instance().getImageDescriptor( "lense.gif"));
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		// Does nothing until both a provider and a record are present.
		if (detailsProvider == null || record == null) {
			return;
		}
		if (record instanceof VirtualTreeNode) {
			// The record field itself is replaced with the virtual data, so later runs pass the
			// unwrapped value. The cast assumes that data is a T.
			record = (T) ((VirtualTreeNode) record).getVirtualData();
		}
		detailsProvider.createDetailsContent(Client.getShell(), record, tableConfig);
	}

	public void checkEnabledState(Object element) {
		if (element == null) {
			setEnabled(false);
			return;
		}
		// The element only toggles enabling; the record shown is still the one given to the
		// constructor.
		setEnabled(true);
	}
	
}
