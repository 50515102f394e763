/*
 * Loads a visit session metadata file from disk into a VisitSessionInfo. It reads the generic file
 * header and the 16-byte session header from one buffer. The stored major and minor version then
 * pick a file entry from VisitSessionFileEntryFactory, and that entry decodes the body from the
 * same channel. The file is opened read-only, and the channel and file are closed whether reading
 * succeeds or fails.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverAdapter;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.StreamFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataInputReadableBufferWrapper;
import com.dynatrace.diagnostics.core.serialization.file.FileHeader;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.VisitSessionInfo;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.Objects;

public class VisitSessionInfoReader63 implements SessionMetaDataReaderInterface, VisitSessionInfoReaderInterface {
   private final File file;

   public VisitSessionInfoReader63(File file) {
      this.file = Objects.requireNonNull(file);
   }

   /**
    * Metadata and visit session info come from the same read; this only delegates.
    */
   public StoredSessionMetaData readMetaData() throws IOException {
      return this.readVisitSessionInfo();
   }

   public VisitSessionInfo readVisitSessionInfo() throws IOException {
      RandomAccessFile raf = null;
      FileChannel channel = null;

      VisitSessionInfo result;
      try {
         raf = new RandomAccessFile(this.file, "r");
         channel = raf.getChannel();
         SessionMetaDataReaderInterface.DirectBufferDispenser dbd = new SessionMetaDataReaderInterface.DirectBufferDispenser(channel);
         // One buffer covers the generic file header and the session header after it, decoded in
         // that order.
         ReadableBufferInterface bb = dbd.nextBuffer(FileHeader.getSize() + 16);
         FileHeader header = FileHeader.readHeader(new DataInputReadableBufferWrapper(bb), FileHeader.FileSignature.VisitSession_MetaSession);
         VisitSessionHeader1 vsh = VisitSessionHeaderEntry1.deserializeHeader(bb);
         // Moves the channel to the first byte after both headers, so the entry's body reads start
         // there.
         channel.position((long)(FileHeader.getSize() + 16));

         try {
            StreamFileEntryInterface metaSessionEntry = (StreamFileEntryInterface)VisitSessionFileEntryFactory.getInstance().getFileEntryFor(vsh.sessionMajorVersion, vsh.sessionMinorVersion);
            // The base directory is the folder holding the file, and no application config is
            // offered.
            PrimitiveResolverAdapter resolver = new PrimitiveResolverAdapter() {
               public File getBaseDirectory() {
                  return VisitSessionInfoReader63.this.file.getParentFile();
               }

               public <T> T resolveApplicationConfig(Class<T> typeClass) throws IOException {
                  return null;
               }
            };
            // Options are passed as null; VisitSessionHeaderEntry1.deserialize does not read them.
            VisitSessionInfo si = (VisitSessionInfo)metaSessionEntry.deserialize(dbd, resolver, null);
            vsh.updateSessionInfo(si, header);
            result = si;
         } catch (UnsupportedVersionException e) {
            // Rethrown with the product version from the file header, keeping the original
            // exception as the cause.
            throw new UnsupportedVersionException("VisitSession created by dynaTrace version " + header.getVersion() + " not supported", e);
         }
      } finally {
         // The channel is closed before the file it came from.
         if(channel != null) {
            channel.close();
         }

         if(raf != null) {
            raf.close();
         }

      }

      return result;
   }
}
