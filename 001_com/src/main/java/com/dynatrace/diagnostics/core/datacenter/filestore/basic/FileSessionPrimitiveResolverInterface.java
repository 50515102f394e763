/*
 * Extends the basic primitive resolver with read operations for session-file objects, mirroring
 * FileSessionPrimitiveEmitterInterface, and adds access to the session header, visit store and UEM
 * application lookup. Most resolve methods take the int or long offset that the matching emit
 * method returned and build a new object. Some instead fill a target passed in by the caller:
 * resolveNode, resolveExecPathFromCurrentFile, resolveExtendedPathMetaIndex and
 * resolveNodeAttachmentDetails. Callers must check for null from resolveInvolvedTiers and
 * resolveTierKey.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.basic;

import com.dynatrace.diagnostics.core.analytics.puremodel.InvolvedTiers;
import com.dynatrace.diagnostics.core.analytics.puremodel.TierKey;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.PathMetaIndexInfo1;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitMetaIndex;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.ExecPathNodeInfo;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.RootExecPathInfo;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionHeader1;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitPosition;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitStore;
import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.global.ApplicationUEMConfiguration;
import com.dynatrace.diagnostics.global.ConnectionPoolData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.core.dcrum.DimensionDataInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInstance;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.types.visit.VisitInterface;

import java.io.IOException;
import java.util.List;

import javax.annotation.Nullable;

public interface FileSessionPrimitiveResolverInterface extends PrimitiveResolverInterface {

	/**
	 * There are two overloads: one reads from a boxed Integer offset, the other from a
	 * VisitMetaIndex, which resolveVisitMetaIndex(int) can supply.
	 */
	VisitInterface resolveVisit(Integer visitOffset) throws IOException;

	VisitInterface resolveVisit(VisitMetaIndex vmi) throws IOException;

	VisitPosition resolveVisitReference(Integer visitOffset) throws IOException;

	/**
	 * The boolean is passed through by the caller. Its effect on a missing application is up to
	 * the implementation.
	 */
	Application resolveUEMApplication(String urlWithProtocolIdentifier, boolean allowNonExisting) throws IOException;

	ApplicationUEMConfiguration resolveDefaultUEMConfig() throws IOException;

	StoredSessionReference getSessionReference();

	VisitStore getVisitStore();

	/**
	 * Searches for an index pointing to the specified offset.
	 */
	int searchFilePathId(long offset);

	ClientLocationInterface resolveVisitClientLocation(int offset) throws IOException;

	List<BusinessTransactionData> resolveBusinessTransactionData(long offset) throws IOException;

	/**
	 * Fills the supplied ExecPathNodeInfo instead of returning a node. The offset is a boxed Long,
	 * and the DeserializationOptions are passed through.
	 */
	void resolveNode(ExecPathNodeInfo pi, Long offset, DeserializationOptions deserializationOptions) throws IOException;

	TransactionConfigInstance resolveTransactionConfig(long offset) throws IOException;

	ConnectionPoolData resolveConnectionPoolData(int offset) throws IOException;

	SessionHeader1 getSessionHeader();

	/**
	 * Reads into the supplied RootExecPathInfo; it is the counterpart of
	 * emitExecPathToCurrentFile.
	 */
	void resolveExecPathFromCurrentFile(RootExecPathInfo target, SessionReadingOptions sro) throws IOException;

	/**
	 * Unlike the method above, this one starts from a meta-index entry and returns a new root
	 * path.
	 */
	RootExecPathInfo resolveRootExecPath(PathMetaIndexInfo1 emw, SessionReadingOptions sro) throws IOException;

	/**
	 * Fills the supplied PathMetaIndexInfo1 from the given offset; emitExtendedPathMetaIndex
	 * returns that offset.
	 */
	void resolveExtendedPathMetaIndex(PathMetaIndexInfo1 emw, long offset) throws IOException;

	VisitMetaIndex resolveVisitMetaIndex(int offset) throws IOException;

	String resolveVisitString(long offset) throws IOException;

	String resolveConfidentialVisitString(long offset) throws IOException;

	DimensionDataInterface resolveDcRumDimensionData(long offset) throws IOException;

	/**
	 * Fills the supplied attachment in place; emitNodeAttachmentDetails returns the offset.
	 */
	void resolveNodeAttachmentDetails(long offset, AbstractNodeAttachment nodeAttachment) throws IOException;

	/**
	 * May return null, so callers must check before use.
	 */
	@Nullable
	InvolvedTiers resolveInvolvedTiers(long offset) throws IOException;

	/**
	 * Also nullable; the int offset matches what emitTierKey returns.
	 */
	@Nullable TierKey resolveTierKey(int offset) throws IOException;
}
