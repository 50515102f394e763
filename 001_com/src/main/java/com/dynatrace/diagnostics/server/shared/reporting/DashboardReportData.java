/*
 * Holds the parameters of one dashboard report request in public, mutable fields. Instances can
 * only be made through the nested Builder, because the constructor is private. Builder writes into
 * a single instance that build() returns as is. toString gives a one-line summary for logging.
 */
package com.dynatrace.diagnostics.server.shared.reporting;

import com.dynatrace.diagnostics.sdk.dashboard.ReportConfig;
import com.dynatrace.diagnostics.server.shared.uri.WebServerUriParameters;

import java.util.List;

/**
 * Helper object for getting various parameters to dashboard report URIs 
 */
public class DashboardReportData {
	public String name;
	public ReportConfig reportConfig;
	public String source;
	public String compare;
	public List<String> filter;
	public List<String> initParams;
	public String reportType;
	public String format;
	public String orientation;
	public String pageSize;
	public String user;
	/**
	 * Preset so that toString prints "user@<unknown>" when no location was given; any field left
	 * unset prints as "null".
	 */
	public String userLocation = "<unknown>";
	public WebServerUriParameters uriParams;
	
	
	@Override
	public String toString() {
		// reportConfig is not part of this summary. The lists print in List.toString form, e.g.
		// [a, b].
		return "Name: '" + name + "', " +
				"Source: " + source + " " +
				"Compare: " + compare + " " +
				"Filter: " + filter + " " + 
				"ReportType: " + reportType + " " +
				"ReportFormat: " + format + " " +
				"Orientation: " + orientation + " " +
				"PageSize: " + pageSize + " " +
				"User: " + user + "@" + userLocation + " " +
				"InitParams: " + initParams + " " +
				"URIParams: " + uriParams;
	}

	// use the builder!
	private DashboardReportData() {}
		
	public static class Builder {
		
		/**
		 * Created once in the Builder constructor; every setter writes into this same object.
		 */
		private DashboardReportData data;
		
		public Builder() {
			data = new DashboardReportData();
		}
		
		
		public Builder name(String name) {
			data.name = name;
			return this;
		}

		public Builder reportConfig(ReportConfig reportConfig) {
			data.reportConfig = reportConfig;
			return this;
		}

		public Builder source(String source) {
			data.source = source;
			return this;
		}


		public Builder compare(String compare) {
			data.compare = compare;
			return this;
		}


		public Builder filter(List<String> filter) {
			data.filter = filter;
			return this;
		}

		public Builder initParams(List<String> initParams) {
			data.initParams = initParams;
			return this;
		}

		public Builder reportType(String reportType) {
			data.reportType = reportType;
			return this;
		}

		public Builder format(String format) {
			data.format = format;
			return this;
		}


		public Builder orientation(String orientation) {
			data.orientation = orientation;
			return this;
		}


		public Builder pageSize(String pageSize) {
			data.pageSize = pageSize;
			return this;
		}

		public Builder user(String user) {
			data.user = user;
			return this;
		}

		/**
		 * Passing null replaces the "<unknown>" default, and toString then shows "user@null".
		 */
		public Builder userLocation(String userLocation) {
			data.userLocation = userLocation;
			return this;
		}

		public Builder uriParams(WebServerUriParameters uriParams) {
			data.uriParams = uriParams;
			return this;
		}


		/**
		 * Returns the builder's own instance without copying it. Setter calls made after build()
		 * still change the returned object, and calling build() twice returns the same object.
		 */
		public DashboardReportData build() {
			return data;
		}
	}
}
