/*
 * Models a queue manager with its host, port, endpoint, name, id, the queues it defines (keyed by
 * queue name) and the clusters it belongs to. It works out where queue names resolve to.
 * addToClusters records this manager's name under each of its clusters in a shared map.
 * collectMappings then fills a second shared map from "manager queue" keys to sets of "manager
 * queue" targets. Aliases map to their base queue, remote queues map to their remote manager and
 * queue, and a cluster queue is mapped from the other cluster members to this manager.
 * addToClusters must run for every manager before collectMappings, or the clusters are unknown and
 * their information is skipped with a warning.
 */
package com.dynatrace.diagnostics.server.shared;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

class QueueManager {
    private static final Logger LOGGER = Logger.getLogger(QueueManager.class.getName());

    final String host;
    final int port;
    final String endpoint;
    final String name;
    final String id;
    /**
     * Keyed by Queue.name. A second queue with the same name replaces the first.
     */
    final Map<String, Queue> queues;
    final Set<String> clusterNames;

    public QueueManager(String host, int port, String endpoint, String name, String id, Set<String> clusterNames) {
        this.host = host;
        this.port = port;
        this.endpoint = endpoint;
        this.name = name;
        this.id = id;
        this.clusterNames = clusterNames;
        this.queues = new HashMap<String, Queue>();
    }

    /**
     * Makes new set and map containers, so adding queues or clusters to the copy leaves the
     * original alone. The Queue objects themselves are shared between the two.
     */
    public QueueManager(QueueManager config) {
        host = config.host;
        port = config.port;
        endpoint = config.endpoint;
        name = config.name;
        id = config.id;
        clusterNames = new HashSet<String>(config.clusterNames);
        queues = new HashMap<String, Queue>(config.queues);
    }

    public void addQueue(Queue q) {
        queues.put(q.name, q);
    }

    @Override
    public int hashCode() {
        // Equality and hashing use only id, so id must be non-null. The name is not part of
        // equality.
        return id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof QueueManager)) {
            return false;
        }

        return id.equals(((QueueManager)obj).id);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("queuemanager " + name + " (" + queues.size() + " queues)\n");
        for (Queue q : queues.values()) {
            builder.append("  ").append(q).append('\n');
        }

        return builder.toString();
    }

    // records that queue q on queuemanager qm maps to queue tq on queuemanager tqm
    private void addMapping(Map<String, Set<String>> mappings, String qm, String q, String tqm, String tq) {
        // Keys are the manager and queue names joined by a space; for example, manager QM1 with
        // queue A1 gives "QM1 A1".
        String name = qm + ' ' + q;
        String target = tqm + ' ' + tq;

        if (!name.equals(target)) {
            Set<String> localTargets = mappings.get(name);

            if (localTargets == null) {
                localTargets = new HashSet<String>();
                mappings.put(name, localTargets);
            }

            // A set, so repeated mappings collapse to one entry, while one source can still map to
            // several targets.
            localTargets.add(target);
        } else {
            // An entry that maps to itself is dropped. A log line appears only when
            // MQMappingConfig.debug is set.
            if (MQMappingConfig.debug) {
                LOGGER.info("Mapping config entry is an alias to itself, QueueManger/Queue: " + name + ", ignoring this entry");
            }
        }
    }

    private void addClusterMappings(MQMappingConfig config, Queue q, Map<String, Set<String>> locals, Map<String, Set<String>> clusters) {
        for (String clusterName : q.cluster) {
            Set<String> clusterManagers = clusters.get(clusterName);

            if (clusterManagers != null) {
                for (String qm: clusterManagers) {
                    // only make mappings if the other queuemanager does not define this queue itself and is not ourself
                    QueueManager manager = config.findQueueManager(qm);
                    // Example: queue Q on QM1 is in cluster C with members QM1, QM2 and QM3, and
                    // QM3 defines its own Q. Only "QM2 Q" -> "QM1 Q" is added. A member that
                    // findQueueManager does not know still gets a mapping.
                    if (((manager == null) || (manager.queues.get(q.name) == null)) && !qm.equals(name)) {
                        addMapping(locals, qm, q.name, name, q.name);
                    }
                }
            } else {
                // This happens when no manager registered this cluster through addToClusters.
                LOGGER.warning("Queue \"" + q.name + "\" is in unknown cluster \"" + clusterName + "\", ignoring cluster information");
            }
        }
    }

    void collectMappings(MQMappingConfig config, Map<String, Set<String>> clusters, Map<String, Set<String>> qlocals) {
        for (Queue q : queues.values()) {
            switch (q.type) {
                case ALIAS:
                    // An alias maps to its base queue on this same manager, and is also reachable
                    // through its clusters.
                    addMapping(qlocals, name, q.name, name, q.baseQueue);
                    addClusterMappings(config, q, qlocals, clusters);
                    break;

                case REMOTE:
                    addMapping(qlocals, name, q.name, q.remoteManager, q.remoteQueue);
                    addClusterMappings(config, q, qlocals, clusters);
                    break;

                case LOCAL:
                    addClusterMappings(config, q, qlocals, clusters);
                    break;

                // MODEL and UNKNOWN queues add no mappings.
                default:
                    break;
            }
        }
    }

    void addToClusters(Map<String, Set<String>> clusters) {
        for (String clusterName : clusterNames) {
            Set<String> clusterManagers = clusters.get(clusterName);
            if (clusterManagers == null) {
                clusterManagers = new HashSet<String>();
                clusters.put(clusterName, clusterManagers);
            }
            // Records the manager's name, not its id, because mapping keys and findQueueManager
            // lookups use names.
            clusterManagers.add(name);
        }
    }
}
