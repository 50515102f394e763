/*
 * Encodes a map of property names to value lists as length-prefixed data, shared by the get and
 * set user property protocols. The layout is an int entry count, then for each entry the key
 * string, an int value count and the value strings. Writer and reader must keep this order.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.users;

import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class UserPropertiesRequestProtocol {

    protected final void writeUserProperties(Map<String, List<String>> object, DataOutputInterface out, ClientServerEmitterInterface emitter) throws IOException {
        // Example: {"a" -> ["x", "y"]} is written as 1, "a", 2, "x", "y", and an empty map is just
        // 0. A null value list fails at value.size().
        out.writeInt(object.size());
        for (Map.Entry<String, List<String>> entry : object.entrySet()) {
            DataIOUtil.writeString(out, entry.getKey());
            List<String> value = entry.getValue();
            out.writeInt(value.size());
            for (String string : value) {
                DataIOUtil.writeString(out, string);
            }
        }
    }

    protected final Map<String, List<String>> readUserProperties(DataInputInterface in, ClientServerResolverInterface resolver) throws IOException {
        int size = in.readInt();
        if (size < 0) {
            throw new IOException("Invalid number of user properties: " + size);
        }
        // A HashMap loses the sender's entry order, and a key that appears twice keeps only its
        // last value list.
        Map<String, List<String>> result = new HashMap<String, List<String>>();
        for (int n = 0; n < size; n++) {
            String key = DataIOUtil.readString(in);
            int listsize = in.readInt();
            if (listsize < 0) {
                throw new IOException("Invalid number of user property values: " + listsize);
            }
            List<String> values = new ArrayList<String>();
            for (int m = 0; m < listsize; m++) {
                String value = DataIOUtil.readString(in);
                values.add(value);
            }
            result.put(key, values);
        }
        return result;
    }
}
