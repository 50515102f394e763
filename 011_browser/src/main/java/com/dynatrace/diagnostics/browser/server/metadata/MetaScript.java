/*
 * Holds a script's source, its SHA-1 key (set by the superclass), its functions, its URL ("-" when
 * unknown) and a lazily chosen Api. serialize writes the URL, the code and the functions through a
 * shared StringCache. getAPI picks the category from a matching instrumentation rule, then from
 * the URL's file name, and otherwise falls back to the HTML category, always resolving names
 * through the session's ApiHost.
 */
package com.dynatrace.diagnostics.browser.server.metadata;

import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.server.instrumentation.rules.InstrumentationRule;
import com.dynatrace.diagnostics.browser.server.instrumentation.rules.InstrumentationRulesetManager;
import com.dynatrace.diagnostics.browser.server.model.Session;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class MetaScript extends MetaScriptKey {
	
	@Getter
	private final String code;
	
	@Getter
	private List <MetaFunction> functions;
	
	@Getter @Setter
	private String url;
	
	private Api api;
	
	private final ApiHost apiHost;
	
	/**
	 * super(code) hashes the UTF-8 code, so scripts with identical source get equal keys.
	 */
	public MetaScript(String code, ApiHost apiHost) {
		super(code);
		this.code = code;
		this.functions = new ArrayList<MetaFunction>();
		this.url = "-";
		this.apiHost = apiHost;
	}
	
	public void addFunction(MetaFunction function) {
		functions.add(function);
	}
	
	public void serialize(DataOutputStream out, StringCache stringCache) throws IOException {
		stringCache.writeString(out, url);
		stringCache.writeString(out, code);
		out.writeInt(functions.size());
		for (MetaFunction function : functions)
			function.serialize(out, stringCache);
	}
	
	/**
	 * The Api is not stored; getAPI works it out again from the URL and the session's ApiHost.
	 */
	public static MetaScript deserialize(DataInputStream input, StringCache stringCache, Session session) throws IOException {
		String url = stringCache.read(input);
		String code = stringCache.read(input);
		MetaScript script = new MetaScript(code, session.getApiHost());
		script.setUrl(url);
		
		int numFunctions = input.readInt();
		for (int i = 0; i < numFunctions; i++) {
			MetaFunction function = MetaFunction.deserialize(input, stringCache, script);
			script.addFunction(function);
		}
		
		return script;
	}
	
	public Api getAPI() {
		// The rule is checked on every call and before the cached api, so a matching rule always
		// wins, and its name is looked up in the host to get the host's instance and color.
		InstrumentationRule rule = InstrumentationRulesetManager.match(this);
		if (rule != null) {
			Api ruleApi = rule.getApi();
			if (ruleApi != null)
				return apiHost.get(ruleApi.getName());
		}
		if (api == null) {
			if (url != null && !"-".equals(url)) {
				String apiName = url;
				int sep = url.lastIndexOf('/');
				if (sep > 0)
					apiName = url.substring(sep + 1);

				if (apiName.length() > 0) {
					if (apiName.endsWith(".js"))
						apiName = apiName.substring(0, apiName.length() - 3);
					
					// Longer names are cut to 100 characters and marked with "...", giving at most
					// 103 characters.
					if (apiName.length() > 100)
						apiName = apiName.substring(0, 100) + "...";
					api = apiHost.get(apiName);
				}
			}
		}

		return (api == null) ? apiHost.get(MessageConstants.STATISTICS_API_HTML) : api;
	}
	
	/**
	 * Shares this script's hash array and drops the code and functions.
	 */
	public MetaScriptKey createKey() {
		return new MetaScriptKey(hash);
	}
}
