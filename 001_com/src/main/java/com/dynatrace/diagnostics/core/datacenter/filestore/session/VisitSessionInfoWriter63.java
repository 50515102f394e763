/*
 * Writes a VisitSessionInfo to a metadata file in the layout VisitSessionInfoReader63 reads. The
 * layout is a generic file header, a 16-byte session header with magic and the session's major and
 * minor version, then the body from the file entry the factory returns for those versions. Bytes
 * gather in a growable in-memory buffer and go to the channel in two parts, headers first and body
 * second. The file is opened in rwd mode, so content writes reach storage synchronously.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.StreamFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferManager;
import com.dynatrace.diagnostics.core.serialization.buffer.GrowableBufferManager;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.BufferDispenserManagerWrapper;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataOutputWriteableBufferWrapper;
import com.dynatrace.diagnostics.core.serialization.file.FileHeader;
import com.dynatrace.diagnostics.core.serialization.interfaces.BufferManagerInterface;
import com.dynatrace.diagnostics.sdk.sessions.VisitSessionInfo;
import com.dynatrace.diagnostics.util.modern.ChannelUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

public class VisitSessionInfoWriter63 implements VisitSessionInfoWriterInterface {
   private File file;

   public VisitSessionInfoWriter63(File file) {
      this.file = file;
   }

   public void writeSessionInfo(VisitSessionInfo info) throws IOException {
      RandomAccessFile raf = null;
      FileChannel channel = null;

      try {
         raf = new RandomAccessFile(this.file, "rwd");
         channel = raf.getChannel();
         GrowableBufferManager gbm = new GrowableBufferManager();
         // The writeable manager draws its buffers from the growable manager and carries the
         // session's file reference compression setting.
         WriteableBufferManager wbm = new WriteableBufferManager((BufferDispenserInterface)new BufferDispenserManagerWrapper((BufferManagerInterface)gbm), info.getFileReferenceCompression());
         // Reserves room for the file header plus the 16-byte session header before either is
         // written.
         wbm.nextBuffer(FileHeader.getSize() + 16);
         FileHeader.writeHeader(new DataOutputWriteableBufferWrapper(wbm.getBuffer()), FileHeader.FileSignature.VisitSession_MetaSession, info.getFileFormatVersion());
         VisitSessionHeader1 vsh = new VisitSessionHeader1();
         vsh.magic = SessionConstants.MAGIC_BYTES;
         vsh.sessionMajorVersion = info.getSessionMajorVersion();
         vsh.sessionMinorVersion = info.getSessionMinorVersion();
         VisitSessionHeaderEntry1.serializeHeader(vsh, wbm.getBuffer());
         // flip exposes exactly the gathered header bytes to writeFully; clear then lets the same
         // manager collect the body from its start.
         gbm.flip();
         ChannelUtils.writeFully(channel, gbm.getBuffer());
         gbm.clear();
         // The versions just written into the header choose the entry, and the reader looks the
         // entry up from those same header values, so both sides use the same body layout.
         StreamFileEntryInterface fe = (StreamFileEntryInterface)VisitSessionFileEntryFactory.getInstance().getFileEntryFor(vsh.sessionMajorVersion, vsh.sessionMinorVersion);
         // The emitter is null; VisitSessionHeaderEntry1 passes it along without using it.
         fe.serialize(info, (BufferDispenserInterface)wbm, null);
         gbm.flip();
         ChannelUtils.writeFully(channel, wbm.getBuffer().getBuffer());
      } finally {
         // The channel is closed before its file, in both success and failure.
         if(channel != null) {
            channel.close();
         }

         if(raf != null) {
            raf.close();
         }

      }

   }
}
