/*
 * Source viewer without a vertical ruler that colors XML and HTML with one rule-based scanner over
 * the default content type. The scanner is built once in the constructor and shared with the
 * presentation reconciler that the configuration returns. Text that matches neither rule keeps the
 * default style.
 */
package com.dynatrace.diagnostics.browser.client.sdk.text.xml;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Source viewer for XML and HTML: comments, then tags, are shown in their own colors.
 */
public class XmlCodeViewer extends SourceViewer {

	public XmlCodeViewer(Composite parent, int style) {
		super(parent, null, style);
		// The scanner is final so the anonymous configuration below can use it.
		final RuleBasedScanner scanner = new RuleBasedScanner();
		// the comment rule comes first so a tag inside a comment stays comment
		scanner.setRules(new IRule[] {
				new MultiLineRule("<!--", "-->", new Token(new TextAttribute(parent.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN)))),
				new MultiLineRule("<", ">", new Token(new TextAttribute(parent.getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE)))) });
		configure(new SourceViewerConfiguration() {
			@Override
			public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
				PresentationReconciler reconciler = new PresentationReconciler();
				// One DefaultDamagerRepairer serves as both damager and repairer, so a changed
				// region is scanned again with both rules.
				DefaultDamagerRepairer repairer = new DefaultDamagerRepairer(scanner);
				reconciler.setDamager(repairer, IDocument.DEFAULT_CONTENT_TYPE);
				reconciler.setRepairer(repairer, IDocument.DEFAULT_CONTENT_TYPE);
				return reconciler;
			}
		});
	}
}
