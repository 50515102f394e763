package com.dynatrace.diagnostics.portlets.session.browser.tree;

import com.dynatrace.diagnostics.portlets.session.browser.ArtifactGroupMetaData;
import com.dynatrace.diagnostics.sdk.resources.images.BaseImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import java.util.Collection;
import java.util.HashMap;

/**
 * Groups session artifacts into  tree structure by SystemProfile <br>
 *
 */
public class SystemProfileStructureBuilder extends ArtifactTreeStructureBuilder
{

   /**
    * Creates new instance of the system profile group structure builder.
    * 
    * @param treeNodeExpansionStates
    *       the tree node expansion states to be used to store and set node
    *       expansion states; <code>null</code> if the states should not be
    *       stored and set
    */
   public SystemProfileStructureBuilder(final TreeNodeStateMemory treeNodeExpansionStates)
   {
      super(treeNodeExpansionStates);
   }
   
   /**
    * Represents single system profile group.
    *
    */
   private static class ArtifactGroup
   {
      /** Creates new instance.
       * @param metaData
       *       meta data of the represented group
       * @param treeNode
       *       tree node representing the group
       */
      ArtifactGroup(final ArtifactGroupMetaData metaData, final TreeNodeInterface treeNode)
      {
         this.metaData = metaData;
         this.treeNode = treeNode;
      }
      
      /** Meta data of the represented group. */
      ArtifactGroupMetaData metaData = null;
      
      /** Tree node representing the group. */
      TreeNodeInterface treeNode = null;
   }
   
   /** Column to be hidden (SystemProfile column). */
   private static final int[] COLUMNS_TO_HIDE = {3};
   
   // documentation is inherited
   public void build(final Collection<StoredSessionMetaData> filtered,
         final TreeNodeInterface root, 
         final TreeNodeFactory<StoredSessionMetaData> treeNodeFactory)
   {
      final HashMap<String, ArtifactGroup> groups = new HashMap<String, ArtifactGroup>();
      
      ArtifactGroupMetaData artifactGroup = null;
      TreeNodeInterface artifactNode = null;
      String systemProfileId = null;
      ArtifactGroup group = null;
      // This is strictly less than the limit, while the base class collapses only above it. With
      // the default 50, exactly 50 artifacts start collapsed here.
      final boolean expandTreeNodes = filtered.size() < getExpandingTreeNodesLimit();
      // fill in the structure
      for (final StoredSessionMetaData artifact : filtered)
      {
         if (artifact == null)
         {
            continue;
         }
         
         // put the artifact into the map representing the structure
         artifactNode = treeNodeFactory.createNode(artifact);           

         systemProfileId = artifact.getSystemProfileId();

         if (systemProfileId == null)
         {
            continue;
         }

         // Groups are keyed on the exact profile id string.
         group = groups.get(systemProfileId);
         
         if (group == null)
         {
            // create new artifact group
            artifactGroup = new ArtifactGroupMetaData(systemProfileId);
            
            final TreeNodeInterface groupNode = treeNodeFactory.createNode(artifactGroup);
            // The label is appended to the node name, which is the key TreeNodeStateMemory uses.
            groupNode.setName(artifactGroup.getName() + getLabel());
            group = new ArtifactGroup(artifactGroup, groupNode);
            groups.put(systemProfileId, group);
            // This is only the initial state. When a state memory is set, the base class applies
            // remembered or default states afterwards and overrides it.
            group.treeNode.setExpanded(expandTreeNodes);
            // Groups are attached in the order their profile is first seen.
            root.addChild(group.treeNode);
         }

         // The size is accumulated directly on the group metadata as artifacts arrive.
         group.metaData.addSize(artifact.getSize());

         group.treeNode.addChild(artifactNode);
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
      return BaseImageManager.instance().getImageReference("rule.gif");
   }

   // documentation is inherited
   public String getLabel()
   {
      return "System Profile";
   }

   // documentation is inherited
   public String getToolTipText()
   {
      return "Group by System Profile";
   }
}
