/*
 * A cyclic measure with a host filter, made of a set of (id, infrastructure type) pairs and a flag
 * saying whether the filter is applied. saveState writes one userdefined child per pair with name
 * and type attributes, then the flag, then superclass state. restoreState reads superclass state
 * first, then the pairs, then the flag. clone gives the copy its own set of newly built elements,
 * so editing either measure's filter set leaves the other's untouched.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.infrastructure.InfrastructureType;
import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("deprecation")
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class HostPerformanceMeasure extends CyclicMeasure<MeasureConfig> {

    /**
     * One host filter entry; equals and hashCode both use id and type, so the HashSet keeps at
     * most one element per pair.
     */
    public static class InfrastructureHostFilterElement {
        private final String id;
        private final InfrastructureType type;

        public InfrastructureHostFilterElement(String id, InfrastructureType type) {
            this.id = id;
            this.type = type;
        }

        public String getId() {
            return id;
        }

        public InfrastructureType getType() {
            return type;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // A null id or type adds 0 to the hash, consistent with equals treating two null ids
            // as equal.
            result = prime * result + ((id == null) ? 0 : id.hashCode());
            result = prime * result + ((type == null) ? 0 : type.hashCode());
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
            if (getClass() != obj.getClass()) {
                return false;
            }
            InfrastructureHostFilterElement other = (InfrastructureHostFilterElement) obj;
            if (id == null) {
                if (other.id != null) {
                    return false;
                }
            } else if (!id.equals(other.id)) {
                return false;
            }
            // Types are compared with ==, so two elements match only when they hold the same type
            // instance or both hold null.
            if (type != other.type) {
                return false;
            }
            return true;
        }

    }

    /**
     * Memento keys shared by saveState and restoreState; renaming one stops earlier saved state
     * from being read under it.
     */
    private static final String applyHostFilterKey = "applyhostfilter";
    private static final String userDefinedKey = "userdefined";
    private static final String typeKey = "type";
    private static final String nameKey = "name";

    private boolean applyHostFilter = false;
    /**
     * The getter returns this very set and the setter stores the caller's set as is, so changes
     * made through either reference show up in the measure.
     */
    private Set<InfrastructureHostFilterElement> hostFilterSet = new HashSet<InfrastructureHostFilterElement>();

    /**
     * @return the hostFilterSet
     */
    public Set<InfrastructureHostFilterElement> getHostFilterConfiguration() {
        return hostFilterSet;
    }

    /** Sets the set of host filter configurations */
    public void setHostFilterConfiguration(Set<InfrastructureHostFilterElement> hostFilterSet) {
        this.hostFilterSet = hostFilterSet;
    }

    public HostPerformanceMeasure() {
        super();
    }

    public HostPerformanceMeasure(MetricReferenceInterface metricReference) {
        super(metricReference);
    }

    @Override
    public MeasureType getInitialMeasureType() {
        return MeasureType.HostPerformanceMeasure;
    }

    @Override
    public HostPerformanceMeasure clone() {
        HostPerformanceMeasure clone = (HostPerformanceMeasure) super.clone();
        if (hostFilterSet != null) {
            // Each element is rebuilt from its id and type, so the two sets share no element
            // objects. A null set is not copied; the clone keeps what super.clone gave it.
            Set<InfrastructureHostFilterElement> cloneSet = new HashSet<InfrastructureHostFilterElement>(hostFilterSet.size());
            for (InfrastructureHostFilterElement e : hostFilterSet) {
                cloneSet.add(new InfrastructureHostFilterElement(e.getId(), e.getType()));
            }
            clone.setHostFilterConfiguration(cloneSet);
        }
        return clone;
    }

    @Override
    public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
        super.restoreState(memento, cache);
        // Restored pairs are added to the current set instead of replacing it, and a child lacking
        // either name or type is skipped.
        MementoInterface[] children = memento.getChildren(userDefinedKey);
        if (children != null) {
            for (MementoInterface m : children) {
                String name = m.getString(nameKey, null);
                String type = m.getString(typeKey, null);

                if (name != null && type != null) {
		    // saveState stores getTagName, so resolveName must turn that tag back into the same
		    // type for a round trip to keep the pair equal.
		    InfrastructureType infType = InfrastructureType.resolveName(type);

                    this.hostFilterSet.add(new InfrastructureHostFilterElement(name, infType));
                }
            }
        }
        // A memento without the flag leaves filtering off.
        setApplyHostFilter(memento.getBoolean(applyHostFilterKey, false));
    }

    @Override
    public void saveState(MementoInterface memento, MementoCacheInterface cache) {
        // Child order follows HashSet iteration order, which is not tied to the order the pairs
        // were added.
        for (InfrastructureHostFilterElement element : hostFilterSet) {
            GenericMemento sub = new GenericMemento(userDefinedKey);
            Map<String, String> attributes = new HashMap<String, String>();
            attributes.put(nameKey, element.getId());
            // An element with a null type makes getTagName throw a NullPointerException, and the
            // save stops partway.
            attributes.put(typeKey, element.getType().getTagName());
            sub.setAttributes(attributes);
            memento.addChild(sub);
        }
        memento.putBoolean(applyHostFilterKey, isApplyHostFilter());
        // Superclass state goes last here, while restoreState reads it first.
        super.saveState(memento, cache);
    }

    public boolean isApplyHostFilter() {
        return applyHostFilter;
    }

    public void setApplyHostFilter(boolean applyHostFilter) {
        this.applyHostFilter = applyHostFilter;
    }

}
