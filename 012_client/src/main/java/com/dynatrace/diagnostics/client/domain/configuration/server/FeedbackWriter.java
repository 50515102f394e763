/*
 * Gathers characters written from any thread in a shared buffer and copies them into an SWT Text
 * widget only when flush or close runs. Flush appends them to the widget's current text on the
 * display thread. write turns every bare \n into \r\n and keeps the last character across calls,
 * so a \r\n split over two writes is not doubled. The constructor clears the widget before any
 * output arrives.
 */
package com.dynatrace.diagnostics.client.domain.configuration.server;

import com.dynatrace.diagnostics.client.Client;

import java.io.IOException;
import java.io.Writer;

import org.eclipse.swt.widgets.Text;

/**
 * Writer that appends its output to an SWT Text widget.
 */
public class FeedbackWriter extends Writer {
    public static final String NEWLINE = "\r\n";
	private Text text;
	private StringBuilder buffer = new StringBuilder();
	private char lastChar = '\0';

	public FeedbackWriter(Text text) {
		this.text = text;
		Client.runInDisplayThread(new Runnable() {
			public void run() {
				if (FeedbackWriter.this.text.isDisposed()) {
					return;
				}
				
				FeedbackWriter.this.text.setText("");
			}
		}, true);
	}

	@Override
	public void close() throws IOException {
		flush();
	}

	@Override
	public void flush() throws IOException {
		Client.runInDisplayThread(new Runnable() {
			public void run() {
				if (FeedbackWriter.this.text == null || FeedbackWriter.this.text.isDisposed()) {
					return;
				}
				
				// Holding the buffer lock means a concurrent write cannot land between copying the
				// buffer and clearing it.
				synchronized (FeedbackWriter.this.buffer) {
					StringBuffer tempBuffer = new StringBuffer(FeedbackWriter.this.text.getText());
					tempBuffer.append(FeedbackWriter.this.buffer);
					String newText = tempBuffer.toString();
					FeedbackWriter.this.buffer.setLength(0);
					FeedbackWriter.this.text.setText(newText);
					// Position just after the last \n; selecting it moves the caret to the start
					// of the final line. For "a\r\nbc" it gives 3. The step is skipped when there
					// is no newline or the text ends with one.
					int lastLineIndex = newText.lastIndexOf('\n') + 1;
					if (lastLineIndex != 0 && newText.length() > lastLineIndex) {
						FeedbackWriter.this.text.setSelection(lastLineIndex);
					}
				}
			}
		}, true);
	}

	@Override
	public void write(char[] cbuf, int off, int len) {
		synchronized (buffer) {
			char lastC = lastChar;
			for (int i = 0; i < len; i++) {
				char c = cbuf[off + i];
				if (c == '\n') {
					if (lastC != '\r') {
						buffer.append('\r');  //need to replace newlines 
					}
				}
				buffer.append(c);
				lastC = c;				//remember the previous char so an existing \r\n is not doubled
			}
			lastChar = lastC;
		}
	}
}
