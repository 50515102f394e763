package com.dynatrace.diagnostics.communication.tcp.connection;

import com.dynatrace.diagnostics.communication.tcp.exception.CommunicationException;
import com.dynatrace.diagnostics.communication.tcp.socket.SocketHeaderReaderWriter;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.sdk.io.DataInput;
import com.dynatrace.diagnostics.sdk.io.DataOutput;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Wire format: one type byte, an int field count, then that many key/value pairs. A count of -1
 * stands for a null field map. No footer bytes are exchanged.
 */
public class DefaultSocketHeaderReaderWriter30 implements SocketHeaderReaderWriter<RequestHeader> {

    private static final Logger logger = Logger.getLogger(DefaultSocketHeaderReaderWriter30.class.getName());

    @Override
    public RequestHeader readHeader(DataInput dataInput) throws IOException {
        // read the header from stream (currently: only one single type byte)
        byte type = dataInput.readByte();

        RequestHeader requestHeader = new DefaultRequestHeader(type);

        // read header field count
        int headerFieldsLength = dataInput.readInt();
        // -1 is what writeHeader sends for a null map, so the header is left with no fields added.
        // A count of 0 gives the same result.
        if (headerFieldsLength != -1) {
            // check consistency of count
            if (headerFieldsLength > 256) {
                throw new CommunicationException("received illegal header fields length: " + headerFieldsLength);
            }

            // read key/value pairs
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "reading " + headerFieldsLength + " header fields in request of type " + type);
            }
            // Each pair is a string key followed by a byte array, in the same order writeHeader
            // writes them.
            for ( int i = 0; i < headerFieldsLength; i++ ) {
                String key = DataIOUtil.readString(dataInput);
                byte[] value = DataIOUtil.readByteArray(dataInput);

                requestHeader.addField(key, value);
            }
        }

        // Runs after all fields are added, so subclass changes show up in the log and in the
        // returned header.
        customizeHeaderAfterRead(requestHeader);

        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "reading header " + requestHeader + "...");
        }

        return requestHeader;
    }

    /**
     * Doesn't do anything in the default setup. The purpose of the method is to allow subclasses to override it in order to customize
     * the header after it has been read (and before it is returned).
     *
     * @param requestHeader The <b>customizable</b> request header.
     */
    @Override
    public void customizeHeaderAfterRead(RequestHeader requestHeader) {
        // do nothing by default
    }

    @Override
    public void writeHeader(RequestHeader requestHeader, DataOutput dataOutput, DataInput dataInput) throws IOException {
        // Must run before getFields() so that fields added by the hook are part of what gets
        // written.
        customizeHeaderBeforeWrite(requestHeader, dataOutput, dataInput);

        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "writing header " + requestHeader + "...");
        }

        Map<String, byte[]> fields = requestHeader.getFields();

        // write message type (currently: only one byte)
        dataOutput.writeByte(requestHeader.getType());

        // A null map is sent as -1 and an empty map as 0. The reader adds no fields for either.
        if (fields == null) {
            dataOutput.writeInt(-1);
        } else { // write the header fields...
            if (fields.size() > 256) {
                throw new CommunicationException("too many header fields - unable to write to dataoutput");
            }

            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE,
                        "writing " + fields.size() + " header fields to request of type " + requestHeader.getType());
            }
            dataOutput.writeInt(fields.size());

            // Pairs go out in the map's iteration order. The reader does not rely on any order.
            for (Map.Entry<String, byte[]> headerField : fields.entrySet()) {
                DataIOUtil.writeString(dataOutput, headerField.getKey());
                DataIOUtil.writeByteArray(dataOutput, headerField.getValue());
            }
        }
    }

    /**
     * Always succeeds because there is no footer to read.
     */
    @Override
    public boolean readFooter(DataOutput dataOutput, DataInput dataInput) throws IOException {
        // nothing to do...
        return true;
    }

    @Override
    public void writeFooter(DataOutput dataOutput, DataInput dataInput) throws IOException {
        // nothing to do...
    }

    /**
     * Does nothing in the default setup. The purpose of this method is to customize fields of the request header
     * before it actually sent over the stream. The format of these fields must be known by both sides! This class is
     * responsible for correctly transfering, reading and writing these fields (see {@link #writeHeader(RequestHeader, DataOutput, DataInput)}
     * and {@link #readHeader(DataInput)}.
     *
     * @param dataOutput The data output stream to customize.
     * @param dataInput  The data input stream to customize.
     * @param requestHeader The current request header.
     *
     * @see #writeHeader(RequestHeader, DataOutput, DataInput)       Consider this when adding new fields!
     */
    @Override
    public void customizeHeaderBeforeWrite(RequestHeader requestHeader, DataOutput dataOutput, DataInput dataInput) {
        // nothing to do by default...
    }

    private void writeSequence(DataOutputInterface output, byte[] sequence) throws IOException {
        for (byte b : sequence) {
            output.writeByte(b);
        }
    }

    /**
     * Reads until the bytes of keySequence arrive one after another, and returns everything read
     * including that sequence. It blocks until then or until readByte throws. Example: keySequence
     * {1,2} on input 5,1,2 returns {5,1,2}.
     */
    private byte[] readBytesIncludingSequence(DataInputInterface input, byte[] keySequence) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        boolean readon = true;
        while (readon) {
            for (int i = 0; i < keySequence.length; i++) {
                byte b = input.readByte();
                baos.write(b);

                if (keySequence[i] == b) {
                    if (i == (keySequence.length - 1)) {
                        readon = false;
                    }
                } else {
                    break;
                }
            }
        }

        // flush and close have no effect on a ByteArrayOutputStream, and toByteArray still works
        // afterwards.
        baos.flush();
        baos.close();

        return baos.toByteArray();
    }

    /**
     * The text form uses the platform default charset. The numbers are signed byte values. Nothing
     * is built unless WARNING is enabled.
     */
    private void logIllegalBytes(byte[] bytes) {
        if (logger.isLoggable(Level.WARNING)) {
            StringBuilder sb = new StringBuilder();
            sb.append("illegal bytes on stream (length=");
            sb.append(bytes.length);
            sb.append("): '");
            sb.append(new String(bytes));
            sb.append("' (");

            for (byte b : bytes) {
                sb.append(b);
                sb.append(" ");
            }
            sb.append(")");

            logger.log(Level.WARNING, sb.toString());
        }
    }

}
