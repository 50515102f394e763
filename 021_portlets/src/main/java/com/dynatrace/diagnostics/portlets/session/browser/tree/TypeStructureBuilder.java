package com.dynatrace.diagnostics.portlets.session.browser.tree;

import com.dynatrace.diagnostics.portlets.session.browser.ArtifactGroupMetaData;
import com.dynatrace.diagnostics.portlets.session.browser.EnumPresenter;
import com.dynatrace.diagnostics.sdk.resources.images.BaseImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import java.util.Collection;

/**
 * Groups session artifacts into  tree structure by Type <br>
 *
 */
public class TypeStructureBuilder extends ArtifactTreeStructureBuilder
{
   /**
    * Creates new instance of the type group structure builder. 
    * 
    * @param treeNodeExpansionStates
    *       the tree node expansion states to be used to store and set node
    *       expansion states; <code>null</code> if the states should not be
    *       stored and set
    */
   public TypeStructureBuilder(final TreeNodeStateMemory treeNodeExpansionStates)
   {
      super(treeNodeExpansionStates);
   }
   
   /** Column to be hidden (type column). */
   private static final int[] COLUMNS_TO_HIDE = {2};
   
   // documentation is inherited
   public void build(final Collection<StoredSessionMetaData> filtered,
         final TreeNodeInterface root, 
         final TreeNodeFactory<StoredSessionMetaData> treeNodeFactory)
   {
      // One group node is created up front for every group type constant, stored at the index of
      // its ordinal.
      final EnumPresenter.ArtifactGroupType[] types = EnumPresenter.ArtifactGroupType.values();
      final TreeNodeInterface[] groups = new TreeNodeInterface[types.length];
      final int[] groupSizes = new int[types.length];
      ArtifactGroupMetaData group = null;
      
      for (int typeOrdinal = 0; typeOrdinal < groups.length; ++typeOrdinal)
      {
         group = new ArtifactGroupMetaData(types[typeOrdinal]);
         groups[typeOrdinal] = treeNodeFactory.createNode(group);
         // The label is appended to the node name, which is the key TreeNodeStateMemory uses.
         groups[typeOrdinal].setName(group.getName() + getLabel());
         groupSizes[typeOrdinal]= 0;
      }
      
      TreeNodeInterface artifactNode = null;
      EnumPresenter.ArtifactGroupType groupType = null;
      int typeOrdinal;
      
      for (final StoredSessionMetaData artifact : filtered)
      {
         if (artifact == null)
         {
            continue;
         }

         artifactNode = treeNodeFactory.createNode(artifact);

         // Unlike the other builders, nothing is checked here. Every artifact type must map to a
         // non-null group type, or the ordinal call fails.
         groupType = EnumPresenter.ArtifactGroupType.instance(artifact.getType());
         
         typeOrdinal = groupType.ordinal();
         
         groups[typeOrdinal].addChild(artifactNode);
         groupSizes[typeOrdinal] += artifact.getSize();
      }
      
      for (typeOrdinal = 0; typeOrdinal < groups.length; ++typeOrdinal)
      {
         if (! groups[typeOrdinal].isLeave())
         {
            // The cast relies on the node carrying the ArtifactGroupMetaData it was created from
            // above.
            group = (ArtifactGroupMetaData) groups[typeOrdinal].getData();
            // The size is set only after all artifacts have been summed, and only for groups that
            // are shown.
            group.setSize(groupSizes[typeOrdinal]);
            root.addChild(groups[typeOrdinal]);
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
      return BaseImageManager.instance().getImageReference("types.gif");
   }

   // documentation is inherited
   public String getLabel()
   {
      return "Type";
   }

   // documentation is inherited
   public String getToolTipText()
   {
      return "Group by Type";
   }
}
