/*
 * Common base for infrastructure config objects: it stores type, id and default flag, and defines
 * identity as exact class plus id. A null id is replaced in the constructor by
 * InfrastructureHelper.generateRandomUUID, so id is never null after construction. Subclasses
 * supply getName, and InfrastructurePattern replaces equals and hashCode with its own
 * content-based rules.
 */
package com.dynatrace.diagnostics.server.infrastructure.config;

import com.dynatrace.diagnostics.infrastructure.InfrastructureComponent;
import com.dynatrace.diagnostics.infrastructure.InfrastructureType;

import java.util.Objects;

public abstract class InfrastructureObject implements InfrastructureComponent {

    private final InfrastructureType type ;
    private final String id ;
    private final boolean defaultFlag ;

    public InfrastructureObject(InfrastructureType aType, String aId) {
        this(aType, aId, false);
    }

    public InfrastructureObject(InfrastructureType aType, String aId, boolean aDefaultFlag) {
        this.type = aType ;
        this.id = null != aId ? aId : InfrastructureHelper.generateRandomUUID();
        this.defaultFlag = aDefaultFlag ;
    }

    @Override
    public InfrastructureType getType() {
        return type ;
    }

    @Override
    public String getId() {
        return id ;
    }

    public boolean isDefault() {
        return defaultFlag ;
    }

    @Override
    abstract public String getName() ;

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public boolean equals(Object aObj) {
        if (this == aObj) return true ;
        if (aObj == null) return false ;
        // Exact class check, so a host group and a label that share an id are never equal.
        if (getClass() != aObj.getClass()) return false ;
        InfrastructureObject other = (InfrastructureObject) aObj ;
        return Objects.equals(id, other.id);
    }
}
