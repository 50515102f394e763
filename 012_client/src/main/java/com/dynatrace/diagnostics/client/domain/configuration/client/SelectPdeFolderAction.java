/*
 * A button bar action that opens a modal directory chooser and stores the chosen folder as the
 * base directory of the PluginProjectConfig given at construction. The chooser starts at the
 * current base directory when one is set.
 */
package com.dynatrace.diagnostics.client.domain.configuration.client;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.pde.PluginProjectConfig;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractButtonBarAction;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;

public class SelectPdeFolderAction extends AbstractButtonBarAction {

    private PluginProjectConfig localPluginProjectConfig;

    public SelectPdeFolderAction(String title, PluginProjectConfig pluginProjectConfig) {
        super( title, "folder.gif" );
        localPluginProjectConfig = pluginProjectConfig;
    }

    @Override
    public void run() {
        DirectoryDialog directoryDialog = new DirectoryDialog(Client.getShell(), SWT.OPEN | SWT.APPLICATION_MODAL);
        directoryDialog.setText( "Select plugin development base folder");
        if (localPluginProjectConfig.getBaseDir() != null) {
            directoryDialog.setFilterPath( localPluginProjectConfig.getBaseDir().getAbsolutePath() );
        }
        String dirName = directoryDialog.open();
        // open() returns null when the dialog is cancelled, leaving the base directory unchanged.
        if (dirName == null) return; // cancel
        File baseDir = new File(dirName);
        localPluginProjectConfig.setBaseDir( baseDir );
    }
}
