/*
 * Holds a per-node summary of an execution path node: a flags byte, the last event type, a single
 * API bit, an API bit set and the node's position. Boolean properties are decoded from the flags
 * byte, and link-node status is decoded from the last event type. None of these values is resolved
 * through the resolver after construction.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.metaindex;

import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveResolverInterface;
import com.dynatrace.diagnostics.server.shared.ExecPathNodeMetaInfo;
import com.dynatrace.diagnostics.util.compatible.OpenBitSet;
import com.dynatrace.diagnostics.util.modern.FlagUtils;

public class ExecPathNodeMetaIndex extends AbstractMetaInfo implements ExecPathNodeMetaInfo {

   /**
    * Packs six booleans read through FlagUtils at positions 0 to 5; the position each getter reads
    * must agree with how this byte was built.
    */
   private byte flags;
   private int singleApiBit;
   private OpenBitSet apiBitSet;
   private short lastEventType;
   private long nodePosition;

   public ExecPathNodeMetaIndex(FileSessionPrimitiveResolverInterface pri,
                                byte flags,
                                short lastEventType,
                                int singleApiBit,
                                OpenBitSet apiBitSet,
                                long nodePosition) {
      super(pri);
      this.flags = flags;
      this.lastEventType = lastEventType;
      this.singleApiBit = singleApiBit;
      this.apiBitSet = apiBitSet;
      this.nodePosition = nodePosition;
   }

   public int getSingleApiBit() {
      return singleApiBit;
   }

   @Override
   public boolean isActive() {
      return FlagUtils.isFlagSet(flags, 0);
   }

   public boolean isSynchronizedNode() {
      return FlagUtils.isFlagSet(flags, 1);
   }

   @Override
   public boolean isErrorDetected() {
      return FlagUtils.isFlagSet(flags, 2);
   }

   public boolean isErrorFailingTransactionDetected() {
      return FlagUtils.isFlagSet(flags, 3);
   }

   public boolean isErrorFailingUEMActionDetected() {
      return FlagUtils.isFlagSet(flags, 4);
   }

   public boolean isDeepErrorDetected() {
      return FlagUtils.isFlagSet(flags, 5);
   }

   @Override
   public int getLastEventType() {
      return lastEventType;
   }

   @Override
   public boolean isLinkNode() {
      // Derived from lastEventType on each call rather than stored, so it always agrees with the
      // event type.
      return ExecPathNode.isLinkNode(lastEventType);
   }

   @Override
   public OpenBitSet getApiBitSet() {
      return apiBitSet;
   }

   public long getNodePosition() {
      return nodePosition;
   }

   public byte getFlags() {
      return flags;
   }

}
