package com.dynatrace.diagnostics.client.dashboard.configuration.location;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILazyTreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Virtual tree viewer that loads the children of a directory only when they are needed.
 */
public final class LazyFileTreeViewer extends TreeViewer {
	/**
	 * The internal model: the filtered and sorted children of each directory seen so far.
	 */
	private final Map<File, List<File>> model = new HashMap<File, List<File>>();

	/**
	 * Create a LazyFileTreeViewer with the default tree style
	 * @param parent The parent Composite
	 */
	public LazyFileTreeViewer(Composite parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * Create a LazyFileTreeViewer with a given tree style
	 * @param parent The parent Composite
	 * @param treeStyle The style to use for the Tree widget
	 */
	public LazyFileTreeViewer(Composite parent, int treeStyle) {
		// Multi-selection is always removed, and VIRTUAL is always added, whatever style the
		// caller passes in.
		super(parent, treeStyle & ~SWT.MULTI | SWT.VIRTUAL);
		// Calls super directly because the override below accepts only a single
		// FileContentProvider.
		super.setContentProvider(new FileContentProvider());
		// Hash lookup lets reveal, setExpandedState and remove find tree items by File, which
		// compares by path.
		super.setUseHashlookup(true);
	}

	@Override
	public void setContentProvider(IContentProvider contentProvider) {
		// Any foreign provider, or any second provider, is rejected.
		if (!(contentProvider instanceof FileContentProvider) || getContentProvider() != null) {
			throw new IllegalArgumentException(
					"The LazyFileTreeViewer must use its own private content provider.");
		}

		super.setContentProvider(contentProvider);
	}

	@Override
	public void setUseHashlookup(boolean enabled) {
		// Hash lookup can never be disabled, and enabling it a second time is rejected too.
		if (!enabled || usingElementMap()) {
			throw new IllegalArgumentException(
					"The LazyFileTreeViewer must use hash look up.");
		}

		super.setUseHashlookup(enabled);
	}

	/**
	 * Set the files to show as roots in the LazyFileTreeViewer.
	 * @param roots The roots to show.
	 */
	public void setRootFiles(File[] roots) {
		List<File> initialModel = createInitialModel(roots);
		// The list itself becomes the invisible tree root. The content provider recognises it by
		// identity, not by equality.
		setInput(initialModel);
		getTree().setItemCount(initialModel.size());
	}

	/**
	 * Remove a file from the children cached for its parent directory.
	 * @param file The file that has been removed on disk
	 */
	public void removeModelFile(File file) {
		// Roots, and directories not yet listed, are left unchanged. Only the cached list changes;
		// the tree needs its own removal.
		if (file != null) {
			File parent = file.getParentFile();
			if (parent != null) {
				List<File> currentChildren = model.get(parent);
				if (currentChildren != null)
					currentChildren.remove(file);
			}
		}
	}

	private List<File> createInitialModel(File[] roots) {
		List<File> initialModel = new ArrayList<File>();

		if (roots != null) {
			for (File root : roots) {
				initialModel.add(root);
			}
		}

		return initialModel;
	}

	/**
	 * The first call lists the directory from disk and caches the filtered, sorted result. Later
	 * calls return that same list, so changes on disk are not picked up. An unreadable directory
	 * caches an empty list.
	 */
	private List<File> getChildFiles(final File file) {
		synchronized (model) {
			List<File> children = model.get(file);
			if (children != null)
				return children;

			children = new ArrayList<File>();

			File[] files = file.listFiles();
			if (files != null) {
				ViewerFilter[] viewFilters = getFilters();
				for (File currentFile : files) {
					boolean select = true;
					for (ViewerFilter viewFilter : viewFilters) {
						// Filters receive a null parent element, so they must not depend on it.
						select = viewFilter.select(this, null, currentFile);
						if (!select) break;
					}
					if (select) {
						children.add(currentFile);
					}
				}

				final ViewerComparator comparator = getComparator();
				if (comparator != null) {
					// When both a comparator and a sorter are present, the sorter's order is
					// applied last and wins.
					Collections.sort(children, new Comparator<File>() {
						public int compare(File f1, File f2) {
							return comparator.compare(LazyFileTreeViewer.this, f1, f2);
						}
					});
				}

				final ViewerSorter sorter = getSorter();
				if (sorter != null) {
					Collections.sort(children, new Comparator<File>() {
						public int compare(File f1, File f2) {
							return sorter.compare(LazyFileTreeViewer.this, f1, f2);
						}
					});
				}
			}

			model.put(file, children);

			return children;
		}
	}

	/**
	 * This is the private content provider for the LazyFileTreeViewer
	 */
	private class FileContentProvider implements ILazyTreeContentProvider {
		private List<File> initialFiles;

		public void dispose() {
		}

		@SuppressWarnings("unchecked")
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			initialFiles = (List<File>) newInput;
		}

		/**
		 * Roots report the input list as their parent.
		 */
		public Object getParent(Object element) {
			if (element instanceof File) {
				File file = (File) element;
				File parent = file.getParentFile();
				if (parent != null) {
					return parent;
				}
			}
			return initialFiles;
		}

		public void updateChildCount(Object element, int currentChildCount) {
			int childCount = 0;
			if (element instanceof File) {
				File file = ((File) element);
				// Only directories are listed. Files report 0 children without touching the disk.
				if (file.isDirectory()) {
					childCount = getChildFiles(file).size();
				}
			} else if (element == initialFiles) {
				childCount = initialFiles.size();
			}

			setChildCount(element, childCount);
		}

		public void updateElement(Object parent, int index) {
			File parentFile = null;
			boolean isDirectory = false;

			if (parent instanceof File) {
				parentFile = (File) parent;
				List<File> children = getChildFiles(parentFile);
				// The index must lie within the cached list; removing files from that list changes
				// the valid range.
				File child = children.get(index);
				isDirectory = child.isDirectory();
				replace(parent, index, child);
				setHasChildren(child, isDirectory);
			} else {
				replace(parent, index, initialFiles.get(index));
				// Roots are always shown as expandable, even ones that turn out to be empty or
				// unreadable.
				setHasChildren(initialFiles.get(index), true);
			}
		}
	}
}
