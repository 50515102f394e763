package com.dynatrace.diagnostics.core.dcrum;

import com.dynatrace.diagnostics.core.dcrum.CasUemField;

/**
 * API for the CAS UEM PurePath post-processor normalizaton utility.
 *
 */
public interface CasUemDataNormalizer {

    /**
     * Normalizes the provided field with the provided value is normalized according to the predefined rules.
     *
     * @param field the field that is normalized
     * @param value the value of the normalized field
     * @return the normalized value
     */
    String normalize(CasUemField field, CharSequence value);
}
