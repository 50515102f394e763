package com.dynatrace.diagnostics.portlets.session.browser.tree;

import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeStateListener;

import java.util.HashMap;

/**
 * Listener watching nodes expansion changes and remembering the node expansion state. For each node (based on node name
 * value) the latest expansion state is stored. The states can be used by
 * {@linkplain ArtifactTreeStructureBuilder tree structure builders} to set the node expansion state when the structure
 * of the tree is changed.<br>
 * Nodes without a stored state get the default expansion state (expanded / collapsed).
 */
public class TreeNodeStateMemory implements TreeNodeStateListener
{
   /** Map storing the expansion state of nodes. The key is the node name and the value is the node expansion state:
    * <code>true</code> if the node is expanded; <code>false</code> otherwise. */
   private final HashMap<String, Boolean> states = new HashMap<String, Boolean>();

   /** if <code>true</code>, then all next treeNodes are by default expanded, otherwise
    * a default treeNode have expansion set to <code>false</code> */
   private boolean isTreeNodeByDefaultExpanded = true;

   /**
    * Constructs a TreeNodeStateMemory with isTreeNodeByDefaultExpanded set to true.
    */
   public TreeNodeStateMemory()
   {
      super();
   }

   /**
    * Constructs a TreeNodeStateMemory with the specified value as a default one.
    * 
    * @param isTreeNodeByDefaultExpanded
    *           <code>true</code> if the nodes are by default expanded; <code>false</code> otherwise.
    */
   public TreeNodeStateMemory(boolean isTreeNodeByDefaultExpanded)
   {
      super();
      // The default is used only for groups that have no remembered state.
      setTreeNodeByDefaultExpanded(isTreeNodeByDefaultExpanded);
   }

   /**
    * Set default tree nodes expansion.
    * 
    * @param isTreeNodeByDefaultExpanded
    *           the TreeNodeByDefaultExpanded to set; <code>true</code> if the nodes are by default expanded; 
    *           otherwise they are by default collapsed
    */
   public void setTreeNodeByDefaultExpanded(final boolean isTreeNodeByDefaultExpanded)
   {
      // This only affects the one-argument setNodeExpansionStates. The two-argument overload takes
      // its default as a parameter.
      this.isTreeNodeByDefaultExpanded = isTreeNodeByDefaultExpanded;
   }

   /**
    * Convenience method returning value of the TreeNodeByDefaultExpanded property.
    * 
    * @return <code>true</code> if the nodes are by default expanded; 
    *         <code>false</code> otherwise.
    */

   public boolean isTreeNodeByDefaultExpanded()
   {
      return isTreeNodeByDefaultExpanded;
   }

   /**
    * This method is called when expansion state is changed. The name of the node is used to identify the node and the
    * expansion state value is remembered.
    * 
    * @param node
    *           the tree node which expansion state was changed.
    * @param expansionState
    *           the expansion state value: <code>true</code> if the node is expanded, <code>false</code> if collapsed.
    */
   private void expansionChanged(final TreeNodeInterface node, final boolean expansionState)
   {
      // States are keyed on the node name alone. Any two nodes with the same name share one entry,
      // and the latest change wins.
      states.put(node.getName(), Boolean.valueOf(expansionState));
   }

   /**
    * Sets expansion states of nodes in the meaning of groups, i.e. the root node represents tree and its children
    * represent groups. This method set expansion states to groups (using state saved for the group to be set at
    * appropriate {@linkplain TreeNodeInterface nodes}). If the state for a node was not saved yet, the default node
    * expansion state is set.<br>
    * 
    * @param root
    *           the root tree node which children represent groups to set their expansion state from previously stored
    *           states. 
    */
   public void setNodeExpansionStates(final TreeNodeInterface root)
   {
      // This uses the default stored in this instance.
      setNodeExpansionStates(root, isTreeNodeByDefaultExpanded);
   }
   
   /**
    * Sets expansion states of nodes in the meaning of groups, i.e. the root node represents tree and its children
    * represent groups. This method set expansion states to groups (using state saved for the group to be set at
    * appropriate {@linkplain TreeNodeInterface nodes}). If the state
    * for a node was not saved yet, the specified expansion state is set.
    * 
    * @param root
    *           the root tree node which children represent groups to set their expansion state from previously stored
    *           states.
    * @param isTreeNodeByDefaultExpanded <code>true</code> means that all treeNodes will be default set to expanded, 
    *        when <code>false</code> all ne treeNodes will be default set to collapsed
    */
   public void setNodeExpansionStates(final TreeNodeInterface root, final boolean isTreeNodeByDefaultExpanded)
   {
      // A null root is ignored and nothing is changed.
      if (root == null)
      {
         return;
      }
      
      // Only direct children of root, the groups, are set. Deeper nodes keep whatever state they
      // have.
      final TreeNodeInterface[] groupNodes = root.getChildren();
      Boolean state = null;

      for (int i = 0; i < groupNodes.length; ++i)
      {
         // get expansion state of the group
         state = states.get(groupNodes[i].getName());

         if (state == null)
         {
            // The default applies only to names never seen expanding or collapsing. A remembered
            // state always takes precedence.
            groupNodes[i].setExpanded(isTreeNodeByDefaultExpanded); // set default value
         }
         else
         {
            // The value is non-null here, so unboxing cannot fail.
            groupNodes[i].setExpanded(state);
         }
      }
   }

   /**
    * Clears node expansion state data.
    */
   public void clearNodeExpansionStates()
   {
      // After clearing, every group falls back to the default on the next apply.
      states.clear();
   }

   /**
    * Handles collapsed node expansion state.
    * 
    * @param node
    *           the collapsed node.
    */
   public void treeNodeCollapsed(final TreeNodeInterface node)
   {
      // Collapses are remembered as well, so a group the user closed stays closed after a rebuild.
      expansionChanged(node, false);
   }

   /**
    * Handles expanded node expansion state.
    * 
    * @param node
    *           the expanded node.
    */
   public void treeNodeExpanded(final TreeNodeInterface node)
   {
      expansionChanged(node, true);
   }
   
   /**
    * Method of inherited listener interface. Not implemented in this class.
    * 
    * @param node
    *           checked node.
    */
   public void treeNodeChecked(final TreeNodeInterface node)
   {
      // not implemented
   }
   
   /**
    * Method of inherited listener interface. Not implemented in this class.
    * 
    * @param node
    *           unchecked node.
    */
   public void treeNodeUnchecked(final TreeNodeInterface node)
   {
      // not implemented
   }
}
