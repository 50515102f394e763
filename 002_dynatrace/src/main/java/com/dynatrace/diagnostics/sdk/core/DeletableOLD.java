package com.dynatrace.diagnostics.sdk.core;

/**
 * The former form of {@link Deletable}; nothing is deleted through it any more.
 *
 * @deprecated use {@link Deletable}
 */
@Deprecated
public interface DeletableOLD {
}
