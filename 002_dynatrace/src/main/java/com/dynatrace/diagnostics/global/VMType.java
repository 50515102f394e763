/*
 * Classifies a VM from its system properties, first by vendor substring and then by VM name, with
 * Unknown when nothing matches.
 */
package com.dynatrace.diagnostics.global;

import java.util.Properties;

/**
 * List of known VM types with detection methods.
 */
public enum VMType {
    Sun, JRockit, Ibm, Hp, OpenJDK, SAP, CLR, Unknown, Fujitsu, Hitachi;
    
    public static VMType getJvmType(AgentInfo agentInfo) {
        return getVMType(agentInfo.getProperties());
    }

    public static VMType getJvmType(AgentRecord agentRecord) {
        return getVMType(agentRecord.getProperties());
    }
    
    public static VMType getVMType(Properties props) {
        if (props == null) {
            return VMType.Unknown;
        }
        // check vendor in system properties first:
        String javaVendor = props.getProperty("java.vendor");
        // Vendor falls back to java.vm.vendor; when both are absent the result is CLR, while a
        // null Properties object gives Unknown.
        if (javaVendor == null) {
            // fall back to the "java.vm.vendor" property
            javaVendor = props.getProperty("java.vm.vendor");
            // without any vendor property the agent is treated as CLR
            if (javaVendor == null) {
                return VMType.CLR;
            }
        }

        // Matching is case-insensitive and the first vendor check that fits wins; a vendor that
        // fits none falls through to the VM name.
        if (javaVendor.toLowerCase().contains("ibm corporation")) {
            return VMType.Ibm;
        }
        if (javaVendor.toLowerCase().contains("hewlett-packard")) {
            return VMType.Hp;
        }
        if (javaVendor.toLowerCase().contains("sap")) {
            return VMType.SAP;
        }
        if (javaVendor.toLowerCase().contains("fujitsu")) {
            return VMType.Fujitsu;
        }
        if (javaVendor.toLowerCase().contains("hitachi")) {
            return VMType.Hitachi;
        }

        // Example: a vendor matching no check with name "Java HotSpot(TM) 64-Bit Server VM" gives
        // Sun; a name containing both hotspot and openjdk also gives Sun, since hotspot is checked
        // first.
        String javaVmName = props.getProperty("java.vm.name");
        if (javaVmName != null && javaVmName.toLowerCase().contains("hotspot")) {
            return VMType.Sun;
        }
        if (javaVmName != null && javaVmName.toLowerCase().contains("openjdk")) {
            return VMType.OpenJDK;
        }
        if (javaVmName != null && javaVmName.toLowerCase().contains("jrockit")) {
            return VMType.JRockit;
        }

        return VMType.Unknown;
    }
}
