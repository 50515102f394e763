/*
 * Socket header of a request: a one-byte type plus named byte-array fields, where adding a field
 * can fail with a CommunicationException.
 */
package com.dynatrace.diagnostics.communication.tcp.connection;

import com.dynatrace.diagnostics.communication.tcp.exception.CommunicationException;
import com.dynatrace.diagnostics.communication.tcp.socket.SocketHeader;

import java.util.Map;

public interface RequestHeader extends SocketHeader {

    byte getType();

    Map<String, byte[]> getFields();

    byte[] getField(String name);

    void addField(String name, byte[] value) throws CommunicationException;
}
