/*
 * Updates an existing session in place. The constructor moves every pool writer to the end of its
 * pool. updateBusinessTransactionData rewrites one path's header bytes at that path's stored file
 * position. performFixup sums the profile, channel and pool sizes and writes the total into the
 * header and the meta session file. A 128-byte DefaultBufferDispenser, wrapped by a
 * WriteableBufferManager, is the scratch space shared between the header serializer and the
 * channel write.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileWriter;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferManager;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.RootExecPathInfo;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.global.apimapping.ApiStringMap;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.util.modern.ChannelUtils;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This writer implementation supports updating a series within a session without keeping changed offsets of the measureOffsetPool into account.
 * This implies, that the measureOffsetPool refers to the latest configuration.
 */
public class SessionTimeSeriesUpdateFileWriter extends SessionFileWriter {

	private static Logger log = Logger.getLogger(SessionTimeSeriesUpdateFileWriter.class.getName());

	private DefaultBufferDispenser tmpBufDispenser;
	private WriteableBufferManager writeableManager;
	
	public SessionTimeSeriesUpdateFileWriter(File outDir, String profileFileName, ApiStringMap apiStringMap, PurePathSessionInfo session, StoredSessionManagerInterface sessionManager) throws IOException, UnsupportedVersionException{
		
		super(outDir, apiStringMap, true, sessionManager, session);
	
		// Runs right after the superclass constructor has set up the pools, and before the writer
		// state is marked as started.
		adaptPoolsForTimeSeriesUpdate();
		
		if(log.isLoggable(Level.INFO)){
			log.log(Level.INFO, "process configuration changes on " + session.getName() );
		}
		
		writerState = WriterState.SESSION_STARTED;
		
		// The session size starts as the profile file's length, and performFixup later adds the
		// channel and pool sizes to it. File.length returns 0 if the file does not exist.
		File sessionProfileFile = new File(outDir, profileFileName);
		session.setSize(sessionProfileFile.length());
		
		sessionInfo = session;
		
		// Starts at 128 bytes; the dispenser allocates a bigger buffer whenever a path header
		// needs more.
		tmpBufDispenser = new DefaultBufferDispenser(128);
		writeableManager = new WriteableBufferManager(tmpBufDispenser);
	}
	
	
	private void adaptPoolsForTimeSeriesUpdate() throws IOException{	
		// prepare, position our writers at the end of the working pools
		pathIndex.moveToEnd();
		pathMetaIndex.moveToEnd();
		stringPool.moveToEnd();
		blobPool.moveToEnd();
		classPool.moveToEnd();
		agentPool.moveToEnd();
		apiIndexPool.moveToEnd();
		apiPriorityPool.moveToEnd();
		measurePool.moveToEnd();
		metricPool.moveToEnd();
		metricGroupPool.moveToEnd();
		incidentPool.moveToEnd();
		measureOffsetPool.moveToEnd();
	}
	
	
	@Override
	protected void performFixup() throws IOException {
		if(log.isLoggable(Level.INFO)){
			log.log(Level.INFO, "perform size fixup" );
		}
		
		// For example, a profile of 1,000 bytes, a channel of 200 and pools of 300 and 500 give
		// 1000 + 200 + 300 + 500 = 2,000.
		long totalSize = sessionInfo.getSize() + channel.size();
		for(PoolFileWriter<?,?> writer : poolWriters){
			totalSize += writer.getSize();
		}
		
		// Eight bytes hold the size as a big-endian long, ByteBuffer's default order. flip makes
		// those eight bytes readable for the positional write.
		ByteBuffer dateBuffer = ByteBuffer.allocateDirect(8);	
		dateBuffer.putLong(totalSize);
		dateBuffer.flip();
		ChannelUtils.writeFully(channel, dateBuffer, SessionConstants.OFFSET_SESSION_INFO_SIZE);			
		
		// The in-memory info and the meta session file are updated after the header, so all three
		// carry the same size.
		sessionInfo.setSize(totalSize);
		writeMetaSessionFile(sessionInfo);
	}

	
	/**
	 * Synchronized because every call shares the one scratch buffer and the channel.
	 */
	public synchronized void updateBusinessTransactionData(RootExecPathInfo curPathInfo, List<BusinessTransactionData> businessTransactionData) throws IOException{		
		// A null or empty list leaves both the path and the file untouched.
		if(businessTransactionData==null || businessTransactionData.size()==0)return;
			
		curPathInfo.execPath.setBusinessTransactions(businessTransactionData);
		
		// Serializes the updated header into the scratch buffer through the writeable manager. It
		// returns the offset that, together with the 8 bytes after startPosition, places the
		// rewritten bytes.
		int offset = pathHeaderEntry.performFixup(curPathInfo, (BufferDispenserInterface) writeableManager, primEmitters);		
		
		// Fetched only after the fixup. A request larger than the current capacity makes the
		// dispenser allocate a new buffer, and getBuffer returns that newest one.
		ByteBuffer buffer = tmpBufDispenser.getBuffer();
		
		// flip turns the bytes just written into the readable range that channel.write sends.
		buffer.flip();
		// For example, startPosition 4096 and offset 12 write at 4096 + 8 + 12 = 4116.
		channel.write(buffer, curPathInfo.startPosition+8+offset);
	}
	

}
