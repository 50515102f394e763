package com.dynatrace.diagnostics.portlets.session.browser.tree;

import com.dynatrace.diagnostics.portlets.session.browser.ArtifactGroupMetaData;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Last1h;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Last24h;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LastMonth;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LastWeek;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LastYear;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.resources.images.BaseImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

import java.util.Collection;
import java.util.Date;

/**
 * Groups session artifacts into  tree structure by session capture start period <br>
 *
 */
public class CaptureStartStructureBuilder extends ArtifactTreeStructureBuilder
{
   /** Time frames to be used for capture start grouping. */
   private static LocationIndependentTimeframe[] TIMEFRAMES = {
      Last1h.getInstance(), Last24h.getInstance(), LastWeek.getInstance(), 
         LastMonth.getInstance(), LastYear.getInstance(), Older.getInstance()};
   
   /**
    * Creates new instance of the capture start session group structure builder.
    * 
    * @param treeNodeExpansionStates
    *       the tree node expansion states to be used to store and set node
    *       expansion states; <code>null</code> if the states should not be
    *       stored and set
    */
   public CaptureStartStructureBuilder(final TreeNodeStateMemory treeNodeExpansionStates)
   {
      super(treeNodeExpansionStates);
   }
   
   /**
    * Represents single capture start group.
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
      
      /** Sum of sizes of its items. */
      int size = 0;
   }
   
   // documentation is inherited
   public void build(final Collection<StoredSessionMetaData> filtered,
         final TreeNodeInterface root, 
         final TreeNodeFactory<StoredSessionMetaData> treeNodeFactory)
   {
      // There is one group per entry of TIMEFRAMES, in the same order. Group i always belongs to
      // TIMEFRAMES[i].
      final ArtifactGroup[] groups = new ArtifactGroup[TIMEFRAMES.length];

      // initialize all the groups
      int i = 0;
      ArtifactGroupMetaData metaData = null;
      TreeNodeInterface treeNode = null;
      for (i = 0; i < groups.length; ++i)
      {
         // Each group is named after its time frame. The label is appended to the node name, which
         // is the key TreeNodeStateMemory uses.
         metaData = new ArtifactGroupMetaData(TIMEFRAMES[i].getName());   
         treeNode = treeNodeFactory.createNode(metaData);
         treeNode.setName(metaData.getName() + getLabel());
         groups[i] = new ArtifactGroup(metaData, treeNode);
      }
      
      TreeNodeInterface artifactNode = null;
      Date date = null;
      
      for (final StoredSessionMetaData artifact : filtered)
      {
         if (artifact == null)
         {
            continue;
         }

         // The node is created before the date check. An artifact without a begin date is skipped
         // and appears in no group.
         artifactNode = treeNodeFactory.createNode(artifact);

         date = artifact.getBeginDate();

         if (date == null)
         {
            continue;
         }
         
         // The first frame whose start time is not after the begin date wins. TIMEFRAMES runs from
         // the most recent frame to the widest, so an artifact lands in the narrowest window that
         // holds it. For example, a date 3 hours old fails Last1h and matches Last24h. Older
         // starts at 0, so it catches any non-negative time. A date before 1970 matches no frame
         // and is dropped.
         for (i = 0; i < TIMEFRAMES.length; ++i)
         {
            if (date.getTime() >= TIMEFRAMES[i].getStartTime())
            {
               groups[i].treeNode.addChild(artifactNode);
               // An artifact is counted in exactly one group, because of the break below.
               groups[i].size += artifact.getSize();
               break;
            }
         }
      }
      
      for (i = 0; i < groups.length; ++i)
      {
         // Only frames that received artifacts are shown. Their size is set just before attaching.
         if (! groups[i].treeNode.isLeave())
         {
            groups[i].metaData.setSize(groups[i].size);
            root.addChild(groups[i].treeNode);
         }
      }
   }
   
   /** Magic time-frame marking all time older times than those managed by other time-frames. */
   @ExcludeFromSerializer("com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory")
   private static class Older extends LocationIndependentTimeframe
   {
      /** Creates new instance. */
      private Older()
      {
         super();
      }
      
      /**
       * Returns instance of this frame. <br>
       *
       * @return instance
       */
      static public Older getInstance()
      {
         // Each call returns a new instance, not a shared one.
         return new Older();
      }

      // first time can be 0 ms, last back to current time
      // documentation is inherited
      public long getStartTime(final long currentTimeInMilliseconds)
      {
         // A start of 0 (the epoch) makes this the catch-all last frame in TIMEFRAMES.
         return 0;
      }
      
      // documentation is inherited
      public long getEndTime(final long currentTimeInMilliseconds)
      {
         return currentTimeInMilliseconds;
      }
      
      // documentation is inherited
      public LocationIndependentTimeframe.TimeframeType getTimeframeType()
      {
         return null;
      }
      
      // documentation is inherited
      public long getDuration(final long currentTimeInMilliseconds)
      {
         // The start is 0, so the duration equals the current time.
         return currentTimeInMilliseconds;
      }

      // documentation is inherited
      public String getName()
      {
         return "Older";
      }
   }
   
   // documentation is inherited
   public int[] getColumnIndicesToHide()
   {
      return null;
   }
   
   // documentation is inherited
   public ImageReference getImage()
   {
      return BaseImageManager.instance().getImageReference("date.gif");
   }

   // documentation is inherited
   public String getLabel()
   {
      return "Capturing Start";
   }

   // documentation is inherited
   public String getToolTipText()
   {
      return "Group by Capturing Start";
   }
}
