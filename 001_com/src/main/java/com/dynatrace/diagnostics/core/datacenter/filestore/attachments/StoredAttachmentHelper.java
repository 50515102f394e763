/*
 * Static helpers that turn stored file references into attachment data through a file session
 * resolver. A reference of zero or less means nothing is stored; it returns at once and does not
 * touch the resolver.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.attachments;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class StoredAttachmentHelper {

    private static final Logger LOGGER = Logger.getLogger(StoredAttachmentHelper.class.getName());

    public static void fetchDetailData(long detailDataReference, FileSessionPrimitiveResolverInterface resolver, AbstractNodeAttachment na) {
        if (detailDataReference <= 0) {
            return;
        }
        try {
            resolver.resolveNodeAttachmentDetails(detailDataReference, na);
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, "Unable to resolve details of attachment " + na.getClass().getSimpleName(), e);
        }
    }

    public static String fetchStringData(long stringDataReference, FileSessionPrimitiveResolverInterface resolver) {
        if (stringDataReference <= 0) {
            return null;
        }
        String value = null;
        try {
            // On IOException value stays null, so callers get null both for a missing reference
            // and for a failed read.
            value = resolver.resolveAttachmentString(stringDataReference);
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, "Unable to resolve string", e);
        }
        return value;
    }
}
