/*
 * Wraps a LazyFileTreeViewer in a configurable file tree. Set the initial file and the label
 * provider before createControl, because that method reads them once. It then builds the viewer,
 * sorter, filter and initial selection. The extension list and the folder flag are read again each
 * time the filter or getSelectedFiles runs. A tree selection listener records the first selected
 * element, and refresh later removes that element from the viewer's cached listing and from the
 * tree. Every method that touches treeViewer works only after createControl.
 */
package com.dynatrace.diagnostics.client.dashboard.configuration.location;

import com.dynatrace.diagnostics.client.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class FileChooserComponent {

	
	/**
	 * Null until createControl.
	 */
	private LazyFileTreeViewer treeViewer;
	/**
	 * If this is still null at createControl, a default provider is created, so the dispose
	 * listener always has one to call.
	 */
	private FileChooserLabelProvider labelProvider;
    /**
     * Null means no extension filtering, so every non-hidden file is shown.
     */
    private List<String> fileExtensionList;
    /**
     * Used only if it exists when createControl runs.
     */
    private File initialFile;
    private boolean allowFolderSelection = true;
    /**
     * Set from tree selection events and stays null until the first one; refresh removes this
     * file.
     */
    private File lastSelectedFile;
	
	
    /**
     * set initial file
     */
	public void setInitalFile(File initialFile) {
		this.initialFile = initialFile;		
	}
	
	/**
	 * set initial file extensions
	 */
	public void setFileExtensions(String[] fileExtensions) {
        // Null or empty input keeps any earlier list; a non-empty array replaces it, e.g. {".xml"}
        // gives [".xml"].
        if ((fileExtensions != null) && (fileExtensions.length > 0)) {
            fileExtensionList = new ArrayList<String>();
            for (final String filterExtension : fileExtensions) {
                fileExtensionList.add(filterExtension);
            }
        }
	}

	/**
	 * allow folder selection (default is allowed)
	 */
	public void setAllowFolderSelection(boolean allowFolderSelection) {
		this.allowFolderSelection = allowFolderSelection;
	}

	/**
	 * set custom label provider
	 */
	public void setLabelProvider(FileChooserLabelProvider labelProvider) {
		this.labelProvider = labelProvider;
	}
	
	/**
	 * get selected file
	 * NOTE: in case of multi not all files might get returned.
	 */
	public File getSelectedFile() {
		// Only the first selected element is returned, or null when nothing is selected.
		StructuredSelection structuredSelection = (StructuredSelection)treeViewer.getSelection();
		return (File)structuredSelection.getFirstElement();
	}
	
	public List<File> getSelectedFiles(boolean ignoreFolders) {
		StructuredSelection structuredSelection = (StructuredSelection)treeViewer.getSelection();
		Object[] selectedObjects = structuredSelection.toArray();
		return FileUtils.extractFiles(selectedObjects, ignoreFolders);
	}

	/**
	 * get selected file(s) - depending on allowFolderSelection setting, folders are included.
	 */
	public List<File> getSelectedFiles() {
		// With folder selection allowed (the default), folders are kept; after
		// setAllowFolderSelection(false), ignoreFolders is true.
		return getSelectedFiles(!allowFolderSelection);
	}
	
	
	/**
	 * create the control
	 */
	public Control createControl(Composite parent, int style) {
		treeViewer = new LazyFileTreeViewer(parent, style);
		
		treeViewer.getTree().setLinesVisible(false); 
		
		if (labelProvider == null) {
			labelProvider = new FileChooserLabelProvider();
		}
		treeViewer.setLabelProvider(labelProvider);

		
        // Category 0 for directories and 1 for files puts directories first;
        // LazyFileTreeViewer.getChildFiles applies this sorter itself when it first lists a
        // directory.
        treeViewer.setSorter(new ViewerSorter() { 

			@Override
			public int category(Object element) {
		         return ((File)element).isDirectory() ? 0 : 1;
		      }
			});
        

		// getChildFiles runs this filter when it caches a directory listing, passing null as
		// parentElement. Roots pass before the hidden check, so a drive root is kept even if
		// hidden. Hidden directories are dropped.
		treeViewer.addFilter(new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				File file = (File)element;
				if (isRoot(file)) {
					return true;
				}
				if (file.isHidden()) {
					return false;
				}
				
				if (file.isDirectory()) {
					return true;
				}
				if (fileExtensionList == null) {
					return true;
				}
				// a file, check for extensions
				String fileName = file.getName();
				for (String allowedExtension : fileExtensionList) {
					// Case-sensitive suffix match: with ".dashboard.xml", "a.dashboard.xml" is
					// kept and "a.xml" is dropped.
					if (fileName.endsWith(allowedExtension)) {
						return true;
					}
				}
				return false;
			}
		});

        // The label provider owns its cached images, so they are released together with the tree.
        treeViewer.getControl().addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				labelProvider.disposeImages();
			}
		});        
        
        // Redraw is paused on parent and tree while roots are loaded and the initial file is
        // revealed, then re-enabled below in reverse order.
        parent.setRedraw(false);
        treeViewer.getControl().setRedraw(false);
        
		treeViewer.setRootFiles(File.listRoots());
		
		// A missing initial file is skipped, leaving no selection.
		if ((initialFile != null) && initialFile.exists()) {
			// reveal walks up through the content provider's getParent, listing each ancestor
			// directory on the way.
			treeViewer.reveal(initialFile);
			treeViewer.setSelection(new StructuredSelection(new Object[] {
					initialFile,
			}));
			if (initialFile.isDirectory()) {
				treeViewer.setExpandedState(initialFile, true);
			}
			
		}
				
		treeViewer.getControl().setRedraw(true);
        parent.setRedraw(true);
        
        
        // Registered after the programmatic selection, so lastSelectedFile is set only by later
        // selection events.
        treeViewer.getTree().addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Default selection is treated like a normal selection.
				widgetSelected(e);
			}
			
			public void widgetSelected(SelectionEvent e) {
				StructuredSelection structuredSelection = (StructuredSelection)treeViewer.getSelection();
				lastSelectedFile = (File)structuredSelection.getFirstElement();				
			}
		});

		return getControl();
	}
	
	public void addDoubleClickListener(IDoubleClickListener doubleClickListener) {
		treeViewer.addDoubleClickListener(doubleClickListener);
	}
	
	public void removeDoubleClickListener(IDoubleClickListener doubleClickListener) {
		treeViewer.removeDoubleClickListener(doubleClickListener);
	}
	
	public void addSelectionListener(SelectionListener selectionListener) {
		treeViewer.getTree().addSelectionListener(selectionListener);
	}
	
	public void removeSelectionListener(SelectionListener selectionListener) {
		treeViewer.getTree().removeSelectionListener(selectionListener);
	}	
	
	public Control getControl() {
		return treeViewer.getControl();
	}
	
	/**
	 * A file with no parent path, such as "/" or a drive root, counts as a root.
	 */
	private boolean isRoot(File file) {
		return(file.getParentFile() == null);
	}

	/**
	 * remove the last selected file from the model and from the tree.
	 */
	public void refresh() {
		// The file is dropped from its parent's cached children as well as from the tree, so later
		// child counts match; nothing happens before any selection event.
		if (lastSelectedFile != null) {
			treeViewer.removeModelFile(lastSelectedFile);
			treeViewer.remove(lastSelectedFile);
		}
	}
	
	public TreeViewer getViewer() {
		return treeViewer;
	}
}
