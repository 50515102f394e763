package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.core.datacenter.ExecPath;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * This attachment sets the application name into the RootExecPath and removes itself from the node afterwards.
 * 
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ApplicationNodeAttachment extends AbstractNodeAttachment {
    /**
     * make compiler happy with UID
     */
    private static final long serialVersionUID = 1L;

    static {
        registerAttachement(ApplicationNodeAttachment.class, 13);
    }

    private String applicationName;

    /**
     * @return the application name
     */
    public String getApplicationName() {
        return applicationName;
    }

    /**
     * Sets the application name
     * 
     * @param applicationName
     */
    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void applyOnEntry(ExecPathNode currentNode, AgentRecord record) {
        // the App. name is only set if the node's execution path is the root path
        ExecPath path = currentNode.getExecPath();
        RootExecPath root = path.getRootPath();
        // Reference comparison: only the root path itself receives the name, not nested paths that
        // share that root.
        if (root == path) {
            // Writes to the root's application name are serialized on the root's own mutex.
            synchronized (root.getApplicationNameMutex()) {
                root.setApplicationName(this.applicationName);
            }
        }
        // Runs whether or not the name was set, so each attachment takes effect only on its first
        // entry into a node.
        currentNode.removeNodeAttachment(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte getId() {
        // Must match the id 13 registered in the static block.
        return 13;
    }

}
