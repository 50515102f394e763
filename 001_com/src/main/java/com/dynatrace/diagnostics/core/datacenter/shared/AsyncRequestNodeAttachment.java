/*
 * Marker attachment with no data of its own. The static block registers the class under 46, the
 * value getId returns.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

public class AsyncRequestNodeAttachment extends AbstractNodeAttachment {

    private static final long serialVersionUID = -8955729623498153506L;

    static {
        registerAttachement(AsyncRequestNodeAttachment.class, 46);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte getId() {
        return 46;
    }

}
