/*
 * Colors C-like code with one rule-based scanner whose tokens mark comments, string and character
 * literals, and the given keywords. The constructor builds the tokens, fills a word rule with the
 * keywords, orders the rules and hands the scanner to the presentation reconciler of the viewer's
 * configuration.
 */
package com.dynatrace.diagnostics.sdk.ui.components.source;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Source viewer for code of a language with C-like syntax (Java, JavaScript, C#, ...): the given
 * keywords are shown in bold, comments and string literals in their own colors.
 */
public class SourceCodeViewer extends SourceViewer {

	public SourceCodeViewer(Composite parent, int style, String[] keywords) {
		super(parent, null, style);
		Display display = parent.getDisplay();
		IToken comment = new Token(new TextAttribute(display.getSystemColor(SWT.COLOR_DARK_GREEN)));
		IToken string = new Token(new TextAttribute(display.getSystemColor(SWT.COLOR_DARK_BLUE)));
		IToken keyword = new Token(new TextAttribute(display.getSystemColor(SWT.COLOR_DARK_MAGENTA), null, SWT.BOLD));
		// Words are read whole as Java identifiers and then looked up, so "int" is bold in "int x"
		// but not inside "print".
		WordRule words = new WordRule(new IWordDetector() {
			@Override
			public boolean isWordStart(char c) {
				return Character.isJavaIdentifierStart(c);
			}

			@Override
			public boolean isWordPart(char c) {
				return Character.isJavaIdentifierPart(c);
			}
		});
		// Keywords match with case; a null array leaves every word in the default style.
		if (keywords != null) {
			for (String word : keywords) {
				words.addWord(word, keyword);
			}
		}
		// The backslash escape keeps a literal such as "a\"b" in one piece, and a quote not closed
		// on its own line is not colored as a string.
		final RuleBasedScanner scanner = new RuleBasedScanner();
		// comments come first, so keywords and quotes inside them stay comment
		scanner.setRules(new IRule[] {
				new MultiLineRule("/*", "*/", comment), //$NON-NLS-1$ //$NON-NLS-2$
				new EndOfLineRule("//", comment), //$NON-NLS-1$
				new SingleLineRule("\"", "\"", string, '\\'), //$NON-NLS-1$ //$NON-NLS-2$
				new SingleLineRule("'", "'", string, '\\'), //$NON-NLS-1$ //$NON-NLS-2$
				words });
		// configure asks for the presentation reconciler at once, so the scanner must be built
		// before this call.
		configure(new SourceViewerConfiguration() {
			@Override
			public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
				PresentationReconciler reconciler = new PresentationReconciler();
				DefaultDamagerRepairer repairer = new DefaultDamagerRepairer(scanner);
				// One object both finds and repaints the damaged region; only the default content
				// type is registered, so text of any other partition type stays uncolored.
				reconciler.setDamager(repairer, IDocument.DEFAULT_CONTENT_TYPE);
				reconciler.setRepairer(repairer, IDocument.DEFAULT_CONTENT_TYPE);
				return reconciler;
			}
		});
	}
}
