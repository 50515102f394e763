package com.dynatrace.diagnostics.plugin.actionhelper;

////////////////////////////////////////////////////////////////////////////////////////
/**
 * The Class ActionHelper.
 */
public class ActionHelper implements ActionConstants {
}
