/*
 * Writes a recorded session to disk as a zip archive of per-request text files. A working folder
 * named fiddler-export is rebuilt next to the target file, request files go into its raw
 * subfolder, and the folder is then zipped to the target. Requests are first filtered by whether
 * their content charset can be read, then reduced to one per URL and ordered by URL, and this one
 * collection drives each writer. Each of the three writer loops skips the same excluded content
 * types and numbers the remaining requests from 1, so the client (_c), server (_s) and metadata
 * (_m) files of one request share a number.
 */
package com.dynatrace.diagnostics.browser.client.export;

import com.dynatrace.diagnostics.browser.server.model.NetworkRequest;
import com.dynatrace.diagnostics.browser.server.model.Session;
import com.dynatrace.diagnostics.browser.server.model.SessionDescription;
import com.dynatrace.diagnostics.util.modern.FileTools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class exports the recorded session to fiddler compatible format.
 */
public class FiddlerSessionExporter {

	/**
	 * MIME types whose requests are left out of every raw file; only the keys are looked up, by
	 * exact string match.
	 */
	private static Map<String,NetworkRequest.ContentType> excludedContentTypes = new HashMap<String,NetworkRequest.ContentType>();

	static {
		excludedContentTypes.put("image/gif", NetworkRequest.ContentType.GIF);
		excludedContentTypes.put("image/jpeg", NetworkRequest.ContentType.JPEG);
		excludedContentTypes.put("image/jpg", NetworkRequest.ContentType.JPEG);
		excludedContentTypes.put("image/png", NetworkRequest.ContentType.PNG);
		excludedContentTypes.put("application/x-shockwave-flash", NetworkRequest.ContentType.SWF);
	}

	/**
	 * Returns without writing anything for a null description. An IOException from any writer
	 * propagates before the zip step, leaving the working folder partly filled.
	 */
	public void export(SessionDescription sessionDescription, String fileName) throws IOException {
		if (sessionDescription == null){
			return;
		}
		// use same folder as target file for extracted content
		File target = new File(fileName);
		// The working folder is the target's parent plus /fiddler-export, so exports into the same
		// folder reuse it.
		File workingDir = new File(target.getParentFile().getAbsolutePath()+ "/fiddler-export");

		// A leftover folder from an earlier export is deleted first so stale request files can't
		// end up in the new archive; if deletion raises a SecurityException the export stops with
		// only a message on stderr.
		if (workingDir.exists()){
			try {
				FileTools.deleteDirectory(workingDir);
			}
			catch (SecurityException e){
				System.err.println("Failed to delete working directory");
				return;
			}
		}
		workingDir.mkdir();

		// directory for the raw request, response and metadata files
		File rawFileDirectory = new File(workingDir.getAbsolutePath() + "/raw");
		rawFileDirectory.mkdir();

		Session session = sessionDescription.load();
		Collection<NetworkRequest> networkRequests = session.getNetworkRequests();

		Collection<NetworkRequest> cleanedNetworkRequests = this.removeInvalidNetworkRequests(networkRequests);

		// sort requests by url
		cleanedNetworkRequests = sortRequestsByUrl(cleanedNetworkRequests);

		// create index file
		this.createIndexFile(cleanedNetworkRequests, workingDir);
		// create raw files
		this.createClientFiles(cleanedNetworkRequests, rawFileDirectory);
		this.createServerFiles(cleanedNetworkRequests, rawFileDirectory);
		this.createMetadataFiles(cleanedNetworkRequests, rawFileDirectory);

		// zip exported file
		FileTools.zipDirectoryRec(workingDir.getAbsoluteFile(), workingDir, "", target);
	}

	/*
	 * Removes all requests whose content charset cannot be determined
	 */
	private Collection<NetworkRequest> removeInvalidNetworkRequests(Collection<NetworkRequest> networkRequests){

		Collection<NetworkRequest> filteredRequests = new ArrayList<NetworkRequest>();
		// getContentCharset is called only for its exception: a request whose call throws anything
		// is dropped, and every other one is kept in its original order.
		for (NetworkRequest request : networkRequests){
			// hack to identify invalid requests
			try {
				request.getContentCharset(); // invalid requests are removed
				filteredRequests.add(request);
			}
			catch (Exception e){
				continue;
			}
		}
		return filteredRequests;
	}


	private void createIndexFile(Collection<NetworkRequest> networkRequests, File workingDir) throws IOException {
		File indexFile = new File(workingDir.getAbsolutePath() + "/_index.htm");
		indexFile.createNewFile();

	}

	private void createClientFiles(Collection<NetworkRequest> requests, File rawFileDirectory) throws IOException {
		// The pad width comes from the total count, including excluded requests, so numbers keep
		// one width across the three file kinds.
		int totalNumberOfRequests = requests.size();
		int requestNumber=1;
		for (NetworkRequest request : requests){

			// check if file should really be an export
			if (!includeFileInExport(request)) {
				// requestNumber is not advanced for skipped requests, so included requests are
				// numbered without gaps.
				continue;
			}

			// The client file is encoded in the request's content charset, which the earlier
			// filtering ensures can be read; a charset name Java doesn't support makes the
			// OutputStreamWriter throw.
			Writer w = createFileAndFetchWriter(rawFileDirectory, getFormattedRequestNumber(requestNumber, totalNumberOfRequests), "_c", "txt", request.getContentCharset());
			try {
			// write client file

			Map<String,String> headers = getCleanedRequestHeaders(request);
			// Request line: the method guessed from the headers, the URL and a fixed HTTP/1.1,
			// with CRLF line endings as HTTP requires.
			w.append(guessHTTPMethod(request.getRequestHeaders(true)) +" "+request.getUrl()+" HTTP/1.1\r\n");
			// stub only!

			w.append("Host: "+request.getHost()+"\r\n");

			if (headers!=null){
				for (String header : headers.keySet()){
					w.append(header + ": " + headers.get(header)+"\r\n");
				}

			}
			// The empty line closes the header block.
			w.append("\r\n");

			// close c-File writer
			w.flush();
			} finally {
				// Closing in finally releases the file even when an append fails.
				w.close();
			}
			requestNumber++;
		}
	}

	private void createServerFiles(Collection<NetworkRequest> requests, File rawFileDirectory) throws IOException {
		int totalNumberOfRequests = requests.size();
		int requestNumber=1;
		for (NetworkRequest request : requests){
			// check if file should really be an export
			if (!includeFileInExport(request)) {
				continue;
			}
			Writer w = createFileAndFetchWriter(rawFileDirectory, getFormattedRequestNumber(requestNumber, totalNumberOfRequests), "_s", "txt", request.getContentCharset());
			try {
			Map<String,String> headers = getCleanedResponseHeaders(request);

			// write server file
			// stub only
			if (headers!=null){
				for (String header : headers.keySet()){
					w.append(header + ": " + headers.get(header)+"\r\n");
				}
			}
			else{
				// Without headers a blank line is written here, so the next append gives two line
				// breaks before the body.
				w.append("\r\n");
			}
			w.append("\r\n");
			// The body is written in the content charset; null content leaves the file ending
			// after the header block.
			if (request.getContent() != null){
				w.append(request.getContent());
			}

			// close s-File writer
			w.flush();
			} finally {
				w.close();
			}
			requestNumber++;
		}
	}

	private void createMetadataFiles(Collection<NetworkRequest> requests, File rawFileDirectory) throws IOException {
		int totalNumberOfRequests = requests.size();
		int requestNumber=1;
		for (NetworkRequest request : requests){
			// check if file should really be an export
			if (!includeFileInExport(request)) {
				continue;
			}

			// Metadata is always UTF-8, matching the XML declaration written below.
			Writer w = createFileAndFetchWriter(rawFileDirectory, getFormattedRequestNumber(requestNumber, totalNumberOfRequests), "_m", "xml", "UTF-8");
			try {
			// write metafile
			w.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			// SID holds the plain number without padding, e.g. 007_m.xml carries SID="7".
			w.append("<Session SID=\"" + requestNumber +"\" BitFlags=\"800\">");

			w.append("<PipeInfo Forwarded=\"true\" />");
			w.append("<SessionFlags>");
			// flags etc not supported!
			w.append("</SessionFlags>");
			w.append("</Session>");

			// close m-File writer
			w.flush();
			} finally {
				w.close();
			}
			requestNumber++;
		}
	}

	/**
	 * Returns POST when the headers contain the exact lowercase key content-type and GET
	 * otherwise; no other method is produced.
	 */
	private String guessHTTPMethod(Map<String, String> headers){
		if(headers.containsKey("content-type")){
			return "POST";
		}
		else{
			return "GET";
		}
	}

	private Writer createFileAndFetchWriter(File directory, String filename, String suffix, String fileType, String charsetName) throws IOException{
		// Builds names such as 007_c.txt from number, suffix and extension; the FileOutputStream
		// overwrites any existing file of that name.
		File file = new File(directory.getAbsolutePath() + "/" + filename + suffix + "." + fileType);

		return getFileWriteStream(file, charsetName);
	}

	private Writer getFileWriteStream(File file, String charsetName) throws IOException{
		return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), charsetName));
	}

	/**
	 * Zero-pads the number to the digit count of the total, e.g. total 120 and number 7 give width
	 * 3 and 007.
	 */
	private String getFormattedRequestNumber(int requestNumber, int totalNumberOfRequests){

		int padWidth = Integer.toString(totalNumberOfRequests).length();

		return padToWidthLeft(Integer.toString(requestNumber), padWidth);
	}

	/**
	 * Prepends width minus length zeros; strings already at or beyond the width come back
	 * unchanged, e.g. 1234 with width 3.
	 */
	private String padToWidthLeft(String s, int width){
		int stringLength = s.length();
		if (stringLength<width){
			StringBuilder paddedString = new StringBuilder();

			for (int i=0;i<width-stringLength;i++){
				paddedString.append("0");
			}
			return paddedString.append(s).toString();
		}
		return s;
	}

	private Map<String, String> getCleanedResponseHeaders(NetworkRequest request){
		Map<String, String> headers = request.getResponseHeaders(false);
		// drop the Transfer-Encoding header
		if (headers != null){
			// Removal happens on this copy, so the request's own map keeps Transfer-Encoding;
			// LinkedHashMap keeps the copied map's iteration order, and the key match is
			// case-sensitive.
			Map<String, String> cleanedHeaders = new LinkedHashMap<String,String>(headers);
			cleanedHeaders.remove("Transfer-Encoding");
			return cleanedHeaders;
		}
		return null;

	}

	private Map<String, String> getCleanedRequestHeaders(NetworkRequest request){
		// Unlike the method guess, which reads getRequestHeaders(true), these come from
		// getRequestHeaders(false); null makes the client file carry only the request and Host
		// lines.
		Map<String, String> headers = request.getRequestHeaders(false);
		// drop the Transfer-Encoding header
		if (headers != null){
			Map<String, String> cleanedHeaders = new LinkedHashMap<String,String>(headers);
			cleanedHeaders.remove("Transfer-Encoding");
			return cleanedHeaders;
		}
		return null;
	}

	private boolean includeFileInExport(NetworkRequest request){
		String contentType = request.getContentType();
		// A null content type is looked up like any key and, being absent from the map, counts as
		// not excluded.
		if (excludedContentTypes.containsKey(contentType)){
			return false;
		}
		return true;
	}

	private Collection<NetworkRequest> sortRequestsByUrl(Collection<NetworkRequest> requests){

		// TreeMap orders by natural String order of the URL; when several requests share a URL
		// only the first one met is kept, e.g. two fetches of one script produce one set of files.
		Map<String,NetworkRequest> map = new TreeMap<String,NetworkRequest>();
		for (NetworkRequest request : requests){
			if (!map.containsKey(request.getUrl())){
				map.put(request.getUrl(), request);
			}
		}
		// The returned values view iterates in URL order.
		return map.values();
	}
}
