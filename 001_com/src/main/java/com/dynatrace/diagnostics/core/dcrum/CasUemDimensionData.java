/*
 * Holds the fourteen string dimensions of one CAS UEM record, plus the path identifier of the path
 * it came from. Values are filled in one by one through setters. They are read either through
 * named getters or by CasUemField through getValueOf. equals and hashCode compare only the
 * fourteen strings, so records from different paths with identical dimension values are equal and
 * collapse into one entry in hash-based collections.
 */
package com.dynatrace.diagnostics.core.dcrum;

import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.core.dcrum.CasUemDimensionDataInterface;
import com.dynatrace.diagnostics.core.dcrum.CasUemField;

public class CasUemDimensionData implements CasUemDimensionDataInterface
{
  /**
   * Every dimension may stay null when its setter is never called; getValueOf then returns null
   * for it.
   */
  private String application;
  private String userActionName;
  private String clientName;
  private String clientType;
  private String pageTitle;
  private String sourceUrl;
  private String destinationUrl;
  private String deviceName;
  private String deviceManufacturer;
  private String osVersion;
  private String osType;
  private String browserName;
  private String browserVersion;
  private String clientIp;
  /**
   * Left out of equals and hashCode, so it may differ between records that compare equal.
   */
  private PathIdentifier pathIdentifier;

  public PathIdentifier getPathIdentifier()
  {
    return this.pathIdentifier;
  }

  public void setPathIdentifier(PathIdentifier pathIdentifier) {
    this.pathIdentifier = pathIdentifier;
  }

  public String getApplication() {
    return this.application;
  }

  public String getDeviceManufacturer() {
    return this.deviceManufacturer;
  }

  public String getUserActionName() {
    return this.userActionName;
  }

  public String getOsVersion() {
    return this.osVersion;
  }

  public String getOsType() {
    return this.osType;
  }

  public String getClientIp() {
    return this.clientIp;
  }

  public String getClientName() {
    return this.clientName;
  }

  public String getClientType() {
    return this.clientType;
  }

  public String getPageTitle() {
    return this.pageTitle;
  }

  /**
   * Returns browserName, the same value getValueOf gives for BROWSER.
   */
  public String getBrowerName() {
    return this.browserName;
  }

  /**
   * Returns browserVersion, the same value getValueOf gives for BROWSER_VERSION.
   */
  public String getBrowerVersion() {
    return this.browserVersion;
  }

  public String getSourceUrl() {
    return this.sourceUrl;
  }

  /**
   * destinationUrl is the value getValueOf returns for TARGET_URL.
   */
  public String getDestinationUrl() {
    return this.destinationUrl;
  }

  public String getDeviceName() {
    return this.deviceName;
  }

  /**
   * Stores the value that getValueOf returns for APPLICATION and that equals and hashCode take
   * into account.
   */
  public void setApplication(String applicationName) {
    this.application = applicationName;
  }

  public void setUserActionName(String userActionName) {
    this.userActionName = userActionName;
  }

  public void setClientName(String clientName) {
    this.clientName = clientName;
  }

  public void setClientType(String clientType) {
    this.clientType = clientType;
  }

  public void setPageTitle(String pageTitle) {
    this.pageTitle = pageTitle;
  }

  public void setSourceUrl(String sourceUrl) {
    this.sourceUrl = sourceUrl;
  }

  public void setDestinationUrl(String destinationUrl) {
    this.destinationUrl = destinationUrl;
  }

  public void setDeviceName(String deviceName) {
    this.deviceName = deviceName;
  }

  public void setOsVersion(String osVersion) {
    this.osVersion = osVersion;
  }

  public void setOsType(String osType) {
    this.osType = osType;
  }

  public void setBrowserName(String browserName) {
    this.browserName = browserName;
  }

  public void setBrowserVersion(String browserVersion) {
    this.browserVersion = browserVersion;
  }

  public void setClientIp(String clientIp) {
    this.clientIp = clientIp;
  }

  public void setDeviceManufacturer(String deviceManufacturer) {
    this.deviceManufacturer = deviceManufacturer;
  }

  /**
   * Maps each of the fourteen listed fields to its backing string, which may be null. A field
   * constant not listed leaves the switch and reaches the exception below, and a null argument
   * makes the switch itself throw NullPointerException.
   */
  public String getValueOf(CasUemField casUemField)
  {
    switch (casUemField) {
    case CLIENT_IP:
      return this.clientIp;
    case BROWSER:
      return this.browserName;
    case BROWSER_VERSION:
      return this.browserVersion;
    case OS_TYPE:
      return this.osType;
    case OS_VERSION:
      return this.osVersion;
    case CLIENT_NAME:
      return this.clientName;
    case CLIENT_TYPE:
      return this.clientType;
    case DEVICE_MANUFACTURER:
      return this.deviceManufacturer;
    case DEVICE_NAME:
      return this.deviceName;
    case APPLICATION:
      return this.application;
    case PAGE_TITLE:
      return this.pageTitle;
    // TARGET_URL reads destinationUrl; no field holds a target URL under another name.
    case TARGET_URL:
      return this.destinationUrl;
    case SOURCE_URL:
      return this.sourceUrl;
    case USER_ACTION_NAME:
      return this.userActionName;
    }
    // The message uses the field's getIdentifier so the unsupported constant can be recognised in
    // logs.
    throw new IllegalArgumentException(String.format("The CAS UEM field '%s' is not supported", new Object[] { casUemField.getIdentifier() }));
  }

  /**
   * Folds the fourteen strings in a fixed order as result = 31 * result + h, where a null string
   * gives h = 0 and int overflow wraps. Example: only application "a" (hash 97) set gives 31 * 1 +
   * 97 = 128 after the first step, then thirteen more multiplications by 31. It agrees with equals
   * because both use the same fields.
   */
  public int hashCode()
  {
    int prime = 31;
    int result = 1;
    result = 31 * result + (this.application == null ? 0 : this.application.hashCode());
    result = 31 * result + (this.browserName == null ? 0 : this.browserName.hashCode());
    result = 31 * result + (this.browserVersion == null ? 0 : this.browserVersion.hashCode());
    result = 31 * result + (this.clientIp == null ? 0 : this.clientIp.hashCode());
    result = 31 * result + (this.clientName == null ? 0 : this.clientName.hashCode());
    result = 31 * result + (this.clientType == null ? 0 : this.clientType.hashCode());
    result = 31 * result + (this.deviceManufacturer == null ? 0 : this.deviceManufacturer.hashCode());
    result = 31 * result + (this.deviceName == null ? 0 : this.deviceName.hashCode());
    result = 31 * result + (this.osType == null ? 0 : this.osType.hashCode());
    result = 31 * result + (this.osVersion == null ? 0 : this.osVersion.hashCode());
    result = 31 * result + (this.pageTitle == null ? 0 : this.pageTitle.hashCode());
    result = 31 * result + (this.sourceUrl == null ? 0 : this.sourceUrl.hashCode());
    result = 31 * result + (this.destinationUrl == null ? 0 : this.destinationUrl.hashCode());
    result = 31 * result + (this.userActionName == null ? 0 : this.userActionName.hashCode());
    return result;
  }

  /**
   * Compares the fourteen strings in turn and returns false at the first difference. Null equals
   * only null, and otherwise String.equals decides.
   */
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // The instanceof test also lets instances of subclasses compare equal on these fields.
    if (!(obj instanceof CasUemDimensionData))
      return false;
    CasUemDimensionData other = (CasUemDimensionData)obj;
    // Each field follows the same pattern: a null on this side needs a null on the other, and a
    // non-null value must be equal by String.equals.
    if (this.application == null) {
      if (other.application != null)
        return false;
    }
    else if (!this.application.equals(other.application)) {
      return false;
    }if (this.browserName == null) {
      if (other.browserName != null)
        return false;
    }
    else if (!this.browserName.equals(other.browserName)) {
      return false;
    }if (this.browserVersion == null) {
      if (other.browserVersion != null)
        return false;
    }
    else if (!this.browserVersion.equals(other.browserVersion)) {
      return false;
    }if (this.clientIp == null) {
      if (other.clientIp != null)
        return false;
    }
    else if (!this.clientIp.equals(other.clientIp)) {
      return false;
    }if (this.clientName == null) {
      if (other.clientName != null)
        return false;
    }
    else if (!this.clientName.equals(other.clientName)) {
      return false;
    }if (this.clientType == null) {
      if (other.clientType != null)
        return false;
    }
    else if (!this.clientType.equals(other.clientType)) {
      return false;
    }if (this.deviceManufacturer == null) {
      if (other.deviceManufacturer != null)
        return false;
    }
    else if (!this.deviceManufacturer.equals(other.deviceManufacturer)) {
      return false;
    }if (this.deviceName == null) {
      if (other.deviceName != null)
        return false;
    }
    else if (!this.deviceName.equals(other.deviceName)) {
      return false;
    }if (this.osType == null) {
      if (other.osType != null)
        return false;
    }
    else if (!this.osType.equals(other.osType)) {
      return false;
    }if (this.osVersion == null) {
      if (other.osVersion != null)
        return false;
    }
    else if (!this.osVersion.equals(other.osVersion)) {
      return false;
    }if (this.pageTitle == null) {
      if (other.pageTitle != null)
        return false;
    }
    else if (!this.pageTitle.equals(other.pageTitle)) {
      return false;
    }if (this.sourceUrl == null) {
      if (other.sourceUrl != null)
        return false;
    }
    else if (!this.sourceUrl.equals(other.sourceUrl)) {
      return false;
    }if (this.destinationUrl == null) {
      if (other.destinationUrl != null)
        return false;
    }
    else if (!this.destinationUrl.equals(other.destinationUrl)) {
      return false;
    }if (this.userActionName == null) {
      if (other.userActionName != null)
        return false;
    }
    else if (!this.userActionName.equals(other.userActionName)) {
      return false;
    }return true;
  }
}
