/*
 * Checks that reading end-user tagging properties twice from one stream first sets the JavaScript
 * agent property and then clears it, on a record whose leading flag is false.
 */
package com.dynatrace.diagnostics.agent;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dynatrace.diagnostics.agent.introspection.ServletEndUserTaggingIntrospection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class AgentServerProtocolTest {

	@Test
	void disabledEndUserTaggingDropsEarlierSettings() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The first record is a true flag, a length-prefixed three-byte array, a flag and three
		// UTF strings. The first read must consume exactly these fields, so the second read starts
		// at the right byte.
		out.writeBoolean(true);
		out.writeInt(3);
		out.write(new byte[] { 'a', 'b', 'c' });
		out.writeBoolean(false);
		out.writeUTF("auto");
		out.writeUTF("");
		out.writeUTF("/");
		// The second record is only a false flag.
		out.writeBoolean(false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));

		AgentServerProtocol.readEndUserTaggingProperties(in);
		assertNotNull(ServletEndUserTaggingIntrospection.properties.javaScriptAgent);
		AgentServerProtocol.readEndUserTaggingProperties(in);
		assertNull(ServletEndUserTaggingIntrospection.properties.javaScriptAgent);
	}
}
