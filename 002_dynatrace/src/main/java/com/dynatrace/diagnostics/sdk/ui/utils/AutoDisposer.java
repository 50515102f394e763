package com.dynatrace.diagnostics.sdk.ui.utils;

import com.dynatrace.diagnostics.util.collections.New;

import java.util.List;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

/**
 * Disposes SWT resources assigned to the widget specified in constructor (especially Images, Colors, Fonts).
 *
*/
public class AutoDisposer implements DisposeListener {

    /**
     * Entries are disposed in the order they were added.
     */
    private List<Object> disposables = New.ArrayList();

    private AutoDisposer(Control control) {
        // Tying this listener to the control makes its disposal trigger forceDispose for
        // everything added.
        control.addDisposeListener(this);
    }
    
    /**
     * 
     * @param control Main widget or any child widget (should be owned directly by the control, otherwise it is not guaranteed if it will be disposed before the resources assigned to this widget too.) 
     * @return This instance with ability of fluent programming.
     */
    public static AutoDisposer create(Control control) {
        return new AutoDisposer(control);
    }

    /**
     * Returns this, so calls can be chained after create().
     */
    public AutoDisposer add(Widget widget) {
        this.disposables.add(widget);
        return this;
    }

    public AutoDisposer add(Resource res) {
        this.disposables.add(res);
        return this;
    }

    /**
     * The list is not cleared, so a later disposal of the control hands the same objects to
     * UiUtils.dispose again.
     */
    public void forceDispose() {
        for (Object disposable : disposables) {
            if (disposable instanceof Resource) {
                UiUtils.dispose((Resource) disposable);
            }
            if (disposable instanceof Widget) {
                UiUtils.dispose((Widget) disposable);
            }
        }
    }

    @Override
    public void widgetDisposed(DisposeEvent e) {
        forceDispose();
    }
}
