/*
 * Configuration of one dashlet: a type id, an optional UUID, data and compare sources, filters and
 * compare filters, and init parameters. JAXB binds each property through the annotation on its
 * setter, as the elements "datasource", "comparesource", "filters", "comparefilters" and
 * "initparameters" and the attributes "id" and "typeid". The public constants hold the same names.
 */
package com.dynatrace.diagnostics.server.service.data;

import java.util.UUID;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "dashlet")
public class Dashlet extends ResponseBase {

	public static final String COMPAREFILTER = "comparefilters";
	public static final String TYPEID = "typeid";
	public static final String ID = "id";
	public static final String FILTERS = "filters";
	public static final String DATASOURCE = "datasource";
	public static final String COMPARESOURCE = "comparesource";

	private DataSource datasource;
	private DataSource compareDataSource;

	private Filters filter;
	private Filters compareFilter;
	private UUID id;
	private String typeId;
	private InitParams initParams;

	public DataSource getCompareDataSource() {
		return compareDataSource;
	}

	@XmlElement(type = DataSource.class, name = COMPARESOURCE)
	public void setCompareDataSource(DataSource compareDataSource) {
		this.compareDataSource = compareDataSource;
	}

	public DataSource getDataSource() {
		return datasource;
	}

	@XmlElement(type = DataSource.class, name = DATASOURCE)
	public void setDataSource(DataSource datasource) {
		this.datasource = datasource;
	}

	public Filters getFilter() {
		return filter;
	}

	@XmlElement(type = Filters.class, name = FILTERS)
	public void setFilter(Filters filter) {
		this.filter = filter;
	}

	public UUID getId() {
		return id;
	}

	@XmlAttribute(name = ID)
	public void setId(UUID id) {
		this.id = id;
	}

	/**
	 * Named getTypeid to match setTypeid, so JAXB treats the two as one "typeid" property.
	 */
	public String getTypeid() {
		return typeId;
	}

	/**
	 * typeid is declared required and id is not; when id is absent, getId returns null.
	 */
	@XmlAttribute(name = TYPEID, required = true)
	public void setTypeid(String typeId) {
		this.typeId = typeId;
	}

	public Filters getCompareFilter() {
		return compareFilter;
	}

	@XmlElement(type = Filters.class, name = COMPAREFILTER)
	public void setCompareFilter(Filters compareFilter) {
		this.compareFilter = compareFilter;
	}

	public InitParams getInitParams() {
		return initParams;
	}

	@XmlElement(type = InitParams.class, name = "initparameters")
	public void setInitParams(InitParams initParams) {
		this.initParams = initParams;
	}

}
