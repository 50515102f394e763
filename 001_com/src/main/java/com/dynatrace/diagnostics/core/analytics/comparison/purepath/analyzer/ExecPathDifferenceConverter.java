/*
 * Converts execution-path comparison results into flat, index-based data: one NodeInfo list per
 * side (base and compare), packed difference and match records that point into those lists,
 * path-structure entries that describe nested sub-path ranges, and references to link nodes that
 * own child paths. A converter is filled by one of the two create methods. One builds it from a
 * single path with no counterpart, where every node becomes a delete or an insert. The other
 * builds it from a node difference set, mapping rule-filtered positions back to full-sequence
 * positions. resolve then takes the converters built for child paths, finds the reference whose
 * link node owns each one, resolves that converter's own children first, and splices it in after
 * the link through integrate or integrateUnmatched, which shift every stored index, filter bit and
 * path range at or after the insertion point.
 */
package com.dynatrace.diagnostics.core.analytics.comparison.purepath.analyzer;

import com.dynatrace.diagnostics.core.analytics.comparison.purepath.ExecPathDifference;
import com.dynatrace.diagnostics.core.analytics.comparison.purepath.ExecPathNodeDifference;
import com.dynatrace.diagnostics.core.comparison.DifferenceSet;
import com.dynatrace.diagnostics.core.comparison.sequence.ListSequenceData;
import com.dynatrace.diagnostics.core.comparison.sequence.RuleFilteredListSequence;
import com.dynatrace.diagnostics.core.datacenter.ExecPath;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;

/**
 * Holds the two compared paths and, per side, parallel state that must stay aligned: position i of
 * baseNodes matches bit i of baseFiltered, base indices in differences, matches and references,
 * and node ranges in basePathStructures, and the compare side mirrors this. All fields are public,
 * and integrate calls on another converter shift and mutate this converter's lists in place.
 */
public class ExecPathDifferenceConverter {
	/**
	 * Either path may be null; create() uses base when it is non-null and compare otherwise, and
	 * resolve skips the lookup for a null side.
	 */
	public ExecPath base;
	public ExecPath compare;
	
	/**
	 * Node infos per side in path order; after create(ExecPathDifference), a slot that no loop
	 * writes stays null.
	 */
	public ArrayList<NodeInfo> baseNodes;
	public ArrayList<NodeInfo> compareNodes;
	/**
	 * A set bit i marks position i as a node removed by a filtering rule;
	 * create(ExecPathDifference) derives it by flipping the retained set, and both splice methods
	 * keep it aligned with the node lists.
	 */
	public BitSet baseFiltered;
	public BitSet compareFiltered;
	
	/**
	 * Sub-path descriptors per side, kept in idx order, each with a node range, a nested sub-path
	 * range, a parent and a level; a freshly created converter has one entry that spans all its
	 * nodes.
	 */
	public ArrayList<PathStructureInfo> basePathStructures;
	public ArrayList<PathStructureInfo> comparePathStructures;
	
	@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	public static class StructuralDifference {
		private final static long opOffset = 60;
		/**
		 * Every bit from 60 upward, which leaves op 4 bits.
		 */
		private final static long opMask = (~0L) << opOffset;
		private final static long countOffset = 40;
		/**
		 * Twenty one-bits (0xFFFFF) moved to bits 40-59; the two index masks are built the same
		 * way.
		 */
		private final static long countMask = (~((~0L) << 20)) << countOffset;
		private final static long compOffset = 20;
		private final static long compMask = (~((~0L) << 20)) << compOffset;
		private final static long baseOffset = 0;
		private final static long baseMask = (~((~0L) << 20)) << baseOffset;
		
		/**
		 * The static helpers below apply the same layout to raw longs.
		 */
		long data;
		
		public StructuralDifference(long data) {
			this.data = data;
		}
		
		public StructuralDifference(int op, int baseIdx, int compareIdx, int count) {
			data = create(op, baseIdx, compareIdx, count);
		}

		static final public long create(int op, int baseIdx, int compareIdx, int count) {
		      return (long)op << opOffset | (long)count << countOffset | (long)compareIdx << compOffset | (long)baseIdx << baseOffset;
		}
		
		/**
		 * Formats as base,compare :op (count), e.g. "5,7 :2 (1)".
		 */
		public String toString() {
			return getBaseIdx() + "," +  getCompareIdx() + " :" + getOp() + " (" + getCount() + ")";
		}
		
		final public int getBaseIdx() {
			return getBaseIdx(data);
		}
		
		final public int getCompareIdx() {
			return getCompareIdx(data);
		}
		
		
		final public int getCount() {
			return getCount(data);
		}
		
		final public int getOp() {
			return getOp(data);
		}
		
		final public void setBaseIdx(int baseIdx) {
			data = setBaseIdx(data, baseIdx);
		}

		final public void setCompareIdx(int compareIdx) {
			data = setCompareIdx(data, compareIdx);
		}
		
		final public void setPosition(int baseIdx, int compareIdx) {
			data = setPosition(data, baseIdx, compareIdx);
		}
		
		final public void updateBaseIdx(int offset) {
			data = updateBaseIdx(data, offset);
		}
		
		final public void updateCompareIdx(int offset) {
			data = updateCompareIdx(data, offset);
		}		
		
		final public void updatePosition(int baseOffset, int compareOffset) {
			data = updatePosition(data, baseOffset, compareOffset);
		}		
		
		/**
		 * Masks the field and shifts it down; an arithmetic shift is enough because the masked
		 * value is non-negative.
		 */
		static final public int getBaseIdx(long data) {
		      return (int)((data & baseMask) >> baseOffset);
		}

		static final public int getCompareIdx(long data) {
		      return (int)((data & compMask) >> compOffset);
		}

		static final public int getCount(long data) {
		      return (int)((data & countMask) >> countOffset);
		}

		/**
		 * The unsigned shift is needed because op holds the sign bit: with >> an op of 8 or more
		 * would come back negative.
		 */
		static final public int getOp(long data) {
		      return (int)((data & opMask) >>> opOffset);
		}

		/**
		 * Clears the field and then adds the new value; since the field is zero after masking, the
		 * addition acts like an or.
		 */
		static final public long setBaseIdx(long data, int baseIdx) {
		      return (data & ~baseMask) + ((long)baseIdx << baseOffset);
		}

		static final public long setCompareIdx(long data, int compareIdx) {
		      return (data & ~compMask) + ((long)compareIdx << compOffset);
		}
		
		/**
		 * Replaces both index fields and keeps op and count.
		 */
		static final public long setPosition(long data, int baseIdx, int compareIdx) {
		      return (data & ~baseMask & ~compMask) + ((long)compareIdx << compOffset) + ((long)baseIdx << baseOffset);
		}
		
		/**
		 * Plain addition on the packed long, e.g. base 5 with offset 3 gives base 8 and leaves the
		 * other fields untouched, as long as the result stays within 20 bits; a negative offset
		 * moves the index back.
		 */
		static final public long updateBaseIdx(long data, int offset) {
		      return data + ((long)offset << baseOffset);
		}
		
		static final public long updateCompareIdx(long data, int offset) {
		      return data + ((long)offset << compOffset);
		}
		
		/**
		 * Shifts both indices at once, which the splice methods use to move a sub-path's records
		 * to its insertion point.
		 */
		static final public long updatePosition(long data, int baseIdxOffset, int compareIdxOffset) {
		      return data + ((long)compareIdxOffset << compOffset) + ((long)baseIdxOffset << baseOffset);
		}
	}
	
	@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	public static class StructuralMatch {
		private final static long compOffset = 20;
		private final static long compMask = (~((~0L) << 20)) << compOffset;
		private final static long baseOffset = 0;
		private final static long baseMask = (~((~0L) << 20)) << baseOffset;
		
		long data;
		
		StructuralMatch(long data) {
			this.data = data;
		}
		
		public StructuralMatch(int baseIdx, int compareIdx) {
			data = create(baseIdx, compareIdx);
		}
		
		static final public long create(int baseIdx, int compareIdx) {
		      return (long)compareIdx << compOffset | (long)baseIdx << baseOffset;
		}
		
		public String toString() {
			return getBaseIdx() + "," +  getCompareIdx();
		}		
		
		final public int getBaseIdx() {
			return getBaseIdx(data);
		}
		
		final public int getCompareIdx() {
			return getCompareIdx(data);
		}
		
		final public void setBaseIdx(int baseIdx) {
			data = setBaseIdx(data, baseIdx);
		}

		final public void setCompareIdx(int compareIdx) {
			data = setCompareIdx(data, compareIdx);
		}
		
		final public void setPosition(int baseIdx, int compareIdx) {
			data = setPosition(data, baseIdx, compareIdx);
		}	
		
		final public void updateBaseIdx(int offset) {
			data = updateBaseIdx(data, offset);
		}
		
		final public void updateCompareIdx(int offset) {
			data = updateCompareIdx(data, offset);
		}		
		
		final public void updatePosition(int baseOffset, int compareOffset) {
			data = updatePosition(data, baseOffset, compareOffset);
		}		
		
		static final public int getBaseIdx(long data) {
		      return (int)((data & baseMask) >> baseOffset);
		}

		static final public int getCompareIdx(long data) {
		      return (int)((data & compMask) >> compOffset);
		}

		static final public long setBaseIdx(long data, int baseIdx) {
		      return (data & ~baseMask) + ((long)baseIdx << baseOffset);
		}

		static final public long setCompareIdx(long data, int compareIdx) {
		      return (data & ~compMask) + ((long)compareIdx << compOffset);
		}
		
		/**
		 * Rebuilds the value from the two indices alone and ignores data, since a match holds no
		 * other fields.
		 */
		static final public long setPosition(long data, int baseIdx, int compareIdx) {
		      return ((long)compareIdx << compOffset) + ((long)baseIdx << baseOffset);
		}
		
		static final public long updateBaseIdx(long data, int offset) {
		      return data + ((long)offset << baseOffset);
		}
		
		static final public long updateCompareIdx(long data, int offset) {
		      return data + ((long)offset << compOffset);
		}
		
		static final public long updatePosition(long data, int baseIdxOffset, int compareIdxOffset) {
		      return data + ((long)compareIdxOffset << compOffset) + ((long)baseIdxOffset << baseOffset);
		}
	}

	/**
	 * Packed differences whose indices point into baseNodes and compareNodes.
	 */
	public ArrayList<StructuralDifference> differences;
	/**
	 * Matched position pairs; create(ExecPathDifference) fills them and integrate merges them.
	 */
	public ArrayList<StructuralMatch> matches;
	
	/**
	 * Ties a link node that owns child paths to a position on each side, so resolve can find where
	 * a child path's converter is spliced in. The side without a link still records a position,
	 * which serves as that side's insertion point.
	 */
	private static class Reference {
		public int baseIdx;
		public int compareIdx;
		public ExecPathNode baseLink;
		public ExecPathNode compareLink;
		
		/**
		 * A null link marks a one-sided reference; a non-null link that is not a link node is
		 * rejected.
		 */
		private Reference(int baseIdx, ExecPathNode baseLink, int compareIdx, ExecPathNode compareLink) {
			this.baseIdx = baseIdx;
			this.compareIdx = compareIdx;
			this.baseLink = baseLink;
			this.compareLink = compareLink;
			if (baseLink != null && !baseLink.isLinkNode()) 
				throw new IllegalStateException("invalid base link node.");
			if (compareLink != null && !compareLink.isLinkNode()) 
				throw new IllegalStateException("invalid compare link node.");
		}
		
		/**
		 * Compares indices by value and links by identity; the references.remove calls in resolve
		 * rely on this to find the entry to drop.
		 */
		public boolean equals(Object obj) {
			if (!(obj instanceof Reference)) return false;
			Reference other = (Reference)obj;
			return baseIdx == other.baseIdx && compareIdx == other.compareIdx && baseLink == other.baseLink && compareLink == other.compareLink;
		}
	}
	/**
	 * Pending link references; resolve removes each one it splices, and the splice methods shift
	 * the others along with the nodes.
	 */
	public ArrayList<Reference> references = new ArrayList<Reference>();
	
	/**
	 * Only sets up empty lists and bitsets; nothing is filled until a create method runs.
	 */
	public ExecPathDifferenceConverter(ExecPath base, ExecPath compare) {
		this.base = base;
		this.compare = compare;

		baseNodes = new ArrayList<NodeInfo>(0);
		compareNodes = new ArrayList<NodeInfo>(0);
		
		basePathStructures = new ArrayList<PathStructureInfo>(1);
		comparePathStructures = new ArrayList<PathStructureInfo>(1);
		
		differences = new ArrayList<StructuralDifference>();
		matches = new ArrayList<StructuralMatch>();
		
		baseFiltered = new BitSet(0);
		compareFiltered = new BitSet(0);
	}
	
	/**
	 * Builds a one-sided converter for a path with no counterpart, from base when it is non-null
	 * and otherwise from compare. Each active node becomes a Delete (base) or Insert (compare)
	 * difference of count 1 whose other-side index is 0, so that integrateUnmatched can later
	 * shift it to the counterpart position.
	 */
	public ExecPathDifferenceConverter create() {
		//TODO: Add filtered bitset 
		
		boolean isBase = base != null;
		// The single root structure; its ranges are set once the node count is known.
		PathStructureInfo pathStructure = new PathStructureInfo(0, -1);
		
		ExecPath path; ArrayList<NodeInfo> nodes;
		
		if (isBase) {
			path = base;
			nodes = baseNodes;
			basePathStructures.add(pathStructure);
		} else {
			path = compare;
			nodes = compareNodes;
			comparePathStructures.add(pathStructure);
		}
		
		//TODO: count active nodes instead
		nodes.ensureCapacity(path.getNodeCount());
		// i counts active nodes only, so a reference index equals the node's position in nodes.
		int i = 0;
		for (ExecPathNode n : path.getAllNodes()) {
			if (n.isActive()) {
				NodeInfo info = n.getNodeInfo();
				if (n.isLinkNode()) {
					// Link nodes get a label by their kind, but only those with child paths get a
					// reference, since only they can receive a spliced sub-path.
					info.setSpecialMethodName(n.isAsyncLinkNode() ? "Asynchronous Path" : "Synchronous Path");
					if (!n.getChildPaths().isEmpty()) {
						if (isBase)
							references.add(new Reference(i, n, 0, null));
						else
							references.add(new Reference(0, null, i, n));
					}
				}
				nodes.add(info);
				i++;
			}
		}
		
		differences.ensureCapacity(nodes.size());
		int op = isBase ? DifferenceSet.DifferenceKind.Delete.getValue() : DifferenceSet.DifferenceKind.Insert.getValue(); 
		// For example, a base path with three active nodes yields (Delete, 0, 0), (Delete, 1, 0)
		// and (Delete, 2, 0).
		for (i=0; i < nodes.size(); i++)
			differences.add(new StructuralDifference(op, isBase ? i : 0, isBase ? 0 : i, 1));
		
		pathStructure.nodeBegin = 0;
		pathStructure.nodeEnd = nodes.size();
		// An equal begin and end gives an empty sub-path range, as a fresh converter has no nested
		// structures.
		pathStructure.subPathBegin = 1;
		pathStructure.subPathEnd = 1;
		
		return this;
	}
	
	@SuppressWarnings("unchecked")
	public ExecPathDifferenceConverter create(ExecPathDifference difference) {
		DifferenceSet<ListSequenceData<ExecPathNode>, ExecPathNode, ExecPathNodeDifference> ds = (DifferenceSet<ListSequenceData<ExecPathNode>, ExecPathNode, ExecPathNodeDifference>) (DifferenceSet) difference.nodeDifferences;
		
		int[] baseMapping = null;
		int[] compareMapping = null;
		
		ListSequenceData<ExecPathNode> baseData = ds.getBaseElement();
		// When this side was compared after rule filtering, work on the full sequence and keep the
		// mapping from filtered to full indices.
		if (baseData instanceof RuleFilteredListSequence) {
			RuleFilteredListSequence<ListSequenceData<ExecPathNode>, ExecPathNode> filteredData = (RuleFilteredListSequence<ListSequenceData<ExecPathNode>, ExecPathNode>) baseData;
			baseData = filteredData.getBaseStructure();
			baseFiltered = filteredData.getRetainedElements();
			// After the flip, a set bit means the element was filtered out rather than retained.
			baseFiltered.flip(0, baseData.size());
			baseMapping = filteredData.getMapping();
		} 
		
		ListSequenceData<ExecPathNode> compareData = ds.getCompareElement();
		if (compareData instanceof RuleFilteredListSequence) {
			RuleFilteredListSequence<ListSequenceData<ExecPathNode>, ExecPathNode> filteredData = (RuleFilteredListSequence<ListSequenceData<ExecPathNode>, ExecPathNode>) compareData;
			compareData = filteredData.getBaseStructure();
			compareFiltered = filteredData.getRetainedElements();
			compareFiltered.flip(0, compareData.size());
			compareMapping = filteredData.getMapping();
		} 
				
		NodeInfo []baseNodes = new NodeInfo[baseData.size()];
		NodeInfo []compareNodes = new NodeInfo[compareData.size()];
		
		// Filtered-out nodes go to their own index; they take part in no difference or match.
		for (int i=0; i < baseData.size(); i++) {
			if (baseFiltered.get(i)) {
				ExecPathNode n = baseData.get(i); 
				NodeInfo info = n.getNodeInfo();
				if (n.isLinkNode()) {
					info.setSpecialMethodName(n.isAsyncLinkNode() ? "Asynchronous Path" : "Synchronous Path");
					if (!n.getChildPaths().isEmpty()) {
						references.add(new Reference(i, n, 0, null));
					}
				}
				baseNodes[i] = info;
			}
		}
		
		for (int i=0; i < compareData.size(); i++) {
			if (compareFiltered.get(i)) {
				ExecPathNode n = compareData.get(i); 
				NodeInfo info = n.getNodeInfo();
				if (n.isLinkNode()) {
					info.setSpecialMethodName(n.isAsyncLinkNode() ? "Asynchronous Path" : "Synchronous Path");
					if (!n.getChildPaths().isEmpty()) {
						references.add(new Reference(0, null, i, n));
					}
				}
				compareNodes[i] = info;
			}
		}
			
		// Each position packs the base index in the high 32 bits and the compare index in the low
		// 32 bits; -1 on either side is rejected.
		for (int i=0; i < ds.differenceCount; i++) {
			DifferenceSet.DifferenceKind kind = ds.getDifferenceKind(i);
			int baseIdx = (int)(ds.getDifferencePos(i) >>> 32);
			int compareIdx = (int)ds.getDifferencePos(i);
			if (baseIdx == -1 || compareIdx == -1) throw new IllegalArgumentException("Invalid difference index.");
			
			// Maps a filtered index to a full one: with mapping [0, 2, 5], index 1 becomes 2, and
			// index 3, past the end, becomes 5 + 1 = 6. An empty mapping leaves the index
			// unchanged.
			if (baseMapping != null && baseMapping.length > 0) {
				if (baseIdx >= baseMapping.length)
					baseIdx = baseMapping[baseMapping.length-1] + 1; // attach difference right after the last element (see com.dynatrace.diagnostics.core.comparison.sequence.RuleFilteredListSequence)
				else
					baseIdx = baseMapping[baseIdx];
			}
			if (compareMapping != null && compareMapping.length > 0) {
				if (compareIdx >= compareMapping.length)
					compareIdx = compareMapping[compareMapping.length-1] + 1; // see above
				else
					compareIdx = compareMapping[compareIdx];
			}
			
			differences.add(new StructuralDifference(kind.getValue(), baseIdx, compareIdx, 1));
			
			// A Delete stores the base node at its base slot and an Insert stores the compare node
			// at its compare slot; the reference keeps the other side's position for one-sided
			// splicing later.
			ExecPathNode node = ds.getUnmatchedElemementForDifference(i);
			NodeInfo info = node.getNodeInfo();
			
			switch (kind) {
			case Delete:
				if (node.isLinkNode()) {
					info.setSpecialMethodName(node.isAsyncLinkNode() ? "Asynchronous Path" : "Synchronous Path");
					if (!node.getChildPaths().isEmpty()) {
						references.add(new Reference(baseIdx, node, compareIdx, null));
					}
				}
				baseNodes[baseIdx] = info;
				break;
			case Insert:
				if (node.isLinkNode()) {
					info.setSpecialMethodName(node.isAsyncLinkNode() ? "Asynchronous Path" : "Synchronous Path");
					if (!node.getChildPaths().isEmpty()) {
						references.add(new Reference(baseIdx, null, compareIdx, node));
					}
				}
				compareNodes[compareIdx] = info;
				break;
			// Only Delete and Insert are accepted here; any other kind throws.
			default:
				throw new UnsupportedOperationException(kind.toString());
			}
		}
		
		// Match positions are mapped with no past-the-end case, so every match index must lie
		// inside the mapping.
		for (int i=0; i < ds.matchCount; i++) {
			int baseIdx = (int)(ds.getMatchPos(i) >>> 32);
			int compareIdx = (int)ds.getMatchPos(i);
			
			if (baseIdx == -1 || compareIdx == -1) throw new IllegalArgumentException("Invalid match index.");
			
			if (baseMapping != null)
				baseIdx = baseMapping[baseIdx];
			if (compareMapping != null)
				compareIdx = compareMapping[compareIdx];
						
			matches.add(new StructuralMatch(baseIdx, compareIdx));
			
			ExecPathNodeDifference nd = ds.getMatchDifference(i);
			NodeInfo baseNodeInfo = nd.getBaseDifferenceNodeInfo();
			NodeInfo compareNodeInfo = nd.getCompareDifferenceNodeInfo();
			
			// A matched link pair becomes one two-sided reference even when neither node has child
			// paths; a link node matched with a non-link node is rejected.
			if (nd.getBaseElement().isLinkNode()) {
				if (!nd.getCompareElement().isLinkNode())
					throw new IllegalStateException("A link node was found matching an exec node");
				
				baseNodeInfo.setSpecialMethodName(nd.getBaseElement().isAsyncLinkNode() ? "Asynchronous Path" : "Synchronous Path");
				compareNodeInfo.setSpecialMethodName(nd.getCompareElement().isAsyncLinkNode() ? "Asynchronous Path" : "Synchronous Path");
				references.add(new Reference(baseIdx, nd.getBaseElement(), compareIdx, nd.getCompareElement()));
			}
			
			baseNodes[baseIdx] = baseNodeInfo;
			compareNodes[compareIdx] = compareNodeInfo;
		}
		
		// Each side gets one root structure spanning its whole array, including filtered-out and
		// null slots.
		PathStructureInfo basePath = new PathStructureInfo(0, -1);
		basePath.nodeBegin = 0;
		basePath.nodeEnd = baseNodes.length;
		basePath.subPathBegin = 1;
		basePath.subPathEnd = 1;
		basePathStructures.add(basePath);
		
		PathStructureInfo comparePath = new PathStructureInfo(0, -1);
		comparePath.nodeBegin = 0;
		comparePath.nodeEnd = compareNodes.length;
		comparePath.subPathBegin = 1;
		comparePath.subPathEnd = 1;
		comparePathStructures.add(comparePath);
		
		// The arrays replace the empty lists set by the constructor only at this point.
		this.baseNodes = new ArrayList<NodeInfo>(Arrays.asList(baseNodes));
		this.compareNodes = new ArrayList<NodeInfo>(Arrays.asList(compareNodes));
		return this;
	}
	
	/**
	 * Splices the base side of base at baseIdx and the compare side of compare at compareIdx, for
	 * a sub-path present on one side only; resolve passes an empty converter for the missing side.
	 * The differences and references of both are merged, their nodes move one level deeper, and
	 * the inserted positions are marked as not filtered.
	 */
	public void integrateUnmatched(int baseIdx, int compareIdx, ExecPathDifferenceConverter base, ExecPathDifferenceConverter compare) {
		//this (referenceFrame), base and compare
		int baseInsSz = base.baseNodes.size();
		int compareInsSz = compare.compareNodes.size();
		
		// Moves the inserted records into this converter's coordinates; a base-only converter's
		// differences carry compare index 0, so they land at compareIdx, the counterpart position
		// of the link.
		for (Reference r : base.references) {
			r.baseIdx += baseIdx;
			r.compareIdx += compareIdx;
		}
		for (Reference r : compare.references) {
			r.baseIdx += baseIdx;
			r.compareIdx += compareIdx;
		}

		for (StructuralDifference d : base.differences) d.updatePosition(baseIdx, compareIdx);
		for (StructuralDifference d : compare.differences) d.updatePosition(baseIdx, compareIdx);
		// Every splice adds one level, so a path spliced in through two nested resolve calls gains
		// two.
		for (NodeInfo node : base.baseNodes)
			node.setLevel(node.getLevel() + 1);
		for (NodeInfo node : compare.compareNodes)
			node.setLevel(node.getLevel() + 1);
		
		// Bits move from the end down so that none is overwritten before it is moved, using the
		// old list size, so this must run before baseNodes.addAll. For example, with baseIdx 2 and
		// three inserted nodes, bit 4 moves to 7, then 3 to 6 and 2 to 5.
		for (int i=baseNodes.size()-1; i >= baseIdx; i--)
			baseFiltered.set(i+baseInsSz, baseFiltered.get(i));
		baseFiltered.clear(baseIdx, baseIdx+baseInsSz);
		
		for (int i=compareNodes.size()-1; i >= compareIdx; i--)
			compareFiltered.set(i+compareInsSz, compareFiltered.get(i));
		compareFiltered.clear(compareIdx, compareIdx+compareInsSz);
				
		// This converter's own entries are shifted before the inserted ones are appended, since
		// those are already in final coordinates and would otherwise move twice; an entry exactly
		// at the insertion point moves too, as it now follows the inserted nodes.
		for (StructuralMatch m : matches) {
			if (m.getBaseIdx() >= baseIdx) m.updateBaseIdx(baseInsSz);
			if (m.getCompareIdx() >= compareIdx) m.updateCompareIdx(compareInsSz);
		}
		
		for (StructuralDifference d : differences) {
			if (d.getBaseIdx() >= baseIdx) d.updateBaseIdx(baseInsSz);
			if (d.getCompareIdx() >= compareIdx) d.updateCompareIdx(compareInsSz);
		}
		
		differences.addAll(base.differences);
		differences.addAll(compare.differences);
		
		for (Reference r : references) {
			if (r.baseIdx >= baseIdx) r.baseIdx += baseInsSz;
			if (r.compareIdx >= compareIdx) r.compareIdx += compareInsSz;
		}
		references.addAll(base.references);
		references.addAll(compare.references);
		
		baseNodes.addAll(baseIdx, base.baseNodes);
		compareNodes.addAll(compareIdx, compare.compareNodes);
		
		// pathBaseIdx ends up one past the last structure starting before the insertion point,
		// which is where the inserted structures go; a structure whose node range also reaches the
		// insertion point encloses it, so it grows and sets the level offset.
		int pathBaseIdx = 0, pathCompareIdx = 0;
		int pathBaseInsSz = base.basePathStructures.size();
		int pathCompareInsSz = compare.comparePathStructures.size();
		
		int pathBaseLevelOffset = 0, pathCompareLevelOffset = 0;
		for (PathStructureInfo path : basePathStructures) {
			if (path.nodeBegin < baseIdx) {
				pathBaseIdx = path.idx+1;
				if (path.nodeEnd >= baseIdx) {
					pathBaseLevelOffset = path.level+1;
					path.subPathEnd += pathBaseInsSz;
					path.nodeEnd += baseInsSz;
				}
			} else {
				path.idx += pathBaseInsSz;
				path.subPathBegin += pathBaseInsSz;
				path.subPathEnd += pathBaseInsSz;
				path.nodeBegin += baseInsSz;
				path.nodeEnd += baseInsSz;
			}
		}
		
		for (PathStructureInfo path : comparePathStructures) {
			if (path.nodeBegin < compareIdx) {
				pathCompareIdx = path.idx+1;
				if (path.nodeEnd >= compareIdx) {
					pathCompareLevelOffset = path.level+1;
					path.subPathEnd += pathCompareInsSz;
					path.nodeEnd += compareInsSz;
				} 
			} else {
				path.idx += pathCompareInsSz;
				path.subPathBegin += pathCompareInsSz;
				path.subPathEnd += pathCompareInsSz;
				path.nodeBegin += compareInsSz;
				path.nodeEnd += compareInsSz;
			}
		}
		
		// Renumbers the inserted structures. nodeBegin gains baseIdx - 1 and nodeEnd gains
		// baseIdx, so with baseIdx 5 and three nodes the root range 0..3 becomes 4..8, which
		// starts at the position just before the inserted nodes.
		for (PathStructureInfo path : base.basePathStructures) {
			path.idx += pathBaseIdx;
			path.parent += pathBaseIdx;
			path.level += pathBaseLevelOffset;
			path.subPathBegin += pathBaseIdx;
			path.subPathEnd += pathBaseIdx;
			path.nodeBegin += baseIdx-1;
			path.nodeEnd += baseIdx;
		}
		// The inserted root is reparented to this converter's first structure, overriding the
		// parent computed above.
		if (basePathStructures.size() > 0 && base.basePathStructures.size() > 0)
			base.basePathStructures.get(0).parent = basePathStructures.get(0).idx;
		
		for (PathStructureInfo path : compare.comparePathStructures) {
			path.idx += pathCompareIdx;
			path.parent += pathCompareIdx;
			path.level += pathCompareLevelOffset;
			path.subPathBegin += pathCompareIdx;
			path.subPathEnd += pathCompareIdx;
			path.nodeBegin += compareIdx-1;
			path.nodeEnd += compareIdx;
		}
		if (comparePathStructures.size() > 0 && compare.comparePathStructures.size() > 0)
			compare.comparePathStructures.get(0).parent = comparePathStructures.get(0).idx;
		
		// Inserting at pathBaseIdx keeps the list in idx order.
		basePathStructures.addAll(pathBaseIdx, base.basePathStructures);
		comparePathStructures.addAll(pathCompareIdx, compare.comparePathStructures);
	}
	
	/**
	 * Splices a two-sided converter at baseIdx and compareIdx, both sides at once; resolve calls
	 * it with the positions just after a link reference. Unlike integrateUnmatched it also merges
	 * matches and copies other's filter bits instead of clearing them; the rest of the index
	 * bookkeeping follows the same steps.
	 */
	public void integrate(int baseIdx, int compareIdx, ExecPathDifferenceConverter other) {
		int baseInsSz = other.baseNodes.size();
		int compareInsSz = other.compareNodes.size();
		
		for (StructuralMatch m : other.matches) m.updatePosition(baseIdx, compareIdx);
		for (StructuralDifference d : other.differences) d.updatePosition(baseIdx, compareIdx);
		for (Reference r : other.references) {
			r.baseIdx += baseIdx;
			r.compareIdx += compareIdx;
		}
		for (NodeInfo node : other.baseNodes)
			node.setLevel(node.getLevel() + 1);
		for (NodeInfo node : other.compareNodes)
			node.setLevel(node.getLevel() + 1);
		
		for (int i=baseNodes.size()-1; i >= baseIdx; i--)
			baseFiltered.set(i+baseInsSz, baseFiltered.get(i));
		// Inserted bits come from other, so nodes it marked as filtered stay marked.
		for (int i=0; i < baseInsSz; i++)
			baseFiltered.set(baseIdx+i, other.baseFiltered.get(i));
		
		for (int i=compareNodes.size()-1; i >= compareIdx; i--)
			compareFiltered.set(i+compareInsSz, compareFiltered.get(i));
		for (int i=0; i < compareInsSz; i++)
			compareFiltered.set(compareIdx+i, other.compareFiltered.get(i));
		
		for (StructuralMatch m : matches) {
			if (m.getBaseIdx() >= baseIdx) m.updateBaseIdx(baseInsSz);
			if (m.getCompareIdx() >= compareIdx) m.updateCompareIdx(compareInsSz);
		}
		
		// Appended only after the shift above, since other's matches are already in this
		// converter's coordinates.
		matches.addAll(other.matches);
		
		for (StructuralDifference d : differences) {
			if (d.getBaseIdx() >= baseIdx) d.updateBaseIdx(baseInsSz);
			if (d.getCompareIdx() >= compareIdx) d.updateCompareIdx(compareInsSz);
		}
		
		differences.addAll(other.differences);

		for (Reference r : references) {
			if (r.baseIdx >= baseIdx) r.baseIdx += baseInsSz;
			if (r.compareIdx >= compareIdx) r.compareIdx += compareInsSz;
		}
		references.addAll(other.references);
		
		baseNodes.addAll(baseIdx, other.baseNodes);
		compareNodes.addAll(compareIdx, other.compareNodes);
		
		// Structure placement follows the same rules as in integrateUnmatched.
		int pathBaseIdx = 0, pathCompareIdx = 0;
		int pathBaseInsSz = other.basePathStructures.size();
		int pathCompareInsSz = other.comparePathStructures.size();
		
		int pathBaseLevelOffset = 0, pathCompareLevelOffset = 0;
		for (PathStructureInfo path : basePathStructures) {
			if (path.nodeBegin < baseIdx) {
				pathBaseIdx = path.idx+1;
				if (path.nodeEnd >= baseIdx) {
					pathBaseLevelOffset = path.level+1;
					path.subPathEnd += pathBaseInsSz;
					path.nodeEnd += baseInsSz;
				} 
			} else {
				path.idx += pathBaseInsSz;
				path.subPathBegin += pathBaseInsSz;
				path.subPathEnd += pathBaseInsSz;
				path.nodeBegin += baseInsSz;
				path.nodeEnd += baseInsSz;
			}
		}
		
		for (PathStructureInfo path : comparePathStructures) {
			if (path.nodeBegin < compareIdx) {
				pathCompareIdx = path.idx+1;
				if (path.nodeEnd >= compareIdx) {
					pathCompareLevelOffset = path.level+1;
					path.subPathEnd += pathCompareInsSz;
					path.nodeEnd += compareInsSz;
				}
			} else {
				path.idx += pathCompareInsSz;
				path.subPathBegin += pathCompareInsSz;
				path.subPathEnd += pathCompareInsSz;
				path.nodeBegin += compareInsSz;
				path.nodeEnd += compareInsSz;
			}
		}
		
		for (PathStructureInfo path : other.basePathStructures) {
			path.idx += pathBaseIdx;
			path.parent += pathBaseIdx;
			path.level += pathBaseLevelOffset;
			path.subPathBegin += pathBaseIdx;
			path.subPathEnd += pathBaseIdx;
			path.nodeBegin += baseIdx-1;
			path.nodeEnd += baseIdx;
		}
		if (basePathStructures.size() > 0 && other.basePathStructures.size() > 0)
			other.basePathStructures.get(0).parent = basePathStructures.get(0).idx;
		
		for (PathStructureInfo path : other.comparePathStructures) {
			path.idx += pathCompareIdx;
			path.parent += pathCompareIdx;
			path.level += pathCompareLevelOffset;
			path.subPathBegin += pathCompareIdx;
			path.subPathEnd += pathCompareIdx;
			path.nodeBegin += compareIdx-1;
			path.nodeEnd += compareIdx;
		}
		if (comparePathStructures.size() > 0 && other.comparePathStructures.size() > 0)
			other.comparePathStructures.get(0).parent = comparePathStructures.get(0).idx;
		
		basePathStructures.addAll(pathBaseIdx, other.basePathStructures);
		comparePathStructures.addAll(pathCompareIdx, other.comparePathStructures);
	}
	
	/**
	 * Splices each converter in dcs under the link reference that owns its path, recursing so that
	 * each child first takes in its own children from the same list. Converters that no reference
	 * owns stay in dcs; conflicts and leftover references are only reported on standard output.
	 */
	public void resolve(ArrayList<ExecPathDifferenceConverter> dcs) {
		//assume that all differences and matches have been added
		for (int i=0; i < dcs.size(); i++) {
			ExecPathDifferenceConverter dc = dcs.get(i);
			Reference baseReference = null, compareReference = null;
			if (dc.base != null) {
				// Takes the first reference whose base link lists dc.base among its child paths;
				// the compare lookup below does the same for dc.compare.
				for (Reference r : references)
					if (r.baseLink != null && r.baseLink.getChildPaths().contains(dc.base)) {
						baseReference = r; break;
					}
			}
			if (dc.compare != null) {
				for (Reference r : references)
					if (r.compareLink != null && r.compareLink.getChildPaths().contains(dc.compare)) {
						compareReference = r; break;						
					}
			}
			
			// When both sides are found, two different references where either has a link on the
			// other side are reported and left alone; otherwise dc is handled as a sub-path.
			if (baseReference != null && compareReference != null) {
				if (baseReference != compareReference && (baseReference.compareLink != null || compareReference.baseLink != null)) //best match
					System.out.println("matching paths yielded two different references.");
				else  { //just a sub path
					// dc leaves the list before the recursive call, so the nested resolve never
					// processes it.
					dcs.remove(i);
					// The nested resolve may remove earlier entries, so the scan starts over.
					i = -1;
					
					references.remove(baseReference);
					references.remove(compareReference);
					
					// Resolving dc first splices its own sub-paths into it, so integrate then
					// moves them along with dc's nodes.
					dc.resolve(dcs);
					// The +1 places the sub-path right after its link node on each side.
					integrate(baseReference.baseIdx + 1, compareReference.compareIdx + 1, dc);
				}
			} else if (baseReference != null) {
				if (dc.compare != null)
					System.out.println("matching paths compare part was not referenced!");
				else {
					references.remove(baseReference);
					dcs.remove(i);
					i = -1;
					
					dc.resolve(dcs);
					// The sub-path goes in after the base link; the empty compare converter
					// inserts nothing, but the compare index still moves dc's differences to the
					// reference's compare position.
					integrateUnmatched(baseReference.baseIdx + 1, baseReference.compareIdx, dc, new ExecPathDifferenceConverter(null, null));
				}
			} else if (compareReference != null) {
				if (dc.base != null)
					System.out.println("matching paths base part was not referenced!");
				else {
					references.remove(compareReference);
					dcs.remove(i);
					i = -1;
					
					dc.resolve(dcs);
					// Mirror of the base-only case: inserted after the compare link, with the base
					// index taken from the reference.
					integrateUnmatched(compareReference.baseIdx, compareReference.compareIdx + 1, new ExecPathDifferenceConverter(null, null), dc);
				}
			}
		}
		// Any reference left here had no converter in dcs for its child paths.
		if (references.size() > 0) {
			System.out.println("open references!");
		}
	}
}
