package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.PathInfo;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * This is a basic record that other analyzer records can inherit.
 * A basic record has a technology type and a set of execution paths this record belongs to.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public abstract class BaseRecord implements Record, AnalyzerResultRecordInterface, TechTypeConstrainedInterface {

    /**
     * Starts as unknown so the first known type is adopted as is.
     */
    private ClientServerConstants.TechnologyType techType = ClientServerConstants.TechnologyType.unknown;
    private Set<ExtendedPathIdentifier> execPaths;
    
    
    @Override
    public void reset() {
        // no reset behavior needed by default
    }

    @Override
    abstract public boolean compareTo(NodeInfo obj);

    /**
     * Sets the corresponding technology type to the specified one.
     * <br><br>
     * The rules are:<br>
     * * Unknown - the tech type is reset to unknown<br>
     * * Unknown + any type - the tech type is set to the new type<br>
     * * Java + .NET - the tech type is set to JavaDotNet<br>
     * * otherwise the tech type remains unchanged
     *
     * @param techType new technology type
     */
    public void setTechType(ClientServerConstants.TechnologyType techType) {
        // Examples: unknown then java gives java; java then dotnet gives javadotnet; javadotnet
        // then java stays javadotnet; any type then unknown resets to unknown. Passing null while
        // the type is unknown stores null, which equals() and hashCode() handle.
        if (techType == ClientServerConstants.TechnologyType.unknown)
            this.techType = ClientServerConstants.TechnologyType.unknown;
        else if (this.techType == ClientServerConstants.TechnologyType.unknown)
            this.techType = techType;
        else if (this.techType == ClientServerConstants.TechnologyType.java && techType == ClientServerConstants.TechnologyType.dotnet)
            this.techType = ClientServerConstants.TechnologyType.javadotnet;
        else if (this.techType == ClientServerConstants.TechnologyType.dotnet && techType == ClientServerConstants.TechnologyType.java)
            this.techType = ClientServerConstants.TechnologyType.javadotnet;
    }

    /**
     * Returns the latest technology type set for an instance of this class.
     *
     * @return latest technology type
     */
    public ClientServerConstants.TechnologyType getTechType() {
        return techType;
    }

    /**
     * The converted type goes through setTechType's merge rules rather than replacing the current
     * type.
     */
    public void setAgentTechType(int agentTechType) {
        setTechType(ClientServerConstants.TechnologyType.fromAgentTechType(agentTechType));
    }

    /**
     * Null rather than empty when no path was added; otherwise a new list in the set's iteration
     * order.
     */
    public Collection<PathIdentifier> getPathIdentifiers() {
        if (execPaths == null) return null;

        ArrayList<PathIdentifier> list = new ArrayList<PathIdentifier>(execPaths.size());
        for(ExtendedPathIdentifier extendedPathIdentifier : execPaths) {
            list.add(extendedPathIdentifier.getPathIdentifier());
        }

        return list;
    }

    /**
     * Returns the exec path identifiers of this record, or NULL if none were added.
     */
    public Collection<ExtendedPathIdentifier> getExtendedPathIdentifiers() {
        return execPaths;
    }

    /**
     * Adds the supplied exec path identifier to this record, if the exec path identifier is not NULL.
     *
     * @param extendedPathIdentifier
     */
    public final void addExecPath(ExtendedPathIdentifier extendedPathIdentifier) {
        // The set is created lazily, so a record with no paths keeps returning null from the
        // getters.
        if (extendedPathIdentifier == null) return;

        if (execPaths == null)
            execPaths = new HashSet<ExtendedPathIdentifier>();

        execPaths.add(extendedPathIdentifier);
    }

    /**
     * Adds the exec path identifier of the supplied path info to this record, if the path info is not NULL.
     *
     * @param execPathInfo
     */
    public final void addExecPath(PathInfo execPathInfo) {
        if (execPathInfo == null) return;

        addExecPath(execPathInfo.getExtendedPathIdentifier());
    }

    public final void addExecPaths(Collection<ExtendedPathIdentifier> extendedPathIdentifiers) {
        if (extendedPathIdentifiers == null) return;

        if (execPaths == null)
            execPaths = new HashSet<ExtendedPathIdentifier>();

        execPaths.addAll(extendedPathIdentifiers);
    }

    /**
     * Always replaces the set, so an empty argument makes the getters return an empty set instead
     * of null. A null argument throws NullPointerException.
     */
    public void setExecPaths(Collection<ExtendedPathIdentifier> extendedPathIdentifier) {
        execPaths = new HashSet<ExtendedPathIdentifier>(extendedPathIdentifier);
    }

    /**
     * Returns the live set, so changes made by the caller alter this record.
     */
    public Collection<ExtendedPathIdentifier> getExecPathInfos() {
        return execPaths;
    }

    /**
     * Returns the same live set as getExtendedPathIdentifiers and getExecPathInfos.
     */
    public Collection<ExtendedPathIdentifier> getExecPathInfosSerializer() {
        return execPaths;
    }


    /**
     * Indicator to the system, that this record should be interpreted as a plain record object.
     * 
     * @return AnalyzerResultType.Record
     */
    final public AnalyzerResultType getAnalyzerResultType() {
        return AnalyzerResultType.Record;
    }
    
    

    /**
     * Equality and hash use only the class and techType; the exec path set is ignored, so records
     * of one class with the same tech type compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        BaseRecord other = (BaseRecord) obj;
        if (techType == null) {
            if (other.techType != null)
                return false;
        } else if (!techType.equals(other.techType))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((techType == null) ? 0 : techType.hashCode());
        return result;
    }
}
