/*
 * Maps each HTTP method name to a factory for the matching Apache HttpClient request class, so a
 * caller can pick the method from a value chosen elsewhere and get a request object of the right
 * type. Each factory uses the no-argument constructor, so the returned request has no URI yet and
 * the caller must set one before executing it.
 */
package com.dynatrace.diagnostics.httpclient.api.enums;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpTrace;

/**
 * 
 * It is used to define the request method externally and to create the correct Request base class.<br> 
 * 
 *
 */
public enum RequestType {
	PUT {
		@Override
		public HttpRequestBase createRequest() {
			// Each call builds a fresh object, so requests made from the same constant never share
			// headers, entity or URI.
			return new HttpPut();
		}
	},

	POST {
		@Override
		public HttpRequestBase createRequest() {
			return new HttpPost();
		}
	},

	GET {
		@Override
		public HttpRequestBase createRequest() {
			return new HttpGet();
		}
	},

	HEAD {
		@Override
		public HttpRequestBase createRequest() {
			return new HttpHead();
		}
	},

	PATCH {
		@Override
		public HttpRequestBase createRequest() {
			return new HttpPatch();
		}
	},

	OPTIONS {
		@Override
		public HttpRequestBase createRequest() {
			return new HttpOptions();
		}
	},

	TRACE {
		@Override
		public HttpRequestBase createRequest() {
			return new HttpTrace();
		}
	},

	DELETE {
		@Override
		public HttpRequestBase createRequest() {
			// Adding a constant requires its own createRequest override, because the method is
			// abstract.
			return new HttpDelete();
		}
	};

	/**
	 * 
	 * @return a new instance of the type
	 */
	public abstract HttpRequestBase createRequest();

}
