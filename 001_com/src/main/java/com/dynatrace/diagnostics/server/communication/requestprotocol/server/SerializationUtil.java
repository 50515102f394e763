/*
 * Serializes an EmailConfig as three parts in a fixed order: its stateful state, then its HTML
 * text, then its plain text. Each text travels as a UTF-8 byte array that may be null.
 * writeEmailConfig and readEmailConfig are counterparts, so any change to one must be mirrored in
 * the other. The texts are sent outside the state, which is why the state is captured with both
 * texts cleared. The class has only static members and a private constructor, so it is never
 * instantiated.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.email.EmailConfig;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Utility class to serialize and deserialize some domain objects.
 *
 */
abstract class SerializationUtil {

	private SerializationUtil() {
	}

	/**
	 * Fills a new EmailConfig from the state, then sets the HTML text, then the plain text,
	 * turning a null array into a null text. The deep dirty flag is cleared last, so the returned
	 * object counts as unmodified whatever the setters above did to its flags.
	 */
	static EmailConfig readEmailConfig(DataInputInterface dataIO, ClientServerResolverInterface resolver) throws IOException {
		EmailConfig result = new EmailConfig();
		resolver.resolveStatefulObject(dataIO, result);
		byte[] htmlBytes = DataIOUtil.readByteArray(dataIO);
		String htmlTex = htmlBytes == null ? null : new String(htmlBytes, "UTF-8");
		result.setHtmlText(htmlTex);
		byte[] plainBytes = DataIOUtil.readByteArray(dataIO);
		String plainTex = plainBytes == null ? null : new String(plainBytes, "UTF-8");
		result.setText(plainTex);
		result.setDeepDirty(false);
		return result;
	}

	/**
	 * A null memento is rejected with IllegalArgumentException before any bytes reach the stream.
	 */
	private static void writeMemento(final MementoInterface memento, DataOutputInterface dataIO, ClientServerEmitterInterface emitter) throws IOException {
		if (memento == null) {
			throw new IllegalArgumentException("memento must not be null");
		} else {
			emitter.emitMemento(dataIO, memento);
		}
	}

	/**
	 * Saves both texts and the dirty flag first, because the object is changed in place while its
	 * state is captured. The finally block puts all three back even when writing throws, so the
	 * caller's object ends as it started. A null text is written as a null byte array, which
	 * readEmailConfig turns back into null.
	 */
	static void writeEmailConfig(DataOutputInterface dataIO, ClientServerEmitterInterface emitter, EmailConfig object) throws IOException {
		String html = object.getHtmlText();
		String txt = object.getText();
		boolean dirty = object.isDirty();
		try {
			object.setHtmlText(null);
			object.setText(null);
			writeMemento(MementoBuilder.saveState(object), dataIO, emitter);
			DataIOUtil.writeByteArray(dataIO, html == null ? null : html.getBytes("UTF-8"));
			DataIOUtil.writeByteArray(dataIO, txt == null ? null : txt.getBytes("UTF-8"));
		} finally {
			object.setHtmlText(html);
			object.setText(txt);
			object.setDirty(dirty);
		}
		
	}

}
