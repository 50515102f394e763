/*
 * Maps error detection types, severities and states to the table images and localized labels the
 * UI shows. Fixed TableImage constants each pair a localized message with an image file and a
 * number, and the resolve methods pick one from an error type, a severity, an ErrorState or a path
 * node's flags. Severity lookups read the measure behind a reference and fall back to none when it
 * is not a PathBasedMeasure. The several resolveNodeErrorImage overloads all end in the
 * severity-based one.
 */
package com.dynatrace.diagnostics.server.shared.errordetection;

import com.dynatrace.diagnostics.core.analytics.ErrorDetectionRecord;
import com.dynatrace.diagnostics.core.datacenter.shared.ErrorEvaluationSeverity;
import com.dynatrace.diagnostics.core.datacenter.shared.ErrorTransactionType;
import com.dynatrace.diagnostics.core.realtime.measures.ErrorDetectionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.PathBasedMeasure;
import com.dynatrace.diagnostics.global.CoreMeasureInterface;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.resources.images.OverlayImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableImage;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;

/**
 *         <p>
 *         Static helper methods
 *         </p>
 */
public class ErrorDetectionUtil {
    /**
     * Needed for the transaction table (Image + Description)
     */
    private final static TableImage httpResponseCodeImage = new TableImage(Messages.ErrorDetectionUtil_ERROR_TYPE_HTTP_RESPONSE_CODES,
            "error_detection_http_response_code.png", 0); //$NON-NLS-1$
    private final static TableImage exceptionImage = new TableImage(Messages.ErrorDetectionUtil_ERROR_TYPE_EXCEPTIONS,
            "error_detection_returned_exception.png", 0); //$NON-NLS-1$
    private final static TableImage logMessageImage = new TableImage(Messages.ErrorDetectionUtil_ERROR_TYPE_LOG_MESSAGES, "error_detection_logging.png", 0); //$NON-NLS-1$
	private final static TableImage browserErrorImage = new TableImage(Messages.ErrorDetectionUtil_ERROR_TYPE_BROWSER_ERRORS,
			"error_detection_browser_errors.png", 0);
    /**
     * The mobile error image is looked up under the ria folder, unlike the other type images.
     */
    private final static TableImage mobileErrorImage = new TableImage(Messages.ErrorDetectionUtil_ERROR_TYPE_MOBILE_ERRORS, "ria/mobile_error.png", 0);
    private final static TableImage phpErrorImage = new TableImage(Messages.ErrorDetectionUtil_ERROR_TYPE_PHP_ERRORS, "php_error.png", 0);

    
    /**
     * Needed for summary columns in session explorer or in path grid columns
     */
    private final static TableImage errorImage = new TableImage(Messages.ErrorDetectionUtil_ERROR_STATE_ERROR, "errordetection_error.png", 2); //$NON-NLS-1$
    /**
     * Shares its label with errorImage and pageActionFailedImage; only the image file tells the
     * three severities apart.
     */
    private final static TableImage transactionFailedImage = new TableImage(Messages.ErrorDetectionUtil_ERROR_STATE_ERROR,
    		"errordetection_error_transaction_failed.png", 2); //$NON-NLS-1$
    private final static TableImage pageActionFailedImage = new TableImage(Messages.ErrorDetectionUtil_ERROR_STATE_ERROR, 
    		"errordetection_error_pageaction_failed.png", 2); //$NON-NLS-1$
    /**
     * Public path status images; resolvePathErrorImage uses only the OK and ERROR ones.
     */
    public final static TableImage TABLEIMAGE_PATH_STATUS_OK = new TableImage(Messages.ErrorDetectionUtil_ERROR_STATE_OK, "purepath_status_ok.gif", 1); //$NON-NLS-1$
    public final static TableImage TABLEIMAGE_PATH_STATUS_WARNING = new TableImage(Messages.ErrorDetectionUtil_ERROR_STATE_WARNING, 
    		"purepath_status_warning.gif", 2); //$NON-NLS-1$
    public final static TableImage TABLEIMAGE_PATH_STATUS_ERROR = new TableImage(Messages.ErrorDetectionUtil_ERROR_STATE_ERROR, "purepath_status_error.gif", 3); //$NON-NLS-1$
    
    /*******************************************************************
     *          
     *          Images for Error Transaction Types
     *  
     *******************************************************************
     */
    
    public static TableImage getTransactionTypeImage(ErrorTransactionType transactionType) {
        // Only exceptions, http_response_code, logging, browser_error, mobile_error and php_error
        // have an image; every other type yields null, and a null type throws a
        // NullPointerException from the switch.
        switch (transactionType) {
        case exceptions:
            return exceptionImage;
        case http_response_code:
        	return httpResponseCodeImage;
        case java_script:
        	return null;
        case logging:
        	return logMessageImage;
        case timeout:
        	return null;
        case user_defined:
        	return null;
        case unknown:
        	return null;
        case none:
        	return null;
        case browser_error:
        	return browserErrorImage;
    	case mobile_error:
    		return mobileErrorImage;
    	case php_error:
    		return phpErrorImage;
    	default:
    		return null;
        }
        
    }
    /*******************************************************************
     *          
     *          Severity
     *  
     *******************************************************************
     */

    /**
     * Returns the severity of an error.
     * 
     * @return the {@link ErrorEvaluationSeverity} of an error
     */
    public static ErrorEvaluationSeverity getErrorSeverity(ErrorDetectionRecord errorRecord) {
    	// The record must not be null; its measure reference may be, which yields none.
    	return getErrorSeverity(errorRecord.getMeasureReference());
    }

    /**
     * Returns the severity of an error.
     * 
     * @return the {@link ErrorEvaluationSeverity} of an error, or {@link ErrorEvaluationSeverity#none} if measureReference
     * is <code>null</code> or does not refer to a {@link PathBasedMeasure}
     */
	public static ErrorEvaluationSeverity getErrorSeverity(MeasureReferenceInterface<?> measureReference) {
		if (measureReference != null) {
        	// A null data object passes the cast and then fails the instanceof check, so it also
        	// gives none.
        	CoreMeasureInterface data = (CoreMeasureInterface) measureReference.getDataObjectReadOnly();
        	if (data instanceof PathBasedMeasure) {
        		return ((PathBasedMeasure) data).getErrorEvaluationSeverity();
        	}			
		}
		return ErrorEvaluationSeverity.none;
	}    
    
    
    /*******************************************************************
     *          
     *          Transaction Path
     *  
     *******************************************************************
     */

    public enum ErrorState {
        /**
         * Two states only: Ok and Errors.
         */
        Ok, Errors;

        public String localizedString() {
            switch (this) {
            case Ok:
                return Messages.ErrorDetectionUtil_ERROR_STATE_OK; 
            case Errors:
                return Messages.ErrorDetectionUtil_ERROR_STATE_ERROR;
            }
            // Not reached with the two constants; if it were, with assertions off the constant's
            // name would be returned.
            assert false : "Unexpected enum value: " + this;
            return super.toString();
        }
    }   
    
    /*******************************************************************
     *          
     *          Transaction Path
     *  
     *******************************************************************
     */
    
    /**
     * Resolves into the path PERFECT or DETERIORATE:
     * <ul>
     * <li>
     * Errors -> ../purepath_status_error.gif</li>
     * <li>
     * Ok -> ../purepath_status_ok.gif</li>
     * </ul>
     * If errorstate = null -> null is returned
     */
    public static ImageReference resolvePathErrorImage(ErrorState errorState) {
        // The switch below would throw on null, so null is returned up front.
        if (errorState == null) { return null; }
        switch (errorState) {
        case Ok:
            return TABLEIMAGE_PATH_STATUS_OK.getImageReference();
        case Errors:
            return TABLEIMAGE_PATH_STATUS_ERROR.getImageReference();
        }
        // Not reached for Ok or Errors.
        return null;
    }

    /*******************************************************************
     *          
     *          PathDashlet
     *  
     *******************************************************************
     */

    /**
	 * Resolves into two symbols:
	 * <ul>
	 * <li>NO ERROR - respectively the image passed as imageRef.</li>
	 * <li>Errors - overlays the specified imageRef with the overlay/severe.gif (
	 * see {@link OverlayImageReference} for details).</li>
	 * </ul>
	 * If errorState = null -> null is returned
	 */
	public static ImageReference resolveErrorOverlayImage(ErrorState errorState, ImageReference imageRef) {
		if (errorState == null) {
			return null;
		}

		switch (errorState) {
		case Errors:
			// Builds a new overlay on each call from imageRef's path with severe.gif in the
			// top-right quadrant, so imageRef must not be null here; for Ok the passed reference
			// is returned as it is, even if null.
			return new OverlayImageReference(imageRef.getPath(), "overlays/severe.gif", OverlayImageReference.Quadrant.topRight); //$NON-NLS-1$

		case Ok:
		default:
			return imageRef;
		}
	}

    /*******************************************************************
     *          
     *          Transaction Path Nodes
     *  
     *******************************************************************
     */

    /**
     * Resolves into three symbols:
     * <ul>
     * <li>
     * FAILED -> ../errordetection_error_transaction_failed.png</li>
     * <li>
     * DETERIORATE -> ../errordetection_error.png</li>
     * <li>
     * PERFECT -> null</li>
     * </ul>
     */
    public static TableImage resolveNodeErrorImage(final NodeInfoInterface nodeInfo) {
        // Flags are checked in priority order, so a node with all three set gets the page action
        // failed image, and one with only the transaction and plain error flags gets the
        // transaction failed image.
        if (nodeInfo.isErrorFailingUEMActionDetected())
            return resolveNodeErrorImage(ErrorEvaluationSeverity.error_causing_pageview_fail);
        if (nodeInfo.isErrorFailingTransactionDetected())
            return resolveNodeErrorImage(ErrorEvaluationSeverity.error_causing_transaction_fail);
        if (nodeInfo.isErrorDetected())
            return resolveNodeErrorImage(ErrorEvaluationSeverity.error);
        return null;
    }

    /*******************************************************************
     *          
     *          Error Evaluation Severity
     *  
     *******************************************************************
     */

    /**
     * Resolves into three symbols:
     * <ul>
     * <li>
     * FAILED -> ../errordetection_error_transaction_failed.png</li>
     * <li>
     * DETERIORATE -> ../errordetection_error.png</li>
     * <li>
     * PERFECT -> null</li>
     * </ul>
     */
    public static TableImage resolveNodeErrorImage(final ErrorEvaluationSeverity errorSeverity) {
        // none returns null, and a null severity throws from the switch.
        switch (errorSeverity) {
        case error:                                 return errorImage;
        case error_causing_pageview_fail:           return pageActionFailedImage;
        case error_causing_transaction_fail:        return transactionFailedImage;
        case none:                                  return null;
        default:
        	// Any other severity trips this assertion when assertions are enabled and otherwise
        	// falls through to return null.
        	assert false : "invalid error-severity: " + errorSeverity;
        }
        return null;
    }

    /*******************************************************************
     *          
     *          Error Detection Measure
     *  
     *******************************************************************
     */

    /**
     * @see ErrorDetectionUtil#resolveNodeErrorImage(ErrorEvaluationSeverity errorSeverity)
     */
    public static TableImage resolveNodeErrorImage(final ErrorDetectionMeasure measure) {
    	// The measure must not be null.
    	return resolveNodeErrorImage(measure.getErrorEvaluationSeverity());
    }

    /*******************************************************************
     *          
     *          Measure
     *  
     *******************************************************************
     */
    
    public static TableImage resolveNodeErrorImage(final MeasureReferenceInterface<?> measureReference) {
    	// The reference itself must not be null; a null or non-PathBasedMeasure data object gives
    	// null, after failing the assertion when assertions are on.
    	if (measureReference.getDataObjectReadOnly() != null && measureReference.getDataObjectReadOnly() instanceof PathBasedMeasure ) {
    		return resolveNodeErrorImage(((PathBasedMeasure) measureReference.getDataObjectReadOnly()).getErrorEvaluationSeverity());
    	}
        assert false : "MeasureReference.DataObject is null or Measure is not a PathBasedMeasure";
        return null;
    }
    
    
}
