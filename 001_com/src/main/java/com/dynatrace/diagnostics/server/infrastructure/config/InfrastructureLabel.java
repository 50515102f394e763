/*
 * Immutable host label with an id, a name, a description and a default flag from
 * InfrastructureObject, ordered by name in two separate ways: the nested Collator comparator and
 * compareTo via CompareUtils.compareString. Null name and description become empty strings. The
 * nested Builder either starts empty or copies any HostLabel implementation, then build() passes
 * its fields to the constructor.
 */
package com.dynatrace.diagnostics.server.infrastructure.config;

import com.dynatrace.diagnostics.infrastructure.HostLabel;
import com.dynatrace.diagnostics.infrastructure.InfrastructureType;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;

import java.text.Collator;
import java.util.Comparator;

public class InfrastructureLabel extends InfrastructureObject implements HostLabel, Comparable<InfrastructureLabel> {
    /**
     * Locale-sensitive name order using the default-locale Collator; it is independent of
     * compareTo.
     */
    public static class CompareLabeltName implements Comparator<InfrastructureLabel> {
        Collator collator = Collator.getInstance();

        @Override
        public int compare(InfrastructureLabel o1, InfrastructureLabel o2) {
            return collator.compare(o1.getName(), o2.getName());
        }
    }

    private final String name ;
    private final String description ;

    public InfrastructureLabel(String aId, String aName, String aDescription, boolean aIsDefault) {
        super(InfrastructureType.Label, aId, aIsDefault);
        this.name        = null != aName        ? aName        : "";
        this.description = null != aDescription ? aDescription : "";
    }

    /**
     * Generated id, empty name and description, not default.
     */
    public InfrastructureLabel() {
        this(null, null, null, false);
    }

    @Override
    public String getName() {
        return name ;
    }

    @Override
    public String getDescription() {
        return description ;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Id: ");
        builder.append(this.getId());
        builder.append(", Name: ");
        builder.append(this.getName());
        return builder.toString();
    }

    /**
     * Compares names only, through CompareUtils.compareString, while equals goes by class and id,
     * so this ordering and equality rest on different fields.
     */
    @Override
    public int compareTo(InfrastructureLabel aOther) {
        return CompareUtils.compareString(this.name, aOther.name);
    }
    public static class Builder {

        private String id;
        private String name;
        private String description;
        private boolean isDefault;

        /**
         * Accepts any HostLabel, not only this class, and copies id, name, description and default
         * flag; setters called afterwards override the copied values.
         */
        public Builder withCopyOf(HostLabel aHostLabel) {
            this.id = aHostLabel.getId();
            this.name = aHostLabel.getName();
            this.description = aHostLabel.getDescription();
            this.isDefault = aHostLabel.isDefault();
            return this;
        }

        public Builder withId(String aId) {
            id = aId;
            return this;
        }

        public Builder withName(String aName) {
            name = aName;
            return this;
        }

        public Builder withDescription(String aDescription) {
            description = aDescription;
            return this;
        }

        public Builder withIsDefault(boolean aIsDefault) {
            isDefault = aIsDefault;
            return this;
        }

        /**
         * If the builder's id is still null, the superclass generates one.
         */
        public InfrastructureLabel build() {
            return new InfrastructureLabel(id, name, description, isDefault);
        }
    }

    public static InfrastructureLabel.Builder builder() {
        return new InfrastructureLabel.Builder();
    }
}
