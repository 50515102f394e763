/*
 * Shows a script's source code in a text view, optionally pretty-printed. ORIGINAL shows the code
 * unchanged, PRETTY always formats it, and AUTO formats only when some line exceeds MAX_LINE, as
 * in minified files. setModel remembers the original code and reparses only when it changes. The
 * printer fills posMap so that show can translate a function's offset into the formatted text.
 * createContent must run before setModel or clear. The context-menu actions switch modes by
 * clearing originalCode and calling setModel again, which forces a re-render.
 */
package com.dynatrace.diagnostics.browser.client.views;

import com.dynatrace.diagnostics.browser.client.MenuBuilder;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.View;
import com.dynatrace.diagnostics.browser.client.actions.SearchAction;
import com.dynatrace.diagnostics.browser.client.sdk.text.JavaLikeSourceCodeView;
import com.dynatrace.diagnostics.browser.client.sdk.text.TextView;
import com.dynatrace.diagnostics.browser.server.metadata.MetaFunction;
import com.dynatrace.diagnostics.browser.server.metadata.MetaScript;
import com.dynatrace.diagnostics.browser.util.Function;
import com.dynatrace.diagnostics.client.core.actions.CopyAction;
import com.dynatrace.diagnostics.javascript.PrettyPrinter;
import com.dynatrace.diagnostics.javascript.rhino.Parser;
import com.dynatrace.diagnostics.javascript.rhino.ScriptOrFnNode;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * The source code view.
 */
public class JavaScriptSourceView implements View {
	
	private static final String NO_SOURCE = MessageConstants.COMMON_NO_SOURCE;
	/**
	 * Threshold for AUTO mode: only code with a line longer than 300 characters is pretty-printed.
	 */
	private static final int MAX_LINE = 300;
	
	private static enum Mode {
		ORIGINAL,
		AUTO,
		PRETTY;
	}

	private TextView textView;
	private StyledText text;
	private Mode mode = Mode.AUTO;
	private String originalCode;
	private MetaFunction function;
	/**
	 * Maps offsets in the original code to offsets in the pretty-printed text. It is empty when no
	 * formatting was done or parsing failed.
	 */
	private HashMap<Integer, Integer> posMap;
	private int longestLine;

	public JavaScriptSourceView() {
	}

	@Override
	public void createContent(Display display, Shell shell, Composite parent) {

		textView = JavaLikeSourceCodeView.createJavaScriptView();
		textView.createContent(parent, SWT.BORDER);
		text = textView.getTextWidget();

		text.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {

				// check for CTRL+A

				if (((e.stateMask & SWT.CTRL) != 0) && (e.keyCode == 'a') ) {
					// Selects all text on Ctrl+A.
					text.selectAll();
				}

			}

		});

	}

	private boolean isPrettyPrint() {
		// In AUTO mode, a longest line of 450 characters selects pretty printing, while 120
		// characters shows the original.
		return mode == Mode.PRETTY || (mode == Mode.AUTO && longestLine > MAX_LINE);
	}

	/**
	 * Displays the source code for a given function.
	 * @param script the script to show
	 * @param function the function to scroll to
	 */
	public void setModel(MetaScript script, MetaFunction function) {
		setModel(
				script == null
					? null
					: script.getCode(),
				function);
	}

	public void setModel(String originalCode, MetaFunction function) {

		// Precondition: createContent has already run.
		if (text==null)
			throw new IllegalStateException("Content not yet created");

		// Clearing originalCode makes the next non-null code count as new. The early return also
		// leaves the function selection untouched.
		if (originalCode==null) {
			this.originalCode = null;
			textView.setText(NO_SOURCE);
			return;
		}

		// Identical code skips the parse and the text update, and only the function handling below
		// runs; this is why the mode actions clear originalCode first.
		if (!originalCode.equals(this.originalCode)) {
			this.originalCode = originalCode;
			String newText = originalCode;

			// in automatic mode pretty print only for very long lines -> Minified File!!!
			longestLine = getLongestLine(newText);
			// A new map for each code. If parsing fails it is left empty, and show
			// falls back to original offsets.
			posMap = new HashMap<Integer, Integer>();

			if (isPrettyPrint()) {

				// On a parse exception or deep recursion (StackOverflowError), newText stays the
				// original code and posMap is emptied, so show falls back to the original offsets.
				try {
					ScriptOrFnNode tree = Parser.parse(newText);
					PrettyPrinter p = new PrettyPrinter(true, posMap);
					p.visit(tree, tree);
					newText = p.toString();
				}
				catch(Exception e) { posMap.clear(); }
				catch(StackOverflowError e) { posMap.clear(); } // silently ignore errors and show original
			}

			// only set the text if it differs from the displayed one; the new code
			// is not always different from the old code
			if (!text.getText().equals(newText)) {
				try {
					// If setText throws, the stack trace is printed and the method returns before
					// any function is selected, even though originalCode has already been updated.
					textView.setText(newText);
				}
				catch(Exception e) {
					e.printStackTrace();
					return;
				}
			}

		}

		// A null function also clears the remembered one, so later mode switches do not scroll.
		if (function != null) {
			show(function);
		} else
			this.function = null;

	}

	public void show(MetaFunction function) {
		this.function = function;
		// Function positions are offsets in the original code.
		int position = function.getPosition();
		if (isPrettyPrint()) {
			// Offsets missing from posMap stay as they are.
			Integer i = posMap.get(position);
			if (i!=null)
				position = i;
		}
		// Selects from the position back by up to 8 characters, clamped at 0; for example,
		// position 5 gives the range 0 to 5.
		text.setSelection(position, Math.max(position-8, 0));
		// getLineAtOffset rejects offsets outside 0 to length, hence the guard; an unmapped
		// original offset may exceed the length of the formatted text.
		if (position>=0 && position<=text.getText().length()) {
			int top = text.getLineAtOffset(position);
			text.setTopIndex(top);
		}
	}

	private int getLongestLine(String newText) {
		// Lengths exclude the newline. For example, "ab\ncde" yields 2 and then 3, returning 3. A
		// trailing newline adds no empty line, and an empty string returns 0.
		int res = 0;
		int curPos = 0;
		while (curPos < newText.length()) {
			int pos = newText.indexOf('\n', curPos);
			if (pos == -1)
				pos = newText.length();
			int lineLen = pos - curPos;
			res = Math.max(res, lineLen);
			curPos = pos + 1;
		}
		return res;
	}

	public void clear() {
		if (text==null)
			throw new IllegalStateException("Content not yet created");
		textView.setText(NO_SOURCE);
		this.originalCode = null;
		this.function = null;
		this.longestLine = 0;
		this.posMap = null;
	}

	@Override
	public void createContextMenus(MenuBuilder builder) {

		builder.start();

		// Each mode action sets the mode, then clears originalCode so that setModel re-renders the
		// same code with the same function. Its second argument returns false while that mode is
		// already active.
		builder.action(MessageConstants.MENU_ITEM_SHOW_ORIGINAL_CODE, null, new Runnable() {
			@Override
			public void run() {
				mode = Mode.ORIGINAL;
				if (originalCode!=null) {
					String s = originalCode;
					originalCode = null;
					setModel(s, function);
				}
			}
		}, new Function.Function0<Boolean>() {
			@Override
			public Boolean eval() {
				return mode != Mode.ORIGINAL;
			}
		});

		builder.action("Automatic", null, new Runnable() {
			@Override
			public void run() {
				mode = Mode.AUTO;
				if (originalCode!=null) {
					String s = originalCode;
					originalCode = null;
					setModel(s, function);
				}
			}
		}, new Function.Function0<Boolean>() {
			@Override
			public Boolean eval() {
				return mode != Mode.AUTO;
			}
		});

		builder.action(MessageConstants.MENU_ITEM_SHOW_FORMATTED_CODE, null, new Runnable() {
			@Override
			public void run() {
				mode = Mode.PRETTY;
				if (originalCode!=null) {
					String s = originalCode;
					originalCode = null;
					setModel(s, function);
				}
			}
		}, new Function.Function0<Boolean>() {
			@Override
			public Boolean eval() {
				return mode != Mode.PRETTY;
			}
		});

		builder.seperator();
		builder.action(CopyAction.instance());
		builder.action(new SearchAction(textView));
		// The finished menu is attached to the styled text widget.
		builder.build(text);

	}

	public Control getControl() {
		return textView.getControl();
	}

	public void showSearchBox() {
		textView.showSearchBox();
	}

	public Control getTextWidget() {
		return textView.getTextWidget();
	}

}
