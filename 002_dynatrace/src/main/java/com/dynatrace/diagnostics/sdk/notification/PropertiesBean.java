package com.dynatrace.diagnostics.sdk.notification;

import java.io.Serializable;

/**
 * Marker interface for serializable property beans.
 */
public interface PropertiesBean extends Serializable{

}
