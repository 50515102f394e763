package com.dynatrace.diagnostics.portlets.session.browser.tree;

import com.dynatrace.diagnostics.portlets.session.browser.ArtifactGroupMetaData;
import com.dynatrace.diagnostics.sdk.resources.images.BaseImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import java.util.Collection;

/**
 * Groups session artifacts into  tree structure by sessions state <br>
 *
 */
public class ArtifactStateStructureBuilder extends ArtifactTreeStructureBuilder
{
   /**
    * Creates new instance of the state session group structure builder.
    * 
    * @param treeNodeExpansionStates
    *       the tree node expansion states to be used to store and set node
    *       expansion states; <code>null</code> if the states should not be
    *       stored and set
    */
   public ArtifactStateStructureBuilder(final TreeNodeStateMemory treeNodeExpansionStates)
   {
      super(treeNodeExpansionStates);
   }
   
   /** Indices of columns to be hidden. */
   private static final int[] COLUMNS_TO_HIDE = {7};
   
   // documentation is inherited
   public void build(final Collection<StoredSessionMetaData> filtered,
         final TreeNodeInterface root, 
         final TreeNodeFactory<StoredSessionMetaData> treeNodeFactory)
   {
      // One group node is created up front for every State constant, stored at the index of the
      // constant's ordinal. Adding or reordering constants therefore changes the set and order of
      // groups with no change here.
      final SessionMetaDataInterface.State[] states = SessionMetaDataInterface.State.values();
      final TreeNodeInterface[] groups = new TreeNodeInterface[states.length];
      final int[] groupSizes = new int[states.length];
      ArtifactGroupMetaData group = null;
      for (int ordinal = 0; ordinal < groups.length; ++ordinal)
      {
         group = new ArtifactGroupMetaData(states[ordinal]);
         groups[ordinal] = treeNodeFactory.createNode(group);
         // The grouping label is appended to the node name. TreeNodeStateMemory keys remembered
         // expansion states on node names.
         groups[ordinal].setName(group.getName() + getLabel());
         groupSizes[ordinal]= 0;
      }
      
      TreeNodeInterface artifactNode = null;
      SessionMetaDataInterface.State state = null;
      int ordinal;
      
      for (final StoredSessionMetaData artifact : filtered)
      {
         if (artifact == null)
         {
            continue;
         }

         // The node is created before the state check. An artifact whose state is null is skipped
         // and appears in no group.
         artifactNode = treeNodeFactory.createNode(artifact);

         state = artifact.getState();

         if (state == null)
         {
            continue;
         }
         
         // Any non-null state has an ordinal within the array bounds, because the array covers all
         // constants.
         ordinal = state.ordinal();
         groups[ordinal].addChild(artifactNode);
         groupSizes[ordinal] += artifact.getSize();
      }
      
      for (ordinal = 0; ordinal < groups.length; ++ordinal)
      {
         // Only groups that received at least one artifact are attached to root. States with no
         // artifacts show no node.
         if (! groups[ordinal].isLeave())
         {
            // The size is written to the group's metadata only after all artifacts have been
            // summed. The metadata is read back from the node's data.
            group = (ArtifactGroupMetaData) groups[ordinal].getData();
            if (group != null)
            {
               group.setSize(groupSizes[ordinal]);
               root.addChild(groups[ordinal]);
            }
         }
      }
   }
   
   // documentation is inherited
   public int[] getColumnIndicesToHide()
   {
      return COLUMNS_TO_HIDE;
   }
   
   // documentation is inherited
   public ImageReference getImage()
   {
      return BaseImageManager.instance().getImageReference("workflow/runtest.gif");
   }

   // documentation is inherited
   public String getLabel()
   {
      return "State";
   }

   // documentation is inherited
   public String getToolTipText()
   {
      return "Group by State";
   }
}
