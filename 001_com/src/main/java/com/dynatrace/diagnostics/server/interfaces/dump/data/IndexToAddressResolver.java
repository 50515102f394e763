package com.dynatrace.diagnostics.server.interfaces.dump.data;

/**
 * Interface for resolving an ID to an address.
 */
public interface IndexToAddressResolver {
    /**
     * @return ID
     */
    public long getID();

    /**
     * @return Address
     */
    public long getAddress();

}
