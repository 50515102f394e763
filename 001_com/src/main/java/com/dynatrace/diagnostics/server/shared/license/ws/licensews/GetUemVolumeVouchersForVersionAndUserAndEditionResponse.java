package com.dynatrace.diagnostics.server.shared.license.ws.licensews;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for getUemVolumeVouchersForVersionAndUserAndEditionResponse complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getUemVolumeVouchersForVersionAndUserAndEditionResponse", propOrder = { "_return" })
public class GetUemVolumeVouchersForVersionAndUserAndEditionResponse {

	// The XML element is named "return", which is a Java keyword, so the field takes a leading
	// underscore. Renaming the field requires updating propOrder as well.
	@XmlElement(name = "return")
	protected List<UemVolumeVoucher> _return;

	/**
	 * Gets the value of the return property.
	 * 
	 * <p> This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the return property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getReturn().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link UemVolumeVoucher }
	 * 
	 * 
	 */
	public List<UemVolumeVoucher> getReturn() {
		// The list is created lazily, so callers never get null. A response carrying no "return"
		// elements gives an empty list rather than null.
		if (_return == null) {
			_return = new ArrayList<UemVolumeVoucher>();
		}
		// This returns the live list held by this object. Changes made through it are what gets
		// marshalled.
		return this._return;
	}

}
