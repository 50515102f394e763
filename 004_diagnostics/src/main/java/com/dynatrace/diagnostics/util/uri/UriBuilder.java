package com.dynatrace.diagnostics.util.uri;

/**
 * A {@link UriBuilder} will be used to fill a newly created 
 * {@link Uri} with it's data.
 * Therefore the {@link UriBuilder} will work similar as a {@link StringBuilder}.
 * A {@link UriBuilder} however differs in the way, that it can {@link #build()} 
 * a new {@link Uri} at any moment. 
 * 
 */
public class UriBuilder extends AbstractUri {

	/**
	 * Creates for internal use a new {@link UriBuilder} based on the {@link AbstractUri}.
	 */
	protected UriBuilder() {
		// The constructors are protected. Outside the package and subclasses, a builder comes from
		// Uri.builder() or Uri.buildNew().
		super();
	}
	
	/**
	 * Creates for internal use a new {@link UriBuilder} based on another {@link Uri}.
	 * @param uri base value
	 */
	protected UriBuilder(Uri uri){
		super(uri);
	}

	/**
	 * Sets the scheme.
	 * 
	 * @param scheme - the scheme, e. g. "http"
	 * @return the {@link UriBuilder}
	 */
	public UriBuilder scheme(String scheme){
		// Setters replace the previous value, so the last call wins. Each one returns this for
		// chaining.
		this.scheme = new DefaultScheme(scheme);
		return this;
	}
	
	/**
	 * Sets the user info.
	 * 
	 * Userinfo may consist of a user name and, optionally, scheme-specific information about how to gain authorization to access the server.
	 * 
	 * @param userinfo - the user info, e. g. "user:pw"
	 * @return the {@link UriBuilder}
	 */
	public UriBuilder userinfo(String userinfo){
		this.userinfo = new DefaultUserinfo(userinfo);
		return this;
	}
	
	/**
	 * Sets the host name.
	 * 
	 * @param host - the host name, e. g. "localhost"
	 * @return the {@link UriBuilder}
	 */
	public UriBuilder host(String host){
		this.host = new DefaultHost(host);
		return this;
	}
	
	/**
	 * Sets the port.
	 * 
	 * @param port - the port number
	 * @return the {@link UriBuilder}
	 */
	public UriBuilder port(int port){
		this.port = new DefaultPort(port);
		return this;
	}
	
	/**
	 * Appends a {@link PathSegment} to the path.
	 * 
	 * The given string will be used without modification 
	 * if it already starts with a slash.
	 * If this is not the case 
	 * a slash will be appended automatically to the beginning of the 
	 * string to produce a valid path segment.
	 * 
	 * Path segments added to the uri in this way 
	 * will be concatenated with each other
	 * by building the {@link Uri} by calling 
	 * {@link #build()}.
	 * 
	 * The path segments to generate will be added only after the host, 
	 * if specified, 
	 * so a specified path may break the cohesion of the generated url, 
	 * for example {@link #host(String)} was not called but a path 
	 * was specified with this method.
	 * In doing so we refuse to analyze whether the host part was 
	 * accidentally or deliberately omitted.
	 * 
	 * @param pathSegment - the string to be used as path segment.
	 * will not modified if already preceded by a slash.
	 * If this is not the case,
	 * a slash will be added automatically to the beginning,
	 * e.g   for "/pathsegment"
	 * just     "pathsegment"
	 * @return the {@link UriBuilder}
	 */
	public UriBuilder path(String pathSegment){
		// Unlike the setters, this appends. Segments keep call order, and one whose string is
		// empty is dropped when the Uri is rendered. Example: path("a") then path("/b") renders
		// "/a/b".
		pathSegments.add(new DefaultPathSegment(pathSegment));
		return this;
	}
	
	/**
	 * Appends a query to the query part.
	 * The whole query part will only be appended
	 * if it contains at least one {@link DefaultQuerySegment}.
	 * 
	 * {@link DefaultQuerySegment DefaultQuerySegments} added to the uri this way
	 * will be concatenated with each other
	 * by building the {@link Uri} by calling 
	 * {@link #build()}.
	 * 
	 * @param name uri query parameter name (must not be {@code null})
	 * @param value uri query parameter value (must not be {@code null})
	 * @return the {@link UriBuilder}
	 */
	public UriBuilder query(String name, String value){
		// Queries accumulate too. The same name added twice gives two segments, and nothing is
		// replaced.
		querySegments.add(new DefaultQuerySegment(name, value));
		return this;
	}
	
	/**
	 * After filling this {@link UriBuilder} with all data 
	 * we can create a {@link Uri} by calling this method.
	 * 
	 * @return the new {@link Uri}
	 */
	public Uri build(){
		// Nothing is cleared here, so the builder stays usable and build() may be called again
		// after further changes.
		return new Uri(this);
	}
	
}
