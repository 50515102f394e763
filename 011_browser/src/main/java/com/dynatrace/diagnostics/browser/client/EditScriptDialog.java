package com.dynatrace.diagnostics.browser.client;

import com.dynatrace.diagnostics.browser.server.AgentConnection;
import com.dynatrace.diagnostics.browser.server.metadata.MetaScript;
import com.dynatrace.diagnostics.browser.util.BinaryUtil;
import com.dynatrace.diagnostics.browser.util.ConfigUtil;
import com.dynatrace.diagnostics.browser.util.FileUtil;
import com.dynatrace.diagnostics.javascript.PrettyPrinter;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

class EditScriptDialog extends Dialog {

	private final MetaScript script;

	private String hashStr;
	private File originalFile;
	private File editFile;

	private Text text;
	private Button pretty;
	private Button restore;

	private static String defaultEditor = "";

	static {
		try {
			Map<String, String> env = System.getenv();
			for (Iterator<String> it = env.keySet().iterator(); it.hasNext();) {
				String key = it.next();
				if (!"windir".equalsIgnoreCase(key)) {
					continue;
				}

				String windir = env.get(key);
				if (windir != null) {
					defaultEditor = windir + "\\" + "explorer.exe";
				}
				break;
			}
		} catch (Exception ex) {
			ClientComposite.handleException(ex, false);
		}
	}

	public EditScriptDialog(MetaScript script) {
		super(Display.getCurrent().getActiveShell());
		setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE);

		this.script = script;

		String code = script.getCode();
		int len = PREFIX.length();

		if (code.length() > len + 32 && code.substring(0, len + 32).matches(PREFIX + "[0-9a-f]{32}")) {
			this.hashStr = code.substring(len, len + 32);
		} else {
			byte[] hash = BinaryUtil.getMD5(code.getBytes());
			this.hashStr = BinaryUtil.byteArrayToHexString(hash);
		}

		String fileName = hashStr + ".js";

		this.originalFile = new File(new File(ConfigUtil.getConfigDirectory(), "javascript/original"), fileName);
		this.editFile = new File(new File(ConfigUtil.getConfigDirectory(), "javascript/modified"), fileName);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Shell shell = getShell();
		shell.setText("Edit script");

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label label = new Label(composite, SWT.NONE);
		label.setText("Editor:");

		text = new Text(composite, SWT.BORDER);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		data.widthHint = 300;
		text.setLayoutData(data);
		text.setText(defaultEditor);

		Button button = new Button(composite, SWT.NONE);
		button.setText("Browse...");
		button.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				FileDialog fd = new FileDialog(Display.getCurrent().getActiveShell(), SWT.OPEN);
				fd.setText("Choose editor");
				fd.setFilterPath("C:/");
				String[] filterExt = { "*.exe" };
				fd.setFilterExtensions(filterExt);

				String editor = fd.open();

				if (editor != null) {
					defaultEditor = editor;
					text.setText(editor);
				}
			}
		});

		restore = new Button(composite, SWT.CHECK);
		restore.setText("Restore original script");
		data = new GridData(SWT.FILL, SWT.FILL, true, false);
		data.horizontalSpan = 3;
		restore.setLayoutData(data);
		restore.setEnabled(editFile.isFile());

		restore.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				pretty.setEnabled(restore.getSelection());
			}
		});

		pretty = new Button(composite, SWT.CHECK);
		pretty.setText("Pretty print script");
		data = new GridData(SWT.FILL, SWT.FILL, true, false);
		data.horizontalSpan = 3;
		pretty.setLayoutData(data);
		pretty.setEnabled(!editFile.isFile());

		return parent;
	}

	@Override
	protected void okPressed() {
		openEditor(text.getText(), script);

		AgentConnection.updateModifiedSources();

		super.okPressed();
	}

	private static final String PREFIX = "// DO NOT EDIT: ";

	private void openEditor(String editor, MetaScript script) {
		if (editor != null && new File(editor).isFile()) {
			String code = script.getCode();

			if (!originalFile.isFile()) {
				FileUtil.writeText(originalFile, script.getCode());
			}

			if (restore.getSelection()) {
				code = FileUtil.text(originalFile);
			}

			if (!editFile.isFile() || restore.getSelection()) {
				String url = script.getUrl();

				if (pretty.getSelection()) {
					code = PrettyPrinter.prettify(code);
				}

				StringBuilder sb = new StringBuilder();

				sb.append(PREFIX);
				sb.append(hashStr);

				if (url != null) {
					sb.append("\n// ");
					sb.append(url);
				}

				sb.append("\n\n");
				sb.append(code);

				code = sb.toString();
				FileUtil.writeText(editFile, code);
			}

			String arg = editFile.getAbsolutePath();
			if (editor.endsWith("explorer.exe")) {
				arg = "/select," + arg;
			}

			ProcessBuilder builder = new ProcessBuilder(editor, arg);
			try {
				builder.start();
			} catch (IOException ex) {
				ClientComposite.handleException(ex);
			}
		}
	}
}
