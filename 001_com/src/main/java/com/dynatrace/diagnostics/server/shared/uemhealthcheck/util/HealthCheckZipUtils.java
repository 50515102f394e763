/*
 * Strips given byte sequences from response bodies and unwraps gzip layers, and reads an agent's
 * sensor configuration to tell whether its responses are gzipped. unGZip starts unGZipRecursive,
 * which removes every occurrence of each string and then, if the gzip magic bytes remain,
 * decompresses through ungzip and repeats on the result.
 */
package com.dynatrace.diagnostics.server.shared.uemhealthcheck.util;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.AgentSettingsConfig;
import com.dynatrace.diagnostics.ruleset.EndUserTaggingSensorProperty;
import com.dynatrace.diagnostics.ruleset.SensorConfig;
import com.dynatrace.diagnostics.ruleset.SensorConfigurations;
import com.dynatrace.diagnostics.ruleset.SensorProperty;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.ApplicationProfileConfig;
import com.dynatrace.diagnostics.server.shared.uemhealthcheck.AgentInfoProvider;
import com.dynatrace.diagnostics.server.shared.uemhealthcheck.exception.GZipException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.IOUtils;

/**
 * Utility for (de-)compressing HTTP responses
 * 
 */
public class HealthCheckZipUtils {

	/**
	 * Depth budget that drops by one per layer. Two gzip layers unwrap; a third brings the level
	 * to -1, which raises GZipException holding the bytes decompressed so far.
	 */
	private static final int MAX_ZIP_LEVEL = 2;

	/**
	 * Tests for the gzip magic number 0x1F 0x8B; null, and arrays of two bytes or fewer, count as
	 * not gzipped.
	 */
	public static boolean isGZipped(byte[] request) {
		return request != null && request.length > 2 && request[0] == (byte) 0x1F && request[1] == (byte) 0x8B;
	}

	private static byte[] ungzip(byte[] data) {

		if (!isGZipped(data))
			return data;

		ByteArrayInputStream in = null;
		GZIPInputStream gzipIn = null;
		ByteArrayOutputStream out = null;

		try {
			in = new ByteArrayInputStream(data);
			gzipIn = new GZIPInputStream(in);
			out = new ByteArrayOutputStream();
			IOUtils.copy(gzipIn, out);
			return out.toByteArray();
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} finally {
			try {
				if (in != null)
					in.close();
				if (gzipIn != null)
					gzipIn.close();
				if (out != null)
					out.close();
			} catch (IOException ioexp) {}
		}
	}

	public static byte[] unGZip(byte[] data, String... deleteSubarrayList) throws GZipException {
		return unGZipRecursive(data, MAX_ZIP_LEVEL, deleteSubarrayList);
	}

	/**
	 * Deletes all subarrays used in deleteSubarrayList, calls itself recursive
	 * with the ungz subarray until no further GZip header is detected
	 * 
	 */
	private static byte[] unGZipRecursive(byte[] data, int level, String... deleteSubarrayList) throws GZipException {

		if (level < 0) {
			throw new GZipException("max. zip level reached: " + MAX_ZIP_LEVEL, data);
		}

		// Each string is encoded with the platform default charset and removed until no occurrence
		// is left; for example, "ab" turns "xababy" into "xaby" and then "xy". This runs again on
		// every decompressed layer.
		for (String deleteStr : deleteSubarrayList) {

			byte[] deleteBytes = deleteStr.getBytes();
			while (indexOfSubarray(data, deleteBytes) != -1) {
				data = deleteSubarray(data, deleteBytes);
			}
		}

		if (isGZipped(data)) {
			return unGZipRecursive(ungzip(data), --level, deleteSubarrayList);
		}
		return data;
	}


	/**
	 * Copies the bytes before the first match and the bytes after it into an array shorter by the
	 * match length. For example, a 10-byte array with a 3-byte match at offset 2 gives data[0..1]
	 * followed by data[5..9]. With no match, the input array itself is returned.
	 */
	public static byte[] deleteSubarray(byte[] data, byte[] hdrBytes) {

		int hdrOffset = indexOfSubarray(data, hdrBytes);
		if (hdrOffset == -1)
			return data;

		byte[] result = new byte[data.length - hdrBytes.length];
		for (int i = 0; i < hdrOffset; i++)
			result[i] = data[i];
		for (int i = hdrOffset + hdrBytes.length - 1; i < data.length - 1; i++) {
			result[hdrOffset] = data[i + 1];
			hdrOffset++;
		}

		return result;
	}


	private static int indexOfSubarray(byte[] bytes, byte[] hdrBytes) {

		if (hdrBytes.length > bytes.length)
			return -1;

		// ISO-8859-1 turns each byte into one char, so the char index is the byte index.
		int index = new String(bytes, StandardCharsets.ISO_8859_1).indexOf(new String(hdrBytes, StandardCharsets.ISO_8859_1));
		for (int i = 1; i < hdrBytes.length; i++)
			if (bytes[index + i] != hdrBytes[i])
				return -1;

		return index;
	}

	/**
	 * Returns true, if gzipped content to sensor is enabled in the sensor
	 * properties
	 */
	public static boolean isGzippingEnabledOnSensor(int agentId, AgentInfoProvider agentInfoProvider, ApplicationConfig appConfig) {

		// Has no break, so when several agent infos share the id, the last one's group is used;
		// with no match, the method returns false.
		String agentGroupId = null;
		for (AgentInfo ai : agentInfoProvider.getAgentInfos())
			if (ai.getAgentId() == agentId) {
				agentGroupId = ai.getAgentGroupId();
			}

		if (agentGroupId != null) {
			ApplicationProfileConfig appProfileConfig = appConfig.getActiveProfileConfig();

			for (AgentSettingsConfig asc : (Collection<AgentSettingsConfig>) (Collection) appProfileConfig.getAgentSettingsConfigs()) {
				SensorConfigurations sc = asc.getSensorConfigurations();

				// Only settings for that group count. Inside them, the first
				// EndUserTaggingSensorProperty of the enabled servletEndUserTagging sensor decides
				// the result.
				if (asc.getAgentGroup() != null && asc.getAgentGroup().equals(agentGroupId)) {
					for (SensorConfig s : (List<SensorConfig>) (List) sc.getSensorConfigurations()) {
						if ("com.dynatrace.diagnostics.knowledgesensor.java.servletEndUserTagging".equals(s.getKey())) {
							if (s.isEnabled()) {
								for (SensorProperty sp : (Collection<SensorProperty>) (Collection) s.getSensorProperties()) {
									if ((Object) sp instanceof EndUserTaggingSensorProperty) {
										EndUserTaggingSensorProperty e = (EndUserTaggingSensorProperty) (Object) sp;
										return e.isSendAgentCompressed();
									}
								}
							}
						}
					}
				}
			}
		}
		return false;
	}
}
