/*
 * Loads native instrumentation rules for a module from three text files under
 * instrumentation/<module> in the working directory, and caches the result per module and guid.
 * Rules come from rules.txt first. Then signatures.txt adds binary signatures and offsets.txt sets
 * offsets for the requested guid, both matched by rule name, so lines naming unknown rules are
 * ignored. The resulting ruleset exposes an unmodifiable list of the rules.
 */
package com.dynatrace.diagnostics.browser.server.instrumentation.rules;

import com.dynatrace.diagnostics.browser.util.ConfigUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class NativeInstrumentationRuleset {

	private static final String signaturesFile = "signatures.txt";
	private static final String offsetsFile = "offsets.txt";
	private static final String rulesFile = "rules.txt";
	private static HashMap<String, NativeInstrumentationRuleset> rulesets = new HashMap<String, NativeInstrumentationRuleset>();

	private List<NativeInstrumentationRule> rules;
	private String forGuid;
	
	public List<NativeInstrumentationRule> getRules() {
		return rules;
	}
	
	public String getGuid() {
		return forGuid;
	}
	
	private NativeInstrumentationRuleset(List<NativeInstrumentationRule> rules, String forGuid){
		this.rules = Collections.unmodifiableList(rules);
		this.forGuid = forGuid;
	}
	
	public static NativeInstrumentationRuleset getNativeInstrumentationRuleset(String module, String forGuid){
		// The cache key joins module and guid with a dash; a null guid gives a key ending in null,
		// and the ruleset for it has no offsets set.
		String key = module+"-"+forGuid;
		NativeInstrumentationRuleset rv = null;
		if((rv = rulesets.get(key)) == null){
			rv = readRulesets(module, forGuid);
			rulesets.put(key, rv);
		}
		return rv;
	}
	
	private static NativeInstrumentationRuleset readRulesets(String module, String forGuid){
		Map<String, NativeInstrumentationRule> rules = new HashMap<String, NativeInstrumentationRule>();
		
		// An IOException stops the remaining steps, so a missing signatures file also skips the
		// offsets, but the rules read so far are still returned.
		try {
			readRules(module, rules);
			readSignatures(module, rules);
			readOffsets(module, forGuid, rules);
		}catch(IOException ioex){
			ioex.printStackTrace();
		}
		
		ArrayList<NativeInstrumentationRule> rv = new ArrayList<NativeInstrumentationRule>();
		rv.addAll(rules.values());
		return new NativeInstrumentationRuleset(rv, forGuid);
	}
	
	private static void readRules(String module, Map<String, NativeInstrumentationRule> rules)
		throws IOException {
		
		FileInputStream fis = getInput(module, rulesFile);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
			String line = null;
			while((line = reader.readLine()) != null){
				// Lines starting with # are comments; blank lines give zero tokens and produce no
				// rule.
				if(line.startsWith("#"))
					continue;
				StringTokenizer tokenizer = new StringTokenizer(line);
				int numTokens = tokenizer.countTokens();
				NativeInstrumentationRule rule = null;
				// A bare name becomes its own display name, with capture 0 and link argument left
				// at 0, while the longer form defaults the link argument to -1.
				if(numTokens == 1){
					String name = tokenizer.nextToken();
					rule = new NativeInstrumentationRule(name, name, 0);
				} else if(numTokens > 1){
					String name = tokenizer.nextToken();
					int capture = tokenizer.hasMoreTokens() ? Integer.parseInt(tokenizer.nextToken()) : 0;
					boolean isStartLink = tokenizer.hasMoreTokens() ? Boolean.parseBoolean(tokenizer.nextToken()) :false;
					boolean isEndLink = tokenizer.hasMoreTokens() ? Boolean.parseBoolean(tokenizer.nextToken()) :false;
					int linkArgument = tokenizer.hasMoreTokens() ? Integer.parseInt(tokenizer.nextToken()) : -1;
					// nextToken with an empty delimiter set returns the rest of the line, so the
					// description may contain spaces; for example, "foo 2 true false 1 My
					// function" gives capture 2, a start link, argument 1 and description "My
					// function".
					String desc =  tokenizer.hasMoreTokens() ? tokenizer.nextToken("").trim() : name;
					rule = new NativeInstrumentationRule(name, desc, capture);
					rule.setStartLink(isStartLink);
					rule.setEndLink(isEndLink);
					rule.setLinkArgument(linkArgument);
				}
					
				// A later line with the same name replaces the earlier rule.
				if(rule != null)
					rules.put(rule.getName(), rule);
			}
			
		}finally {
			fis.close();
		}
	}
	
	private static void readSignatures(String module, Map<String, NativeInstrumentationRule> rules)
		throws IOException {
		FileInputStream fis = getInput(module, signaturesFile);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
			String line = null;
			while((line = reader.readLine()) != null){
				StringTokenizer tok = new StringTokenizer(line);
				// Each line pairs a rule name with one signature token; lines with any other token
				// count are skipped, and repeated names add further signatures.
				if(tok.countTokens() == 2){
					String name = tok.nextToken();
					String signature = tok.nextToken();
					if(rules.containsKey(name))
						rules.get(name).addBinarySignature(signature);
				}
			}
		}finally {
			fis.close();
		}
	}
	
	private static void readOffsets(String module, String forGuid, Map<String,NativeInstrumentationRule> rules)
		throws IOException {
		if(forGuid == null) return;
		FileInputStream fis = getInput(module, offsetsFile);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
			String line=null;
			boolean foundGuid = false;
			while((line = reader.readLine()) != null){
				if(line.length() == 0) continue;
				// The offsets for a guid run from its header line up to the next line starting
				// with #.
				if(line.charAt(0) == '#' && foundGuid)
					return;
				// Both spaces and dashes split tokens; a header is three tokens whose first is
				// exactly # and whose second equals the guid.
				StringTokenizer tok = new StringTokenizer(line, " -");
				if(!foundGuid){
					if(tok.countTokens() == 3){
						String hash = tok.nextToken();
						String guid = tok.nextToken();
						if(hash.equals("#") && guid.equals(forGuid))
							foundGuid = true;
					}
				} else if(tok.countTokens() == 4) {
					tok.nextToken();
					long offset = Long.parseLong(tok.nextToken(), 16);
					tok.nextToken();
					String name = tok.nextToken();
					if(rules.containsKey(name))
						rules.get(name).setOffsetInModule(forGuid, offset);
				}
			}
		}finally {
			fis.close();
		}
	}
	
	private static FileInputStream getInput(String module, String file)
		throws IOException {
		return new FileInputStream(ConfigUtil.getWorkingDirectory().getAbsolutePath()+File.separator+"instrumentation"+File.separator+module+File.separator+file);
	}
}
