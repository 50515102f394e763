/*
 * Holds performance benchmark reference values for one category (25/50/75/95 percentile load
 * times, resource counts and six-slot rank distributions) and keeps every known category in a
 * static map keyed by category name. initSOW clears that map, inserts the built-in best-practice
 * record from the static block and then calls loadSOWs. loadSOWs POSTs the configured credentials
 * to a JSON URL when the download property, forceLoad or the update setting allow it. It parses
 * the returned array into the map and, on success, saves the text to a file in the config
 * directory; if nothing was loaded it parses that file instead. The map is empty until initSOW has
 * run, so the two lookup methods depend on it being called first.
 */
package com.dynatrace.diagnostics.browser.client.sow;

import com.dynatrace.diagnostics.browser.client.ClientConfiguration;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.dashlet.BrowserDiagnostics;
import com.dynatrace.diagnostics.browser.util.ConfigUtil;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Display;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance is a plain record with public fields; instances are created only by the static
 * block and by parseSOWsFromJSONString.
 */
public class SowDataHandler {

	private static final Logger log = Logger.getLogger(SowDataHandler.class.getName());

	// Placeholders used in the POST body. They will be replaced with encoded values
	public static final String SOW_JSON_URL_USERNAME = "_USER_";
	public static final String SOW_JSON_URL_PASSWORD = "_PASS_";

	// Default JSON URL
	public static final String SOW_JSON_URL = System.getProperty("com.dynatrace.diagnostics.ajax.sow.jsonurl", MessageConstants.URL_SOW_ONLINE);
	/**
	 * Template for the form-encoded POST body; e.g. username "jo" and password "x&y" become
	 * "user=jo&password=x%26y" after encoding and replacement.
	 */
	public static final String SOW_JSON_USER_PASS = "user=" + SOW_JSON_URL_USERNAME + "&password=" + SOW_JSON_URL_PASSWORD;

	// Indicate if HTTP download should be done (if settings are enabled)
	public static final String SOW_DO_DOWNLOAD = System.getProperty("com.dynatrace.diagnostics.ajax.sow.dodownload", "true");

	// Download timeout for fetching JSON data from a URL
	public static final String SOW_DOWNLOAD_TIMEOUT = System.getProperty("com.dynatrace.diagnostics.ajax.sow.timeout", "1500"); // wait max 1.5 sec.

	// HashMap holding all SOW values
	public static final HashMap<String, SowDataHandler> SOW_HASHMAP = new HashMap<String, SowDataHandler>();

	// Record Best Practices including hard-coded load time values
	public static final String CATEGORY_BESTPRACTICE = "Best Practices";
	/**
	 * Built-in fallback record, filled by the static block below; it is only placed in SOW_HASHMAP
	 * by initSOW.
	 */
	public static final SowDataHandler SOW_BESTPRACTICES = new SowDataHandler();

	static{
		SOW_BESTPRACTICES.isBestPractice = true;
		SOW_BESTPRACTICES.category = CATEGORY_BESTPRACTICE;

		SOW_BESTPRACTICES.firstImpression25 = 500; SOW_BESTPRACTICES.firstImpression50 = 1000; SOW_BESTPRACTICES.firstImpression95 = 2500; 
		SOW_BESTPRACTICES.onLoad25 = 1000; SOW_BESTPRACTICES.onLoad50 = 2000; SOW_BESTPRACTICES.onLoad95 = 4000; 
		SOW_BESTPRACTICES.fullyLoaded25 = 1000; SOW_BESTPRACTICES.fullyLoaded50 = 2000; SOW_BESTPRACTICES.fullyLoaded95 = 5000;
		SOW_BESTPRACTICES.resources25 = 20; SOW_BESTPRACTICES.resources50 = 40; SOW_BESTPRACTICES.resources95 = 100;
		SOW_BESTPRACTICES.clientTime25 = 500; SOW_BESTPRACTICES.clientTime50 = 1000; SOW_BESTPRACTICES.clientTime95 = 2000;
		SOW_BESTPRACTICES.serverTime25 = 500; SOW_BESTPRACTICES.serverTime50 = 1000; SOW_BESTPRACTICES.serverTime95 = 2000;

		SOW_BESTPRACTICES.totalRanks[SowDataHandler.RANK_A] = 17;
		SOW_BESTPRACTICES.totalRanks[SowDataHandler.RANK_B] = 17;
		SOW_BESTPRACTICES.totalRanks[SowDataHandler.RANK_C] = 17;
		SOW_BESTPRACTICES.totalRanks[SowDataHandler.RANK_D] = 17;
		SOW_BESTPRACTICES.totalRanks[SowDataHandler.RANK_E] = 17;
		SOW_BESTPRACTICES.totalRanks[SowDataHandler.RANK_F] = 15;

		SOW_BESTPRACTICES.networkRanks[SowDataHandler.RANK_A] = 17;
		SOW_BESTPRACTICES.networkRanks[SowDataHandler.RANK_B] = 17;
		SOW_BESTPRACTICES.networkRanks[SowDataHandler.RANK_C] = 17;
		SOW_BESTPRACTICES.networkRanks[SowDataHandler.RANK_D] = 17;
		SOW_BESTPRACTICES.networkRanks[SowDataHandler.RANK_E] = 17;
		SOW_BESTPRACTICES.networkRanks[SowDataHandler.RANK_F] = 15;

		SOW_BESTPRACTICES.cacheRanks[SowDataHandler.RANK_A] = 17;
		SOW_BESTPRACTICES.cacheRanks[SowDataHandler.RANK_B] = 17;
		SOW_BESTPRACTICES.cacheRanks[SowDataHandler.RANK_C] = 17;
		SOW_BESTPRACTICES.cacheRanks[SowDataHandler.RANK_D] = 17;
		SOW_BESTPRACTICES.cacheRanks[SowDataHandler.RANK_E] = 17;
		SOW_BESTPRACTICES.cacheRanks[SowDataHandler.RANK_F] = 15;

		SOW_BESTPRACTICES.jsRanks[SowDataHandler.RANK_A] = 17;
		SOW_BESTPRACTICES.jsRanks[SowDataHandler.RANK_B] = 17;
		SOW_BESTPRACTICES.jsRanks[SowDataHandler.RANK_C] = 17;
		SOW_BESTPRACTICES.jsRanks[SowDataHandler.RANK_D] = 17;
		SOW_BESTPRACTICES.jsRanks[SowDataHandler.RANK_E] = 17;
		SOW_BESTPRACTICES.jsRanks[SowDataHandler.RANK_F] = 15;

		SOW_BESTPRACTICES.serverRanks[SowDataHandler.RANK_A] = 17;
		SOW_BESTPRACTICES.serverRanks[SowDataHandler.RANK_B] = 17;
		SOW_BESTPRACTICES.serverRanks[SowDataHandler.RANK_C] = 17;
		SOW_BESTPRACTICES.serverRanks[SowDataHandler.RANK_D] = 17;
		SOW_BESTPRACTICES.serverRanks[SowDataHandler.RANK_E] = 17;
		SOW_BESTPRACTICES.serverRanks[SowDataHandler.RANK_F] = 15;
	}

	// Automatically insert Best Practices into HashMap
	public static void initSOW(final boolean forceLoad){
		// Clearing first means categories from an earlier load vanish; if this load fails, only
		// the best-practice record is left.
		SOW_HASHMAP.clear();
		SOW_HASHMAP.put(CATEGORY_BESTPRACTICE, SOW_BESTPRACTICES);
		loadSOWs(forceLoad);
	}

	// Parse a JSON array of SOW records into the HashMap. Returns false on empty or invalid input
	private static boolean parseSOWsFromJSONString(String jsonString){
		// Empty input returns false without touching the map.
		if (jsonString == null || jsonString.length() == 0){
			return false;
		}

		try {
			JSONArray jsonArray = new JSONArray(jsonString);

			// Records are put into the map one by one, so if element 3 fails to parse, elements 0
			// to 2 stay in the map even though the method returns false.
			for (int i=0; i < jsonArray.length(); i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				SowDataHandler retSOW = new SowDataHandler();

				retSOW.category = jsonObject.getString("category");
				// The flag is set ignoring case, but the map key keeps the received spelling, so
				// "best practices" gets isBestPractice true under a separate key.
				retSOW.isBestPractice = CATEGORY_BESTPRACTICE.equalsIgnoreCase(retSOW.category);

				JSONArray totalRanks = jsonObject.getJSONArray("totalRanks");
				// At most six values are copied: a shorter array leaves the trailing ranks at 0
				// and extra values are ignored. A missing key throws JSONException and ends the
				// whole parse.
				for (int x = 0; x < 6 && x < totalRanks.length(); x++){
					retSOW.totalRanks[x] = totalRanks.getInt(x);
				}

				JSONArray networkRanks = jsonObject.getJSONArray("networkRanks");
				for (int x = 0; x < 6 && x < networkRanks.length(); x++){
					retSOW.networkRanks[x] = networkRanks.getInt(x);
				}

				JSONArray cacheRanks = jsonObject.getJSONArray("cacheRanks");
				for (int x = 0; x < 6 && x < cacheRanks.length(); x++){
					retSOW.cacheRanks[x] = cacheRanks.getInt(x);
				}

				JSONArray jsRanks = jsonObject.getJSONArray("javascriptRanks");
				for (int x = 0; x < 6 && x < jsRanks.length(); x++){
					retSOW.jsRanks[x] = jsRanks.getInt(x);
				}

				JSONArray serverRanks = jsonObject.getJSONArray("serverRanks");
				for (int x = 0; x < 6 && x < serverRanks.length(); x++){
					retSOW.serverRanks[x] = serverRanks.getInt(x);
				}

				// Positions 0 to 3 map to the 25/50/75/95 fields; an array with fewer than four
				// values throws JSONException. These three arrays are required, unlike the ones
				// checked with has() below.
				JSONArray firstImpression = jsonObject.getJSONArray("firstImpression");
				retSOW.firstImpression25 = firstImpression.getInt(0);
				retSOW.firstImpression50 = firstImpression.getInt(1);
				retSOW.firstImpression75 = firstImpression.getInt(2);
				retSOW.firstImpression95 = firstImpression.getInt(3);

				JSONArray onLoad = jsonObject.getJSONArray("onLoad");
				retSOW.onLoad25 = onLoad.getInt(0);
				retSOW.onLoad50 = onLoad.getInt(1);
				retSOW.onLoad75 = onLoad.getInt(2);
				retSOW.onLoad95 = onLoad.getInt(3);

				JSONArray fullyLoaded = jsonObject.getJSONArray("fullyLoaded");
				retSOW.fullyLoaded25 = fullyLoaded.getInt(0);
				retSOW.fullyLoaded50 = fullyLoaded.getInt(1);
				retSOW.fullyLoaded75 = fullyLoaded.getInt(2);
				retSOW.fullyLoaded95 = fullyLoaded.getInt(3);

				// Optional block; when the key is absent the resource fields keep their default 0.
				if (jsonObject.has("resources")){
					JSONArray resources = jsonObject.getJSONArray("resources");
					retSOW.resources25 = resources.getInt(0);
					retSOW.resources50 = resources.getInt(1);
					retSOW.resources75 = resources.getInt(2);
					retSOW.resources95 = resources.getInt(3);
				}

				// Fills the same resource fields as "resources", so when both keys are present the
				// values from "noRequests" win because this block runs second.
				if (jsonObject.has("noRequests")){
					JSONArray resources = jsonObject.getJSONArray("noRequests");
					retSOW.resources25 = resources.getInt(0);
					retSOW.resources50 = resources.getInt(1);
					retSOW.resources75 = resources.getInt(2);
					retSOW.resources95 = resources.getInt(3);
				}

				if (jsonObject.has("clientTime")){
					JSONArray clientTime = jsonObject.getJSONArray("clientTime");
					retSOW.clientTime25 = clientTime.getInt(0);
					retSOW.clientTime50 = clientTime.getInt(1);
					retSOW.clientTime75 = clientTime.getInt(2);
					retSOW.clientTime95 = clientTime.getInt(3);
				}

				if (jsonObject.has("serverTime")){
					JSONArray serverTime = jsonObject.getJSONArray("serverTime");
					retSOW.serverTime25 = serverTime.getInt(0);
					retSOW.serverTime50 = serverTime.getInt(1);
					retSOW.serverTime75 = serverTime.getInt(2);
					retSOW.serverTime95 = serverTime.getInt(3);
				}

				SOW_HASHMAP.put(retSOW.category, retSOW);
			}
		}
		catch (JSONException e) {
			log.warning("Error parsing JSON object: " + e.getMessage() + "\n" + jsonString);
			return false;
		}
		return true;
	}

	// Convert data buffer from InputStream into String
	private static String getJSONFromSOWInputStream(InputStream iStream) throws Exception {
		// Decodes with the platform default charset and joins lines without separators, so line
		// breaks in the source are dropped.
		BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
		String inputLine;
		StringBuffer sb = new StringBuffer();

		try {
			while ((inputLine = br.readLine()) != null) {
				sb.append(inputLine);
			}
		}
		finally {
			// Both the reader and the passed stream are closed even on failure, so callers must
			// not reuse the stream.
			br.close();
			iStream.close();
		}

		return sb.toString();
	}

	// load SOW from JSON Sources. Returns false if no SOWs were loaded
	private static boolean loadSOWs(final boolean forceLoad){

		// Declared outside the try so the catch blocks can log the URL that failed.
		String jsonString = null, sowUrl = null;
		boolean loaded = false;
		// Only set in the credential-prompt branches; it decides whether the success dialog is
		// shown.
		boolean hadToPrompt = false;

		try {
			ClientConfiguration config = BrowserDiagnostics.CLIENT.getConfig();

			// Is SOW enabled?
			// If SOW is set to "Automatic", download fresh data from HTTP. Else fall back to a local copy
			if (SOW_DO_DOWNLOAD.equalsIgnoreCase("true") && (forceLoad || config.isSowUpdateCheck())){

				// Without both credentials the download is skipped, as prompting is disabled
				boolean doSOWDownload = true;
				// With either credential empty, doSOWDownload ends up false, jsonString stays null
				// and control falls through to the local file.
				if (config.getSowUsername().isEmpty() || config.getSowPassword().isEmpty()){

					boolean promptDialog = false;
					if (promptDialog){
						config = ClientConfiguration.load();
						hadToPrompt = true;
					}
					doSOWDownload = promptDialog && (forceLoad || config.isSowUpdateCheck());
				}

				if (doSOWDownload){

					// Download from server
					final int timeout = Integer.parseInt(SOW_DOWNLOAD_TIMEOUT);

					// A successful attempt sets doSOWDownload to false and ends the loop. After a
					// caught failure the recomputed flag is false as well, so the loop exits with
					// jsonString null.
					while (doSOWDownload){	
						try {
							sowUrl = SOW_JSON_URL;
							log.info("Downloading SOW Data from " + sowUrl);

							// Encoding keeps characters such as '&' and '=' in credentials from
							// splitting the form fields.
							String encodedUsername = URLEncoder.encode(config.getSowUsername());
							String encodedPassword = URLEncoder.encode(config.getSowPassword());

							sowUrl = SOW_JSON_URL;
							String sowPassword = SOW_JSON_USER_PASS.replace(SOW_JSON_URL_USERNAME, encodedUsername).replace(SOW_JSON_URL_PASSWORD, encodedPassword);

							HttpURLConnection con = (HttpURLConnection) new URL(sowUrl).openConnection();
							// Each timeout applies separately, so with the default 1500 ms a slow
							// server can take up to 1.5 s to connect plus 1.5 s per blocking read.
							con.setConnectTimeout(timeout);
							con.setReadTimeout(timeout);
							con.setRequestMethod("POST");
							con.setDoOutput(true);
							con.setDoInput(true);

							try {
								// The body must be written and closed before getInputStream, which
								// sends the request. An HTTP error status makes getInputStream
								// throw IOException, which is handled by the catch below.
								OutputStreamWriter osw  = new OutputStreamWriter(con.getOutputStream());
								osw.write(sowPassword);
								osw.flush();
								osw.close();

								jsonString = getJSONFromSOWInputStream(con.getInputStream());
							}
							finally {
								con.disconnect();
							}
							doSOWDownload = false;
						}
						catch (Exception e){

							log.warning("Error loading JSON from " + sowUrl + ": " + e.getMessage());
							boolean promptDialog = false;
							if (promptDialog){
								config = ClientConfiguration.load();
								hadToPrompt = true;
							}
							doSOWDownload = promptDialog && (forceLoad || config.isSowUpdateCheck());
						}
					}
				}

				if (jsonString != null){
					// Text before the first '[' is cut off; e.g. "ab[...]" gives arrayStart 2 and
					// becomes "[...]". Text starting with '[' (index 0) or containing none (-1) is
					// left as is.
					int arrayStart = jsonString.indexOf("[");

					if (arrayStart > 0){
						jsonString = jsonString.substring(arrayStart);
					}

					loaded = parseSOWsFromJSONString(jsonString);

					try{
						if (loaded){
							// The trimmed, successfully parsed text overwrites the offline file,
							// so a later fallback reads data that parsed once.
							File file = new File(ConfigUtil.getConfigDirectory(), MessageConstants.URL_SOW_OFFLINE);
							log.info("Writing current SOW Performance Data to " + file.getAbsolutePath());
							BufferedWriter br = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
							try {
								br.write(jsonString);
							}
							finally {
								br.close();
							}
						}
						else {
							// syncExec runs the warning on the display thread and blocks this
							// caller until the dialog returns. The local file is still tried
							// afterwards.
							Display.getDefault().syncExec(new Runnable() {
								public void run() {
									DialogCenter.openWarning("Error when downloading live performance benchmark data.\n\nPlease try again later or contact dynaTrace through the Found a Bug toolbar button to troubleshoot the problem.");
								}
							});
						}
					}
					catch (Exception fileWrite){
						fileWrite.printStackTrace();
						log.warning("Error writing to sow.json file: " + fileWrite.getMessage());
					}

					// Success is reported only when credentials had to be entered; a silent
					// download shows nothing.
					if (hadToPrompt && loaded){
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								DialogCenter.openInformation("Successfully downloaded performance data. Start tracing a web site and open the Performance Report to compare yourself against live benchmark data.");
							}
						});
					}
				}
			}
		}
		catch (Exception e){
			// Any failure above leaves loaded false, so the local file fallback below still runs.
			e.printStackTrace();
		}

		// Attempt to open JSON data from the local file
		if (!loaded){
			File file = new File(ConfigUtil.getConfigDirectory(), MessageConstants.URL_SOW_OFFLINE);
			try{
				jsonString = getJSONFromSOWInputStream(new FileInputStream(file));
				loaded = parseSOWsFromJSONString(jsonString);
			}
			catch (Exception e){
			}
		}

		return loaded;
	}

	// This methods returns all known SOW categories as a list of Strings
	// The list will contain all strings from the hashmap's keys
	public static List<String> getSOWCategories(){
		// A new list, so callers may change it without affecting the map; its order follows
		// HashMap iteration and is unspecified.
		return new ArrayList<String>(SOW_HASHMAP.keySet());
	}

	// Returns the SOW values of the given category, or null if unknown
	public static SowDataHandler getSOWValuesByCategory(String category){
		// Returns null for every category, "Best Practices" included, until initSOW has filled the
		// map.
		return SOW_HASHMAP.get(category);
	}
	
	
	/**
	 * Sends a HEAD request and is true only for status 200; any exception, including timeouts or a
	 * bad URL, gives false.
	 */
	private boolean urlAccessible(String url){
		
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod("HEAD");

			return con.getResponseCode() == 200;
		}
		catch (Exception e){
			return false;
		}
	}

	// time values stored in ms
	public int firstImpression25, firstImpression50, firstImpression75, firstImpression95;
	public int onLoad25, onLoad50, onLoad75, onLoad95;
	public int fullyLoaded25, fullyLoaded50, fullyLoaded75, fullyLoaded95;
	public int clientTime25, clientTime50, clientTime75, clientTime95;
	public int serverTime25, serverTime50, serverTime75, serverTime95;
	/**
	 * Counts of resources, not milliseconds; filled from "resources" or "noRequests".
	 */
	public int resources25, resources50, resources75, resources95;

	public String category;
	public boolean isBestPractice = false;

	/**
	 * Indices into the five rank arrays below.
	 */
	public static final int RANK_A = 0;
	public static final int RANK_B = 1;
	public static final int RANK_C = 2;
	public static final int RANK_D = 3;
	public static final int RANK_E = 4;
	public static final int RANK_F = 5;

	/**
	 * Six slots, one per RANK_ constant; values the JSON does not supply stay 0.
	 */
	public int[] totalRanks = new int[6];
	public int[] networkRanks = new int[6];
	public int[] cacheRanks = new int[6];
	public int[] jsRanks = new int[6];
	public int[] serverRanks = new int[6];
}
