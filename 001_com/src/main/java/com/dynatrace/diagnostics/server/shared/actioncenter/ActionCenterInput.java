package com.dynatrace.diagnostics.server.shared.actioncenter;

import com.dynatrace.diagnostics.server.shared.actioncenter.item.CheckType;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Objects;

/**
 * An input to a ActionCenter CheckItem
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ActionCenterInput {

	/**
	 * a boolean flag to ignore repository errors
	 */
	private boolean repositoryWarningIgnore = false;

	/**
	 * a boolean flag to ignore continuous transaction storage state errors
	 */
	private boolean continuousTransactionStorageWarningIgnore = false;
	
	/**
	 * The ActionCenterCheck warning to add to the ignore list (may be null)
	 */
	private CheckType addIgnore = null;

	/**
	 * The ActionCenterCheck warning to remove from the ignore list (may be null)
	 */
	private CheckType removeIgnore = null;

	/**
	 * Whether or not a repository warning should be ignored.
	 * 
	 * @return <tt>true</tt> if configured, otherwise <tt>false</tt>
	 */
	public boolean isSetRepositoryWarningIgnore() {
		return repositoryWarningIgnore;
	}

	/**
	 * Configures whether or not a repository warning should be ignored.
	 * 
	 * @param ignore If <tt>True</tt>, then repository warning will be ignored.
	 * Otherwise not.
	 */
	public void setSetRepositoryWarningIgnore(boolean ignore) {
		this.repositoryWarningIgnore = ignore;
	}
	
    /**
     * Whether or not a continuous transaction storage warning should be ignored.
     * 
     * @return <tt>true</tt> if configured, otherwise <tt>false</tt>
     */
    public boolean ignoreContinuousTransactionStorageWarning() {
        // This accessor pairs with setContinuousTransactionStorageWarningIgnore despite not
        // following the get/is naming.
        return continuousTransactionStorageWarningIgnore;
    }

    /**
     * Configures whether or not a continuous transaction storage warning should be ignored.
     * 
     * @param ignore If <tt>True</tt>, then continuous transaction storage warning will be ignored.
     * Otherwise not.
     */
    public void setContinuousTransactionStorageWarningIgnore(boolean ignore) {
        this.continuousTransactionStorageWarningIgnore = ignore;
    }
    
	/**
	 * Sets whether we should ignore a warning
	 */
	public void setAddIgnore(CheckType type) {
		this.addIgnore = type;
	}

	/**
	 * Returns the ActionCenterCheck items which should be ignored.
	 */
	public CheckType getAddIgnore() {
		return this.addIgnore;
	}
	
	/**
	 * Sets whether we should unignore a warning
	 */
	public void setRemoveIgnore(CheckType type) {
		this.removeIgnore = type;
	}

	/**
	 * Returns the ActionCenterCheck items which should be unignored.
	 */
	public CheckType getRemoveIgnore() {
		return this.removeIgnore;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode returns for true and false. hashCode
		// covers the same four fields as equals, which keeps the two consistent.
		result = prime * result + ((addIgnore == null) ? 0 : addIgnore.hashCode());
        result = prime * result + (continuousTransactionStorageWarningIgnore ? 1231 : 1237);
		result = prime * result + ((removeIgnore == null) ? 0 : removeIgnore.hashCode());
		result = prime * result + (repositoryWarningIgnore ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes means a subclass instance is never equal to an
		// ActionCenterInput.
		if (getClass() != obj.getClass())
			return false;
		ActionCenterInput other = (ActionCenterInput) obj;
		if (addIgnore == null) {
			if (other.addIgnore != null)
				return false;
		} else if (!addIgnore.equals(other.addIgnore))
			return false;
        if (continuousTransactionStorageWarningIgnore != other.continuousTransactionStorageWarningIgnore)
            return false;
		if (removeIgnore == null) {
			if (other.removeIgnore != null)
				return false;
		} else if (!removeIgnore.equals(other.removeIgnore))
			return false;
		if (repositoryWarningIgnore != other.repositoryWarningIgnore)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "ActionCenterInput [setRepositoryWarningIgnore=" + repositoryWarningIgnore 
				+ ", ignoreContinuousTransactionStorageWarning=" + continuousTransactionStorageWarningIgnore 
				+ ", addIgnore=" + addIgnore + ", removeIgnore=" + removeIgnore + "]";
	}
	
	/**
	 * Tests whether we can substitute this action center input with another one.<br>
	 * Is true if all the output-relevant parameters are the same - in this case only the ignores.  
	 */
	public boolean canBeSubstitutedBy(ActionCenterInput other) {
        // This compares the same four fields as equals, but without the class check. other must
        // not be null, otherwise a NullPointerException is thrown. The booleans are autoboxed for
        // Objects.equals, which still compares their values.
        if (!Objects.equals(addIgnore, other.addIgnore)) {
            return false;
        } else if (!Objects.equals(removeIgnore, other.removeIgnore)) {
            return false;
        } else if (!Objects.equals(this.continuousTransactionStorageWarningIgnore, other.continuousTransactionStorageWarningIgnore)) {
            return false;
        } else if (!Objects.equals(this.repositoryWarningIgnore, other.repositoryWarningIgnore)) {
            return false;
        }
	    
	    return true;
	}
}
