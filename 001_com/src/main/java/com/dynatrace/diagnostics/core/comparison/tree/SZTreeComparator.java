package com.dynatrace.diagnostics.core.comparison.tree;

import com.dynatrace.diagnostics.core.comparison.util.StringComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

/**
 * This comparator compares two trees with INSERT, DELETE and REPLACE operations and computes their edit distance.<br/>
 * The costs of the single operations are given by {@link #distance(Object, int, Object, int)}.
 */
public abstract class SZTreeComparator<TreeType,DifferenceType> {
	
	private static final boolean PRINT_FD_READ = false;
	private static final boolean PRINT_FD_WRITE = false;
	private static final boolean PRINT_TD = false;
	private static final boolean PRINT_PROGRESS = false;
	
	// statics
	protected static final byte INSERT = 1, DELETE = 2, REPLACE = 4, SUBTREE = 8;
	protected TreeType base, compare;
	// keyroots
	List<Integer> baseKeyroots, compareKeyroots;
	// leftmost-values
	int[] baseLeftmost, compareLeftmost;
	// traversal conversions
	protected int[] basePre2PostOrder, comparePre2PostOrder, basePost2PreOrder, comparePost2PreOrder;
	// forest-distance map
	protected int[][] forestdist;
	// tree-distance map
	int[][] treedist;
	// edit-script for each subtree
	Editscript[][] scripts;

	/**
	 * Update this comparator with a new base/compare-tree.
	 * @param base
	 * @param compare
	 */
	public void Setup(TreeType base, TreeType compare) {
		// Both trees are stored before the Setup calls below. Setup picks its conversion
		// arrays by the keyroots list it is given.
		this.base = base;
		this.compare = compare;
		int baseSize = size(base), compareSize = size(compare);
		// Postorder IDs run from 1 to size, and slot 0 stands for the empty forest, hence size+1.
		basePre2PostOrder = new int[baseSize+1];
		basePost2PreOrder = new int[baseSize+1];
		comparePre2PostOrder = new int[compareSize+1];
		comparePost2PreOrder = new int[compareSize+1];
		baseKeyroots = new ArrayList<Integer>(baseSize);
		compareKeyroots = new ArrayList<Integer>(compareSize);
		baseLeftmost = new int[baseSize+1];
		compareLeftmost = new int[compareSize+1];
		Setup(base, baseKeyroots, baseLeftmost);
		Setup(compare, compareKeyroots, compareLeftmost);
	}
	
	/**
	 * Calculate distance between two nodes.
	 * 
	 * @param base
	 * @param baseID
	 * @param compare
	 * @param compareID
	 * @return the distance between the two concerning nodes.
	 */
	protected abstract int distance(TreeType base, int baseID, TreeType compare, int compareID);
	
	/**
	 * Add some difference, when processing the final script.
	 * @param difference
	 * @param op
	 * @param base
	 * @param baseID
	 * @param compare
	 * @param compareID
	 */
	protected abstract void addDifference(DifferenceType difference, byte op, TreeType base, int baseID, TreeType compare, int compareID);

	/**
	 * Hierarchical depth of a node.
	 * @param tree
	 * @param id
	 * @return
	 */
	protected abstract int depth(TreeType tree, int id);
	
	/**
	 * Total size of a tree.
	 * @param tree
	 * @return
	 */
	protected abstract int size(TreeType tree);
	
	/**
	 * Create keyroots and leftmost-conversions for a tree.
	 * @param tree
	 * @param keyroots
	 * @param leftmost
	 */
	protected void Setup(TreeType tree, List<Integer> keyroots, int[] leftmost) {
		int[] pre2post = keyroots == baseKeyroots ? basePre2PostOrder : comparePre2PostOrder;
		int[] post2pre = keyroots == baseKeyroots ? basePost2PreOrder : comparePost2PreOrder;
		Helper root = new Helper();
		root.preorder = 0;
		Stack<Helper> parent = new Stack<Helper>();
		parent.push(root);
		// Nodes arrive in preorder with depths. A node's parent is the nearest open node with
		// smaller depth. Preorder node 0 is taken as the root, so every later node must be deeper
		// than it.
		for (int i = 1; i < size(tree); i++) {
			while (depth(tree, i) <= depth(tree, parent.peek().preorder))
				parent.pop();
			Helper h = new Helper();
			h.preorder = i;
			parent.peek().children.add(h);
			parent.push(h);
		}
		setup(root, keyroots, leftmost, pre2post, post2pre, 1);
		// The root is a keyroot too and is added last, after the keyroots of all its subtrees.
		keyroots.add(root.postorder);
	}
	
	private static class Helper {
		List<Helper> children;
		int preorder, postorder;
		Helper() {
			children = new ArrayList<Helper>(1);
		}
	}
	
	/**
	 * Numbers nodes in postorder starting at postOrder and returns the next free number. Every
	 * child but the first is a keyroot. A child's own keyroots are added during its recursion, so
	 * keyroots come out in ascending postorder. Example: a root with leaf children a and b gives
	 * a=1, b=2, root=3, keyroots [2, 3] and leftmost[3]=1.
	 */
	private int setup(Helper root, List<Integer> keyroots, int[] leftmost, int[] pre2post, int[] post2pre, int postOrder) {
		for (int i = 0; i < root.children.size(); i++) {
			Helper child = root.children.get(i);
			postOrder = setup(child, keyroots, leftmost, pre2post, post2pre, postOrder);
			if (i > 0)
				keyroots.add(child.postorder);
		}
		root.postorder = postOrder++;
		pre2post[root.preorder] = root.postorder;
		post2pre[root.postorder] = root.preorder;
		if (root.children.size() > 0)
			leftmost[root.postorder] = leftmost[root.children.get(0).postorder];
		else
			leftmost[root.postorder] = root.postorder;
		return postOrder;
	}

	/**
	 * An empty range (start > end) maps to row or column 0, the empty forest. Otherwise only the
	 * end index selects the cell.
	 */
	private int fd(int baseStart, int baseEnd, int compStart, int compEnd) {
		if (baseStart > baseEnd) {
			baseStart = baseEnd = 0;
		}
		if (compStart > compEnd) {
			compStart = compEnd = 0;
		}
		return f_d(baseEnd, compEnd);
	}

	private byte fop(int baseStart, int baseEnd, int compStart, int compEnd) {
		if (baseStart > baseEnd) {
			baseStart = baseEnd = 0;
		}
		if (compStart > compEnd) {
			compStart = compEnd = 0;
		}
		return f_op(baseEnd, compEnd);
	}

	private byte f_op(int baseID, int compID) {
		return (byte)(forestdist[baseID][compID] >> 24);
	}
	
	private int f_d(int baseID, int compID) {
		return 0x00ffffff & forestdist[baseID][compID];
	}
	
	/**
	 * The op goes in the top byte and the distance in the low 24 bits, so distances must stay
	 * below 2^24. Example: REPLACE with distance 7 is stored as 0x04000007.
	 */
	private void f(int baseID, int compID, int distance, byte op) {
		forestdist[baseID][compID] = ((op << 24)) | (distance);
	}
	
	protected int td(int baseID, int compID) {
		if (treedist[baseID][compID] == -1)
			throw new IllegalStateException("treedist " + baseID + "," + compID + " was not computed yet.");
		return treedist[baseID][compID];
	}
	
	private static class Editscript {
		List<Byte> ops;
		List<Integer> baseIDs, compIDs;
		
		Editscript() {
			ops = new ArrayList<Byte>();
			baseIDs = new ArrayList<Integer>();
			compIDs = new ArrayList<Integer>();
		}
		
		void add(int baseID, int compID, byte op) {
			this.ops.add(op);
			this.baseIDs.add(baseID);
			this.compIDs.add(compID);
		}
		
		void integrate(Editscript other) {
			this.ops.addAll(other.ops);
			this.baseIDs.addAll(other.baseIDs);
			this.compIDs.addAll(other.compIDs);
		}
	}
	
	/**
	 * Walks back through the stored ops until both indices leave the current forest, so edits are
	 * listed from the last node backwards. Once one side is exhausted, fop reads row or column 0
	 * and only the other index moves. A SUBTREE step splices the script stored for that subtree
	 * pair and jumps left of both subtrees.
	 */
	private Editscript fetchScript(int baseID, int lbaseID, int compID, int lcompID) {
		Editscript s = new Editscript();
		while (!(baseID < lbaseID && compID < lcompID)) {
			byte op = fop(lbaseID, baseID, lcompID, compID);
			if (op == SUBTREE) {
				s.integrate(scripts[baseID][compID]);
			} else {
				s.add(baseID, compID, op);
			}
			switch (op) {
			case INSERT:
				baseID--;
				break;
			case DELETE:
				compID--;
				break;
			case REPLACE:
				baseID--;
				compID--;
				break;
			case SUBTREE:
				baseID = baseLeftmost[baseID] - 1;
				compID = compareLeftmost[compID] - 1;
				break;
			default:
				throw new IllegalArgumentException("Illegal op " + op + " at " + baseID + "," + compID);
			}
		}
		// The walk must end exactly one left of both leftmost boundaries.
		if (baseID != lbaseID - 1 || compID != lcompID - 1)
			throw new IllegalStateException(baseID + "!=" + lbaseID + " && " + compID + "!=" + lcompID);
		return s;
	}
	
	private void processScript(DifferenceType difference, Editscript s) {
		if (s.ops.size() != s.baseIDs.size() || s.baseIDs.size() != s.compIDs.size())
			throw new IllegalStateException("invalid script.");
		for (int i = 0; i < s.ops.size(); i++) {
			byte op = s.ops.get(i);
			int baseID = s.baseIDs.get(i);
			int compareID = s.compIDs.get(i);
			// Scripts hold postorder IDs, while addDifference receives preorder IDs.
			addDifference(difference, op, base, basePost2PreOrder[baseID], compare, comparePost2PreOrder[compareID]);
		}
	}
	
	/**
	 * Compare this tree comparator's trees, which were set by Setup().<br/>
	 * The resulting edits are reported to the given difference via addDifference().
	 * Implemented differences are INSERTION, DELETION and REPLACEMENT.
	 * 
	 * @param difference
	 * @return the edit distance between the two trees.
	 * @see {@link SZTreeComparator#Setup(Object, Object)}
	 * @see {@link SZTreeComparator#addDifference(Object, byte, Object, int, Object, int)}
	 */
	public int compare(DifferenceType difference) {
		int baseSize = size(base), compareSize = size(compare);
		// treedist and scripts persist across all keyroot pairs, and forestdist is rebuilt for
		// each pair.
		scripts = new Editscript[baseSize+1][compareSize+1];
		treedist = new int[baseSize+1][compareSize+1];
		// Both keyroot lists ascend and end with the roots. Inner subtree pairs are therefore
		// filled before a larger pair reads them, and the root pair (size, size) is filled last.
		for (int baseRoot : baseKeyroots) {
			for (int compareRoot : compareKeyroots) {
				forestdist = new int[baseSize+1][compareSize+1];
				for (int i = 0; i < forestdist.length; i++) {
					Arrays.fill(forestdist[i], -1);
				}
				compare_(baseRoot, compareRoot);
			}
		}
		processScript(difference, scripts[baseSize][compareSize]);
		return treedist[baseSize][compareSize];
	}

	private void compare_(int baseKeyrootID, int compareKeyrootID) {
		int baseID = baseKeyrootID, lbaseID = baseLeftmost[baseID];
		int compID = compareKeyrootID, lcompID = compareLeftmost[compID];
		f(0, 0, 0, REPLACE);
		for (int i = lbaseID; i <= baseID; i++)
			f(i, 0, fd(lbaseID, i-1, 0, 0) + distance(base, basePost2PreOrder[i], compare, -1), INSERT);
		for (int j = lcompID; j <= compID; j++)
			f(0, j, fd(0, 0, lcompID, j-1) + distance(base, -1, compare, comparePost2PreOrder[j]), DELETE);
		for (int i = lbaseID; i <= baseID; i++) {
			for (int j = lcompID; j <= compID; j++) {
				// normal operations
				
				int d, d_ins, d_del, d_rep; byte op;
				d_ins = fd(lbaseID, i-1, lcompID, j) + distance(base, basePost2PreOrder[i], compare, -1);
				d_del = fd(lbaseID, i, lcompID, j-1) + distance(base, -1, compare, comparePost2PreOrder[j]);
				// Ties between INSERT and DELETE go to DELETE. REPLACE and SUBTREE win only when
				// strictly cheaper.
				if (d_ins < d_del) {
					d = d_ins;
					op = INSERT;
				} else {
					d = d_del;
					op = DELETE;
				}

				// Both prefixes are whole trees rooted at i and j, so this cell is also their tree
				// distance. Its script is kept for later SUBTREE splices.
				if (baseLeftmost[i] == lbaseID && compareLeftmost[j] == lcompID) {
					// replace operation
					d_rep = fd(lbaseID, i-1, lcompID, j-1) + distance(base, basePost2PreOrder[i], compare, comparePost2PreOrder[j]);
					if (d_rep < d) {
						d = d_rep;
						op = REPLACE;
					}

					// op and distance written to forestdist-map
					f(i, j, d, op);
					
					treedist[i][j] = d;
					scripts[i][j] = fetchScript(i, lbaseID, j, lcompID);
				} else {
					// subtree operation, no difference required
					int li = baseLeftmost[i], lj = compareLeftmost[j];
					// Otherwise the subtrees at i and j are matched as a whole, using the tree
					// distance from an earlier keyroot pair.
					d_rep = fd(lbaseID, li-1, lcompID, lj-1) + td(i, j);
					if (d_rep < d) {
						d = d_rep;
						op = SUBTREE;
					}

					// only op and distance written to forestdist-map
					f(i, j, d, op);
				}
			}
		}
	}
	
	/**
	 * Test-method.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		List<String> base = Arrays.asList("A","A","A","A","A","A","A");
		int[] baseDepth = new int[] {0,1,2,3,4,1,2};
		List<String> compare = Arrays.asList("A","A","A","A","A");
		int[] compareDepth = new int[] {0,1,2,3,4,-1};
		SZTreeComparator<ListTreeData<String>, ?> comp = new SZTreeComparator<ListTreeData<String>, Void>() {
			StringComparator valueComp = new StringComparator();
				
			@Override
			protected void addDifference(Void difference, byte op, ListTreeData<String> base, int baseID, ListTreeData<String> compare, int compareID) {
				String kind;
				switch (op) {
				case INSERT: kind = "INS"; break;
				case DELETE: kind = "DEL"; break;
				case REPLACE: kind = "REP"; break;
				default: kind = "unknown"; break;
				}
				System.out.printf("%s: at %d, %d\n", kind, baseID, compareID);
			}
			
			@Override
			protected int depth(ListTreeData<String> tree, int id) {
				return tree.depth(id);
			}
			
			@Override
			protected int distance(ListTreeData<String> base, int baseID, ListTreeData<String> compare, int compareID) {
				// An ID of -1 means the node has no counterpart, and it costs its string length.
				if (compareID < 0)
					return base.get(baseID).length();
				if (baseID < 0)
					return compare.get(compareID).length();
				return (int)valueComp.distance(base.get(baseID), compare.get(compareID));
			}
			
			@Override
			protected int size(ListTreeData<String> tree) {
				return tree.size();
			}
		};
		comp.Setup(new ListTreeData<String>(base, baseDepth), new ListTreeData<String>(compare, compareDepth));
		System.out.println("distance: " + comp.compare(null));
	}
}
