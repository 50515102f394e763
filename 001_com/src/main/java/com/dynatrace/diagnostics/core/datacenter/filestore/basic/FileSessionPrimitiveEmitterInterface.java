/*
 * Extends the basic primitive emitter with write operations for session-file objects: visits,
 * client locations, business transaction data, nodes, transaction configs, connection pool data,
 * meta indices, attachments, visit strings, DC RUM dimension data, tiers and tier keys. Most
 * methods return a boxed Integer or Long whose width matches the offset parameter of the
 * corresponding resolve method in FileSessionPrimitiveResolverInterface. For example,
 * emitVisitClientLocation returns Integer and resolveVisitClientLocation takes an int.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.basic;

import com.dynatrace.diagnostics.core.analytics.puremodel.InvolvedTiers;
import com.dynatrace.diagnostics.core.analytics.puremodel.TierKey;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.PathMetaIndexInfo1;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.ExecPathInfo;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.ExecPathNodeInfo;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitPosition;
import com.dynatrace.diagnostics.global.ConnectionPoolData;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.core.dcrum.DimensionDataInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInstance;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.types.visit.VisitInterface;

import java.io.IOException;
import java.util.List;

public interface FileSessionPrimitiveEmitterInterface extends PrimitiveEmitterInterface {

	Integer emitVisitInitital(VisitInterface vi) throws IOException;

	Integer emitVisitReference(VisitPosition vp) throws IOException;

	Integer emitVisitClientLocation(ClientLocationInterface cli) throws IOException;

	/**
	 * Takes the whole list at once and returns a single Long, matching
	 * resolveBusinessTransactionData(long), which gives the list back.
	 */
	Long emitBusinessTransactionData(List<BusinessTransactionData> btd) throws IOException;

	Long emitNode(ExecPathNodeInfo epni) throws IOException;

	Long emitTransactionConfig(TransactionConfigInstance tc) throws IOException;

	Integer emitConnectionPoolData(ConnectionPoolData cp) throws IOException;

	/**
	 * Returns nothing, unlike the other emit methods; its read counterpart is
	 * resolveExecPathFromCurrentFile.
	 */
	void emitExecPathToCurrentFile(ExecPathInfo epi) throws IOException;

	Long emitExtendedPathMetaIndex(PathMetaIndexInfo1 emw) throws IOException;

	Long emitNodeAttachments(ProcessibleExecPathNode epn) throws IOException;

	Long emitNodeAttachmentDetails(AbstractNodeAttachment anc) throws IOException;

	Long emitVisitString(String s) throws IOException;

	/**
	 * Takes a ConfidentialStringType along with the string. The matching
	 * resolveConfidentialVisitString takes only the offset.
	 */
	Long emitConfidentialVisitString(String s, ConfidentialStringType cst) throws IOException;

	Long emitDcRumDimensionData(DimensionDataInterface ddi) throws IOException;

	/**
	 * Also declared on the resolver interface, so writers and readers both expose the session they
	 * work on.
	 */
	StoredSessionReference getSessionReference();

	/**
	 * These two return primitives rather than boxed values. They pair with
	 * resolveInvolvedTiers(long) and resolveTierKey(int), both of which may return null.
	 */
	long emitInvolvedTiers(InvolvedTiers involvedTiers) throws IOException;

	int emitTierKey(TierKey tierKey) throws IOException;
}
