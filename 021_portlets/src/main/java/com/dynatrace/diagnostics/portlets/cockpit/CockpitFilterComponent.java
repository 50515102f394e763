/*
 * Builds an SWT panel for picking which sessions the cockpit shows. Two radio buttons choose
 * whether the chosen sessions are hidden or shown. A tree table lists the sessions passed in, and
 * a checkbox decides whether live sessions of disabled system profiles appear. rebuildRootNode
 * builds the tree into the root field, which createContent hands to the table; the checkbox
 * rebuilds it and resets the table input. Every setting is written straight into the
 * CockpitFilterConfig of the portlet configuration, and a listener disables the table and checkbox
 * while the source differs from the one captured at construction.
 */
package com.dynatrace.diagnostics.portlets.cockpit;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.SourceType;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.tree.ControlableTreeTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.tree.ControlableTreeTableController;
import com.dynatrace.diagnostics.sdk.ui.components.tree.RootTreeNode;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNode;
import com.dynatrace.diagnostics.sdk.ui.utils.Property;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class CockpitFilterComponent {

	private final CockpitPortletConfig configuration;
	private final List<SessionReference> sessions;
	/**
	 * Replaced on every rebuild; the table must be given the new object through setInput.
	 */
	private RootTreeNode root;
	/**
	 * Kept between rebuilds so the next rebuild can copy the expanded state of the old Live and
	 * Stored nodes.
	 */
	private TreeNode live;
	private TreeNode stored;
	/**
	 * Source at construction time; a later "source" change is compared against it to enable or
	 * disable the controls.
	 */
	private AbstractSourceReference originalSource;

	public CockpitFilterComponent(CockpitPortletConfig configuration, List<SessionReference> sessions) {

		this.configuration = configuration;
		this.originalSource = configuration.getSourceReference();
		this.sessions = sessions;
	}

	public Composite createContent(Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);
		main.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		main.setLayout(GridLayoutFactory.fillDefaults().margins(5, 5).create());
		
		Composite buttonComposite = new Composite(main, SWT.NONE);
		buttonComposite.setLayout(new GridLayout(2, false));
		buttonComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		Button hideSelected = new Button(buttonComposite, SWT.RADIO);
		hideSelected.setText("Hide selected Sessions");
		hideSelected.setSelection(configuration.getCockpitFilterConfig().isHideSelection());
		
		final Button showSelected = new Button(buttonComposite, SWT.RADIO);
		showSelected.setText("Show selected Sessions");
		// Set to the opposite of hideSelected so exactly one radio is on at start.
		showSelected.setSelection(!hideSelected.getSelection());
		
		// Only this radio stores the flag; SWT also sends a selection event to the radio losing
		// its selection, so choosing showSelected stores false here.
		hideSelected.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				configuration.getCockpitFilterConfig().setHideSelection(hideSelected.getSelection());
			}
		});
		
		final ControlableTreeTableComponent<Object> table = new ControlableTreeTableComponent<Object>(main, SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		table.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
		ControlableTableConfiguration<Object> tableConfig = new SessionFilterTableConfiguration(configuration);
		table.createTreeTable(tableConfig);

		// Must run before setInput below, since it creates the root that the table receives.
		rebuildRootNode(configuration);
		
		table.setTreeTableController(new ControlableTreeTableController(table));
		table.setInput(root);

		final Button checkbox = UiUtils.createCheckbox(main, "Show disabled system profiles", new Property<Boolean>() {

			@Override
			public Boolean get() {
				// The checkbox is inverted against the stored flag: checked means deactivated
				// profiles are not hidden.
				return !configuration.getCockpitFilterConfig().isHideDeactivatedSystemProfiles();
			}

			@Override
			public void set(Boolean value) {
				configuration.getCockpitFilterConfig().setHideDeactivatedSystemProfiles(!value);
				new RootTreeNode();
				// The rebuild swaps in a new root object, so the table input has to be set again
				// to show it.
				rebuildRootNode(configuration);
				table.setInput(root);
			}
		});

		configuration.addPropertyChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if ("source".equals(evt.getPropertyName())) {
					// If the source moves to another value, the table and checkbox are disabled
					// until it equals the original source again.
					AbstractSourceReference currentSource = (AbstractSourceReference) evt.getNewValue();
					boolean sameSource = currentSource.equals(originalSource);
					table.setEnabled(sameSource);
					checkbox.setEnabled(sameSource);
				}
			}
		});
		
		return main;
	}
	
	private void rebuildRootNode(CockpitPortletConfig configuration) {
		// On the first call live and stored are null, so both groups start expanded; later calls
		// keep whatever the user left.
		final boolean isLiveExpanded = live == null || live.isExpanded();
		final boolean isStoredExpanded = stored == null || stored.isExpanded();
		root = new RootTreeNode();
		SourceType sourceType = configuration.getSourceReference().getType();
		live = new TreeNode("Live");
		live.setData("Live");
		live.setExpanded(isLiveExpanded);
		// A local source labels the stored group "Offline" instead of "Stored".
		stored = new TreeNode(sourceType == SourceType.local ? "Offline" : "Stored");
		stored.setData(sourceType == SourceType.local ? "Offline" : "Stored");
		stored.setExpanded(isStoredExpanded);
		// Maps a day string to its folder node so incident sessions of the same day share one
		// folder; two incidents starting on the same day give one folder with two children.
		Map<String, TreeNode> folders = new HashMap<String, TreeNode>();

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

		for (SessionReference x : sessions) {
			if (x.getType() == SessionType.live) {
				LiveSessionReference lx = (LiveSessionReference) x;
				// A live session is listed if its profile is enabled, or if deactivated profiles
				// are not being hidden.
				if (lx.isSystemProfileEnabled() || !configuration.getCockpitFilterConfig().isHideDeactivatedSystemProfiles()) {
					TreeNode t = new TreeNode(x.getAlias());
					t.setData(x);
					live.addChild(t);
				}
			}
			if (x.getType() == SessionType.stored) {
				StoredSessionReference y = (StoredSessionReference) x;
				// recording type 1 sessions are grouped into folders by start date
				if (y.getRecordingType() != SessionReference.RECORDING_INCIDENT) {
					TreeNode t = new TreeNode(x.getAlias());
					t.setData(x);
					stored.addChild(t);
				} else {
					// The start time is read as epoch milliseconds and formatted with the default
					// time zone, which decides the folder.
					String folderName = formatter.format(new Date(y.getStartTime()));
					TreeNode treeNode = folders.get(folderName);
					if (treeNode == null) {
						treeNode = new TreeNode(folderName);
						treeNode.setData(folderName);
						stored.addChild(treeNode);
						folders.put(folderName, treeNode);
					}
					TreeNode t = new TreeNode(x.getAlias());
					t.setData(x);
					treeNode.addChild(t);
				}
			}
		}

		root.removeAllChildren();
		// Only a server source shows the Live group; any other source shows just the stored group.
		if (sourceType == SourceType.server) {
			root.addChild(live);
		}
		root.addChild(stored);
	}
}
