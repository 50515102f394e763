/*
 * Builds the PathMetaIndexIterable that a path analysis walks, choosing its source from the
 * selector's matchers. With a DC-RUM matcher, matching DC-RUM index entries are resolved to path
 * meta info, through the provider when one is given and otherwise through the session file reader.
 * With a CAS data matcher, matching CAS records are resolved through their stored meta index
 * location. With neither, the session file reader's own meta index iterable is used. Both
 * delegating cases supply a comparator on the target offset and pass on the selector matcher and
 * the bucket size of the underlying iterable. A start or end index of zero or more then restricts
 * the range.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.iterables.DelegatingFileEntryIterable;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.iterables.DelegatingFileEntryResolver;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.iterables.FileEntryIterableInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.dcrum.CasDataStorageRecord;
import com.dynatrace.diagnostics.core.datacenter.filestore.dcrum.DcRumIndex;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.ExecPathSelectorMatcher;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.PathMetaIndexInfo1;
import com.dynatrace.diagnostics.core.datacenter.serapi.MatchEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.datacenter.shared.PathAnalysisSkipHandler;
import com.dynatrace.diagnostics.core.datacenter.shared.SessionAnalysisContext;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.core.dcrum.CasUemDimensionDataInterface;

import java.io.IOException;
import java.util.Comparator;

/**
 * This is a helper factory class for providing iterable instances of {@link PathMetaIndexIterable}.
 *
 */
public class PurePathBasedAnalyzerIndexIterableFactory {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static PathMetaIndexIterable createMatchingPathMetaIndexIterable(final PoolFileReader.Direction readingDirection,
			final ExecPathSelectorMatcher execPathSelectorMatcher, final SessionFileReaderProvider provider,  final SessionFileReader sessionFileReader,
			PathAnalysisSkipHandler pathAnalysisSkipHandler, final SessionAnalysisContext analysisContext, 
			int startIndex, final int endIndex) {

		PathMetaIndexIterable pathMetaIndexIterable;
		MatchEntryInterface dcRumMatcher = execPathSelectorMatcher.getExecPathSelector().getDcRumMatcher();
		MatchEntryInterface casDataMatcher = execPathSelectorMatcher.getExecPathSelector().getCasDataMatcher();

		// The two asserts state one rule, that at most one matcher may be set, and they run only
		// when assertions are enabled; without them the DC-RUM branch is taken when both are set.
		assert dcRumMatcher == null || casDataMatcher == null : "DcRumMatcher is not allowed together with CasMatcher";
		assert casDataMatcher == null || dcRumMatcher == null : "CasMatcher is not allowed together with DCRumMatcher";

		if (dcRumMatcher != null) {
			final DCRumMetaIndexIterable execPathDcRumIndexIterable = sessionFileReader.getDcRumMetaIndexIterable(dcRumMatcher,
					readingDirection, pathAnalysisSkipHandler);
			// The raw cast is needed because DelegatingFileEntryIterable is created without type
			// arguments; the rawtypes and unchecked suppressions cover it.
			pathMetaIndexIterable = new PathMetaIndexIterable((FileEntryIterableInterface) new DelegatingFileEntryIterable(
																execPathDcRumIndexIterable,
																new DelegatingFileEntryResolver<DcRumIndex, PathMetaIndexInfo1>() {

					protected Comparator<DcRumIndex> getTargetOffsetComparator() {
						return new Comparator<DcRumIndex>() {
							@Override
							public int compare(DcRumIndex dcRumIndex0, DcRumIndex dcRumIndex1) {
								return CompareUtils.compareInt(dcRumIndex0.getPathIdentifierOffset(), dcRumIndex1.getPathIdentifierOffset());
							}
						};
					}

					@Override
					protected PathMetaIndexInfo1 getTargetFileEntry(DcRumIndex dcRumIndex) throws SerializationException {
						try {

							PathIdentifier pathIdentifier = dcRumIndex.getPathIdentifier();
							// With a context, each path identifier is resolved at most once across
							// the DC-RUM iterations that share that context: the first hit marks
							// it and later hits return null.
							if (analysisContext != null) {
								if (analysisContext.isPathMatchedByDcRumFilter(pathIdentifier)) {
									// path already matched by dcrum filter -> skip it so it is not analysed twice
									return null;
								} else {
									// path not yet matched by dcrum filter -> store dcrum path identifier that is about to be returned and analysed
									analysisContext.setPathMatchedByDcRumFilter(pathIdentifier);
								}
							}
							if (provider != null) {
								// read the (meta)data through the provider
								return provider.readPathMetadata(pathIdentifier, true);
							} else {
								// Without a provider, paths of this same session whose file path
								// id is above endIndex are dropped. For example, with endIndex 100
								// a path with id 101 returns null, while paths of other sessions
								// are never cut and a negative endIndex turns the cut off. The
								// context mark above is set before this check.
								if (endIndex >= 0
										&& pathIdentifier.getSessionId().equals(
												sessionFileReader.getSessionReference().getUniqueSessionId())
										&& pathIdentifier.getFilePathId() > endIndex) {
									return null;
								}
								return sessionFileReader.findExecPathMetaInfo(pathIdentifier);
							}
						} catch (SerializationException e) {
							throw e;
						} catch (IOException e) {
							throw new SerializationException(e);
						}
					}
				}, execPathSelectorMatcher, execPathDcRumIndexIterable.getBucketSize()));
		} else if (casDataMatcher != null) {
			final CasDataIterable casDataIterable = sessionFileReader.getCasDataIterable(casDataMatcher, readingDirection,
					pathAnalysisSkipHandler);
			final DelegatingFileEntryResolver<CasUemDimensionDataInterface, PathMetaIndexInfo1> casDataResolver = new DelegatingFileEntryResolver<CasUemDimensionDataInterface, PathMetaIndexInfo1>() {

				protected Comparator<CasUemDimensionDataInterface> getTargetOffsetComparator() {
					return new Comparator<CasUemDimensionDataInterface>() {
						@Override
						public int compare(CasUemDimensionDataInterface casDataExecPathIdx0, CasUemDimensionDataInterface casDataExecPathIdx1) {
							// The casts require every element of the CAS iterable to be a
							// CasDataStorageRecord; any other element type fails with
							// ClassCastException.
							return CompareUtils.compareInt(((CasDataStorageRecord) casDataExecPathIdx0).getPathIndexLocation(),
									((CasDataStorageRecord) casDataExecPathIdx1).getPathIndexLocation());
						}
					};
				}

				@Override
				protected PathMetaIndexInfo1 getTargetFileEntry(CasUemDimensionDataInterface pair)
						throws SerializationException {
					// The stored path index location is used directly as the meta index offset,
					// with none of the context or endIndex checks that the DC-RUM branch applies.
					int metaIndexOffset = ((CasDataStorageRecord) pair).getPathIndexLocation();
					try {
						return sessionFileReader.loadPathMetaIndexInfo(metaIndexOffset);
					} catch (IOException e) {
						throw new SerializationException(e);
					}
				}
			};
			pathMetaIndexIterable = new PathMetaIndexIterable((FileEntryIterableInterface) new DelegatingFileEntryIterable(casDataIterable,
				casDataResolver, execPathSelectorMatcher, casDataIterable.getBucketSize()));
		} else {
			pathMetaIndexIterable = sessionFileReader.getPathMetaIndexIterable(execPathSelectorMatcher, readingDirection,
					pathAnalysisSkipHandler);
		}

		// Called when either bound is zero or more, so the other bound may still be negative;
		// endIndex is passed in the count position of setRange.
		if (startIndex >= 0 || endIndex >= 0) {
			pathMetaIndexIterable.setRange(startIndex, endIndex);
		}

		return pathMetaIndexIterable;
	}
}
