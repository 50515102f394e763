/*
 * InfrastructureConfigException subtype with no state of its own; its four constructors only pass
 * message and cause through to the superclass.
 */
package com.dynatrace.diagnostics.server.infrastructure.config;

public class InfrastructureReferenceException extends InfrastructureConfigException {

    private static final long serialVersionUID = 1L;

    public InfrastructureReferenceException() {
    }

    public InfrastructureReferenceException(String aMsg) {
        super(aMsg) ;
    }

    public InfrastructureReferenceException(String aMsg, Throwable aE) {
        super(aMsg, aE) ;
    }

    public InfrastructureReferenceException(Throwable aE) {
        super(aE);
    }
}
