/*
 * InfrastructureConfigException subtype with no state of its own; the no-arg constructor relies on
 * the superclass default, and the others forward message and cause unchanged.
 */
package com.dynatrace.diagnostics.server.infrastructure.config;

public class InfrastructureRemoveDefaultException extends InfrastructureConfigException {

    private static final long serialVersionUID = 1L;

    public InfrastructureRemoveDefaultException() {
    }

    public InfrastructureRemoveDefaultException(String aMsg) {
        super(aMsg) ;
    }

    public InfrastructureRemoveDefaultException(String aMsg, Throwable aE) {
        super(aMsg, aE) ;
    }

    public InfrastructureRemoveDefaultException(Throwable aE) {
        super(aE);
    }
}
