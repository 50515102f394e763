/*
 * Describes one queue with its name, its type and the clusters it belongs to. An ALIAS queue also
 * has a base queue, and a REMOTE queue has a remote manager and a remote queue. Equality and
 * hashing use only the name, so two queues with the same name count as equal even if their type or
 * targets differ. QueueManager stores queues in a map keyed by that same name. toString renders
 * the type, the name, any type-specific target and the cluster list.
 */
package com.dynatrace.diagnostics.server.shared;

import java.util.Set;

class Queue {
    public static enum Type {
        /** queue type is unknown */
        UNKNOWN,
        /** local queue */
        LOCAL,
        /** queue type aliasing another queue */
        ALIAS,
        /** queue refers to a queue on a remote queue manager */
        REMOTE,
        /** model queue */
        MODEL;
    }

    final String name;
    final Type type;
    /**
     * Must not be null because toString calls size() on it. An empty set means the queue is in no
     * cluster.
     */
    final Set<String> cluster;

    final String baseQueue;
    final String remoteQueue;
    final String remoteManager; // for REMOTE: the queue manager holding the remote queue

    public Queue(String name, Type type, Set<String> cluster, String baseQueue, String remoteQueue, String remoteManager) {
        this.name = name;
        this.type = type;
        this.cluster = cluster;
        this.baseQueue = baseQueue;
        this.remoteQueue = remoteQueue;
        this.remoteManager = remoteManager;
    }

    @Override
    public int hashCode() {
        // The name must be non-null, because hashCode and equals both dereference it.
        return name.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Queue)) {
            return false;
        }

        return name.equals(((Queue)obj).name);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append(type.name()).append(" queue ").append(name);
        switch (type) {
            case ALIAS:
                builder.append(" (basequeue ").append(baseQueue).append(')');
                break;
            case REMOTE:
                // For example, a REMOTE queue Q1 with remoteManager QM2 and remoteQueue Q2 prints
                // as "REMOTE queue Q1 (remotequeue QM2/Q2)".
                builder.append(" (remotequeue ").append(remoteManager).append('/').append(remoteQueue).append(')');
                break;
            default:
                break;
        }

        if (cluster.size() != 0) {
            builder.append(" (cluster ");
            // Each cluster name is followed by a comma. Clusters A and B give "(cluster A,B,)", in
            // the iteration order of the set.
            for (String clusterName : cluster) {
                builder.append(clusterName);
                builder.append(',');
            }
            builder.append(')');
        }

        return builder.toString();
    }
}
