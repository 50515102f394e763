/*
 * Holds message-queue managers with their queues and cluster memberships, saves them to and
 * restores them from mementos, and derives an MQMapping of linked node pairs. Restoring replaces
 * the whole manager map. Merging copies another configuration's managers in by name, replacing
 * managers with the same name. Both paths end in updateMQMapping, which builds a graph of node
 * strings through the QueueManager objects, may collapse each node's several targets into one
 * chain, and then swaps in a new MQMapping. The tag-contents flag bits are shared by persistence,
 * changeFlag and each MQMapping built here.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.logging.ThrottledLogger;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.XMLMementoSerializer;
import com.dynatrace.diagnostics.util.modern.AbstractVersionMismatchException;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.jdom2.JDOMException;

public class MQMappingConfig extends AbstractEditableConfig {
	/*
	 * <mqmappingconfig> 
	 * 		<tagcontents msgid : boolean correlid : boolean />
	 * 		<queuemanager id hostname port name>
	 * 			<queue name type>
	 * 				<cluster name />
	 * 			</queue>
	 * 			<cluster name />
	 * 		</queuemanager>
	 * 	</mqmappingconfig>
	 */

	private static final Logger logger = Logger.getLogger(MQMappingConfig.class.getName());
	/**
	 * Built with INFO level, a pattern matching the progress message logged inside
	 * mergeEquivalentEntries, and a 10-second interval, so that per-pair message goes through this
	 * logger instead of the plain one.
	 */
	private static final Logger throttledLogger = ThrottledLogger.builder(MQMappingConfig.class.getName()).throttle(Level.INFO, Pattern.compile(".*Cleaning up.*")).logInterval(10, TimeUnit.SECONDS).build();
	private static final String MAPPING_CONFIG_TAG = "mqmappingconfig";
	private static final String QUEUE_MANAGER_TAG = "queuemanager";
	private static final String QUEUE_TAG = "queue";
	private static final String CLUSTER_TAG = "cluster";
	private static final String TAG_CONTENTS_TAG = "tagcontents";

	private static final String ID_ATTR = "id";
	private static final String NAME_ATTR = "name";
	private static final String HOSTNAME_ATTR = "hostname";
	private static final String PORT_ATTR = "port";
	private static final String CHANNEL_NAME_ATTR = "channelname";
	private static final String TYPE_ATTR = "type";
	private static final String BASE_QUEUE_ATTR = "basequeue";
	private static final String REMOTE_QUEUE_ATTR = "remotequeue";
	private static final String REMOTE_QUEUE_MANAGER_ATTR = "remotequeuemanager";
	private static final String MSG_ID_ATTR = "msgid";
	private static final String CORREL_ID_ATTR = "correlid";
	private static final String QMGR_NAME_ATTR = "qmgrname";
	private static final String QNAME_ATTR = "qname";
	private static final String RUNTIME_REVISION_ATTR = "runtimerevision";
	
	private static final String CONFIG_FILE_NAME = "mqmappings.xml";
	
	/**
	 * Distinct powers of two so they can be ORed into tagContentsFlags, e.g. FLAG_MSGID |
	 * FLAG_QNAME = 9.
	 */
	public static final int FLAG_MSGID = 1;
	public static final int FLAG_CORRELID = 2;
	public static final int FLAG_QMGRNAME = 4;
	public static final int FLAG_QNAME = 8;
	
	/**
	 * Defaults to 3 (message id and correlation id), and restoreValidatedState keeps the current
	 * value when the memento has no tagcontents child.
	 */
	private int tagContentsFlags = FLAG_MSGID | FLAG_CORRELID;
	private String configFileName = CONFIG_FILE_NAME;
	
	/**
	 * Replaced as a whole by updateMQMapping, never modified in place, and built with the flag
	 * value current at that moment.
	 */
	private MQMapping mappings = new MQMapping(tagContentsFlags);
	/**
	 * Keyed by each QueueManager's name field, so a manager with an equal name replaces the
	 * earlier one in restore and merge.
	 */
	private Map<String,QueueManager> queueManagers = new HashMap<String,QueueManager>();	// name -> QueueManager

	/**
	 * Null turns off dot-file output in updateMQMapping; saveState does not persist it.
	 */
	private String dotFileName = null;
	
	protected static boolean debug = false;

	public MQMappingConfig() {
	}

	public MQMapping getMappings() {
		return mappings;
	}
	
	public int getTagContentsFlags() {
		return tagContentsFlags;
	}
	
	public String getConfigFileName() {
		return configFileName;
	}
	
	public void setDotFileName(String dotFileName) {
		this.dotFileName = dotFileName;
	}
	
	/**
	 * Stores a new QueueManager from the copy constructor rather than the other's instance, and
	 * keeps managers here whose names do not occur in other. The other configuration's tag-content
	 * flags are not taken over. The mapping is then rebuilt with cleanup and the config is marked
	 * dirty.
	 */
	public void merge(MQMappingConfig other) {
		long t0 = System.currentTimeMillis();
		logger.info("Merging MQ mapping configuration...");
		
		for (QueueManager qm : other.queueManagers.values())
		{
			QueueManager new_qm = new QueueManager(qm);
			queueManagers.put(new_qm.name, new_qm);
		}
		
		updateMQMapping(true);
		setDirty(true);
		
		logger.info(String.format("Merging MQ mapping done within %,d ms", System.currentTimeMillis() - t0));
	}
	
	/**
	 * Requires exactly one top-level memento and restores it into a fresh configuration before
	 * merging that in. A different count throws IllegalArgumentException without a message, and
	 * parse, I/O and version errors are rethrown wrapped in one.
	 */
	public void merge(InputStream is) throws IllegalArgumentException {
		try
		{
			XMLMementoSerializer mserializer = new XMLMementoSerializer();
			MQMappingConfig mc = new MQMappingConfig();
			MementoInterface[] mementos = mserializer.deserialize(is, Version.version_4_0_0_release);
			if (mementos.length != 1) {
				throw new IllegalArgumentException();
			}
			mc.restoreState(mementos[0]);
			merge(mc);
		}
		catch (JDOMException e) {
			throw new IllegalArgumentException(e);
		}
		catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
		catch (AbstractVersionMismatchException e) {
			throw new IllegalArgumentException(e);
		}
	}
	
	@Override
	public String getMementoTypeId() {
		return MQMappingConfig.MAPPING_CONFIG_TAG;
	}

	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		// A missing revision restores as 0, which saveState in turn leaves out.
		setRuntimeRevision(memento.getLong(RUNTIME_REVISION_ATTR, 0));
		
		Map<String,QueueManager> maps = new HashMap<String, QueueManager>();
		
		// When the child is present the flags are rebuilt from zero, with msgid and correlid
		// defaulting to set and qmgrname and qname to clear, e.g. only qname="true" gives 1|2|8 =
		// 11.
		MementoInterface tccfg = memento.getChild(TAG_CONTENTS_TAG);
		if (tccfg != null) {
			tagContentsFlags = 0;
			if (tccfg.getBoolean(MSG_ID_ATTR, true)) {
				tagContentsFlags |= FLAG_MSGID;
			}
			if (tccfg.getBoolean(CORREL_ID_ATTR, true)) {
				tagContentsFlags |= FLAG_CORRELID;
			}
			if (tccfg.getBoolean(QMGR_NAME_ATTR, false)) {
				tagContentsFlags |= FLAG_QMGRNAME;
			}
			if (tccfg.getBoolean(QNAME_ATTR, false)) {
				tagContentsFlags |= FLAG_QNAME;
			}
		}
		
		for (MementoInterface qmMi : memento.getChildren(QUEUE_MANAGER_TAG))
		{
			String qmId = qmMi.getString(ID_ATTR, null);
			String qmName = qmMi.getString(NAME_ATTR, null);
			String host = qmMi.getString(HOSTNAME_ATTR, null);
			int port = qmMi.getInteger(PORT_ATTR, 0);
			String channelName = qmMi.getString(CHANNEL_NAME_ATTR, null);
			
			Set<String> cluster = new HashSet<String>();
			
			for (MementoInterface clusterMi : qmMi.getChildren(CLUSTER_TAG))
			{
				String n = clusterMi.getString(NAME_ATTR, null);
				cluster.add(n);
			}
			
			QueueManager qm = new QueueManager(host, port, channelName, qmName, qmId, cluster);
			
			for (MementoInterface qMi : qmMi.getChildren(QUEUE_TAG))
			{
				String qName = qMi.getString(NAME_ATTR, null);
				// Enum.valueOf throws when the type attribute is missing or names no Queue.Type
				// constant, which ends the restore before queueManagers is replaced.
				Queue.Type qType = Queue.Type.valueOf(qMi.getString(TYPE_ATTR, null));
				String baseQueue = qMi.getString(BASE_QUEUE_ATTR, null);
				String remoteQueue = qMi.getString(REMOTE_QUEUE_ATTR, null);
				String remoteManager = qMi.getString(REMOTE_QUEUE_MANAGER_ATTR, null);
				
				MementoInterface[] aqmMis = qMi.getChildren(CLUSTER_TAG);
				Set<String> qCluster = new HashSet<String>();
				for (MementoInterface clusterMi : aqmMis)
				{
					String n = clusterMi.getString(NAME_ATTR, null);
					qCluster.add(n);
				}
				
				Queue q = new Queue(qName, qType, qCluster, baseQueue, remoteQueue, remoteManager);
				qm.addQueue(q);
			}
			
			maps.put(qm.name, qm);
		}
		
		// Filled in a local map and assigned only after every manager has been read, so the old
		// entries are replaced, not merged.
		queueManagers = maps;
		
		// No cleanup here, so a restored node may keep several targets.
		updateMQMapping(false);
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		long runtimeRevision = getRuntimeRevision();
		
		// A revision of 0 or below is not written, and restore reads it back as 0.
		if (runtimeRevision > 0) {
			memento.putLong(RUNTIME_REVISION_ATTR, runtimeRevision);
		}
		
		MementoInterface tccfg = memento.createChild(TAG_CONTENTS_TAG);
		tccfg.putBoolean(MSG_ID_ATTR, (tagContentsFlags & FLAG_MSGID) != 0);
		tccfg.putBoolean(CORREL_ID_ATTR, (tagContentsFlags & FLAG_CORRELID) != 0);
		tccfg.putBoolean(QMGR_NAME_ATTR, (tagContentsFlags & FLAG_QMGRNAME) != 0);
		tccfg.putBoolean(QNAME_ATTR, (tagContentsFlags & FLAG_QNAME) != 0);
		
		for (QueueManager qm : queueManagers.values())
		{
			MementoInterface qmMi = memento.createChild(QUEUE_MANAGER_TAG);
			
			qmMi.putString(ID_ATTR, qm.id);
			qmMi.putString(NAME_ATTR, qm.name);
			qmMi.putString(HOSTNAME_ATTR, qm.host);
			qmMi.putInteger(PORT_ATTR, qm.port);
			qmMi.putString(CHANNEL_NAME_ATTR, qm.endpoint);
			
			for (Queue q : qm.queues.values())
			{
				MementoInterface qMi = qmMi.createChild(QUEUE_TAG);
				
				qMi.putString(NAME_ATTR, q.name);
				qMi.putString(TYPE_ATTR, q.type.name());
				
				// Only ALIAS queues store a base queue and only REMOTE queues a remote queue and
				// manager; other types persist just name, type and clusters.
				switch (q.type)
				{
				case ALIAS:
					qMi.putString(BASE_QUEUE_ATTR, q.baseQueue);
					break;
					
				case REMOTE:
					qMi.putString(REMOTE_QUEUE_ATTR, q.remoteQueue);
					qMi.putString(REMOTE_QUEUE_MANAGER_ATTR, q.remoteManager);
					break;

				default:
					break;
				}
				
				for (String clusterName : q.cluster)
				{
					MementoInterface clusterMi = qMi.createChild(CLUSTER_TAG);
					clusterMi.putString(NAME_ATTR, clusterName);
				}
			}
			
			// Manager-level cluster children follow the queue children, and restore keeps them
			// apart by reading the cluster children of the manager element and of each queue
			// element separately.
			for (String clusterName : qm.clusterNames)
			{
				MementoInterface clusterMi = qmMi.createChild(CLUSTER_TAG);
				clusterMi.putString(NAME_ATTR, clusterName);
			}
		}
	}
	
	/**
	 * Looks up by map key, which is the QueueManager's name field as stored by restore and merge.
	 */
	QueueManager findQueueManager(String qmId) {
		return queueManagers.get(qmId);
	}
	
	/**
	 * Returns the HashMap's live key view, not a copy.
	 */
	Set<String> getQueueManagerNames() {
		return queueManagers.keySet();
	}
	
	/**
	 * Gathers cluster membership from every manager first, then lets every manager add its edges
	 * to one shared result, passing this config along. The keys and values are node strings that
	 * updateMQMapping splits at the first space.
	 */
	private Map<String, Set<String>> buildMappingGraph() {
		Map<String, Set<String>> clusterNameMapping = collectMappingEdges();
		Map<String, Set<String>> mqMapping = new HashMap<String, Set<String>>();
		
		for (QueueManager qm : queueManagers.values()) {
			qm.collectMappings(this, clusterNameMapping, mqMapping);
		}
		
		return mqMapping;
	}

	private Map<String, Set<String>> collectMappingEdges() {
		Map<String, Set<String>> clusterNameMapping = new HashMap<String, Set<String>>();
		
		for (QueueManager qm : queueManagers.values()) {
			qm.addToClusters(clusterNameMapping);
		}

		return clusterNameMapping;
	}

	// follows the first edge of each node until no further edge exists or a cycle is hit
	private static String resolveRoot(Map<String, Set<String>> graph, String element) {
		// Returns null when element has no entry, the first node without an entry where the chain
		// ends, or the repeated node on a cycle: with a -> {b}, b -> {c}, a gives c; adding c ->
		// {a} makes a give a after a warning.
		String last = null;
		String root = element;
		Set<String> visited = new HashSet<String>();
		
		visited.add(element);
		
		while (element != null)
		{
			Set<String> reachable = graph.get(element);
			if (reachable == null) {
				break;
			}
			// Only the first element of each set is followed, so with several targets the path
			// depends on HashSet iteration order.
			element = reachable.iterator().next();
			last = element;
			
			if (!visited.add(element)) {
				logger.warning("Cyclic reference detected: " + root + " => " + element);
				break;
			}
		}
		
		return last;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		for (QueueManager qm : queueManagers.values()) {
			sb.append(qm.toString());
		}
		
		return sb.toString();
	}
	
	/**
	 * Repeats until every key has at most one target, keeping the targets of a shared source
	 * connected by chaining their roots. Example: A -> {B, C} with no entries for B or C and v1 =
	 * B removes C from A, finds both roots to be themselves, and adds B -> {C}, leaving A -> B ->
	 * C.
	 */
	private static void mergeEquivalentEntries(Map<String, Set<String>> clusterMapping) {
		boolean hasWork = false;
		do
		{
			hasWork = false;
			int i = 0;
			outer:
			for (String key : clusterMapping.keySet()) {
				i++;
				Set<String> values = clusterMapping.get(key);
				// Sets with zero or one target are already in final form.
				if (values.size() < 2) {
					continue;
				}
				Iterator<String> vit = values.iterator();
				String v1 = vit.next();
				
				while (vit.hasNext()) {
					throttledLogger.log(Level.INFO, "Cleaning up MQ mapping configuration (" + i + "/" + clusterMapping.keySet().size() + ")...");
					
					String v2 = vit.next();
					// Removal goes through the iterator, which the loop over this set allows.
					vit.remove();
					
					// A null root means the node has no outgoing entry, so it is its own root.
					String v1root = resolveRoot(clusterMapping, v1);
					if (v1root == null) {
						v1root = v1;
					}
					
					String v2root = resolveRoot(clusterMapping, v2);
					if (v2root == null) {
						v2root = v2;
					}
					
					// Both already reach the same root, so dropping v2 loses no connection.
					if (v1root.equals(v2root)) {
						continue;
					}
					
					Set<String> ss = new HashSet<String>();
					// In the else branch v1root is pointed at v2root, and any edges v1root had are
					// replaced.
					if (clusterMapping.containsKey(v1root) && !clusterMapping.containsKey(v2root)) {
						// A root on a cycle keeps its own edges, so the other root points to it instead.
						ss.add(v1root);
						clusterMapping.put(v2root, ss);
					} else {
						ss.add(v2root);
						clusterMapping.put(v1root, ss);
					}
					// Putting a new key changes the map being iterated, so the scan stops here and
					// the do-while restarts from the first key. The loop ends only after a full
					// pass changes nothing.
					hasWork = true;
					break outer;
				}
			}
		} while (hasWork);
	}
	
	/**
	 * The result is built in a temporary MQMapping and assigned only at the end, so getMappings
	 * returns the previous mapping until the rebuild finishes.
	 */
	public void updateMQMapping(boolean doCleanup) {		
		Map<String, Set<String>> clusterMapping = buildMappingGraph();
		Map<String, Set<String>> uncleanedMappings = null;
		
		if (dotFileName != null) {
			// Copied before cleanup so the dot file can show the original edges beside the cleaned
			// ones. A failed copy returns null, and then no dot file is written.
			uncleanedMappings = deepCopyObject(clusterMapping);
		}
		
		if (doCleanup)
		{
            logger.info("Processing " + clusterMapping.size() + " MQ mapping entries");

            mergeEquivalentEntries(clusterMapping);
		}
		
		if (uncleanedMappings != null) {
			try {
				logger.info("Generating dot file: " + dotFileName);
				writeDotFile(dotFileName, clusterMapping, uncleanedMappings);
			} catch (FileNotFoundException e) {
				logger.warning("Failed to generate dot file " + dotFileName + ": " + e.getMessage());
			}
		}
		
		MQMapping tmpMapping = new MQMapping(tagContentsFlags);
		for (String k : clusterMapping.keySet()) {
			for (String v : clusterMapping.get(k)) {
				// A node splits at its first space, e.g. "hostA QM1" gives "hostA" and "QM1".
				// Without a space, indexOf returns -1 and substring throws.
				int idx1 = k.indexOf(' ');
				String h1 = k.substring(0, idx1);
				String qmgr1 = k.substring(idx1 + 1);
				
				int idx2 = v.indexOf(' ');
				String h2 = v.substring(0, idx2);
				String qmgr2 = v.substring(idx2 + 1);

				tmpMapping.addMapping(h1, qmgr1, h2, qmgr2);
			}
		}
		
		mappings = tmpMapping;
	}
	
    /**
     * Round-trips the object through Java serialization, so it needs serializable content such as
     * the HashMap of HashSets of strings passed here. On IOException or ClassNotFoundException it
     * prints the stack trace and returns null.
     */
    public static Map<String, Set<String>> deepCopyObject(Object myObjectToDeepCopy){
        Object deepCopiedObject = null;
        try{
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(myObjectToDeepCopy);
            oos.flush();
            oos.close();

            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bais);
            deepCopiedObject = ois.readObject();
        }
        catch(IOException ie){
                ie.printStackTrace();

        }
        catch(ClassNotFoundException cnfe){
                cnfe.printStackTrace();

        }
        return (Map<String, Set<String>>)deepCopiedObject;
    }

	/**
	 * Adds every node linked to k by edges in either direction, following k's targets and also
	 * scanning all keys for edges into k. k itself is added only when an edge leads back to it:
	 * with only A -> B, starting at A adds B, then A as B's source. Each call scans every key, and
	 * recursion depth grows with the component size.
	 */
	private static void collectReachable(Map<String, Set<String>> graph, String k, Set<String> reachable) {
		Set<String> vals = graph.get(k);
		if (vals != null) {
			for (String v : vals) {
				if (!reachable.contains(v)) {
					reachable.add(v);
					collectReachable(graph, v, reachable);
				}
			}
		}
		
		for (String vk : graph.keySet()) {
			for (String v : graph.get(vk)) {
				if (v.equals(k) && !reachable.contains(vk)) {
					reachable.add(vk);
					collectReachable(graph, vk, reachable);
				}
			}
		}
	}
	
	/**
	 * Writes a Graphviz digraph limited to nodes linked to one fixed start node. Cleaned edges use
	 * the default colour and edges of the second map are green; each edge is kept only if its
	 * source is in that component.
	 */
	private static void writeDotFile(String filename, Map<String, Set<String>> clusterMapping, Map<String, Set<String>> mqMapping) throws FileNotFoundException {
		PrintWriter pw = new PrintWriter(filename);
		
		pw.println("digraph mqmappings {");

		String startNode = "mqhost.example APP.QUEUE.REQUEST";
		Set<String> reachable = new HashSet<String>();
		collectReachable(clusterMapping, startNode, reachable);

		for (String k : clusterMapping.keySet()) {
			if (!reachable.contains(k)) {
				continue;
			}
			// Spaces and dots become underscores, e.g. "mqhost.example APP.QUEUE.REQUEST" is
			// written as "mqhost_example_APP_QUEUE_REQUEST".
			String k2 = k.replace(' ', '_').replace('.', '_');
			for (String v : clusterMapping.get(k)) {
				String v2 = v.replace(' ', '_').replace('.', '_');
				pw.println(k2 + " -> " + v2);
			}
		}
		for (String k : mqMapping.keySet()) {
			if (!reachable.contains(k))
				continue;
			String k2 = k.replace(' ', '_').replace('.', '_');
			for (String v : mqMapping.get(k)) {
				String v2 = v.replace(' ', '_').replace('.', '_');
				pw.println(k2 + " -> " + v2 + " [color = green]");
			}
		}
		
		pw.println("}");
		
		pw.close();
	}

	/**
	 * Clears the given bits and sets them again only when val is true, so it works for a single
	 * flag or an ORed mask, e.g. changeFlag(FLAG_CORRELID, false) turns 3 into 1. The current
	 * MQMapping keeps the flag value it was built with until updateMQMapping runs again.
	 */
	public void changeFlag(int flag, boolean val) {
		tagContentsFlags &= ~flag;
		
		if (val) {
			tagContentsFlags |= flag;
		}
		
		setDirty(true);
	}
}
