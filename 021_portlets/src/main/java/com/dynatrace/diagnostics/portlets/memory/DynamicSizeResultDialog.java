/*
 * Shows the outcome of a dynamic or GC size calculation in a resizable dialog. The static opener
 * unpacks the session and result from a parameter array, attaches the data provider and opens the
 * dialog. createContents then sets the title and message, and createDialogArea lays out a
 * two-column results grid. When at most one object and one class were calculated, it adds
 * reachable-object and non-finalized details, listing non-finalized objects in a sortable tree
 * grouped by class. That tree's context menu runs reference analysis or dynamic size calculation
 * through the same data provider.
 */
package com.dynatrace.diagnostics.portlets.memory;

import com.dynatrace.diagnostics.portlets.analytics.AnalyticsPortletLabelProvider;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeComponentInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeTableSortManager;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualRootNode;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeTableComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DynamicSizeResult;
import com.dynatrace.diagnostics.util.modern.HashableIntegerWrapper;

import java.text.NumberFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog showing details of the calculation of the dynamic size
 * (or dynamic size and GC size) for objects or classes selected at
 * a table or tree.
 */
public class DynamicSizeResultDialog extends TitleAreaDialog {

	private DynamicSizeResult dynamicSizeResult;
	/**
	 * The context menu actions read this when they run, so it must be set before a menu entry is
	 * used; openDynamicSizeResult sets it before opening.
	 */
	private MemoryDumpDataProvider<?, ?> dataProvider;

	/**
	 * Half the parent shell's height, used as the details group's height hint when non-finalized
	 * objects are listed; an 800-pixel parent gives 400.
	 */
	private int defaultHeight = -1;
	
	/**
	 * Default-locale formatter for the counts, e.g. 12345 shows as 12,345 in an English locale.
	 */
	NumberFormat numberFormat = NumberFormat.getInstance();

	/**
	 * Create dialog.
	 */
	private DynamicSizeResultDialog(Shell parentShell, DumpSessionInfo dumpMainInfo, DynamicSizeResult dynamicSizeResult) {
		super(parentShell);
		// Lets the user maximise, minimise, close and resize the dialog.
		this.setShellStyle(SWT.MAX | SWT.MIN | SWT.CLOSE | SWT.RESIZE);
		this.dynamicSizeResult = dynamicSizeResult;
		
		defaultHeight = parentShell.getBounds().height / 2;
	}

	public void setMemoryDumpDataProvider(MemoryDumpDataProvider<?,?> dataProvider) {
		this.dataProvider = dataProvider;
	}
	
	/**
	 * Expects parameters[0] to be the DumpSessionInfo and parameters[1] the DynamicSizeResult;
	 * other types throw ClassCastException.
	 */
	public static void openDynamicSizeResult(Shell parentShell, Object[] parameters, MemoryDumpDataProvider<?,?> dataProvider) {
		DumpSessionInfo dumpMainInfo = (DumpSessionInfo) parameters[0];
		DynamicSizeResult dynamicSizeResult = (DynamicSizeResult) parameters[1];
		DynamicSizeResultDialog dialog = new DynamicSizeResultDialog(parentShell, dumpMainInfo, dynamicSizeResult);
		dialog.setMemoryDumpDataProvider(dataProvider);
		dialog.open();
	}
	
	@Override
	protected final Control createContents(Composite parent) {

		// The base class builds the title area, dialog area and buttons first, so the title and
		// message can only be set afterwards.
		Control controls = super.createContents(parent);

		getShell().setText("Calculate Dynamic Size");

		String title = "Calculation finished";
		
		String message = null;

		List<DumpObjectInfo> dumpObjectInfos = dynamicSizeResult.getAllDumpObjectInfos();
		if (dumpObjectInfos != null) {
			// Exactly one object gives a title ending " for Object" and a message like 'Foo@42'.
			// Any other size, including an empty list, gives the aggregated-result message, and a
			// null list leaves only the plain title.
			if (dumpObjectInfos.size() == 1) {
				title += " for Object";
				
				DumpObjectInfo dumpObjectInfo = dumpObjectInfos.get(0);
				int objectId = dumpObjectInfo.getObjectID();
				String className = dumpObjectInfo.getClassName();
				if (className != null) {
					message = "'" + className + "@" + objectId + "'";
				}
				
			} else {
				message = "Multiple objects calculated, showing aggregated result";
			}
		}
		
		setTitle(title);

		if (message != null) {
			setMessage(message);
		}
		return controls;
	}

	// Only a close button is shown.
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
	}

	// Create dialog area
	@Override
	protected Control createDialogArea(Composite parent) {

		// Create the top level composite for the dialog
		Composite composite = (Composite) super.createDialogArea(parent);
		Composite main = new Composite(composite, SWT.NONE);
		main.setLayoutData(new GridData(GridData.FILL_BOTH));
		main.setLayout(new GridLayout());

		Group resultGroup = new Group(main, SWT.SHADOW_ETCHED_IN);
		resultGroup.setText("Results");
		resultGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Two columns: each row adds a caption label and then its value label, so labels must be
		// created in pairs to stay aligned.
		resultGroup.setLayout(new GridLayout(2, false));

		Label label;
		
		label = new Label(resultGroup, SWT.NONE);
		label.setText("Calculated Objects:");
		int objectCount = 0;
		List<DumpObjectInfo> dumpObjectInfos = dynamicSizeResult.getAllDumpObjectInfos();
		if (dumpObjectInfos != null) {
			objectCount = dumpObjectInfos.size();
		}
		label = new Label(resultGroup, SWT.NONE);
		label.setText(numberFormat.format(objectCount));
		
		label = new Label(resultGroup, SWT.NONE);
		label.setText("Calculated Classes:");
		int classCount = 0;
		List<DumpClassInfo> dumpClassInfos = dynamicSizeResult.getAllDumpClassInfos();
		if (dumpClassInfos != null) {
			classCount = dumpClassInfos.size();
		}
		label = new Label(resultGroup, SWT.NONE);
		label.setText(numberFormat.format(classCount));

		label = new Label(resultGroup, SWT.NONE);
		label.setText("Dynamic Size:");
		label = new Label(resultGroup, SWT.NONE);
		label.setText(UiUtils.formatBytes(dynamicSizeResult.getTotalDynamicSize()));

		// The GC row is added only for a positive total; a zero or negative total hides it.
		if (dynamicSizeResult.getTotalGCSize() > 0) {
			label = new Label(resultGroup, SWT.NONE);
			label.setText("Simulated GC Size:");
			label = new Label(resultGroup, SWT.NONE);
			label.setText(UiUtils.formatBytes(dynamicSizeResult.getTotalGCSize()));
		}
		
		boolean showReachableAndNonFinalizedCounts = true;
		// Details are shown only for a single-target calculation: 1 object and 0 classes shows
		// them, while 2 objects or 2 classes hide them.
		if ((classCount > 1) || (objectCount > 1)) {
			showReachableAndNonFinalizedCounts = false;
		}
		
		if (showReachableAndNonFinalizedCounts) {
			label = new Label(resultGroup, SWT.NONE);
			label.setText("Reachable Objects:");
			label = new Label(resultGroup, SWT.NONE);
			label.setText(numberFormat.format(dynamicSizeResult.getTotalReachableObjectsCount()));
		}

		label = new Label(resultGroup, SWT.NONE);
		label.setText("Calculation Time:");
		label = new Label(resultGroup, SWT.NONE);
		// The calculation time is divided by 1000 for display in seconds.
		label.setText((dynamicSizeResult.getCalculationTime() / 1000) + " Seconds");

		if (showReachableAndNonFinalizedCounts) {
			int nonFinalizedObjectCount = dynamicSizeResult.getTotalNonFinalizedObjectCount();
			List<DumpObjectInfo> nonFinalizedObjects = dynamicSizeResult.getNonFinalizedObjects();
			
			Group extendedGroup = new Group(main, SWT.SHADOW_ETCHED_IN);
			extendedGroup.setText("Details");
			GridData data = new GridData();
			// The height hint is applied only when there are non-finalized objects to list and the
			// count is positive; otherwise the group keeps its natural height.
			if (nonFinalizedObjects != null && nonFinalizedObjects.size() > 0 && nonFinalizedObjectCount > 0) {
				data.heightHint = defaultHeight;
			}
			data.grabExcessVerticalSpace = true;
			data.grabExcessHorizontalSpace = true;
			data.verticalAlignment = GridData.FILL;
			data.horizontalAlignment = GridData.FILL;
			extendedGroup.setLayoutData(data);
			extendedGroup.setLayout(new GridLayout());
			
			label = new Label(extendedGroup, SWT.NONE);
			label.setText("Non-Finalized Objects:" + numberFormat.format(nonFinalizedObjectCount));
			if (nonFinalizedObjects != null && nonFinalizedObjects.size() > 0) {
				final VirtualRootNode rootNode = new VirtualRootNode();
				final MemoryDumpContentTableConfig tableConfig = new MemoryDumpContentTableConfig();
				final TreeComponentInterface<DumpRecordInfo> tree = this.createTree(extendedGroup,SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
				tree.setLabelProvider( new AnalyticsPortletLabelProvider() {
					public TableConfiguration<?> getTableConfiguration() {
						return tableConfig;
					}
				});
	
				tree.createTreeTable(tableConfig);
				// The sorter reaches the data through getRoot, which returns the same root node
				// that is filled below.
				TreeTableSortManager<DumpRecordInfo> treeSorter = new MemoryDumpContentSorter(tableConfig) {
					private static final long serialVersionUID = -5668689258664948699L;
					public TreeNodeInterface getRoot() {
						return rootNode;
					}
					
				};
				tree.enableSorting(treeSorter);
	
				// Create the context menu
				MenuManager menuManager = new MenuManager();
				// Both actions look up the provider and the current tree selection only when they
				// run, so they act on whatever nodes are selected when the menu entry is chosen.
				MemoryDumpContentAction analyzeReferencesAction = new AnalyzeReferencesAction() {
					@Override
					protected MemoryDumpDataProvider<?, ?> getMemoryDumpDataProvider() {
						return DynamicSizeResultDialog.this.dataProvider;
					}
					@Override
					protected Collection<TreeNodeInterface> getSelection() {
						return tree.getSelectedNodes();
					}
				};
				menuManager.add(analyzeReferencesAction);
				MemoryDumpContentAction calculateDynamicSizeAction = new CalculateDynamicSizeAction() {
					@Override
					protected MemoryDumpDataProvider<?, ?> getMemoryDumpDataProvider() {
						return DynamicSizeResultDialog.this.dataProvider;
					}
					@Override
					protected Collection<TreeNodeInterface> getSelection() {
						return tree.getSelectedNodes();
					}
				};
				menuManager.add(calculateDynamicSizeAction);
	
				tree.getControl().setMenu(menuManager.createContextMenu(tree.getControl()));
	
				// Fill root node with data
				buildNonFinalizedObjectsTree(rootNode, nonFinalizedObjects);
				// The root is filled before sorting and sorted before it is handed to the tree, so
				// the tree first shows the sorted order.
				treeSorter.sort();
	
				// Show data in tree
				tree.setInput(rootNode);
			}
		}

		return composite;
	}

	
	/**
	 * Group the non-finalized objects below one node per class.
	 * 
	 * @param rootNode root node to fill
	 * @param dumpObjectInfos non-finalized objects
	 */
	private void buildNonFinalizedObjectsTree(VirtualRootNode rootNode, List<DumpObjectInfo> dumpObjectInfos) {
		rootNode.removeAllChildren();
		// Maps each class id to its class node so that each class gets one node; e.g. objects with
		// class ids 7, 7 and 9 yield two class nodes with instance counts 2 and 1, added in
		// first-seen order.
		HashMap<Integer, DumpClassObjectTreeNode> classInfoMap = new HashMap<Integer, DumpClassObjectTreeNode>();

		// One wrapper is reused as the lookup key, with its value reset for each object.
		HashableIntegerWrapper classlookup = new HashableIntegerWrapper(0);
		for (DumpObjectInfo dumpObjectInfo : dumpObjectInfos) {
			int classId = dumpObjectInfo.getClassID();
			classlookup.setInt(classId);
			DumpClassObjectTreeNode classNode = classInfoMap.get(classlookup);
			if (classNode == null) {
				// The class node gets a new DumpClassInfo named after the first object seen for
				// that id, with a count of 0 that is raised below.
				DumpClassInfo dumpClassInfo = new DumpClassInfo();
				dumpClassInfo.setClassID(classId);
				dumpClassInfo.setClassName(dumpObjectInfo.getClassName());
				dumpClassInfo.setInstanceCount(0);
				classNode = DumpClassObjectTreeNode.createClassNode(dumpClassInfo);
				rootNode.addChild(classNode);
				classInfoMap.put(classId, classNode);
			}
			
			DumpClassInfo dumpClassInfo = (DumpClassInfo) classNode.getDumpRecordInfo();
			dumpClassInfo.setInstanceCount(dumpClassInfo.getInstanceCount() + 1);

			// Writes the class node's name back onto the object, so every object under one class
			// node carries the same class name; this changes the objects that were passed in.
			dumpObjectInfo.setClassName(dumpClassInfo.getClassName());
			DumpClassObjectTreeNode objectNode = DumpClassObjectTreeNode.createObjectNode(dumpObjectInfo);
			classNode.addChild(objectNode);
		}
	}
	
	private TreeComponentInterface<DumpRecordInfo> createTree(Composite parent, int style) {
		return new TreeTableComponent<DumpRecordInfo>(parent, style);
	}
}
