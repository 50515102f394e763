package com.dynatrace.diagnostics.util.uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the parts of a URI: scheme, userinfo, host, port, path segments and query segments. Each
 * part gives its string (encoded where the part needs it) through get().
 */
public abstract class AbstractUri {

	/** A part of a URI. */
	protected interface UriElement<T> {
		T get();
	}

	protected interface Scheme extends UriElement<String> {
	}

	protected interface Userinfo extends UriElement<String> {
	}

	protected interface Host extends UriElement<String> {
	}

	/** get() gives -1 for no port */
	protected interface Port extends UriElement<Integer> {
	}

	protected interface PathSegment extends UriElement<String> {
	}

	protected interface QuerySegment extends UriElement<String> {
	}

	/** A part given by a string that is used as it is. */
	protected static class DefaultUriStringElement implements UriElement<String> {
		protected final String string;

		public DefaultUriStringElement(String string) {
			this.string = string;
		}

		@Override
		public String get() {
			return string;
		}
	}

	protected static class DefaultScheme extends DefaultUriStringElement implements Scheme {
		public DefaultScheme(String scheme) {
			super(scheme);
		}
	}

	protected static class DefaultUserinfo extends DefaultUriStringElement implements Userinfo {
		public DefaultUserinfo(String userinfo) {
			super(userinfo);
		}
	}

	/** The host is quoted by java.net.URI when the base URI is built. */
	protected static class DefaultHost extends DefaultUriStringElement implements Host {
		public DefaultHost(String host) {
			super(host);
		}
	}

	protected static class DefaultPort implements Port {
		private final int port;

		public DefaultPort(int port) {
			this.port = port;
		}

		@Override
		public Integer get() {
			return port;
		}
	}

	/** A path segment, escaped by {@link UriUtils#encodePathSegment(String)}. */
	protected static class DefaultPathSegment extends DefaultUriStringElement implements PathSegment {
		public DefaultPathSegment(String pathSegment) {
			super(pathSegment);
		}

		@Override
		public String get() {
			return (string == null) ? null : UriUtils.encodePathSegment(string);
		}
	}

	/** A query "name=value", encoded by {@link UriUtils#encodeQuerySegment(String, String)}. */
	protected static class DefaultQuerySegment implements QuerySegment {
		private final String name;
		private final String value;

		public DefaultQuerySegment(String name, String value) {
			this.name = name;
			this.value = value;
		}

		@Override
		public String get() {
			return UriUtils.encodeQuerySegment(name, value);
		}
	}

	protected Scheme scheme;
	protected Userinfo userinfo;
	protected Host host;
	protected Port port;
	protected final List<PathSegment> pathSegments;
	protected final List<QuerySegment> querySegments;

	protected AbstractUri() {
		scheme = new DefaultScheme(null);
		userinfo = new DefaultUserinfo(null);
		host = new DefaultHost(null);
		port = new DefaultPort(-1);
		pathSegments = new ArrayList<PathSegment>();
		querySegments = new ArrayList<QuerySegment>();
	}

	/**
	 * Copies the parts of the other URI; the segment lists are copied, so later changes to either
	 * leave the other alone.
	 */
	protected AbstractUri(AbstractUri other) {
		scheme = other.scheme;
		userinfo = other.userinfo;
		host = other.host;
		port = other.port;
		pathSegments = new ArrayList<PathSegment>(other.pathSegments);
		querySegments = new ArrayList<QuerySegment>(other.querySegments);
	}
}
