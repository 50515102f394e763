package com.dynatrace.diagnostics.server.shared.uemhealthcheck;

/**
 * An abstract representation of a basic check.
 */
public abstract class BasicCheck extends AbstractCheck {

	private long lastPerformed;

	/**
	 * Create a new BasicCheck with the given name, description and doc link
	 * provider.
	 * 
	 * @param name
	 *            basic check name
	 * @param description
	 *            basic check description
	 * @param docLinkProvider
	 *            the doc link provider to generate documentation links for
	 *            messages
	 */
	public BasicCheck(String name, String description, DocLinkProvider docLinkProvider,
			ProgressChangeCallback callback) {

		// Name, description, doc link provider and callback go straight to AbstractCheck; this
		// constructor adds no checks of its own.
		super(name, description, docLinkProvider, callback);
	}

	/**
	 * All basic checks report UEMCheckType.BASIC, whatever the subclass, unless a subclass
	 * overrides this.
	 */
	@Override
	public UEMCheckType getType() {
		return UEMCheckType.BASIC;
	}

	/**
	 * Return the time at which this BasicCheck was last performed.
	 * 
	 * @return time of the last execution
	 */
	public long getLastPerformed() {
		return lastPerformed;
	}
}
