package com.dynatrace.diagnostics.global;

/**
 * The context a business transaction or measure is evaluated in. The contexts are ordered from
 * the server side outwards: a measure taken in one context serves business transactions of the
 * same or a later context (see {@link #isCompatibleBTContextTo(ServiceContext)}).
 * <br>
 * Stored and sent by ordinal, so the order must not change.
 */
public enum ServiceContext {

	SERVER("server"),
	BROWSER("browser"),
	END_USER("enduser"),
	VISIT("visit");

	private final String id;

	private ServiceContext(String id) {
		this.id = id;
	}

	/**
	 * @return the id under which the context is stored in mementos and sent
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return <code>true</code> if a measure of this context can be evaluated for a business
	 *         transaction of the given context: the given context is this one or a later one
	 */
	public boolean isCompatibleBTContextTo(ServiceContext btContext) {
		return btContext != null && compareTo(btContext) <= 0;
	}

	/**
	 * @return the context with the given ordinal
	 * @throws ArrayIndexOutOfBoundsException if no context has it
	 */
	public static ServiceContext fromOrd(int ordinal) {
		return values()[ordinal];
	}

	/**
	 * @return the context with the given id, <code>null</code> if no context has it
	 */
	public static ServiceContext fromId(String id) {
		for (ServiceContext context : values()) {
			if (context.id.equals(id)) {
				return context;
			}
		}
		return null;
	}
}
