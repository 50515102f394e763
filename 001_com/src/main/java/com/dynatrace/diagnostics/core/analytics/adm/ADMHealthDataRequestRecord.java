/*
 * Value pair of host name and agent name that serves as the key of the AdmHealthResponseInfo map,
 * so equality and hashing both cover the two fields.
 */
package com.dynatrace.diagnostics.core.analytics.adm;

public class ADMHealthDataRequestRecord {

    private final String hostName;
    private final String agentName;
    
    public ADMHealthDataRequestRecord(String hostName, String agentName) {
        this.hostName = hostName;
        this.agentName = agentName;
    }
    
    public String getHostName() {
        return hostName;
    }
    
    public String getAgentName() {
        return agentName;
    }

    @Override
    public int hashCode() {
        // Combines agentName, then hostName, with the multiply-by-31 scheme, and a null field adds
        // 0; for example (null, null) gives 31*(31*1+0)+0 = 961.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((agentName == null) ? 0 : agentName.hashCode());
        result = prime * result + ((hostName == null) ? 0 : hostName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // instanceof also accepts subclasses; names are compared with String.equals, and two nulls
        // in the same field count as equal.
        if (!(obj instanceof ADMHealthDataRequestRecord)) {
            return false;
        }
        ADMHealthDataRequestRecord other = (ADMHealthDataRequestRecord) obj;
        if (agentName == null) {
            if (other.agentName != null) {
                return false;
            }
        } else if (!agentName.equals(other.agentName)) {
            return false;
        }
        if (hostName == null) {
            if (other.hostName != null) {
                return false;
            }
        } else if (!hostName.equals(other.hostName)) {
            return false;
        }
        return true;
    }
    
}
