package com.dynatrace.diagnostics.util.modern;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A set for many readers and few writers; every change copies the elements.
 */
public class CopyOnWriteSet<E> extends CopyOnWriteArraySet<E> {

	private static final long serialVersionUID = 1L;
}
