package com.dynatrace.diagnostics.core.dcrum.configuration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Base of the per-protocol paramValueSpecAttrib bindings (HTTP, SAP GUI); the subclasses hold the
 * content.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "paramValueSpecAttribType")
public class ParamValueSpecAttribType {
}
