/*
 * Holds two flags read from system properties when the shared instance returned by thisProcess is
 * built.
 */
package com.dynatrace.diagnostics.util.modern;

public class DynatraceProcess {
    static final String PROPERTY_RESTART_COUNT = "com.dynatrace.restartCount"; //$NON-NLS-1$
    static final String PROPERTY_ECLIPSE_PRODUCT = "eclipse.product"; //$NON-NLS-1$
    static final String DT_CLIENT_PRODUCT_ID = "com.dynatrace.diagnostics.client.productId"; //$NON-NLS-1$
    private static final DynatraceProcess THIS_PROCESS = new DynatraceProcess();

    private final boolean isClient;
    private final boolean isRunningInIDE;

    public static DynatraceProcess thisProcess() {
        return THIS_PROCESS;
    }

    /**
     * Properties are read only once here, so later changes are not seen. Client means
     * eclipse.product equals the product id constant; IDE means the restart-count property is
     * unset.
     */
    DynatraceProcess() {
        this.isClient = DT_CLIENT_PRODUCT_ID.equals(System.getProperty(PROPERTY_ECLIPSE_PRODUCT));
        this.isRunningInIDE = System.getProperty(PROPERTY_RESTART_COUNT) == null;
    }

    public boolean isClient() {
        return isClient;
    }

    public boolean isRunningInIDE() {
        return isRunningInIDE;
    }

}
