/*
 * Sends a string request and receives a file in reply, streaming it into a local file. The string
 * goes through the emitter and resolver. On the server, writeResponse copies the given File into
 * the stream with DataIOUtil.writeFile. On the client, readResponse copies the stream into
 * outputFile with DataIOUtil.readFile. The client therefore needs the constructor that takes a
 * file; the no-argument constructor leaves outputFile null.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.sensors;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ExportSensorTypeRequestProtocol implements ClientServerRequestProtocol<String, File> {
    private File outputFile;

    public ExportSensorTypeRequestProtocol(){}

    public ExportSensorTypeRequestProtocol(File outputFile) {
        this.outputFile = outputFile;
    }

    @Override
    public int getRequestCode() {
        return 412;
    }
    @Override
    public void writeRequest(String request, DataOutputInterface dest, ClientServerEmitterInterface clientServerEmitter, ProgressInfoInterface progress) throws IOException {
        clientServerEmitter.emitString(dest, request);
    }
    @Override
    public String readRequest(DataInputInterface source, ClientServerResolverInterface clientServerResolver, ProgressInfoInterface progress, ClientServerRequestHandlerContext context) throws IOException {
        return clientServerResolver.resolveString(source);
    }
    @Override
    public void writeResponse(File response, DataOutputInterface dest, ClientServerEmitterInterface clientServerEmitter, ClientServerRequestHandlerContext context) throws IOException {
        DataIOUtil.writeFile(dest, response);
    }
    @Override
    public File readResponse(DataInputInterface source, ClientServerResolverInterface clientServerResolver, ProgressInfoInterface progress) throws IOException {
        // The assertion runs only when assertions are enabled; otherwise a null outputFile makes
        // the FileOutputStream constructor throw NullPointerException.
        assert outputFile != null;
        FileOutputStream fileOutputStream = null;
        try {
            // Opening the stream creates the file, or truncates an existing one, before any data
            // is copied.
            fileOutputStream = new FileOutputStream(outputFile);
            DataIOUtil.readFile(source, fileOutputStream);
        } catch (IOException exc) {
            throw exc;
        } finally {
            // The stream is closed whether or not the copy fails, and an error while closing is
            // swallowed so it cannot hide an earlier IOException.
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (Exception exc) {
                // ignore
            }
        }
        // Returns the same File object passed to the constructor, now holding the received
        // content.
        return outputFile;
    }
}
