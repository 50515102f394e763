package com.dynatrace.diagnostics.util.modern;

import com.dynatrace.diagnostics.util.validation.Nullable;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Container for static methods that determine calling classes.
 * It does it by using custom {@link SecurityManager}.
 */
public class CallSite {

    /**
     * A shared empty list, so a call with a single filtered class allocates no list.
     */
    private static final Collection<Class<?>> EMPTY_FILTER = Collections.<Class<?>>emptyList();
    /**
     * In getClassContext, index 0 is CallingClassProvider and index 1 is CallSite, so index 2 is
     * the class that called into CallSite.
     */
    private static final int CALLER_INDEX = 2;
    /**
     * Subclassed only to reach the protected getClassContext. It is never installed as the
     * security manager.
     */
    private static final CallingClassProvider classProvider = new CallingClassProvider();

    /**
     * Returns the direct caller class.
     * @return The previous stack trace element.
     */
    public static Class<?> getCallingClass() {
        return classProvider.getCallingClasses()[CallSite.CALLER_INDEX];
    }

    /**
     * Returns the first caller class on the stack that is none of the given filtered classes.
     * @return The matching stack class, or null if there is none.
     */
    @Nullable
    public static Class<?> getCallingClass(final Class<?> filteredClass, final Class<?>... filteredClasses) {
        final Class<?>[] callingClasses = classProvider.getCallingClasses();
        final Collection<Class<?>> filters = filteredClasses.length == 0 ? EMPTY_FILTER : Arrays.asList(filteredClasses);
        for(int i = CallSite.CALLER_INDEX; i < callingClasses.length; ++i) {
            final Class<?> stackClass = callingClasses[i];
            // Classes are compared by identity, so a class of the same name from another loader is
            // not filtered.
            if(filteredClass != stackClass && !filters.contains(stackClass)) {
                return stackClass;
            }
        }
        return null;
    }

    private static final class CallingClassProvider extends SecurityManager {

        final Class<?>[] getCallingClasses() {
            return getClassContext();
        }
    }
}
