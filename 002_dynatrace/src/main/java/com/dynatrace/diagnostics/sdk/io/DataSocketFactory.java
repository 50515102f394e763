/*
 * Creates DefaultDataSocket instances that always use buffered streams, passing the compression
 * mode through unchanged.
 */
package com.dynatrace.diagnostics.sdk.io;

import java.net.Socket;

public class DataSocketFactory {

    private DataSocketFactory(){

    }
    
    public static DataSocket createDataSocket(Socket socket, int compressionMode) {
        return new DefaultDataSocket(socket, true, compressionMode);
    }
    
}
