package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.common.NodeInfoCreator;
import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;
import com.dynatrace.diagnostics.global.transactionsampling.SampleSequence;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.util.collections.New;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.List;

/**
 * This class is just a wrapper for the SamplingAnalyzerHelper class.
 */
public class DatabaseStatementsSamplingAnalyzerWrapper {
	
		/**
		 * Factory for the nodes created during correlation; one static instance is shared by all
		 * calls.
		 */
		private static NodeInfoFactory nodeInfoFactory = SamplingNodeInfoFactory.INSTANCE;

		/**
		 * Creates a SamplingNodeInfo based node info for each node of the input list and,
		 * if the sample sequence is not empty, correlates these node infos with the samples.
		 * @param list - input list with nodes from the purepath, which should be correlated with the samples.
		 */
		public static List<? extends NodeInfoInterface> correlateSamples(List<ExecPathNodeInterface> list,
				SampleSequence sampleSequence, ExecPathInterface epi, boolean isAutomaticSensorCPUDataAvailable, ProgressInfoInterface progressInfoInterface) {
			
			List<NodeInfoInterface> list2 = new ArrayList<NodeInfoInterface>(list.size());

			for (ExecPathNodeInterface node : list) {
		        NodeInfoInterface nii = NodeInfoCreator.createNodeInfo(node,  new SamplingNodeInfo(), 
		        		node.getExecPath().getTagAgent().createAgentInfo(), 2,  node.getExecPath().getRootPath());
		        list2.add(nii);
		    }
			
			// Without samples the node infos are returned uncorrelated, one per input node and in
			// input order.
			if (!sampleSequence.isEmpty())
				return correlateWithSequence(list2, sampleSequence, epi.getStartTimestamp(),
						epi.getRootPath().isPurePathCompleted(), isAutomaticSensorCPUDataAvailable, progressInfoInterface);
			else
				return list2;

		}

		
		private static List<? extends NodeInfoInterface> correlateWithSequence(List<NodeInfoInterface> list, SampleSequence sampleSequence,
				double purePathStart, boolean isPurePathCompleted, boolean isAutomaticSensorCPUDataAvailable, ProgressInfoInterface progressInfoInterface) {
			
			// initial capacity anticipates several result nodes per input node
			List<EnhancedSamplingNodeInfo> resultNodes = New.ArrayList(list.size()*4);
			
			// The helper fills resultNodes. That list is returned only when correlateSamples
			// reports success; otherwise a partly filled list is dropped.
			SamplingAnalyzerHelper sampleAnalyzerHelper = new SamplingAnalyzerHelper(sampleSequence, list, resultNodes,
				nodeInfoFactory, purePathStart, isPurePathCompleted, isAutomaticSensorCPUDataAvailable);
			
			/* 
			 * If the correlation fails or throws an EmptyStackException,
			 * the input list is used as the result.
			 */
			try {
				if (sampleAnalyzerHelper.correlateSamples(progressInfoInterface))
					return resultNodes;
				else{
					return list;}
			} catch (EmptyStackException e) {
				 return list;
			}	
		}
		

		/**
		 * Checks whether the list contains a {@link ApiMethodRecordWrapper} whose method record
		 * has the same class and method name as the given method record.
		 */
		public static boolean listContainsMethodRecord(List<ApiMethodRecordWrapper> list, MethodRecord mr){

			// A null record never matches. Null entries and entries without a record are skipped.
			// Only class and method name are compared, so overloads with different signatures
			// count as the same method.
			if (mr == null){
				return false;
			}
			for(ApiMethodRecordWrapper apiMr : list){
				if(apiMr!=null && apiMr.getMethodRecord()!=null && mr.getClassAndMethodName().equals(apiMr.getMethodRecord().getClassAndMethodName())){
					return true;
				}
			}
			return false;
		}
		
		
		/**
		 * Creates an {@link ApiMethodRecordWrapper} for each node, holding its MethodRecord,
		 * its Api and its total execution time.
		 */
		public static List<ApiMethodRecordWrapper> extractApiMethodRecords(List<? extends NodeInfoInterface> nodes){
			
			List<ApiMethodRecordWrapper> apiMethodRecords = new ArrayList<ApiMethodRecordWrapper>(nodes.size());
			
			for(NodeInfoInterface nii : nodes){
				// Checked before SamplingNodeInfo so that an enhanced node uses its own method
				// record and its most significant API.
				if(nii instanceof EnhancedSamplingNodeInfo){
					
					EnhancedSamplingNodeInfo ssInfo = ((EnhancedSamplingNodeInfo)nii);
					MethodRecord mr = ssInfo.getMethodRecord();	
					ApiMethodRecordWrapper apiMethodRecord = new ApiMethodRecordWrapper(mr, ssInfo.getMostSignificantApi(), ssInfo.getTotalTimeCur() );
					apiMethodRecords.add(apiMethodRecord);
					
				} else if(nii instanceof SamplingNodeInfo){
					
					SamplingNodeInfo ssInfo = ((SamplingNodeInfo)nii);
					// Builds a new MethodRecord from the node's names and signature and takes the
					// first API string, so the node must have at least one.
					MethodRecord mr = new MethodRecord(ssInfo.getMethodName(), ssInfo.getMetaMethod().getSignature(true), ssInfo.getClassName());
					ApiMethodRecordWrapper apiMethodRecord = new ApiMethodRecordWrapper(mr, ssInfo.getApiStrings()[0], ssInfo.getTotalTimeCur());
					apiMethodRecords.add(apiMethodRecord);
					
				} else {
					
					MethodRecord mr = nii.getMetaMethod().getMethodRecord();
					ApiMethodRecordWrapper apiMethodRecord = new ApiMethodRecordWrapper(mr, nii.getMostSignificantApi(), nii.getTotalTimeCur());
					apiMethodRecords.add(apiMethodRecord);
				}
			}
			
			return apiMethodRecords;
			
		}
		

		/**
		 * Pairs a method record with its API and total execution time. instrumented stays false
		 * unless it is given to the four-argument constructor or set later.
		 */
		public static class ApiMethodRecordWrapper {

			private String api;
			private MethodRecord methodRecord;
			private boolean instrumented;
			private double totalExecTime;
			

			public ApiMethodRecordWrapper(MethodRecord methodRecord, String api,
					double totalExecTime) {
				this.api = api;
				this.methodRecord = methodRecord;
				this.totalExecTime = totalExecTime;
			}
			
			public ApiMethodRecordWrapper(MethodRecord methodRecord, String api,
					double totalExecTime, boolean instrumented) {
				this.api = api;
				this.methodRecord = methodRecord;
				this.instrumented = instrumented;
				this.totalExecTime = totalExecTime;
			}

			public String getApi() {
				return api;
			}

			public void setApi(String api) {
				this.api = api;
			}

			public MethodRecord getMethodRecord() {
				return methodRecord;
			}

			public void setMethodRecord(MethodRecord methodRecord) {
				this.methodRecord = methodRecord;
			}

			public boolean isInstrumented() {
				return instrumented;
			}

			public void setInstrumented(boolean instrumented) {
				this.instrumented = instrumented;
			}

			public double getTotalExecTime() {
				return totalExecTime;
			}

			public void setTotalExecTime(double totalExecTime) {
				this.totalExecTime = totalExecTime;
			}

		}
}
