/*
 * Memory-dump variant of the dump session handler. It hands the memory-dump IO factory to the base
 * class and copies raw status and dominator state from the session info into the dump main record
 * when the metadata file is updated. It reports finished as the state of a terminated session and
 * serializes deletions through this instance.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.manager;

import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpIOFactoryInterface;
import com.dynatrace.diagnostics.server.shared.exceptions.SessionNotFoundException;

import java.io.IOException;

/**
 * SessionTypeDependentManagementHandler for Memory Dumps
 * 
 *
 */
public class MemoryDumpManagementHandler extends DumpSessionManagementHandler {

   /**
    * Constructor for the MemoryDumpManagementHandler.
    * 
    * @param ioFac
    *           The IO ImplementationFactory for Memory Dumps
    */
   public MemoryDumpManagementHandler(MemoryDumpIOFactoryInterface ioFac) {
      super(ioFac);
   }

   @Override
   protected void updateDumpMetaDataFile(DumpMainRecord mainRecord, StoredSessionMetaData sessionInfo) {
      // Both casts assume memory-dump types, so any other session info or main record fails with a
      // ClassCastException.
      MemoryDumpSessionInfo info = (MemoryDumpSessionInfo) sessionInfo;

      // Three-way mapping into the raw-status byte: raw and converted gives 2, raw but not
      // converted gives 0, and not raw gives 1.
      if (info.isRawStatus()) {
         if (info.isRawButConvertedStatus()) {
            ((MemoryDumpMainRecord) mainRecord).setRawStatus((byte) 2);
         } else {
            ((MemoryDumpMainRecord) mainRecord).setRawStatus((byte) 0);
         }
      } else {
         ((MemoryDumpMainRecord) mainRecord).setRawStatus((byte) 1);
      }

      ((MemoryDumpMainRecord) mainRecord).setDominatorsCalculated(info.isDominatorsCalculated());

   }

   @Override
   public SessionMetaDataInterface.State getTerminatedSessionState() {
      return SessionMetaDataInterface.State.finished;
   }

   /**
    * Synchronized on the handler, so two deleteSession calls through the same instance run one
    * after the other while the base class does the actual deletion.
    */
   @Override
   public synchronized boolean deleteSession(StoredSessionMetaData msi) throws IOException, SessionNotFoundException {
      return super.deleteSession(msi);
   }
}
