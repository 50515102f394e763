package com.dynatrace.diagnostics.server.interfaces.thread.io;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.inheritance.InheritanceMap;
import com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.core.serialization.file.ExternalSerializerAvailableListener;
import com.dynatrace.diagnostics.core.serialization.file.FileHeader;
import com.dynatrace.diagnostics.core.serialization.file.PoolFileReader;
import com.dynatrace.diagnostics.core.serialization.file.PoolReadingInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.EmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ResolverInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.DecloakFactory;
import com.dynatrace.diagnostics.server.interfaces.dump.Decloaker;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpEmitterInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpResolverInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.ResourceDumpReaderInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.DumpSerializationFactory;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadDumpSession;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadStackFrameInfo;
import com.dynatrace.diagnostics.util.modern.FileReference;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provide reading access to thread dump resources.
 *
 * Must be closed after use to release the opened files.
 *
 */
public class ThreadDumpReader
implements ExternalSerializerAvailableListener, ResourceDumpReaderInterface {

	private static Logger logger = Logger.getLogger(ThreadDumpReader.class.getName());	

	/** Current open Reference */
	private FileReference reference = new FileReference(0L);
	
	/** In this directory the main file and string file are stored.*/
	private File directory;

	/**
	 * All open (pool) file readers; each of them is closed by {@link #close()}.
	 */
	private ArrayList<PoolFileReader<?>> openReaders;

	/** Pool file reader for string file */
	private PoolReadingInterface<String> stringPool;

	/** Pool file reader for the main record */
	private PoolReadingInterface<ThreadDumpMainRecord> mainRecordPool;

	/**
	 * This pool is read through the ThreadDumpSession serializer but yields ThreadInfo[].
	 */
	private PoolReadingInterface<ThreadInfo[]> threadInfoPool;

	private final DecloakFactory decloakFactory;

	/** SerializationFactory to be used while creating {@link PoolFileReader} */
	private CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> serializationFactory;

	/**
	 * @param directory The directory where the resources to
	 * use are located.
	 */
	@SuppressWarnings("unchecked")
	ThreadDumpReader(File directory, DecloakFactory decloakFactory) {
		// Every pool created through createUncachedReadPool is added to this list, so the list
		// must exist before any pool is created.
		this.openReaders = new ArrayList<PoolFileReader<?>>(10);
		this.directory = directory;
		this.decloakFactory = decloakFactory;
		this.serializationFactory = (CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface>) DumpSerializationFactory.getInstance();
		SessionReadingStats stats = SessionReadingStats.getStats(SessionReadingStats.SessionReadingStatType.ResourceDump);
		// Each pool gets this reader as its listener. Until this assignment completes, stringPool
		// is null, and externalSerializerAvailable skips registering it.
		this.stringPool = this.createUncachedReadPool(this.serializationFactory, String.class, ThreadDumpFileAccess.getStringFile(directory), FileHeader.FileSignature.ThreadDump_String, stats);
		this.mainRecordPool = this.createUncachedReadPool(this.serializationFactory, ThreadDumpMainRecord.class, ThreadDumpFileAccess.getMainFile(directory), FileHeader.FileSignature.ThreadDump_Main, stats);
		// The input type ThreadDumpSession differs from the output type ThreadInfo[], so the
		// four-argument overload is used.
		this.threadInfoPool = this.createUncachedReadPool(this.serializationFactory, ThreadDumpSession.class, ThreadInfo[].class, ThreadDumpFileAccess.getDumpsFile(directory), FileHeader.FileSignature.ThreadDump_ThreadInfo, stats);
	}

	/**
	 * Should be called to free system resources (before gc). It's safe to call this method several
	 * times.
	 */
	@Override
	public void close() {
		// Readers that are already closed are skipped, so repeated calls do no further work. A
		// failed close is only logged, and the loop continues with the remaining readers.
		for (PoolReadingInterface<?> pri : this.openReaders) {
			if (!pri.isClosed()) {
				try {
					pri.close();
				} catch (IOException e) {
					logger.log(Level.WARNING, "Failed to close file: " + pri.getFile().getAbsolutePath(), e);
				}
			}
		}
	}

	/**
	 * Method will decloak, if desired, method and class names in all thread infos
	 * @param serverCollectorClientId String with decloaking information for agent3.0 data
	 * @param agentJava15Id String with decloaking information for java1.5 agent data
	 * @return Thread informations
	 * @throws IOException
	 */
	public ThreadInfo[] getThreadInfos(String serverCollectorClientId, String agentJava15Id) throws IOException {
		// Each file holds one record, resolved at reference 1. The reference is a shared field,
		// reset before every resolve.
		reference.setInt(1);
		ThreadInfo[] threadInfos = threadInfoPool.resolve(reference);
		// Decloaking runs only when a server collector client id is given and both decloakers are
		// available. Otherwise the thread infos are returned as read.
		if (serverCollectorClientId != null) {
			Decloaker serverCollectorClientDecloaker = decloakFactory.getServerCollectorClientDecloaker(serverCollectorClientId, false);
			Decloaker agentJava15Decloaker = decloakFactory.getAgentJava15Decloaker(agentJava15Id, false);
			if (serverCollectorClientDecloaker != null && agentJava15Decloaker != null) {
				for (ThreadInfo threadInfo : threadInfos) {
					List<ThreadStackFrameInfo> list = threadInfo.getStackTrace();
					if (list != null && !list.isEmpty()) {
						ListIterator<ThreadStackFrameInfo> it = list.listIterator();
						while (it.hasNext()) {
							ThreadStackFrameInfo orig = it.next();
							String className = serverCollectorClientDecloaker.decloakClass(orig.getClassName());
							// The method name is decloaked against the already decloaked class
							// name.
							String methodName = serverCollectorClientDecloaker.decloakMethod(className, orig.getMethodName());
							// This is a reference comparison. If the first decloaker returned both
							// original String instances, neither name counts as decloaked, and the
							// Java 1.5 decloaker is tried on the original names instead. If only
							// one of the two names changed, there is no fallback.
							if (className == orig.getClassName() && methodName == orig.getMethodName()) {
								className = agentJava15Decloaker.decloakClass(orig.getClassName());
								methodName = agentJava15Decloaker.decloakMethod(className, orig.getMethodName());
							}
							// The frame is replaced by a modified clone instead of being changed
							// itself, so the stack trace list must support set.
							it.set(orig.cloneWithModification(className, methodName));
						}
					}
				}
			}
		}
		return threadInfos;
	}

	/**
	 * @return the stored main record
	 * @throws IOException
	 */
	@Override
	public ThreadDumpMainRecord getMainRecord() throws IOException {
		reference.setInt(1);
		ThreadDumpMainRecord mainRecord = mainRecordPool.resolve(reference);
		// The directory is set on every call so the record points at this reader's directory.
		mainRecord.setDirectory(this.directory);
		return mainRecord;
	}

	/**
	 * Creates uncached file reader with separated output type (compared to the simplified method)
	 *
	 * @param serializationFactory
	 * @param inputType
	 * @param outputType
	 * @param file
	 * @param fileSignature
	 * @return the created reader
	 * @throws IllegalArgumentException
	 * @throws IllegalStateException
	 */
	public final <Input,Output> PoolReadingInterface<Output> createUncachedReadPool(CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> serializationFactory, Class<Input> inputType, Class<Output> outputType, File file, FileHeader.FileSignature fileSignature, SessionReadingStats stats) throws IllegalArgumentException,IllegalStateException {
		// The reader is created uncached with this object as listener. It is registered in
		// openReaders so close() releases it.
		PoolFileReader<Output> pfr = new PoolFileReader<Output>(serializationFactory, inputType, outputType, file, fileSignature, this, false, stats);
		this.openReaders.add(pfr);
		return pfr;
	}

	/**
	 * Creates uncached file reader where output type is inputtype
	 *
	 * @param serializationFactory
	 * @param type
	 * @param file
	 * @param fileSignature
	 * @return the created reader
	 * @throws IllegalArgumentException
	 * @throws IllegalStateException
	 */
	public final <Output> PoolReadingInterface<Output> createUncachedReadPool(CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> serializationFactory, Class<Output> type, File file, FileHeader.FileSignature fileSignature, SessionReadingStats stats) throws IllegalArgumentException,IllegalStateException {
		return this.createUncachedReadPool(serializationFactory, type, type, file, fileSignature, stats);
	}

	/**
	 * @see ExternalSerializerAvailableListener#externalSerializerAvailable(AbstractCachedSerializers, FileHeader.FileSignature, Version)
	 */
	@Override
	public void externalSerializerAvailable(AbstractCachedSerializers<? extends EmitterInterface,? extends ResolverInterface> serializerMap, FileHeader.FileSignature signature, Version version) {
		if (this.stringPool != null) {
			// Only the string pool is offered to the serializer map, as a file cache reader keyed
			// by int references.
			serializerMap.registerFileCacheReader(this.stringPool, SerializationCache.ReferenceType.INT);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dynatrace.diagnostics.server.interfaces.dump.io.ResourceDumpReaderInterface#getDirectory()
	 */
	@Override
	public File getDirectory() {
		return this.directory;
	}
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.server.interfaces.dump.io.ResourceDumpReaderInterface#getInheritanceMap()
	 */
	@Override
	public InheritanceMap getInheritanceMap() throws IOException {
		return null;
	}
	
	@Override
	protected void finalize() throws Throwable {
		// This is a fallback for readers that were never closed. close() can run more than once
		// without harm, so an earlier explicit close does not conflict with it.
		this.close(); 
		super.finalize();
	}
}
