package com.dynatrace.diagnostics.portlets.session.browser.tree;

import com.dynatrace.diagnostics.portlets.session.browser.ArtifactGroupMetaData;
import com.dynatrace.diagnostics.sdk.resources.images.BaseImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Groups session artifacts into a tree structure by label.
 */
public class LabelStructureBuilder extends ArtifactTreeStructureBuilder
{
   /** Label used for artifacts without any labels. */
   private static final Collection<String> NO_LABELS_SUBSTITUTE;
   static
   {
      // This one-element list is shared by every build. It is only iterated, never modified.
      NO_LABELS_SUBSTITUTE = new ArrayList<String>(1);
      NO_LABELS_SUBSTITUTE.add("NO LABELS ASSIGNED");
   }
   
   /**
    * Creates new instance of the labels session group structure builder.
    * 
    * @param treeNodeExpansionStates
    *       the tree node expansion states to be used to store and set node
    *       expansion states; <code>null</code> if the states should not be
    *       stored and set
    */
   public LabelStructureBuilder(final TreeNodeStateMemory treeNodeExpansionStates)
   {
      super(treeNodeExpansionStates);
   }
   
   /**
    * Represents single label group.
    *
    */
   private static class LabelGroup
   {
      /** Creates new instance.
       * @param metaData
       *       meta data of the represented group
       * @param treeNode
       *       tree node representing the group
       */
      LabelGroup(final ArtifactGroupMetaData metaData, final TreeNodeInterface treeNode)
      {
         this.metaData = metaData;
         this.treeNode = treeNode;
      }
      
      /** Meta data of the represented group. */
      ArtifactGroupMetaData metaData = null;
      
      /** Tree node representing the group. */
      TreeNodeInterface treeNode = null;
   }
   
   // documentation is inherited
   public void build(final Collection<StoredSessionMetaData> filtered,
         final TreeNodeInterface root, 
         final TreeNodeFactory<StoredSessionMetaData> treeNodeFactory)
   {
      // The capacity is sized to the artifact count. The number of labels can be higher or lower.
      final HashMap<String, LabelGroup> labelGroups = new HashMap<String, LabelGroup>(filtered.size());
      
      Collection<String> labels = null;
      ArtifactGroupMetaData artifactGroup = null;
      TreeNodeInterface artifactNode = null;
      LabelGroup labelGroup = null;
      
      for (final StoredSessionMetaData artifact : filtered)
      {
         if (artifact == null)
         {
            continue;
         }
         
         labels = artifact.getLabels();
         
         // artifacts without any labels are assigned dummy label
         if (labels == null || labels.size() < 1)
         {
            // A null or empty label collection falls back to the placeholder label. This way every
            // non-null artifact shows at least once, unless all of its labels are null.
            labels = NO_LABELS_SUBSTITUTE;
         }
         
         for (final String label : labels)
         {
            if (label == null)
            {
               continue;
            }
            
            // Groups are keyed on the exact label string. Labels that differ only in case form
            // separate groups.
            labelGroup = labelGroups.get(label);
            
            if (labelGroup == null)
            {
               // create new artifact group
               artifactGroup = new ArtifactGroupMetaData(label);
               artifactNode = treeNodeFactory.createNode(artifactGroup);
               labelGroup = new LabelGroup(artifactGroup, artifactNode);
               labelGroups.put(label, labelGroup);
               // A group is attached to root when its label is first seen. Group order therefore
               // follows iteration order over the artifacts, not HashMap order.
               root.addChild(labelGroup.treeNode);
            }

            // an artifact is shown under each label
            labelGroup.treeNode.addChild(treeNodeFactory.createNode(artifact));
            // An artifact with several labels adds its size to each of those groups. A label
            // repeated within one artifact adds the node and the size twice.
            labelGroup.metaData.setSize(labelGroup.metaData.getSize() + artifact.getSize());
         }
      }
   }
   
   // documentation is inherited
   public ImageReference getImage()
   {
      return BaseImageManager.instance().getImageReference("label.gif");
   }

   // documentation is inherited
   public String getLabel()
   {
      return "Label";
   }

   // documentation is inherited
   public String getToolTipText()
   {
      return "Group by Label";
   }
}
