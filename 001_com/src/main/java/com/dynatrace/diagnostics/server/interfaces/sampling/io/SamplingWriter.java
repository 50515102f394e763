/*
 * Persists one sampling session as a set of pool files in the main record's directory: strings,
 * thread infos, method infos, the main record, samples (written through a template) and
 * inheritance maps. Each writeEvent call counts the sample, merges its thread samples into
 * groupSamples under that map's lock, and appends the sample. writeMainRecord can first build a
 * root aggregate from groupSamples and derive CPU and wait hotspots, sums and overhead into the
 * main record, then writes the record at a fixed reference. Every writer gets this object as its
 * listener, and externalSerializerAvailable wires the string, thread and method writers or a fresh
 * inheritance cache into the serializer cache; writeInheritanceMap later clears that cache. All
 * writers are tracked in one list, which flush and close walk.
 */
package com.dynatrace.diagnostics.server.interfaces.sampling.io;

import com.dynatrace.diagnostics.core.datacenter.ResourceDumpFileWriter;
import com.dynatrace.diagnostics.core.datacenter.serapi.ConstantEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface;
import com.dynatrace.diagnostics.core.inheritance.InheritanceMap;
import com.dynatrace.diagnostics.core.sampling.SamplingMethodInfo;
import com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.cache.ClassInheritanceCache;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.core.serialization.file.ExternalSerializerAvailableListener;
import com.dynatrace.diagnostics.core.serialization.file.FileHeader;
import com.dynatrace.diagnostics.core.serialization.file.PoolFileWriterSimple;
import com.dynatrace.diagnostics.core.serialization.interfaces.EmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ResolverInterface;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpEmitterInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpResolverInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.DumpSerializationFactory;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpFileAccess;
import com.dynatrace.diagnostics.server.interfaces.sampling.GroupStructureBuilderHelper;
import com.dynatrace.diagnostics.server.interfaces.sampling.RootGroupThreadSampleFactory;
import com.dynatrace.diagnostics.server.interfaces.sampling.ThreadStructureBuilderHelper;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.GroupMethodSample;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.GroupThreadSample;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.Sample;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SamplingDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SamplingDumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SamplingThreadInfo;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SimpleMethodSample;
import com.dynatrace.diagnostics.server.interfaces.sampling.io.serializer.SampleTemplate;
import com.dynatrace.diagnostics.util.modern.FileReference;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections4.iterators.ArrayIterator;

/**
 * This class writes a sampling dump file
 */
public class SamplingWriter extends ResourceDumpFileWriter<SamplingDumpSessionInfo> implements ExternalSerializerAvailableListener {

	/**
	 * Caps both the CPU and the wait hotspot lists at 10 entries each.
	 */
	private static final int            hotspotLimit                     = 10;

	/**
	 * A CPU hotspot candidate is kept only if its millisecond CPU time is more than this share of
	 * the first hotspot's; with a top of 200 ms, 20 ms gives 0.1 and is rejected, while 21 ms is
	 * kept.
	 */
	private static final double    minCpuShare= 0.1;

	private static final CpuHotspotComparator       cpuHotspotComparator       = new CpuHotspotComparator();

	private static final WaitHotspotComparator      waitHotspotComparator      = new WaitHotspotComparator();
        
	/**
	 * Has an empty thread set and zero values; writeThreadsAndMethods appends it after the real
	 * samples.
	 */
	public static final Sample END_MARKER_SAMPLE = new Sample(Collections.emptySet(), 0L, 0L);

	public static class CpuHotspotComparator implements Comparator<SimpleMethodSample> {
		@Override
		public int compare(SimpleMethodSample sample1, SimpleMethodSample sample2) {
			// The arguments are swapped so that sorting gives descending CPU time, with the
			// largest first.
			return CompareUtils.compareLong(sample2.getCpuTime(), sample1.getCpuTime());
		}
	}

	public static class WaitHotspotComparator implements Comparator<SimpleMethodSample> {
		@Override
		public int compare(SimpleMethodSample sample1, SimpleMethodSample sample2) {
			// Also swapped, so sorting gives descending inactive counts.
			return CompareUtils.compareLong(sample2.inactive, sample1.inactive);
		}
	}

    private static Logger logger = Logger.getLogger(SamplingWriter.class.getName());

    private File directory = null;

    private PoolFileWriterSimple<SamplingDumpMainRecord> mainRecordWriter;

    private PoolFileWriterSimple<Sample> sampleWriter;
    
    /**
     * Each writer made by createWriter or createWriterWithTemplate is added here, in creation
     * order, and flush, makeFinishedDataAvailable and closeInternal act on this list.
     */
    private ArrayList<PoolFileWriterSimple<?>> writers = new ArrayList<PoolFileWriterSimple<?>>(10);

    private PoolFileWriterSimple<String> stringWriter;

    private PoolFileWriterSimple<SamplingThreadInfo> threadInfoWriter;

    private PoolFileWriterSimple<SamplingMethodInfo> methodInfoWriter;
    
    private PoolFileWriterSimple<InheritanceMap> inheritanceMapWriter;

    private SamplingDumpMainRecord mainRecord = null;
    
    private ClassInheritanceCache inheritanceCache;

    /**
     * Per-thread aggregates filled by updateThreadSamples and read by writeMainRecord; both access
     * it while holding its monitor.
     */
    final Map<SamplingThreadInfo, GroupThreadSample> groupSamples = new HashMap<SamplingThreadInfo, GroupThreadSample>();

    /**
     * Set by abort and read through isAborted.
     */
    private boolean aborted = false;
    
    /**
     * Creates a new SamplingWriter for the given main record and creates
     * the files that will be written to as FileWriters.
     *
     * @param mainRecord the main record of the current sampling session
     */
    public SamplingWriter(SamplingDumpMainRecord mainRecord, StoredSessionManagerInterface ssmi) throws IOException{
    	super(ssmi, mainRecord.getDumpInfo());
        this.mainRecord = mainRecord;
        this.directory = mainRecord.getDirectory();
        CommonSerializationFactory serFac=DumpSerializationFactory.getInstance();
        // A creation failure is logged, the writers created before it are closed, and it is
        // rethrown as an IOException. Fields not yet assigned are null meanwhile, which the null
        // checks in externalSerializerAvailable allow for.
        try{
        	this.stringWriter = createWriter(serFac,String.class, MemoryDumpFileAccess.getStringFile(directory), FileHeader.FileSignature.Sampling_String);
        	this.threadInfoWriter = createWriter(serFac,SamplingThreadInfo.class, SamplingFileAccess.getThreadFile(directory), FileHeader.FileSignature.Sampling_ThreadInfo);
        	this.methodInfoWriter = createWriter(serFac,SamplingMethodInfo.class, SamplingFileAccess.getMethodsFile(directory), FileHeader.FileSignature.Sampling_MethodInfo);
        	this.mainRecordWriter = createWriter(serFac,SamplingDumpMainRecord.class, SamplingFileAccess.getMainFile(directory), FileHeader.FileSignature.Sampling_Main);
        	this.sampleWriter = createWriterWithTemplate(serFac,Sample.class, SampleTemplate.class, SamplingFileAccess.getDumpsFile(directory), FileHeader.FileSignature.Sampling_Sample);
        	this.inheritanceMapWriter = createWriter(serFac,InheritanceMap.class, SamplingFileAccess.getInheritanceMapFile(directory), FileHeader.FileSignature.InheritanceMap);
        }catch(Exception e){
        	logger.log(Level.SEVERE,"failed to create poolFileWriter",e);
        	// Only the writers created before the failure are in the list yet, so only those get
        	// closed.
        	closeInternal();
        	throw new IOException("failed to create poolFileWriter", e);
        }
    }

    public SamplingDumpMainRecord getMainRecord() {
        return mainRecord;
    }

    @Override
    protected void closeInternal() throws IOException {
    	// closeAll is given every tracked writer.
    	ConstantEmitterInterface.closeAll(writers);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void abort() {
    	// Set before close, so isAborted reports true even when close throws, since that exception
    	// is only logged.
    	this.aborted = true;
        try {
            this.close();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while aborting writing", e);
        }
    }

    public void flush(){
    	try{
    		// The first IOException ends the loop, so later writers are not flushed by that call.
    		for(PoolFileWriterSimple<?> writer:writers){
    			writer.flush();
    		}
    	}catch(IOException ioe){
	        logger.log(Level.SEVERE, "Unable to write record to " + directory.getAbsolutePath(), ioe);
    	}
    }

	@Override
	public void makeFinishedDataAvailable(boolean finished) throws IOException, SerializationException {
		// Flushes every tracked writer through flushAll; any failure propagates to the caller.
		ConstantEmitterInterface.flushAll(writers);
	}

	@Override
	public File getDirectory() {
		return directory;
	}

	/**
	 * creates a new PoolFileWriter and keeps track of it.
	 */
	private <Input,OffsetType> PoolFileWriterSimple<Input> createWriter(CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> serFac, Class<Input> clazz, File file, FileHeader.FileSignature signature) throws IllegalArgumentException, IllegalStateException {
		// Passing this as the listener lets the writer call externalSerializerAvailable back.
		PoolFileWriterSimple<Input> fw =new PoolFileWriterSimple<Input>(Version.current, serFac, clazz, file, signature, this, false);
		writers.add(fw);
		return fw;
	}

	/**
	 * creates a new PoolFileWriter with the specified Template and keeps track of it.
	 */
	private <Input,Output,OffsetType> PoolFileWriterSimple<Input> createWriterWithTemplate(CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> serFac, Class<Input> clazz, Class<Output> Template, File file, FileHeader.FileSignature signature) throws IllegalArgumentException, IllegalStateException {
		// Same as createWriter, but the template class is handed to the writer along with the
		// input class.
		PoolFileWriterSimple<Input> fw =new PoolFileWriterSimple<Input>(Version.current,serFac, clazz,Template, file, signature, this, false);
		writers.add(fw);
		return fw;
	}

    /**
     * Writes the main record, computing the hotspots and sums first if requested.
     * 
     * @return true if writing was successful.
     */
	public boolean writeMainRecord(boolean isWriteThreadsAndMethods) {
		// When false, the main record is written as it currently stands, without recomputing
		// hotspots or sums.
		if(isWriteThreadsAndMethods){
	        synchronized (groupSamples) {
				// The lock keeps updateThreadSamples from changing groupSamples while the root
				// aggregate is built and while checkWritingAllowed sums it.
				GroupThreadSample rootSample = GroupStructureBuilderHelper.buildGroupThreadSample(this.groupSamples.values(), new RootGroupThreadSampleFactory());
				// With no root or no root node, all derived values are skipped and whatever the
				// main record already held is written.
				if(rootSample != null && rootSample.getRootNode() != null) {
		            Collection<SimpleMethodSample> simpleMethods = collectSimpleMethods(rootSample);
		            // Copied into a list because both update methods sort it in place; the CPU
		            // pass runs first and the wait pass re-sorts by inactive count.
		            ArrayList<SimpleMethodSample> simpleMethodsList = new ArrayList<SimpleMethodSample>(simpleMethods);
		            
		            updateCpuHotspots(simpleMethodsList);
		            updateCpuOverhead(rootSample);
		            updateWaitHotspots(simpleMethodsList);
		            
		            // Stores the summed wait time in the main record; it runs inside the lock
		            // because it iterates groupSamples.
		            this.checkWritingAllowed();
				}
			}
		}

        try {
			// emitAt uses the fixed reference 1 instead of appending like emit, so every call
			// writes the record to the same position.
			mainRecordWriter.emitAt(mainRecord, new FileReference(1L));
			// The flush happens before returning true; an IOException from either step is logged
			// and turns into false.
			mainRecordWriter.flush();
            return true;
        } catch (IOException ioe) {
            logger.log(Level.SEVERE, "Unable to write main record of "
                            + directory.getAbsolutePath(), ioe);
            return false;
        }
    }

	/**
	 * writes the event to disk
	 * @param sample
	 * @throws IOException
	 */
    public void writeEvent(Sample sample) throws IOException{
    	
    	// The count rises before the write, so a sample whose emission fails is still counted.
    	mainRecord.increaseSampleCount();
    	
    	try {
    		// Thread aggregates are updated before the sample is appended.
    		this.updateThreadSamples(sample);

    		sampleWriter.emit(sample);
		} catch (IOException ioe) {
            logger.log(Level.SEVERE, "Unable to write record to "
                    + directory.getAbsolutePath(), ioe);
            // Logged here and then rethrown so the caller also sees the failure.
            throw ioe;
		}
    }
    
    public void writeThreadsAndMethods() throws SerializationException, IOException {
    	// Appends the end marker after the samples written so far.
    	sampleWriter.emit(END_MARKER_SAMPLE);
    }
    
	/**
	 * Registers all threads that come with the sample
	 * @param sample
	 */
    private void updateThreadSamples(Sample sample){
		synchronized (groupSamples) {
			// Merges this sample's thread samples into the shared map while holding its lock.
			ThreadStructureBuilderHelper.processThreadSamples(null, this.groupSamples, sample.getThreadSamples());
		}
   		// Keeps the largest thread count seen in any one sample; a stored 5 and a sample with 8
   		// threads give 8.
   		mainRecord.setMaxConcurrentThreads(Math.max(mainRecord.getMaxConcurrentThreads(), sample.getThreadSamples().size()));
    }

    /**
     * Sums up the inactive counts of all thread samples and stores
     * the resulting wait time in the main record.
     */
    private void checkWritingAllowed() {
    	// Only positive inactive counts are added, and the total is scaled by the interval; counts
    	// 3, 0 and 2 with interval 10 give 50.
    	long sumWait = 0;
    	for(GroupThreadSample gs:this.groupSamples.values()){
    		if (gs.getInactiveCount() > 0) {
    			sumWait += gs.getInactiveCount();
    		}
    	}
    	mainRecord.setSumWaitTime(sumWait * mainRecord.getInterval());
	}


	private void updateCpuOverhead(GroupThreadSample rootSample) {
		// The nanosecond result is divided by 1,000,000 and truncated to milliseconds, so
		// 2,500,000 ns is stored as 2.
		long overheadInNanos = SamplingOverheadCalculator.calculate(rootSample);
		mainRecord.setCpuOverhead((long) ((double) overheadInNanos / 1000000));
	}

	private void updateWaitHotspots(List<SimpleMethodSample> simpleMethodsList) {
	    // The descending order is needed by filterWaitCandidates, which stops at the first zero
	    // inactive count.
	    Collections.sort(simpleMethodsList, waitHotspotComparator);

		List<SimpleMethodSample> waitCandidates = filterWaitCandidates(simpleMethodsList);

		// Used only as the initial list capacity.
		int hotspotsCount = Math.min(waitCandidates.size(), hotspotLimit);
		List<SimpleMethodSample> waitHotspots = new ArrayList<SimpleMethodSample>(hotspotsCount);

		// Agent methods are skipped, and the first 10 remaining candidates in descending wait
		// order are kept; the filter has already dropped samples without a method.
		for (SimpleMethodSample sample : waitCandidates) {
			if (!sample.method.isAgentMethod()) {
				if (waitHotspots.size() < hotspotLimit) {
					waitHotspots.add(sample);
				}
			}
		}

		mainRecord.setWaitHotspots(waitHotspots);
	}

	/**
     * Pre-filters candidates for the Hot Wait Spot list
     * @param simpleMethodsList list sorted by wait time in descending order
     * @return wait time hotspots
     */
    private List<SimpleMethodSample> filterWaitCandidates(List<SimpleMethodSample> simpleMethodsList) {
        // The initial capacity is only a guess at half the input size.
        List<SimpleMethodSample> waitCandidates = new ArrayList<SimpleMethodSample>(simpleMethodsList.size()/2);
        for (SimpleMethodSample sample : simpleMethodsList) {
        	if (sample.method == null) {
        		continue;
        	}
        	
        	// Keeps only methods that have both inactive and active counts.
        	if (sample.inactive > 0 && sample.active > 0) { 
        		waitCandidates.add(sample);
        	}
        	
            // The list is sorted descending, so once a count is zero all later ones are zero too;
            // this sample itself already failed the check above.
            if (sample.inactive == 0) {
                break;
            }
        }
        return waitCandidates;
    }

	private void updateCpuHotspots(List<SimpleMethodSample> simpleMethodsList) {
	    // Sorted by descending CPU time, so the first accepted hotspot is the largest and becomes
	    // the reference in isCpuHotspotCandidate.
	    Collections.sort(simpleMethodsList, cpuHotspotComparator);
		
		int hotspotsCount = Math.min(simpleMethodsList.size(), hotspotLimit);

		long sumCpu = 0;

		List<SimpleMethodSample> cpuHotspots = new ArrayList<SimpleMethodSample>(hotspotsCount);
        for (SimpleMethodSample sample : simpleMethodsList) {
            // Added before any filtering, so samples without a method and agent methods still
            // count toward the total.
            sumCpu += sample.getCpuTime();
            if (sample.method == null) {
                continue;
            }

            if (!sample.method.isAgentMethod()) {
    			// Methods with under one millisecond of CPU time are never hotspots.
    			if (sample.getCpuTimeInMillis() > 0) {
    				if (cpuHotspots.size() < hotspotLimit) {
    					if (isCpuHotspotCandidate(sample, cpuHotspots)) {
    						cpuHotspots.add(sample);
    					}
    				}
    			}
            }
        }
		mainRecord.setCpuHotspots(cpuHotspots);
		// The summed getCpuTime values are divided by 1,000,000 and truncated; 3,400,000 becomes
		// 3.
		mainRecord.setSumCpuTime((long) ((double) sumCpu / 1000000));
	}

	private boolean isCpuHotspotCandidate(SimpleMethodSample sample, List<SimpleMethodSample> cpuHotspots) {
		// The first accepted sample needs no comparison.
		if (cpuHotspots.isEmpty()) {
			return true;
		}
		
		// The reference is the first hotspot, which is the largest and above 0 ms; with 50 ms
		// against 400 ms the share is 0.125, which passes.
		float share = (float) sample.getCpuTimeInMillis() / cpuHotspots.get(0).getCpuTimeInMillis();
		return share > minCpuShare;
	}

    /**
     * visit tree and count "self" time for method
     */
    private Collection<SimpleMethodSample> collectSimpleMethods(GroupThreadSample rootSample) {
        // create map of simpleMethodSamples to take cpu/wait for all method occurrences
        Map<SamplingMethodInfo, SimpleMethodSample> simpleMethodSamples = new HashMap<SamplingMethodInfo, SimpleMethodSample>();

        // build stack for non-recursive traversal
        Stack<Iterator<GroupMethodSample>> stack = new Stack<Iterator<GroupMethodSample>>();
        // Depth-first walk with a stack of iterators instead of recursion; it starts from a
        // single-element iterator over the root node.
        stack.push(Collections.singleton(rootSample.getRootNode()).iterator());
        while (true) {
            Iterator<GroupMethodSample> iterator = stack.peek();
            if (iterator.hasNext()) {
                GroupMethodSample sample = iterator.next();
                // Only leaf nodes contribute, and occurrences are merged by method info, so the
                // same method at several tree positions ends up as one entry.
                if (sample.isLeaf()) {
                    SimpleMethodSample parentMethodSample = simpleMethodSamples.get(sample.getMethodInfo());
                    if (parentMethodSample != null) {
                        // A repeated method folds the new occurrence into its existing entry.
                        parentMethodSample.update(sample);
                    } else if (sample.getMethodInfo() != null) {
                        simpleMethodSamples.put(sample.getMethodInfo(), new SimpleMethodSample(sample));
                    } else if (sample.getMethodInfo() == null && this.getClass().desiredAssertionStatus()    // log only when assertions are on
                            && logger.isLoggable(Level.WARNING)) {
                        logger.log(Level.WARNING, "Found leaf node without a method.");
                    }
                }
                // An iterator over the node's children is pushed for every visited node, so the
                // walk descends before moving on to siblings.
                stack.push(new ArrayIterator<GroupMethodSample>(sample.getChildren()));
            } else {
                // An exhausted iterator is popped; the loop ends once the root's iterator is
                // popped and the stack is empty.
                stack.pop();
            }

            if (stack.isEmpty()) {
                break;
            }
        }

        return simpleMethodSamples.values();
    }
    
	@Override
	public void externalSerializerAvailable(AbstractCachedSerializers<? extends EmitterInterface, ? extends ResolverInterface> cache, FileHeader.FileSignature externalSignature, Version externalVersion) {
		// These null checks allow for a constructor failure that left later writers unassigned.
		if(stringWriter!=null){
			// For the inheritance-map signature the string writer is not registered; instead a new
			// ClassInheritanceCache replaces the field and is registered.
			if(externalSignature != FileHeader.FileSignature.InheritanceMap){
				cache.registerFileCacheWriter(stringWriter, SerializationCache.ReferenceType.INT);
			}else{
				inheritanceCache = new ClassInheritanceCache(SerializationCache.ReferenceType.INT);
				cache.registerCache(inheritanceCache);
			}
		}

		if(threadInfoWriter!=null){
			// Thread and method info writers are registered with INT references for every
			// signature.
			cache.registerFileCacheWriter(threadInfoWriter, SerializationCache.ReferenceType.INT);
		}
		
		if(methodInfoWriter!=null){
			cache.registerFileCacheWriter(methodInfoWriter, SerializationCache.ReferenceType.INT);
		}
	}

    /**
     * Returns true if the writing was aborted
     */
    public boolean isAborted() {
    	return this.aborted;
    }
    
    /**
     * 
     * @param inheritanceMap - the used inheritanceMap
     */
    public void writeInheritanceMap(InheritanceMap inheritanceMap) {
    	try{
    		// A write failure is logged and not rethrown.
    		inheritanceMapWriter.emit(inheritanceMap);
    	}catch(IOException ioe){
    		logger.log(Level.SEVERE,"failed writing inheritance map",ioe);
    	}finally{
    		// Clears the cache even when the write fails; it relies on externalSerializerAvailable
    		// having set inheritanceCache first.
    		inheritanceCache.clear();
    	}
    }

	@Override
	protected Logger getLogger() {
		// Supplies the shared static logger through the overridden getLogger method.
		return logger;
	}
}
