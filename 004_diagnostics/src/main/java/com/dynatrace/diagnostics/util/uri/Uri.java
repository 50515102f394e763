package com.dynatrace.diagnostics.util.uri;

/**
 * The {@link Uri} class can be used to build URIs with the help of a {@link UriBuilder}.
 * It can't be created from scratch,
 * because a public constructor would not be able to encode the parameters,
 * and it can't be parsed,
 * because there is no way to unambiguously reverse the encoding process.
 * 
 */
public class Uri extends BaseUri {

	/**
	 * Creates a new {@link Uri} based on the {@link AbstractUri}.
	 */
	protected Uri() {
		super();
	}
	
	/**
	 * Creates a new {@link Uri} based on another {@link AbstractUri}.
	 * @param other base value
	 */
	protected Uri(AbstractUri other){
		super(other);
	}
	
	/**
	 * Create a new {@link UriBuilder}.
	 * @return a new {@link UriBuilder}
	 */
	public static UriBuilder builder(){
		return new UriBuilder();
	}
	
	/**
	 * Creates a new {@link UriBuilder} and initialize it with the data from this {@link Uri}.
	 * @return a new {@link UriBuilder}
	 */
	public UriBuilder buildNew() {
		// The new builder starts from this Uri's values, so a variant can be made without setting
		// every part again.
		return new UriBuilder(this);
	}
	
	@Override
	public String toString() {
		// toString never throws. If the URI cannot be built it falls back to super.toString(), so
		// the text is then not a URI.
		try {
			return toUriString();
		} catch (UriBuildException e) {
			return super.toString();
		}
	}
}
