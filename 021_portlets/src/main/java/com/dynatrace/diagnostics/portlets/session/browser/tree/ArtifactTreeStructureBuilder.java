package com.dynatrace.diagnostics.portlets.session.browser.tree;

import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.ui.components.tree.AbstractTreeStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import java.util.Collection;

/**
 * Build a structure describing grouping to be applied to {@linkplain TreeNodeInterface tree} of
 * sessions of artifacts.
 * 
 */
public abstract class ArtifactTreeStructureBuilder extends AbstractTreeStructureBuilder<StoredSessionMetaData>
{
   
   /** The default limit value for node expanding. */
   private static final int EXPANDING_TREE_NODES_DEFAULT_LIMIT = 50;
   
   /** The limit for the node expanding. */
   private int expandingTreeNodesLimit = EXPANDING_TREE_NODES_DEFAULT_LIMIT;

   /** The tree node expansion states. */
   private TreeNodeStateMemory treeNodeExpansionStates = null;
   
   /**
    * Gets the expanding tree nodes limit. When the size of the StoredSessionMeaData (nodes) is greater than the limit 
    * them all tree nodes are collapsed. 
    * 
    * @return expanding tree nodes limit.
    */
   public int getExpandingTreeNodesLimit()
   {
      return expandingTreeNodesLimit;
   }

   /**
    * Sets the expanding tree nodes limit. When the size of the StoredSessionMeaData (nodes) is greater than the limit 
    * them all tree nodes are collapsed. 
    * 
    * @param expandingTreeNodesLimit value of expanding tree nodes limit.
    */
   public void setExpandingTreeNodesLimit(final int expandingTreeNodesLimit)
   {
      this.expandingTreeNodesLimit = expandingTreeNodesLimit;
   }
   
   /**
    * Check if the expanding limit exceeded. 
    * @param artifactNum the number of artifacts.
    *  
    * @return true if the limit is exceeded.<br>
    *         false otherwise.
    */
   private boolean isExpandingLimitExceeded(final int artifactNum)
   {
      // The comparison is strictly greater. With the default 50, a collection of exactly 50 still
      // expands and 51 collapses. A limit of 0 or less collapses any non-empty collection.
      return expandingTreeNodesLimit < artifactNum;
   }
   
   // documentation is inherited
   public final void build(final Collection<StoredSessionMetaData> all, final Collection<StoredSessionMetaData> filtered, 
         final TreeNodeInterface root, 
         final TreeNodeFactory<StoredSessionMetaData> treeNodeFactory)
   {
      // The subclass must build the group nodes first. Expansion states are applied to the
      // children of root, so they have to exist already. A null filtered collection builds no
      // groups.
      if (filtered != null)
      {
         build(filtered, root, treeNodeFactory);
      }
      
      // Without a state memory, expansion is whatever the subclass build left on the nodes.
      if (treeNodeExpansionStates != null)
      {
         if (filtered != null)
         {
            // if the filtered collection of artifacts is too big, all tree nodes are initially collapsed, so the
            // browser is available
            final boolean isTreeNodeByDefaultExpanded = ! isExpandingLimitExceeded(filtered.size());
            // The size limit only picks the default. Any state already remembered for a group name
            // still takes precedence.
            treeNodeExpansionStates.setNodeExpansionStates(root, isTreeNodeByDefaultExpanded);
         }
         else
         {
            // Without a filtered collection there is no size to check, so the memory's own default
            // is used.
            treeNodeExpansionStates.setNodeExpansionStates(root);
         }
      }
   }

   /**
    * Constructs a ArtifactTreeStructureBuilder.
    * 
    * @param treeNodeExpansionStates
    *       the tree node expansion states to be used to store and set node
    *       expansion states; <code>null</code> if the states should not be
    *       stored and set
    */
   protected ArtifactTreeStructureBuilder(final TreeNodeStateMemory treeNodeExpansionStates)
   {
      // This may be null, which turns off storing and restoring expansion states.
      this.treeNodeExpansionStates = treeNodeExpansionStates;
   }
   
   /**
    * Build the structure where the session and artifact nodes will be added.
    * 
    * @param filteredSessions
    *           filtered collection of session metadata; never <code>null</code>.
    * @param root
    *          root tree node, i.e. a tree node which children represent groups of
    *          session artifacts (e.g. split group by technology yields up to four nodes
    *          (one node for each technology)). New groups must be added as children of
    *          the root.
    * @param treeNodeFactory
    *           the tree node factory to be used to create tree nodes.
    */
   protected abstract void build(final Collection<StoredSessionMetaData> filteredSessions,
         final TreeNodeInterface root, 
         final TreeNodeFactory<StoredSessionMetaData> treeNodeFactory);
}
