/*
 * Books PHP file compilation durations onto subscribed measures. For each path node that has a
 * compilation time attachment, every recorded file compilation becomes a CompilationEntry. For
 * each entry, analyzeMeasure writes agent, host, application, group and file path into the shared
 * query measure and reference. It then walks the looked-up measures and hands them to umiMatch,
 * which books the duration where the measure's path pattern accepts the file. Lookup results are
 * cached per agent id. For a static measure with dynamic config, a per-source clone is subscribed
 * the first time its source is seen.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.PhpMeasure;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.sdk.string.StringMatcher;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.core.datacenter.shared.CompilationTimeNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.util.ApplicationNameBeautifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PhpCompilationTimeAnalyzer extends
		RecursionAwareAnalyzer<PhpMeasure>
{
	/**
	 * Together with cachedLookupMeasures, this marks which agent the cached lookup belongs to; a
	 * different agent id forces a new lookup.
	 */
	private int lastAgentId = 0;
	private List<UniqueMeasureIdentifierInterface> cachedLookupMeasures = null;


	protected PhpCompilationTimeAnalyzer(CallStackContext context)
	{
		super(context, "PHP", new PhpMeasure(), CompilationTimeNodeAttachment.TYPE, true);
	}


	/**
	 * Carries one file compilation through analyzeMeasure, initQueryMeasure and umiMatch as their
	 * untyped analyzerInfo argument.
	 */
	private static class CompilationEntry
	{
		String path;
		double duration;


		public CompilationEntry(String path, double duration)
		{
			this.path = path;
			this.duration = duration;
		}
	}


	@Override
	public boolean analyzeExecPathStart(ProcessibleRootExecPath path)
	{
		super.analyzeExecPathStart(path);
		// Only the agent id is reset, not the list, so at the start of a path the first node of
		// any agent other than id 0 triggers a fresh lookup.
		lastAgentId = 0;
		return true;
	}


	@Override
	public void analyzeExecPathNode(ProcessibleExecPathNode node)
	{
		if (!canAnalyzeNode(node))
			return;

		final AgentRecord agentRecord = node.getExecPath().getTagAgent();
		final String agentName = agentRecord.getName();
		final String agentHost = agentRecord.getHostName();
		final String application = ApplicationNameBeautifier.getApplicationName(node.getExecPath());
		// Agents without a group are booked under ALL_AGENT_GROUPS.
		AgentGroupReference agentGroup = ClientServerConstants.ALL_AGENT_GROUPS;
		if (agentRecord.getAgentGroup() != null)
			agentGroup = agentRecord.getAgentGroup();

		CompilationTimeNodeAttachment attachment =
			node.getFirstNodeAttachment(CompilationTimeNodeAttachment.TYPE);
		if ((attachment != null) && (attachment.getNumberOfFileCompilations() > 0))
		{
			CompilationEntry entry;
			// Each compilation gets its own full pass; an attachment with three files leads to
			// three analyzeMeasure calls, each overwriting the query path.
			for (int i = 0; i < attachment.getNumberOfFileCompilations(); i++)
			{
				entry = new CompilationEntry(
						attachment.getFileCompilationPath(i),
						attachment.getCompilationDuration(i));

				this.analyzeMeasure(agentRecord.getId(), agentName, agentHost, application,
						agentGroup, entry, node);
			}
		}
	}


	private void analyzeMeasure(
			final int agentId, final String agentName, final String agentHost,
			final String application, final AgentGroupReference agentGroup,
			final Object analyzerInfo, final ProcessibleExecPathNode node)
	{
		if (analyzerInfo == SKIP)
			return;

		// The query measure and reference are mutated in place, so they hold only the current
		// entry's values and are overwritten by the next entry.
		initQueryMeasure(analyzerInfo);
		queryMeasureReference.setAgentName(agentName);
		queryMeasureReference.setAgentHost(agentHost);
		queryMeasureReference.setApplication(application);
		queryMeasure.setFirstSourceGroupIdUnSynced(agentGroup);
		queryMeasure.setFirstSourceApplicationUnSynced(application);

		// the lookup result is reused as long as the agent does not change
		if ((cachedLookupMeasures == null) || (lastAgentId != agentId))
		{
			// A list cached for an agent is reused for that agent's later entries even though
			// their file paths differ; the path is filtered per measure in umiMatch instead.
			cachedLookupMeasures = this.measureLookUpValues(queryMeasureReference);
			lastAgentId = agentId;
		}

		// The size is read once, so identifiers appended to the cache during this loop are not
		// visited until the next call.
		final int size = cachedLookupMeasures.size();
		for (int i = 0; i < size; i++)
		{
			UniqueMeasureIdentifierInterface umii = cachedLookupMeasures.get(i);
			if ((umii == null) || (umii.getMeasureReference() == null)
					|| (umii.getMeasureReference().getMeasure() == null))
				continue;

			final MeasureReferenceInterface measureReference = umii.getMeasureReference();
			// This value is read before setDynamicProperties runs, and it chooses the branch
			// below.
			final boolean originalDynamicFlag = measureReference.isDynamic();

			setDynamicProperties(measureReference, queryMeasureReference, agentName, agentGroup,
					agentHost, application);

			if (skipByConfigMismatch(originalDynamicFlag, measureReference, queryMeasure))
				continue;

			// An already-dynamic measure belongs to one source and matches only when it equals the
			// query reference exactly.
			if (originalDynamicFlag)
			{
				if (measureReference.matchesExact(queryMeasureReference, false))
					umiMatch(umii, analyzerInfo, node);
			}
			else
			{
				if (measureReference.isDynamicConfig())
				{
					// A static measure with dynamic config acts as a template: the query reference
					// takes its key ids so the checks below can look for a clone for this source.
					String keyId = measureReference.getKeyId();
					queryMeasureReference.setKeyId(keyId);
					queryMeasureReference.setParentKeyId(measureReference.getParentKeyId());
					queryMeasureReference.setMetricKeyId(measureReference.getMetricKeyId());
					queryMeasureReference.setMetricGroupKeyId(measureReference.getMetricGroupKeyId());
					if (!isDynamicMeasureSubscribed(queryMeasureReference))
					{

						// queryUmi was built around this same query reference in the constructor,
						// so it reflects the key ids just set.
						UniqueMeasureIdentifierInterface existingUmi =
							measureCenter.isDynamicMeasureSubscribed(queryUmi);

						if (existingUmi == null)
						{
							// On first sight of a source, a clone linked to the template is
							// configured, subscribed as a system measure and added to the cache
							// unless caching is disabled.
							MeasureReferenceInterface clone = measureReference.cloneForNewDynamicMeasure();
							clone.setParentRef(measureReference);
							clone.setKeyId(keyId);
							setDynamicProperties(measureReference, clone, agentName, agentGroup, agentHost,
									application);

							clone.getMeasure().setFirstSourceGroupIdUnSynced(agentGroup);

							existingUmi = subscribeMeasure(clone, true);

							if (!isAnalyzerMeasureLookupCacheDisabled() && !cachedLookupMeasures.contains(existingUmi))
								cachedLookupMeasures.add(existingUmi);

                                                        if (clone.matches(queryMeasureReference, false))
								umiMatch(existingUmi, analyzerInfo, node);
						}
						else
						{
							// A clone that already exists is subscribed again and cached only
							// while the lookup cache is enabled, but it is matched in either case.
							if (!isAnalyzerMeasureLookupCacheDisabled())
							{
								subscribeMeasure(existingUmi);
								if (!cachedLookupMeasures.contains(existingUmi))
									cachedLookupMeasures.add(existingUmi);
							}

                                                        if (existingUmi.getMeasureReference().matches(queryMeasureReference, false))
								umiMatch(existingUmi, analyzerInfo, node);
						}
					}
				}

				// The template measure itself is matched as well, after any clone handling.
				umiMatch(umii, analyzerInfo, node);
			}
		}
	}


	@Override
	protected Object getAnalyzerInfo(ProcessibleExecPathNode node)
	{
		// Returns null because this analyzer works with the CompilationEntry objects built in
		// analyzeExecPathNode instead.
		return null;
	}


	@Override
	public boolean canAnalyzeNodeInfo(NodeInfoInterface nii)
	{
		final CompilationTimeNodeAttachment nodeAttachment =
			nii.getNodeAttachmentByClass(CompilationTimeNodeAttachment.class);
		// Nodes without a compilation attachment are rejected before the base class is asked.
		if (nodeAttachment == null)
			return false;

		return super.canAnalyzeNodeInfo(nii);
	}


	@Override
	protected void initQueryMeasure(Object analyzerInfo)
	{
		// The cast assumes analyzerInfo is a CompilationEntry; any other object throws
		// ClassCastException.
		CompilationEntry entry = (CompilationEntry) analyzerInfo;
		queryMeasure.setPath(entry.path);
	}


	@Override
	protected void umiMatch(UniqueMeasureIdentifierInterface umii,
			Object analyzerInfo, ProcessibleExecPathNode node)
	{

		final PhpMeasure measure =
			(PhpMeasure) umii.getMeasureReference().getMeasure();

		if (measure == null)
			return;

		CompilationEntry entry = (CompilationEntry) analyzerInfo;

		// The file path is tested against the measure's own path pattern and match mode.
		if (!StringMatcher.matchesString(measure.getPath(), entry.path, measure
				.getPathMatch(), true, false))
			return;

		// Only measures whose metric key is "PHP Compilation Time" receive the duration; other
		// metrics of the group pass the path test but book nothing.
		if ("PHP Compilation Time".equals(umii.getMeasureReference().getMetricKeyId()))
			this.addPathMeasurement(umii, entry.duration);
	}


	@Override
	@SuppressWarnings("unchecked")
	public Collection<MeasureReferenceInterface<?>> getDefaultMeasuresForNodeInfo(
			NodeInfoInterface nii, boolean checkNodeInfo)
	{
		// With checkNodeInfo false, the canAnalyzeNodeInfo test is skipped, but the attachment is
		// still required below.
		if (checkNodeInfo && !canAnalyzeNodeInfo(nii))
			return null;

		final CompilationTimeNodeAttachment nodeAttachment =
			nii.getNodeAttachmentByClass(CompilationTimeNodeAttachment.class);
		if ((nodeAttachment == null) || (nodeAttachment.getNumberOfFileCompilations() <= 0))
			return null;

		final ArrayList<MeasureReferenceInterface<?>> defaultMeasures = new ArrayList<MeasureReferenceInterface<?>>(0);
		// One reference is created per metric and compiled file, so two metrics and three files
		// give six default measures.
		for (MetricReferenceInterface metricRef : (Collection<MetricReferenceInterface>) (Collection) this.metricGroupReference.values())
		{
			for (int i = 0; i < nodeAttachment.getNumberOfFileCompilations(); i++)
				defaultMeasures.add(new MeasureReference(new PhpMeasure(metricRef,
						nodeAttachment.getFileCompilationPath(i))));
		}
		return defaultMeasures;
	}

}
