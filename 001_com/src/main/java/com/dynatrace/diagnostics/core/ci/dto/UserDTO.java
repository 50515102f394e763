/*
 * Carries a user as an address type plus a name, convertible to and from ResolvedEmailAddress.
 * Equality and hashing use only type and name. Two instances with different ids but the same
 * address are therefore equal.
 */
package com.dynatrace.diagnostics.core.ci.dto;

import com.dynatrace.diagnostics.sdk.email.ResolvedEmailAddress;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class UserDTO extends BaseDTO {

    private ResolvedEmailAddress.Type type;
    private String name;

    /**
     * Starts with the Email type and no name; the name must be set afterwards.
     */
    public UserDTO(Integer id) {
        super(id);
        this.type = ResolvedEmailAddress.Type.Email;
    }

    /**
     * Copies the type and name fields of the given address and leaves the id null. A null address
     * throws here.
     */
    public UserDTO(ResolvedEmailAddress assignee) {
        super(null);
        this.type = assignee.type;
        this.name = assignee.name;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hcb = new HashCodeBuilder();
        return hcb
                .append(this.type)
                .append(this.name)
                .build();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        UserDTO that = (UserDTO) obj;
        EqualsBuilder eb = new EqualsBuilder();
        return eb
                .append(this.type, that.type)
                .append(this.name, that.name)
                .isEquals();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("UserDTO [");
        sb.append(super.toString());
        sb.append(", type=").append(this.type);
        sb.append(", name=").append(this.name);
        sb.append("]");

        return sb.toString();
    }

    /**
     * Builds a new address object on every call from the current type and name.
     */
    public ResolvedEmailAddress getResolvedEmailAddress() {
        return new ResolvedEmailAddress(type, name);
    }

    public ResolvedEmailAddress.Type getType() {
        return type;
    }

    public void setType(ResolvedEmailAddress.Type type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
