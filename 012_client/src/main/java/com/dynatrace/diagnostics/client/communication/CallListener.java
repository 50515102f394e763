package com.dynatrace.diagnostics.client.communication;

/**
 * Receives the outcome of one asynchronous server call. AsyncCallJob forwards its finished, error
 * and cancel events to these methods.
 */
public abstract interface CallListener<T>
{
        /**
         * Returns whether the progress of this call is shown in a dialog.
         * @return if the call is shown in a dialog.
         */
        boolean showInDialog();
        
        /**
         * Handles successful result of asynchronous server call.
         * @param result - result of server call.
         */
        void handleReturnValue(T result);
        
        /**
         * Handles thrown exception which occurred during asynchronous server call execution.
         * @param exception - thrown exception.
         */
        void handleError(Throwable exception);

        /**
         * Handles cancellation of asynchronous server call.
         * @param returnValue null or a partial result of the canceled call.
         */
        void handleCancel(T returnValue);
}
