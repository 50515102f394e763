/*
 * Empty JDialog subclass that adds only a serialVersionUID constant.
 */
package com.dynatrace.diagnostics.agent;

import javax.swing.JDialog;

class DummyClass2 extends JDialog {

	private static final long serialVersionUID = 1L;
}
