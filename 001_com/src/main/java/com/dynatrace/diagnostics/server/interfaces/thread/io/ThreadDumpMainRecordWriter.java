package com.dynatrace.diagnostics.server.interfaces.thread.io;

import com.dynatrace.diagnostics.core.serialization.file.FileHeader;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.io.AbstractDumpMainRecordWriter;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadDumpMainRecord;

/**
* This writer can be used to write the main record of a thread dump resource.
*/
public class ThreadDumpMainRecordWriter extends AbstractDumpMainRecordWriter {

 /* (non-Javadoc)
  * @see com.dynatrace.diagnostics.server.interfaces.memory.io.AbstractDumpMainRecordWriter#getFileSignature()
  */
 @Override
 protected FileHeader.FileSignature getFileSignature() {
	 // This must match the signature ThreadDumpMainRecordReader expects, or written main files
	 // will not be readable by it.
	 return FileHeader.FileSignature.ThreadDump_Main;
 }

 /* (non-Javadoc)
  * @see com.dynatrace.diagnostics.server.interfaces.memory.io.AbstractDumpMainRecordWriter#getMainRecordType()
  */
 @Override
 protected Class<? extends DumpMainRecord> getMainRecordType() {
	 // This must be the type argument of ThreadDumpMainRecordReader, because the reader looks up
	 // its serializer by that class.
	 return ThreadDumpMainRecord.class;
 }
 
}
