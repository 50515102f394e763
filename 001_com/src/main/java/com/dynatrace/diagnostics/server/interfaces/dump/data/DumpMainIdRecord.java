/*
 * Holds a key made of a dump id, a system id and a timestamp, with value equality over all three
 * fields so it can be used in hash-based collections. It is built either from raw values or from a
 * DumpSessionInfo, in which case it takes that session's dump id, system profile id and begin
 * timestamp. Only getters are exposed.
 */
package com.dynatrace.diagnostics.server.interfaces.dump.data;

import com.dynatrace.diagnostics.util.serializer.SerializedBy;
import com.dynatrace.diagnostics.util.serializer.SerializerTestConstructor;

@SerializedBy(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class DumpMainIdRecord {

    private String dumpId = null;
    private String systemId = null;
    /**
     * Stays 0 when the two-argument constructor is used, and it takes part in equality, so such a
     * record matches only other records whose timestamp is also 0.
     */
    private long timestamp = 0;

    /**
     * @param dumpId
     * @param systemId
     */
    @SerializerTestConstructor
    public DumpMainIdRecord(String dumpId, String systemId) {
        this.dumpId = dumpId;
        this.systemId = systemId;
    }

    /**
     * @param dumpId
     * @param systemId
     * @param timestamp
     */
    public DumpMainIdRecord(String dumpId, String systemId, long timestamp) {
        this.dumpId = dumpId;
        this.systemId = systemId;
        this.timestamp = timestamp;
    }

    /**
     * @param dmr
     */
    public DumpMainIdRecord(DumpSessionInfo dmr) {
        // Maps the session's dump id, system profile id and begin timestamp onto the three fields.
        // A null session throws NullPointerException here.
        this(dmr.getDumpId(), dmr.getSystemProfileId(), dmr.getBeginTimestamp());
    }

    /**
     * @return  dumpId
     */
    public String getDumpId() {
        return this.dumpId;
    }

    /**
     * @return  systemId
     */
    public String getSystemId() {
        return this.systemId;
    }

    /**
     * @return  timestamp
     */
    public long getTimestamp() {
        return this.timestamp;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.dumpId == null) ? 0 : this.dumpId.hashCode());
        result = prime * result + ((this.systemId == null) ? 0 : this.systemId.hashCode());
        // Folds the 64-bit timestamp into an int by XOR-ing its upper and lower halves. For
        // example, 0x100000001 gives 1 ^ 1 = 0. hashCode uses exactly the fields that equals
        // compares, which keeps the two consistent.
        result = prime * result + (int) (this.timestamp ^ (this.timestamp >>> 32));
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact same runtime class, so an instance of a subclass never equals a plain
        // DumpMainIdRecord.
        if (getClass() != obj.getClass()) {
            return false;
        }
        DumpMainIdRecord dmir = (DumpMainIdRecord) obj;
        // Two null ids count as equal; otherwise String.equals decides. The same pattern is
        // repeated for systemId below.
        if (this.dumpId == null) {
            if (dmir.dumpId != null) {
                return false;
            }
        } else if (!this.dumpId.equals(dmir.dumpId)) {
            return false;
        }
        if (this.systemId == null) {
            if (dmir.systemId != null) {
                return false;
            }
        } else if (!this.systemId.equals(dmir.systemId)) {
            return false;
        }
        if (this.timestamp != dmir.timestamp) {
            return false;
        }
        return true;
    }

}
