package com.dynatrace.diagnostics.core.dcrum;

/**
 * Receives the old and new normalization configuration, both as strings.
 */
public interface CasUemDataNormalizerCfgChangeListener {
  /**
   * Notified when the normalization configuration changed
   * @param oldConfig the old configuration
   * @param newConfig the new configuration
   */
  void normalizerConfigChanged(String oldConfig, String newConfig);
}
