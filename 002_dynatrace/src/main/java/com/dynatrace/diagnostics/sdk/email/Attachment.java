package com.dynatrace.diagnostics.sdk.email;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * A file attached to an e-mail, kept with its content: either a plain attachment or embedded
 * into the HTML body.
 */
public class Attachment extends AbstractStatefulObject {

	public static final String MEMENTO_TYPE_ID = "email_attachment";

	private static final String FILE_NAME_KEY = "filename";
	private static final String CONTENT_KEY = "content";
	private static final String EMBEDDED_KEY = "embedded";

	/** which attachments to collect */
	public enum Type {
		NOT_SPECIFIED,
		EXTERNAL,
		EMBEDDED
	}

	private String fileName;
	private byte[] content = new byte[0];
	private boolean embeddedIntoHtml;

	public Attachment() {
	}

	/**
	 * Reads the file's content now.
	 */
	public Attachment(File file, boolean embeddedIntoHtml) throws IOException {
		this.fileName = file.getName();
		this.content = Files.readAllBytes(file.toPath());
		this.embeddedIntoHtml = embeddedIntoHtml;
	}

	public String getFileName() {
		return fileName;
	}

	public boolean isEmbeddedIntoHtml() {
		return embeddedIntoHtml;
	}

	/**
	 * Writes the content to a file of the attachment's name in the given folder.
	 *
	 * @return the file, null if it cannot be written
	 */
	public File getAsFile(File tmpDir) {
		File file = new File(tmpDir, fileName);
		try {
			Files.write(file.toPath(), content);
			return file;
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putString(FILE_NAME_KEY, fileName);
		memento.putBytes(CONTENT_KEY, content);
		memento.putBoolean(EMBEDDED_KEY, embeddedIntoHtml);
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		fileName = memento.getString(FILE_NAME_KEY, fileName);
		content = memento.getBytes(CONTENT_KEY, new byte[0]);
		embeddedIntoHtml = memento.getBoolean(EMBEDDED_KEY, false);
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}
}
