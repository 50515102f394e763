/*
 * Holds the list of InitParam entries under the "initparameters" root element.
 */
package com.dynatrace.diagnostics.server.service.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "initparameters")
public class InitParams {

	/** attribute constants */
	public static final String PARAM = "initparameter";

	private List<InitParam> params = new ArrayList<InitParam>();

	public List<InitParam> getInitParams() {
		return params;
	}

	/**
	 * The annotation binds the getInitParams/setInitParams pair, so each entry is written as an
	 * "initparameter" element.
	 */
	@XmlElement(name = PARAM)
	public void setInitParams(List<InitParam> initParams) {
		this.params = initParams;
	}
}
