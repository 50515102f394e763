/*
 * Reads one sampling dump directory through PoolFileReader pools, one each for strings, the main
 * record, thread infos, method infos, samples and the inheritance map. The constructor opens all
 * of them and keeps them in a list so close() can release every one. getSamples first loads every
 * thread info, keyed by hash code, and every method info, keyed by id and passed through the
 * decloakers. It then returns a lazy Iterable that turns each stored SampleTemplate into a Sample
 * with ThreadSample and MethodSample trees. As serializer listener, the reader registers the
 * string, thread info and method info pools as file cache readers.
 */
package com.dynatrace.diagnostics.server.interfaces.sampling.io;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.inheritance.InheritanceMap;
import com.dynatrace.diagnostics.core.sampling.SamplingMethodInfo;
import com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.core.serialization.file.ExternalSerializerAvailableListener;
import com.dynatrace.diagnostics.core.serialization.file.FileHeader;
import com.dynatrace.diagnostics.core.serialization.file.PoolFileReader;
import com.dynatrace.diagnostics.core.serialization.file.PoolReadingInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.EmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ResolverInterface;
import com.dynatrace.diagnostics.sdk.collections.iterator.NullSkippingIterator;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.DecloakFactory;
import com.dynatrace.diagnostics.server.interfaces.dump.Decloaker;
import com.dynatrace.diagnostics.server.interfaces.dump.NoOpDecloaker;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpEmitterInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpResolverInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.ResourceDumpReaderInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.DumpSerializationFactory;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.MethodSample;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.Sample;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SamplingDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SamplingThreadInfo;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.ThreadSample;
import com.dynatrace.diagnostics.server.interfaces.sampling.io.serializer.MethodSampleTemplate;
import com.dynatrace.diagnostics.server.interfaces.sampling.io.serializer.SampleTemplate;
import com.dynatrace.diagnostics.server.interfaces.sampling.io.serializer.ThreadSampleTemplate;
import com.dynatrace.diagnostics.util.modern.FileReference;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SamplingReader implements ExternalSerializerAvailableListener
		, ResourceDumpReaderInterface
{
	private static Logger logger = Logger.getLogger(SamplingReader.class.getName());
	/**
	 * Duplicate checks on thread and method infos run only for sessions at or above this version,
	 * and only with assertions enabled.
	 */
	private static final Version MIN_VERSION = new Version(3, 5, 0, 2197);

	/**
	 * The directory in which our sampling dump is located.
	 */
	private File directory;

	private CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> serializationFactory;
	private PoolReadingInterface<SamplingDumpMainRecord> mainRecordPool;
	private PoolReadingInterface<String> stringPool;
	private PoolReadingInterface<SamplingThreadInfo> threadInfoPool;
	private PoolReadingInterface<SamplingMethodInfo> methodInfoPool;
	private PoolReadingInterface<SampleTemplate> samplePool;
	private PoolReadingInterface<InheritanceMap> inheritanceMapPool;

	/**
	 * Every pool built by createUncachedReadPool is added here, and this list is how close() finds
	 * them.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<PoolFileReader<?>> readers = new ArrayList(10);

	/**
	 * Reused for every getMainRecord call, which sets it to 1 before each resolve.
	 */
	private FileReference mainRecordReference = new FileReference(0l);

	/**
	 * Always a NiceDecloakerFactory wrapper, so the decloaker lookups in loadMethodInfos never
	 * return null.
	 */
	private final DecloakFactory decloakFactory;

	/**
	 * Package-private; SamplingIOFactory.getReader creates it. All six pools are created here
	 * eagerly. The decloakerFactory check runs only with assertions enabled, and a null factory is
	 * still wrapped.
	 */
	SamplingReader(File dir, DecloakFactory decloakerFactory) {
		directory = dir;
		assert decloakerFactory != null : "a decloakerFactory is required";
		this.decloakFactory = new NiceDecloakerFactory(decloakerFactory);

		// Unchecked cast of the factory singleton to the emitter and resolver types the pools
		// need.
		serializationFactory = (CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface>) DumpSerializationFactory.getInstance();

		SessionReadingStats readingStats = SessionReadingStats.getStats(SessionReadingStats.SessionReadingStatType.ResourceDump);

		stringPool = createUncachedReadPool(serializationFactory, String.class, SamplingFileAccess.getStringFile(dir), FileHeader.FileSignature.Sampling_String, readingStats);
		mainRecordPool = createUncachedReadPool(serializationFactory, SamplingDumpMainRecord.class, SamplingFileAccess.getMainFile(dir), FileHeader.FileSignature.Sampling_Main, readingStats);
		threadInfoPool = createUncachedReadPool(serializationFactory, SamplingThreadInfo.class, SamplingThreadInfo.class, SamplingFileAccess.getThreadFile(dir), FileHeader.FileSignature.Sampling_ThreadInfo, readingStats);
		methodInfoPool = createUncachedReadPool(serializationFactory, SamplingMethodInfo.class, SamplingMethodInfo.class, SamplingFileAccess.getMethodsFile(dir), FileHeader.FileSignature.Sampling_MethodInfo, readingStats);

		// Stored Sample records are read back as SampleTemplate objects. makeSample later turns
		// these into Sample instances, once thread and method infos are known.
		samplePool = createUncachedReadPool(serializationFactory, Sample.class, SampleTemplate.class, SamplingFileAccess.getDumpsFile(dir), FileHeader.FileSignature.Sampling_Sample, readingStats);
		// The inheritance map file may be absent. The pool is still created, and getInheritanceMap
		// checks the file before resolving.
		inheritanceMapPool = createUncachedReadPool(serializationFactory, InheritanceMap.class, SamplingFileAccess.getInheritanceMapFile(dir), FileHeader.FileSignature.InheritanceMap, readingStats);
	}

	@Override
	public void close() {
		// Pools that are already closed are skipped, and an IOException from one pool is only
		// logged. So every remaining pool still gets closed, and a second close() call finds
		// nothing left to do.
		for (PoolReadingInterface<?> pri : readers) {
			if (!pri.isClosed()) {
				try {
					pri.close();
				} catch (IOException e) {
					logger.log(Level.WARNING, "Failed to close file: " + pri.getFile().getAbsolutePath(), e);
				}
			}
		}
	}

	@Override
	public File getDirectory() {
		return directory;
	}

	/**
	 * The Version argument only decides whether duplicate checks run. The two version strings
	 * select the decloakers, and a null string yields a no-op decloaker.
	 */
	public Iterable<Sample> getSamples(ProgressInfoInterface pii, final Version version
			, String serverCollectorVersion, String agentJava15Version) throws IOException {
		final Map<Integer, SamplingThreadInfo> threadInfos = loadThreadInfos(version);

		// We add the size of threadInfos to the progress bar, because when loading methodInfos,
		// We report progress as threadInfos + methodInfos.
		pii.setProgress(threadInfos.size());

		final Map<Long, SamplingMethodInfo> methodInfos = loadMethodInfos(pii, threadInfos.size()
				, version, serverCollectorVersion, agentJava15Version);

		// All sample templates are resolved here, before the Iterable is returned; conversion to
		// Sample happens lazily, one element at a time.
		final Iterator<SampleTemplate> sampleTemplates = samplePool.resolveAll().iterator();

		// Every iterator() call wraps the same template iterator, so the returned Iterable can be
		// walked only once. A second loop sees only what the first one left.
		return new Iterable<Sample>() {

			@Override
			public Iterator<Sample> iterator() {
				return new NullSkippingIterator<Sample>(
						new SampleConvertingIterator(sampleTemplates, threadInfos, methodInfos)
				);
			}
		};
	}

	private Iterable<SamplingThreadInfo> readThreadInfos() throws IOException {
		return threadInfoPool.resolveAll();
	}

	private Iterable<SamplingMethodInfo> readMethodInfos() throws IOException {
		return methodInfoPool.resolveAll();
	}

	@Override
	public SamplingDumpMainRecord getMainRecord() throws IOException {
		// Each call resolves the main record again and sets this reader's directory on it before
		// returning it.
		mainRecordReference.setInt(1);
		SamplingDumpMainRecord mainRecord = mainRecordPool.resolve(mainRecordReference);
		mainRecord.setDirectory(directory);
		return mainRecord;
	}

	@Override
	public InheritanceMap getInheritanceMap() throws IOException {
		// A missing inheritance map file gives null instead of a read attempt.
		if (inheritanceMapPool.getFile().exists()) {
			return inheritanceMapPool.resolve(new FileReference(1L));
		}
		return null;
	}

	@Override
	public void externalSerializerAvailable(AbstractCachedSerializers<? extends EmitterInterface, ? extends ResolverInterface> deferredSerializers, FileHeader.FileSignature signature, Version sessionVersion) {
		if (stringPool != null) {
			deferredSerializers.registerFileCacheReader(stringPool, SerializationCache.ReferenceType.INT);
		}
		if (threadInfoPool != null) {
			deferredSerializers.registerFileCacheReader(threadInfoPool, SerializationCache.ReferenceType.INT);
		}
		if (methodInfoPool != null) {
			deferredSerializers.registerFileCacheReader(methodInfoPool, SerializationCache.ReferenceType.INT);
		}
	}

	/**
	 * Builds a PoolFileReader that deserializes inputClass records as outputClass, with this
	 * reader as listener. It records the pool in readers so close() covers it.
	 */
	public final <Input, Output> PoolReadingInterface<Output> createUncachedReadPool(CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> serFactory, Class<Input> inputClass, Class<Output> outputClass, File file, FileHeader.FileSignature signature, SessionReadingStats readingStats) throws IllegalArgumentException, IllegalStateException {
		PoolFileReader<Output> pi = new PoolFileReader<Output>(serFactory, inputClass, outputClass, file, signature, this, false, readingStats);
		readers.add(pi);
		return pi;
	}

	/**
	 * Shortcut for pools whose stored type and returned type are the same.
	 */
	public final <Output> PoolReadingInterface<Output> createUncachedReadPool(CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> serFactory, Class<Output> outputClass, File file, FileHeader.FileSignature signature, SessionReadingStats readingStats) throws IllegalArgumentException, IllegalStateException {
		return createUncachedReadPool(serFactory, outputClass, outputClass, file, signature, readingStats);
	}

	/**
	 * Converts one template into a Sample that keeps the template's start and end timestamps.
	 */
	public static Sample makeSample(SampleTemplate template, Map<Integer, SamplingThreadInfo> threadInfos,
			Map<Long, SamplingMethodInfo> methodInfos) {
		return new Sample(makeThreadSamples(template.getThreadSamples(), threadInfos, methodInfos),
				template.getStartTimeStamp(), template.getEndTimeStamp());
	}

	private static Set<ThreadSample> makeThreadSamples(Set<ThreadSampleTemplate> threadSamples,
			Map<Integer, SamplingThreadInfo> threadInfos,
			Map<Long, SamplingMethodInfo> methodInfos) {
		Set<ThreadSample> convertedThreadSamples = new HashSet<ThreadSample>(threadSamples.size());
		boolean missingThreadInfos = false;
		for (ThreadSampleTemplate template : threadSamples) {
			// The thread's CPU span over this sample; for example, start 1000 and end 1600 give
			// 600. It is passed to every method node that lacks its own CPU time.
			long maxCpuTime = template.getEndCpuTime() - template.getStartCpuTime();
			int totalActive = countActive(template);
			// loadThreadInfos keys thread infos by their hash code, so the template's thread value
			// must equal that code to match.
			SamplingThreadInfo threadInfo = threadInfos.get(template.getThread());
			if (threadInfo != null) {
				convertedThreadSamples.add(new ThreadSample(threadInfo,
						makeMethodSample(template.getRootNode(), methodInfos, maxCpuTime, totalActive),
						template.getStartCpuTime(), template.getEndCpuTime()));
			} else {
				// The template is dropped. However many are missing, only one warning is logged
				// per call.
				missingThreadInfos = true;
			}
		}
		if (missingThreadInfos) {
			logger.log(Level.WARNING, "sampling session has missing thread infos");
		}
		return convertedThreadSamples;
	}

	/**
	 * Sums the active counts of the root's direct children only; for example, children with 3 and
	 * 5 give 8. A null or empty child array gives 0.
	 */
	private static int countActive(ThreadSampleTemplate template) {
		MethodSampleTemplate[] childrens = template.getRootNode().getChildren();
		if (childrens == null || childrens.length == 0) {
			return 0;
		}

		int result = 0;
		for (MethodSampleTemplate m : childrens) {
			result += m.getActive();
		}

		return result;
	}

	/**
	 * Recursively converts a template subtree, where a cpuTime of -1 marks a node with no CPU time
	 * of its own. Method info lookups by id give null for ids that were not loaded.
	 */
	protected static MethodSample makeMethodSample(MethodSampleTemplate template
			, Map<Long, SamplingMethodInfo> methodInfos, long maxCpuTime, int totalActive) {
		if (template.getCpuTime() != -1) {
			// the template carries its own cpu time
			return new MethodSample(methodInfos.get(Long.valueOf(template.getMethodInfo())),
					makeMethodSamples(template.getChildren(), methodInfos, maxCpuTime, totalActive),
					template.getActive(), template.getInactive(), template.getCpuTime());
		}
		else{
			// Without a CPU time of its own, the node gets the thread's CPU span and total active
			// count through the MethodSample constructor instead.
			return new MethodSample(methodInfos.get(Long.valueOf(template.getMethodInfo())),
					makeMethodSamples(template.getChildren(), methodInfos, maxCpuTime, totalActive),
					template.getActive(), template.getInactive(), maxCpuTime, totalActive);
		}
	}

	/**
	 * Children are converted first. A child is kept only if it has a method info or has kept
	 * children of its own. So a leaf with an unknown method id is dropped, and so is a parent with
	 * an unknown id whose children were all dropped.
	 */
	private static MethodSample[] makeMethodSamples(MethodSampleTemplate[] templates
			, Map<Long, SamplingMethodInfo> methodInfos, long maxCpuTime, int totalActive) {
		List<MethodSample> samples = new ArrayList<MethodSample>(templates.length);

		for (MethodSampleTemplate template : templates) {
			MethodSample tmplate = makeMethodSample(template, methodInfos, maxCpuTime, totalActive);
			if (tmplate.getMethodInfo() != null || tmplate.getChildCount() != 0) {
				samples.add(tmplate);
			}
		}
		return samples.toArray(new MethodSample[samples.size()]);
	}

	/**
	 * Method infos are read once, decloaked and stored by id. Progress is reported every 50
	 * entries and once at the end, offset by the thread info count. For example, an offset of 20
	 * and 120 distinct infos report 70, 120 and finally 140.
	 */
	private Map<Long, SamplingMethodInfo> loadMethodInfos(ProgressInfoInterface pii
			, int progressOffset, Version version, String serverCollectorVersion, String agentJava15Version) throws IOException {
		Iterable<SamplingMethodInfo> methodInfoList = readMethodInfos();
		final Map<Long, SamplingMethodInfo> methodInfos = new HashMap<Long, SamplingMethodInfo>(5000);

		// Duplicate ids are asserted only with assertions enabled and only for sessions at or
		// above MIN_VERSION.
		final boolean checkDuplicates = getClass().desiredAssertionStatus()
				&& version.isVersionGreaterOrEqual(MIN_VERSION);

		// These lookups go through NiceDecloakerFactory, so both decloakers are non-null; a null
		// version gives a no-op decloaker.
		final Decloaker serverCollectorClientDecloaker
			= decloakFactory.getServerCollectorClientDecloaker(serverCollectorVersion, false);

		final Decloaker agentJava15Decloaker
			= decloakFactory.getAgentJava15Decloaker(agentJava15Version, false);

		int count = 0;
		for (SamplingMethodInfo methodInfo : methodInfoList) {
			// A later info with the same id replaces the earlier one in the map.
			SamplingMethodInfo prevMethodInfo
				= methodInfos.put(methodInfo.getMethodId(),
					decloakMethodInfo(serverCollectorClientDecloaker, agentJava15Decloaker, methodInfo));

			if (checkDuplicates) {
				assert prevMethodInfo == null : "got duplicate methodInfos";
			}

			count++;
			if (count % 50 == 0) {
				pii.setProgress(progressOffset + methodInfos.size());
			}
		}
		// report last count
		pii.setProgress(progressOffset + methodInfos.size());

		return methodInfos;
	}

	/**
	 * The server collector decloaker is tried first. The class name is decloaked before the method
	 * name, and the method lookup uses the new class name.
	 */
	private SamplingMethodInfo decloakMethodInfo(Decloaker serverCollectorDecloaker, Decloaker agentDecloaker
			, SamplingMethodInfo si) {
		String oldClassName = si.getClassName();
		String oldMethodName = si.getMethodName();

		String newClassName = serverCollectorDecloaker.decloakClass(oldClassName);
		String newMethodName = serverCollectorDecloaker.decloakMethod(newClassName, oldMethodName);

		// Identity (not equality) is checked on purpose: no clone is made when nothing changed.
		if ((oldClassName == newClassName) && (oldMethodName == newMethodName)) {
			// only if nothing changed, try another decloaker.
			newClassName = agentDecloaker.decloakClass(oldClassName);
			// The agent decloaker starts again from the original names, not from the first
			// decloaker's output.
			newMethodName = agentDecloaker.decloakMethod(newClassName, oldMethodName);

			if ((oldClassName == newClassName) && (oldMethodName == newMethodName)) {
				// neither decloaker had an influence on the old name,
				// we can return the original object
				return si;
			}
		}

		// return a clone with new data.
		return si.cloneWithChange(newClassName, newMethodName);
	}

	/**
	 * The version matters only for the duplicate check. A later info with the same hash code
	 * replaces the earlier one.
	 */
	private Map<Integer, SamplingThreadInfo> loadThreadInfos(Version version) throws IOException {
		Iterable<SamplingThreadInfo> threadInfosList = readThreadInfos();
		final Map<Integer, SamplingThreadInfo> threadInfos = new HashMap<Integer, SamplingThreadInfo>(200);

		boolean checkDuplicates = getClass().desiredAssertionStatus();

		for (SamplingThreadInfo threadInfo : threadInfosList) {
			SamplingThreadInfo prevInfo
				= threadInfos.put(threadInfo.getHashCode(), threadInfo);

			if (checkDuplicates  && version.isVersionGreaterOrEqual(MIN_VERSION)) {
				assert prevInfo == null : "got duplicate threadInfos";
			}
		}
		return threadInfos;
	}

	/**
	 * Wraps a DecloakFactory so lookups never return null: a null version, or a null result from
	 * the delegate, gives a new NoOpDecloaker.
	 */
	public static class NiceDecloakerFactory implements DecloakFactory {

		private final DecloakFactory delegate;

		public NiceDecloakerFactory(DecloakFactory delegate) {
			this.delegate = delegate;
		}

		@Override
		public Decloaker getAgentJava15Decloaker(String version,
				boolean useCache) {
			if (version == null) {
				return new NoOpDecloaker();
			}
			Decloaker result = delegate.getAgentJava15Decloaker(version, useCache);
			return result == null ? new NoOpDecloaker() : result;
		}

		@Override
		public Decloaker getServerCollectorClientDecloaker(String version,
				boolean useCache) {
			if (version == null) {
				return new NoOpDecloaker();
			}
			Decloaker result = delegate.getServerCollectorClientDecloaker(version, useCache);
			return result == null ? new NoOpDecloaker() : result;
		}

		@Override
		public void clearCache() {}


	}

	/**
	 * Converts templates to Samples lazily, one per next() call, using the maps that getSamples
	 * loaded.
	 */
	private final static class SampleConvertingIterator implements Iterator<Sample> {

		private final Iterator<SampleTemplate> templates;
		private final Map<Integer, SamplingThreadInfo> threadInfos;
		private final Map<Long, SamplingMethodInfo> methodInfos;

		private SampleConvertingIterator(Iterator<SampleTemplate> templates,
				Map<Integer, SamplingThreadInfo> threadInfos, Map<Long, SamplingMethodInfo> methodInfos) {
			this.templates = templates;
			this.threadInfos = threadInfos;
			this.methodInfos = methodInfos;
		}

		@Override
		public boolean hasNext() {
			return templates.hasNext();
		}

		@Override
		public Sample next() {
			SampleTemplate template = templates.next();

			// A null template yields a null Sample; getSamples wraps this iterator in a
			// NullSkippingIterator.
			if (template == null) {
				return null;
			}

			return makeSample(template, threadInfos, methodInfos);
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("remove is not allowed for this iterator");
		}
	}
}
