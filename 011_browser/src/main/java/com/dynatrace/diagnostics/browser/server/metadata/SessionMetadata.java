/*
 * Keeps per-session metadata: scripts deduplicated by their code, functions indexed by
 * transformation id, native rules indexed by method id, and one ApiHost shared by all scripts.
 * serialize groups the transformations by their script so each script's URL and code are written
 * once, followed by its transformed functions, then the ApiHost and then the native rules.
 * deserialize reads the same layout into a new instance, rebuilding scripts through
 * registerScript. Each direction uses one fresh StringCache, so repeated URLs and code are sent
 * once.
 */
package com.dynatrace.diagnostics.browser.server.metadata;

import com.dynatrace.diagnostics.browser.server.instrumentation.rules.NativeInstrumentationRule;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class SessionMetadata {
	
	private final Map<String, MetaScript> scripts;
	/**
	 * Keeps transformation ids in insertion order, although serialize regroups them through a
	 * HashMap, so script order in the output is not this order.
	 */
	private final Map<Integer, MetaFunction> transformations = new LinkedHashMap<Integer, MetaFunction>();
	private final Map<Long, NativeInstrumentationRule> nativeTransformations;
	private final ApiHost apiHost;
	
	public SessionMetadata() {
		scripts = new LinkedHashMap<String, MetaScript>();
		nativeTransformations = new LinkedHashMap<Long, NativeInstrumentationRule>();
		// Sizes the host's palette for one dynamic API, that is two colors.
		apiHost = new ApiHost(1);
	}
	
	public Collection <MetaScript> getScripts() {
		return scripts.values();
	}

	/**
	 * The same code string returns the same MetaScript, with its URL and functions kept.
	 */
	public MetaScript registerScript(String code) {
		MetaScript script = scripts.get(code);
		if (script == null) {
			script = new MetaScript(code, apiHost);
			scripts.put(code, script);
		}
		
		return script;
	}
	
	/**
	 * Functions are not deduplicated; two calls with the same name and position add two entries.
	 */
	public MetaFunction registerFunction(MetaScript script, String functionName, int position) {
		MetaFunction function = new MetaFunction(script, functionName, position);
		script.addFunction(function);
		return function;
	}

	/**
	 * A repeated transformation id replaces the earlier function.
	 */
	public void registerTransformation(MetaFunction function, int transformationId) {
		transformations.put(transformationId, function);
	}
	
	public MetaFunction getFunction(int transformationID){
	    return transformations.get(transformationID);
	}

	public NativeInstrumentationRule getNativeMethodRule(long methodId) {
		return nativeTransformations.get(methodId);
	}

	public void registerNativeTransformation(long methodId, NativeInstrumentationRule rule) {
		nativeTransformations.put(methodId, rule);
	}
	
	/**
	 * Writes to memory; the private overload wraps any IOException in a RuntimeException.
	 */
	public byte[] serialize() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		serialize(out);
		return bytes.toByteArray();
	}
	
	private void serialize(DataOutputStream out) {
		// Grouping by script means scripts with no transformation, and functions without a
		// transformation id, are left out of the output; the key equality comes from
		// MetaScriptKey, so it is the code's digest.
		Map <MetaScript, List<Entry<Integer, MetaFunction>>> transformationByScript
				= new HashMap<MetaScript, List<Entry<Integer, MetaFunction>>>();
		for (Entry <Integer, MetaFunction> entry : transformations.entrySet()) {
			MetaScript script = entry.getValue().getScript();
			List<Entry<Integer, MetaFunction>> list = transformationByScript.get(script);
			if (list == null) {
				list = new ArrayList<Entry<Integer,MetaFunction>>();
				transformationByScript.put(script, list);
			}
			list.add(entry);
		}
		StringCache cache = new StringCache();
		try {			
			out.writeInt(transformationByScript.size());
			for (Entry<MetaScript, List<Entry<Integer, MetaFunction>>> entry : transformationByScript.entrySet()) {
				// This layout differs from MetaScript.serialize because a transformation id comes
				// before each function, so only deserialize below can read it.
				cache.writeString(out, entry.getKey().getUrl());
				cache.writeString(out, entry.getKey().getCode());
				out.writeInt(entry.getValue().size());
				for (Entry<Integer, MetaFunction> transformation : entry.getValue()) {
					Integer key = transformation.getKey();
					MetaFunction value = transformation.getValue();
					out.writeInt(key);
					value.serialize(out, cache);
				}
			}
			
			// The ApiHost sits between the script groups and the native rules and is read back at
			// the same point.
			apiHost.serialize(out);
			
			out.writeInt(nativeTransformations.size());
			for (Entry<Long, NativeInstrumentationRule> rule : nativeTransformations.entrySet()) {
				out.writeLong(rule.getKey());
				rule.getValue().serialize(out);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * The new instance comes with its ApiHost's preregistered entries, which the stored ones with
	 * the same names replace.
	 */
	public static SessionMetadata deserialize(InputStream in) throws Exception {
		DataInputStream input = new DataInputStream(in);
		SessionMetadata metadata = new SessionMetadata();
		// The cache must start empty, like the writer's, so the indexes are assigned in the same
		// order they were written.
		StringCache cache = new StringCache();
		int numScripts = input.readInt();
		for (int i = 0; i < numScripts; i++) {
			String url = cache.read(input);
			String code = cache.read(input);
			
			MetaScript script = metadata.registerScript(code);
			script.setUrl(url);
			int numTransformation = input.readInt();
			for (int j = 0; j < numTransformation; j++) {
				int transformation = input.readInt();
				MetaFunction function = MetaFunction.deserialize(input, cache, script);
				// Only functions that had a transformation id come back, each added to its script
				// and to the id map.
				script.addFunction(function);
				metadata.transformations.put(transformation, function);
			}
		}
		
		metadata.apiHost.deserialize(input);
		
		int numNative = input.readInt();
		for (int j = 0; j < numNative; j++) {
			long methodId = input.readLong();
			NativeInstrumentationRule rule = new NativeInstrumentationRule();
			rule.deserialize(input);
			metadata.registerNativeTransformation(methodId, rule);
		}
		
		return metadata;
	}

	public ApiHost getApiHost() {
		return apiHost;
	}
}
