/*
 * Represents one query parameter: its position, its raw text, and the name and value split at the
 * first equals sign.
 */
package com.dynatrace.diagnostics.core.dcrum;

import java.util.ArrayList;
import java.util.List;

public class CasUemURIParam {
	
	private final int idx;
	private final String param;
	private final String paramName;
	private final String paramValue;
	
	public CasUemURIParam(int idx, String param){
		this.idx = idx;
		this.param = param;
		int idxOfEqualSign = this.param.indexOf("=");
		// "a=b=c" gives name "a" and value "b=c"; "a=" gives value ""; "a" gives a null value.
		if(idxOfEqualSign >= 0){
			this.paramName = this.param.substring(0, idxOfEqualSign);
			this.paramValue = this.param.substring(idxOfEqualSign + 1, this.param.length());
		} else {
			this.paramName = this.param;
			this.paramValue = null;
		}
	}
	
	public static List<CasUemURIParam> getParamList(String query){
		List<CasUemURIParam> list = new ArrayList<>();
		// Null or empty input yields an empty mutable list; otherwise the text is cut at "#" and
		// split on "&", with each piece numbered from 0.
		if(query == null || query.isEmpty()){
			return list;
		}
		String[] params = CasUemNormalizerUtil.getParams(query);
		for (int i = 0; i < params.length; i++) {
			list.add(new CasUemURIParam(i, params[i]));
		}
		return list;
	}
	
	public String getParam() {
		return param;
	}

	public int getIdx() {
		return idx;
	}

	public String getParamName() {
		return paramName;
	}

	public String getParamValue() {
		return paramValue;
	}
}
