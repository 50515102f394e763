package com.dynatrace.diagnostics.util.uri;

/**
 * This Exception will be thrown when using the URI classes appropriately fails.
 * 
 * The {@link UriBuildException} implements most constructors of the original {@link Exception} class.
 * 
 */
public class UriBuildException extends Exception{

    /**
     * Creates a new {@link UriBuildException} with an explanatory message.
     * 
     * @param message explanatory message
     */
	public UriBuildException(String message) {
        super(message);
    }

	/**
	 * Creates a new {@link UriBuildException} with an encapsulated {@link Throwable}.
	 *
	 * @param t the to encapsulate {@link Throwable}
	 */
    public UriBuildException(Throwable t) {
        // The message is taken from the cause, as Exception(Throwable) does.
        super(t);
    }

    /**
     * Creates a new {@link UriBuildException} with an explanatory message and an encapsulated {@link Throwable}.
     * 
     * @param message explanatory message
     * @param t the to encapsulate {@link Throwable}
     */
    public UriBuildException(String message, Throwable t) {
        // BaseUri.toUriString uses this form for both URISyntaxException and
        // IllegalArgumentException, so the underlying failure stays reachable through getCause().
        super(message, t);
    }

}
