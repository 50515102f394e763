package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.analytics.GenericKeyProvider.GenericKey;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.core.datacenter.shared.APICategory;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.APIExecPathMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.APIExecPathNodeMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.APISubPathFilterCriterion;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.WebRequestNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.WebserviceCallNodeAttachment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Builds one WebServiceRecord per endpoint and operation name. A client-side call node is held as
 * pendingCallNode until a later node shows whether it pairs with a server node, or until its
 * subtree ends.
 */
public class WebServiceAnalyzer extends AbstractPurePathBasedAnalyzer {

	private Collection<WebServiceRecord> records = new ArrayList<WebServiceRecord>(32);
	private HashMap<GenericKey, WebServiceRecord> clientRecords = new HashMap<GenericKey, WebServiceRecord>();
	private HashMap<GenericKey, WebServiceRecord> incomingRecords = new HashMap<GenericKey, WebServiceRecord>();
	private HashMap<GenericKey, WebServiceRecord> serverRecords = new HashMap<GenericKey, WebServiceRecord>();
	private HashMap<GenericKey, WebServiceRecord> pendingServerRecords = new HashMap<GenericKey, WebServiceRecord>();
	/**
	 * Reused for lookups. Whenever a key from it is stored in a map, sharedKey is replaced, so the
	 * stored key is never the instance the next lookup reuses.
	 */
	private GenericKey sharedKey = new GenericKey();
	
	private ExecPathNodeInterface pendingCallNode = null;
	
	public WebServiceAnalyzer(AnalyzerParameters params) {
		super(params);
	}

	@Override
	public Collection<AbstractFilterCriterion> getAnalyzerFilters() {
		HashSet apis = new HashSet<>();
		apis.addAll(APICategory.Webservices.getCoveredAPIs());
		apis.addAll(APICategory.Webrequests.getCoveredAPIs());
		
		return AbstractFilterCriterion.list(new AbstractFilterCriterion[] {
				new APIExecPathMetaInfoFilterCriterion(APICategory.Webservices),
				new APISubPathFilterCriterion(apis),
				new APIExecPathNodeMetaInfoFilterCriterion(apis) });
	}

	@Override
	public boolean analyzeExecPathStart(final RootExecPathInterface rootPath, SessionBasedPurePathDataProvider purePathDataProvider) {
		// The pending call never crosses root paths.
		pendingCallNode = null;
		return false;
	}

	@Override
	public void analyzeExecPathEnd(final RootExecPathInterface rootPath, SessionBasedPurePathDataProvider purePathDataProvider, SessionBasedPurePathDataUpdater purePathDataUpdater) {
		// A call still pending at the end of the path is recorded as a plain client call.
		if (pendingCallNode != null)
			finishPendingCall();
	}

	@Override
	public boolean analyzeSubPathStart(ExecPathInterface execPath, ExecPathNodeInterface node, SessionBasedNodeDataProvider nodeDataProvider, boolean subPathFlag) {
		// A new subpath at the pending call's depth or shallower means the pending call's subtree
		// is over.
		if (pendingCallNode != null)
			finishPendingCallIfParentMatches(node);
		
		return false;
	}

	@Override
	public void analyzeSubPathEnd(ExecPathInterface execPath, ExecPathNodeInterface node, SessionBasedNodeDataProvider nodeDataProvider) {
		// Finish only when the ending subpath is the one holding the pending call.
		if (pendingCallNode != null && execPath == pendingCallNode.getExecPath())
			finishPendingCall();
	}

	/**
	 * Updates the Record with Webservice-specific information attached to node
	 * 
	 * @param record WebServiceRecord
	 * @param node ExecPathNodeInterface
	 */
	private void updateRecord(WebServiceRecord record, ExecPathNodeInterface node, WebserviceCallNodeAttachment serviceAttachment, boolean oneWay)
	{
		if (record == null)
			return;
		
		// Drill-down data refers to the root path of the node.
		addDrilldownDataToRecord(record, node.getExecPath().getRootPath());
		record.update(node, serviceAttachment.getBytesResponse(), serviceAttachment.getBytesRequest(), 
				serviceAttachment.getCommunicationSide(), oneWay);
		record.setAgentTechType(node.getAgentTechnologyType());
	}
	
	/**
	 * Creates a GenericKey from given WebService Attachment
	 * 
	 * @param attachment WebserviceCallNodeAttachment
	 * @return GenericKey
	 */
	private GenericKey createKey(WebserviceCallNodeAttachment attachment)
	{
		assert(attachment != null);
		// Records are identified by endpoint plus operation name.
		return sharedKey.with(attachment.getEndpoint(), attachment.getOperationName());
	}

	/**
	 * Creates a GenericKey from given WebService Attachment and an operation name
	 * 
	 * @param attachment WebserviceCallNodeAttachment
	 * @return GenericKey
	 */
	private GenericKey createKeyWithOperation(WebserviceCallNodeAttachment attachment, String operationName)
	{
		assert(attachment != null);
		return sharedKey.with(attachment.getEndpoint(), operationName);
	}

	/**
	 * Finishes the pending webservice call and create/update the record
	 * 
	 * @return finished WebServiceRecord
	 */
	private WebServiceRecord finishPendingCall()
	{
		// The attachment is present, since pendingCallNode is only set for nodes carrying one.
		WebserviceCallNodeAttachment attachment = (WebserviceCallNodeAttachment)pendingCallNode.getFirstNodeAttachment(WebserviceCallNodeAttachment.TYPE);
		GenericKey key = createKey(attachment);
		
		// Correct communicationSide if oneway-Records exists
		HashMap<GenericKey, WebServiceRecord> targetMap = clientRecords;
		byte communicationSide = attachment.getCommunicationSide();

		// use pendingServerRecord (server may already have been called)
		WebServiceRecord pendingRecord = pendingServerRecords.remove(key);
		if (pendingRecord != null)
		{
			targetMap = serverRecords;
			// server side
			communicationSide = 2;
		}

		WebServiceRecord record = targetMap.get(key);

		if (record == null)
		{
			if (pendingRecord == null)
			{
				// A pending server record already holds the client data, so it is not updated
				// again. If a record already exists for the key, the pending one is dropped and
				// the existing one is updated.
				record = new WebServiceRecord(attachment.getEndpoint(), attachment.getOperationName(), communicationSide);
				updateRecord(record, pendingCallNode, attachment, false);
			}
			else
			{
				record = pendingRecord;
			}
			this.records.add(record);
			targetMap.put(key, record);
			sharedKey = new GenericKey();
		}
		else
		{
			updateRecord(record, pendingCallNode, attachment, false);
		}
		
		if (pendingCallNode.getMetaMethod() != null) {
			record.setClientSourceFileName(pendingCallNode.getMetaMethod().getMetaClass().getSourceFileName());
			record.setClientSourceLineNumber(pendingCallNode.getMetaMethod().getSourceLineNumber());
		}

		// Every finished call adds to the error base. It adds an error when the node or its
		// subtree reported one.
		record.incErrorBaseCount(1);
		// increment number of errors
		if (pendingCallNode.isErrorDetected() || pendingCallNode.isDeepErrorDetected())
			record.incErrorCount(1);
		
		pendingCallNode = null;
		return record;
	}

	/**
	 * Finishes the pending webservice call and create/update the record if the parent matches
	 * 
	 * @param node Sublevel ExecPathNodeInterface
	 */
	private void finishPendingCallIfParentMatches(ExecPathNodeInterface node)
	{
		// Same tag and agent, and a depth not deeper than the pending call, means the pending
		// call's subtree has ended.
		if (pendingCallNode.getExecPath().getTagId() == node.getExecPath().getTagId() && 
				pendingCallNode.getExecPath().getAgentId() == node.getExecPath().getAgentId() &&
				pendingCallNode.getDepth() >= node.getDepth())
			finishPendingCall();
	}
	
	/**
	 * Gets existing WebServiceRecord from GenericKey or creates new one
	 * 
	 * @param recordMap target GenericKey Map
	 * @param attachment WebserviceCallNodeAttachment
	 * @param communicationSide communicationSide
	 * @param addRecord if true add new record to records list
	 * @return WebServiceRecord
	 */
	private WebServiceRecord getOrCreateRecord(HashMap<GenericKey, WebServiceRecord> recordMap,
			WebserviceCallNodeAttachment attachment, byte communicationSide, boolean addRecord)
	{
		GenericKey key = createKey(attachment);
		
		WebServiceRecord record = recordMap.get(key);
		if (record == null)
		{
			record = new WebServiceRecord(attachment.getEndpoint(), attachment.getOperationName(), communicationSide);
			recordMap.put(key, record);
			sharedKey = new GenericKey();
			//if record was not added so far add it
			if (addRecord)
				this.records.add(record);
		}
		return record;
	}
	
	@Override
	public void analyzeExecPathNode(ExecPathNodeInterface node, SessionBasedNodeDataProvider nodeDataProvider) throws IOException 
	{
		// Attachments must be read before any getFirstNodeAttachment call on this node.
		nodeDataProvider.readNodeAttachments();
		
		// finish pending call if the parent of our pending call is ending
		if (pendingCallNode != null)
			finishPendingCallIfParentMatches(node);

		WebserviceCallNodeAttachment attachment = null;
		WebRequestNodeAttachment webReqAttachment = node.getFirstNodeAttachment(WebRequestNodeAttachment.TYPE);
		WebserviceCallNodeAttachment newAttachment = (WebserviceCallNodeAttachment)node.getFirstNodeAttachment(WebserviceCallNodeAttachment.TYPE);

		if (newAttachment == null)
		{
			// check if we have a WebRequestNodeAttachment in current Node 
			// If so, we have a continuing Oneway-Server-Call
			if (webReqAttachment != null && pendingCallNode != null)
			{
				attachment = (WebserviceCallNodeAttachment)pendingCallNode.getFirstNodeAttachment(WebserviceCallNodeAttachment.TYPE);
			
				WebServiceRecord record = getOrCreateRecord(pendingServerRecords, attachment, (byte) 2, false);
				// Server info is taken once per pending record, so repeated web request nodes do
				// not count twice.
				if (!record.isServerInfoAlreadySet())
				{
										
					if (pendingCallNode.getMetaMethod() != null) {
						record.setClientSourceFileName(pendingCallNode.getMetaMethod().getMetaClass().getSourceFileName());
						record.setClientSourceLineNumber(pendingCallNode.getMetaMethod().getSourceLineNumber());
					}
					
					// update record with pendingNode (Client-Infos)
					updateRecord(record, pendingCallNode, attachment, false);
					
					// update record with this node (Server-Infos)
					record.update(node, 0, 0, (byte) 2, true);
					record.setServerInfoAlreadySet(true);
				}
			}
			return;
		}
		attachment = newAttachment;

		// Stop if endpoint or operation name is missing
		if (attachment.getEndpoint() == null || attachment.getOperationName() == null)
			return;
		
		// An empty endpoint or operation name is filled from the method's class and name. This
		// changes the attachment itself.
		final MetaMethod method = node.getMetaMethod();

		if (method != null)
		{
			// Set endpoint and operation name
			if (attachment.getEndpoint().isEmpty()) {
				attachment.setEndpoint(method.getClassName());
			}
			if (attachment.getOperationName().isEmpty()) {
				attachment.setOperationName(method.getName());
			}
		}
		
		// Check if the communication side is "Client". 
		// If so check if there is a pending client call.
		// So the current node is directly triggered by the pending node.
		if (attachment.getCommunicationSide() == 0)
		{
			// finish a still pending call before this node becomes the pending one
			if (pendingCallNode != null) {
				// At most one call is pending, so the previous one is recorded before it is
				// replaced.
				finishPendingCall();
			}
			pendingCallNode = node;
			
		}
		else
		{
			WebServiceRecord record = null;
			// pendingNode -> this is an outgoing server build for client-data
			if (pendingCallNode != null) 
			{
				WebserviceCallNodeAttachment clientAttachment = (WebserviceCallNodeAttachment)pendingCallNode.getFirstNodeAttachment(WebserviceCallNodeAttachment.TYPE);
				
				// client has generic call name -> use operationName from server
				String operationName;
				// A client operation name starting with "null(" is generic, so the server's name
				// is used. The endpoint still comes from the client.
				if (clientAttachment.getOperationName().startsWith("null("))
					operationName = attachment.getOperationName();
				else
					operationName = clientAttachment.getOperationName();
				
				// create Key with operation name
				GenericKey outgoingKey = createKeyWithOperation(clientAttachment, operationName);
				
				// Paired client and server calls share one server record with side 2.
				record = serverRecords.get(outgoingKey);
				if (record == null)
				{
					record = new WebServiceRecord(clientAttachment.getEndpoint(), operationName, (byte) 2);
					this.records.add(record);
					serverRecords.put(outgoingKey, record);
					sharedKey = new GenericKey();
				}
				// set source file from client
				if (pendingCallNode.getMetaMethod() != null) {
					record.setClientSourceFileName(pendingCallNode.getMetaMethod().getMetaClass().getSourceFileName());
					record.setClientSourceLineNumber(pendingCallNode.getMetaMethod().getSourceLineNumber());
				}
				// update record with pendingNode (Client-Infos)
				updateRecord(record, pendingCallNode, clientAttachment, false);
				
				// The server node updates the same record, flagged one-way.
				updateRecord(record, node, attachment, true);
				// Must run before pendingCallNode is cleared, because it reads the client node's
				// error flags.
				updateRecordErrors(node, record);
				
				// reset pending node (it's not pending anymore)
				pendingCallNode = null;
			}
			else // No pending node. -> this is an incoming server call
			{
				// Incoming calls keep the attachment's communication side. Errors come from the
				// server path only.
				record = getOrCreateRecord(incomingRecords, attachment, 
						attachment.getCommunicationSide(), true);

				updateRecord(record, node, attachment, false);
				record.incErrorBaseCount(1);
				ExecPathInterface execPath = node.getExecPath();
				if (execPath.isErrorFailingTransactionDetected() || execPath.isErrorDetectedOnLevel0Node())
					record.incErrorCount(1);
			}
			
			// copy over Application ID from Web Request attachment, if we have it present on server side
			if (webReqAttachment != null)
				record.setApplicationId(webReqAttachment.getApplicationId());

            // add source file info
            if (method != null) {
                record.setServerSourceFileName(method.getMetaClass().getSourceFileName());
                record.setServerSourceLineNumber(method.getSourceLineNumber());
            }
		}
		
	}

    private void updateRecordErrors(ExecPathNodeInterface node,
			WebServiceRecord record) {
		record.incErrorBaseCount(1);
		ExecPathInterface execPath = node.getExecPath();
		// Requires a pending call; it is only called from the paired branch.
		if (pendingCallNode.isErrorDetected() || pendingCallNode.isDeepErrorDetected()
				|| execPath.isErrorFailingTransactionDetected() || execPath.isErrorDetectedOnLevel0Node())
			record.incErrorCount(1);
	}

	/**
	 * Returns the current number of result records.
	 * Result record could be e.g. database or workingset record.
	 * @return the current number of result records
	 */
	@Override
	public int getCurrentNumberOfResultRecords() {
		return records.size();
	}

	/**
	 * Returns all result records.
	 * Result record could be e.g. database or workingset record.
	 * @return a collection containing all result records
	 */
	@Override
	public Collection<WebServiceRecord> getRecords() {
		// Returns the live collection, so later analysis keeps adding to it.
		return records;
	}

	/**
	 * Returns a SessionReadingOptions object that shows
	 * the SDK which objects must be serialized from PurePath stream.
	 * Performance of PurePath analysis can be improved by only reading really required objects.
	 * The implementation of this method can be overridden.
	 */
	@Override
	public SessionReadingOptions getDeserializationOptions() {
		// Exceptions, arguments and SQL are not used by this analysis.
		SessionReadingOptions opts = new SessionReadingOptions();
		opts.readExceptions = false;
		opts.readArguments = false;
		opts.readSql = false;
		return opts;
	}

}
