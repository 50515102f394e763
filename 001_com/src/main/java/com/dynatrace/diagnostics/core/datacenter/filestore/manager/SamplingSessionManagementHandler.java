/*
 * Sampling-dump variant of the dump session handler: it passes the sampling IO factory to the base
 * class and, when the dump metadata file is updated, copies the session info into the main record.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.manager;

import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SamplingDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SamplingDumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.sampling.io.SamplingIOFactory;

public class SamplingSessionManagementHandler extends DumpSessionManagementHandler {

   public SamplingSessionManagementHandler(SamplingIOFactory ioFac) {
      super(ioFac);
   }

   @Override
   protected void updateDumpMetaDataFile(DumpMainRecord mainRecord, StoredSessionMetaData sessionInfo) {
      // Records of any other type are left unchanged, while the session info is cast without a
      // check and so must be sampling session info.
      if (mainRecord instanceof SamplingDumpMainRecord) {
         SamplingDumpMainRecord mRec = (SamplingDumpMainRecord) mainRecord;
         SamplingDumpSessionInfo sI = (SamplingDumpSessionInfo) sessionInfo;
         mRec.updateFrom(sI);
      }
   }
   
}
