/*
 * Shows a modal dialog where the user picks an agent configuration from a tree of sessions, agent
 * groups, agent mappings and agent instances, and returns the choice as a GlobalAgentIdentifier.
 * openContent stores the AgentBrowserInfo and a starting identifier before calling open(), because
 * initContent reads agentBrowserInfo while the dialog content is being created. The tree is built
 * from getGlobalAgentMappingIdentifiers and the agent infos of each identifier, sorted by label
 * text, and first shown with no selection. OK or a double click walks from the selected node up to
 * the root to fill a fresh identifier, which getGlobalAgentIdentifier then returns.
 */
package com.dynatrace.diagnostics.client.domain.configuration.agent;

import com.dynatrace.diagnostics.global.AgentBrowserInfo;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.GlobalAgentIdentifier;
import com.dynatrace.diagnostics.global.GlobalAgentMappingIdentifier;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.tree.AbstractTreeStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.tree.DefaultTreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeComponent;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

public class AgentBrowserDialog extends ConfigurationDialog {
	
	/**
	 * Set by openContent before open(); initContent reads it both for the list of mapping
	 * identifiers and for the agent infos of each one.
	 */
	private AgentBrowserInfo agentBrowserInfo;
	/**
	 * Holds the identifier passed to openContent until OK is pressed with a node selected, then
	 * the identifier built from the tree; after a cancel, the one passed in is still returned.
	 */
	private GlobalAgentIdentifier globalAgentIdentifier;	
	
	/**
	 * Null until initContent runs, which is why validateAllComponents checks it before use.
	 */
	private TreeComponent<GlobalAgentMappingIdentifier> tree;	

	public AgentBrowserDialog(final Shell parentShell) {
		super(parentShell, SWT.RESIZE | SWT.APPLICATION_MODAL);
	}

	protected Point getDefaultShellSize() {
		return new Point(500, 440);
	}
	
	@Override
	protected Composite createDialogContent(final Composite parent) {		
		setTitle("Pick one of the listed agent configurations");
		return super.createDialogContent(parent);
	}

	protected Image getTitleImage() {
		return ImageManager.instance().getImage("dlg/usersheader.gif");
	}

	@Override
	protected String getTitleText() {
		return "Agent Browser";
	}

	/**
	 * Builds the label provider, then a comparator based on those labels, then the tree structure,
	 * and only then creates the widget and hands it the finished root.
	 */
	protected void initContent(final Composite parent) {
		// create label provider
		final LabelProvider labelProvider = new LabelProvider() {
			@Override
			public String getText(final Object element) {
				// Session nodes show the unique session id and agent nodes the instance name;
				// group and mapping nodes hold plain key strings, so toString shows the key
				// itself.
				final TreeNodeInterface node = (TreeNodeInterface) element;
				final Object data = node.getData();
				if (data instanceof SessionReference) {
					final SessionReference sessionReference = (SessionReference) data;
					return sessionReference.getUniqueSessionId();
				} else if (data instanceof AgentInfo) {
					final AgentInfo agentInfo = (AgentInfo) data;
					return agentInfo.getInstanceName();
				} else {
					return data.toString();
				}
			}

			@Override
			public Image getImage(final Object element) {
				final TreeNodeInterface node = (TreeNodeInterface) element;
				final Object data = node.getData();
				if (data instanceof SessionReference) {
					return ImageManager.instance().getImage("rule.gif");
				} else if (data instanceof AgentInfo) {
					return ImageManager.instance().getImage("agent.gif");
				} else {
					return ImageManager.instance().getImage("agents.gif");
				}
			}			
		};
		// create comparator
		final Comparator<TreeNodeInterface> comparator = new Comparator<TreeNodeInterface>() {
			@Override
			public int compare(final TreeNodeInterface o1, final TreeNodeInterface o2) {
				// Siblings are ordered by the same text the labels show, so the displayed order
				// follows the labels.
				final String text1 = labelProvider.getText(o1);
				final String text2 = labelProvider.getText(o2);
				return CompareUtils.compareString(text1, text2);
			}
		};
		
		// create TreeStructureBuilder
		final TreeStructureBuilder<GlobalAgentMappingIdentifier> structureBuilder;
		structureBuilder = new AbstractTreeStructureBuilder<GlobalAgentMappingIdentifier>() {
			@Override
			public void build(final Collection<GlobalAgentMappingIdentifier> all,
					final Collection<GlobalAgentMappingIdentifier> filtered, 
					final TreeNodeInterface root,
					final TreeNodeFactory<GlobalAgentMappingIdentifier> treeNodeFactory) {

				// The tree is built as session, then agent group, then agent mapping, then agents.
				// Each map makes sure a node for a key is created and attached only once per
				// build; a group is keyed with its session, and a mapping with its session and
				// group, as the same keys recur in other sessions.
				final HashMap<SessionReference, TreeNodeInterface> sessionNodes = new HashMap<>();
				final HashMap<List<Object>, TreeNodeInterface> groupNodes = new HashMap<>();
				final HashMap<List<Object>, TreeNodeInterface> mappingNodes = new HashMap<>();

				// build structure
				for (GlobalAgentMappingIdentifier globalAgentMappingIdentifier : all) {
					final SessionReference sessionReference = globalAgentMappingIdentifier.getSessionReference();
					TreeNodeInterface sessionNode = sessionNodes.get(sessionReference);
					if (sessionNode == null) {
						sessionNode = treeNodeFactory.createNode(sessionReference);
						sessionNodes.put(sessionReference, sessionNode);
						root.addChild(sessionNode);
					}
					final String agentGroupReferenceKeyId = globalAgentMappingIdentifier
							.getAgentGroupReferenceKeyId();
					final List<Object> groupKey = Arrays.<Object>asList(sessionReference, agentGroupReferenceKeyId);
					TreeNodeInterface groupNode = groupNodes.get(groupKey);
					if (groupNode == null) {
						groupNode = treeNodeFactory.createNode(agentGroupReferenceKeyId);
						groupNodes.put(groupKey, groupNode);
						sessionNode.addChild(groupNode);
					}
					final String agentMappingReferenceKeyId = globalAgentMappingIdentifier
							.getAgentMappingReferenceKeyId();
					final List<Object> mappingKey = Arrays.<Object>asList(sessionReference, agentGroupReferenceKeyId, agentMappingReferenceKeyId);
					TreeNodeInterface mappingNode = mappingNodes.get(mappingKey);
					if (mappingNode == null) {
						mappingNode = treeNodeFactory.createNode(agentMappingReferenceKeyId);
						mappingNodes.put(mappingKey, mappingNode);
						groupNode.addChild(mappingNode);
					}
					// Agent nodes are not deduplicated: each AgentInfo gets its own leaf under the
					// mapping node. A null collection leaves the mapping without children.
					final Collection<AgentInfo> agentInfos = agentBrowserInfo
							.getAgentInfos(globalAgentMappingIdentifier);
					if (agentInfos != null) {
						for (AgentInfo agentInfo : agentInfos) {
							final TreeNodeInterface agentNode = treeNodeFactory.createNode(agentInfo);
							mappingNode.addChild(agentNode);
						}
					}
				}
			}
			
			@Override
			public boolean handleSorting(final TreeNodeInterface root, final Comparator<TreeNodeInterface> defaultComparator) {
				// change the sort order of the tree
				root.sortChildren(defaultComparator);
				// Sorts the root's direct children, then the children of each node that getSubPath
				// returns for the root.
				final List<TreeNodeInterface> children = root.getSubPath();
				for (TreeNodeInterface child : children) {
					child.sortChildren(defaultComparator);
				}
				return true;
			}
		};

		// create tree
		final DefaultTreeNodeFactory<GlobalAgentMappingIdentifier> treeNodeFactory = new DefaultTreeNodeFactory<>();
		final TreeNodeInterface root = treeNodeFactory.createRoot();
		// No filtered collection is passed; this builder reads only the full collection.
		structureBuilder.build(agentBrowserInfo.getGlobalAgentMappingIdentifiers(), null, root, treeNodeFactory);
		structureBuilder.handleSorting(root, comparator);

		// add group component to parent
		final Group group = new Group(parent, SWT.SHADOW_ETCHED_IN);
		group.setText("Agent Configurations");
		group.setLayout(new GridLayout());
		group.setLayoutData(new GridData(GridData.FILL_BOTH));		

		// create tree component
		tree = new TreeComponent<>(group, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		tree.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
		tree.setLabelProvider(labelProvider);
		tree.addSelectionChangedListener(new ISelectionChangedListener(){

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Each selection change runs validation again, so the message about a missing
				// selection appears or clears as the user clicks.
				validateAllComponents();
			}
			
		});
		tree.addDoubleClickListener(new IDoubleClickListener(){

			@Override
			public void doubleClick(DoubleClickEvent event) {
				// Double-clicking accepts the dialog the same way as OK, using the node just
				// clicked as the selection.
				okPressed();
			}});
		tree.setInput(root);
		tree.redrawUpdate();

		// expand all nodes
		tree.expandAll();

		// clear the selection
		selectGlobalAgentIdentifier(globalAgentIdentifier);

		// check controls
		validateAllComponents();
	}

		
	private void selectGlobalAgentIdentifier(final GlobalAgentIdentifier globalAgentIdentifier) {
		tree.setEmptySelection();
	}
	
	@Override
	public void validateAllComponents() {
		final int selectionCount;
		// Before initContent creates the tree, or once the tree is disposed, there is nothing to
		// check and the input counts as valid.
		if (tree != null && !tree.isDisposed()) {
			selectionCount = tree.getSelectionCount();
			if (selectionCount == 0) {
				setValidInput("Please select any agent configuration");
				return;
			}
		}
		setValidInput(null);
	}
	
	public GlobalAgentIdentifier getGlobalAgentIdentifier() {
		return globalAgentIdentifier;
	}
	
	public int openContent(final AgentBrowserInfo agentBrowserInfo) {
		// Starts from a new GlobalAgentIdentifier, which getGlobalAgentIdentifier also returns if
		// the dialog is cancelled.
		return openContent(agentBrowserInfo, new GlobalAgentIdentifier());
	}
	
	public int openContent(final AgentBrowserInfo agentBrowserInfo, final GlobalAgentIdentifier globalAgentIdentifier) {
		this.agentBrowserInfo = agentBrowserInfo;
		this.globalAgentIdentifier = globalAgentIdentifier;
		// Returns whatever open() returns; the chosen identifier has to be read afterwards with
		// getGlobalAgentIdentifier.
		return open();
	}

	@Override
	protected void okPressed() {
		final TreeNodeInterface node = tree.getSelectedTreeNode();
		if (node != null) {
			// Builds a new identifier instead of changing the one passed in; each level on the way
			// up adds its own part. Example: selecting an agent sets its process id, then the
			// mapping key, group key and session from its ancestors. Selecting a group node sets
			// only the group key and the session.
			globalAgentIdentifier = new GlobalAgentIdentifier();
			TreeNodeInterface current = node;
			while (current != null) {
				updateGlobalAgentIdentifier(globalAgentIdentifier, current);
				current = current.getParent();
			}
		}
		// Runs even when nothing is selected, in which case the stored identifier stays unchanged.
		super.okPressed();
	}

	/**
	 * Writes into the globalAgentIdentifier field; okPressed has just replaced that field with the
	 * identifier it passes here, so on that path both are the same object.
	 */
	private void updateGlobalAgentIdentifier(final GlobalAgentIdentifier identifier, final TreeNodeInterface node) {
		final Object data = node.getData();
		// A node without data adds nothing to the identifier.
		if (data == null) {
			return;
		}
		if (data instanceof SessionReference) {
			globalAgentIdentifier.getAgentMappingIdentifier().setSessionReference((SessionReference) data);
		} else if (data instanceof AgentInfo) {
			final AgentInfo agentInfo = (AgentInfo) data;
			globalAgentIdentifier.setProcessId(agentInfo.getProcessId());
		} else if (node.getParent().getData() instanceof SessionReference) {
			globalAgentIdentifier.getAgentMappingIdentifier().setAgentGroupReferenceKeyId((String) data);
		} else {
			globalAgentIdentifier.getAgentMappingIdentifier().setAgentMappingReferenceKeyId((String) data);
		}
	}
}
