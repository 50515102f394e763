package com.dynatrace.diagnostics.server.infrastructure;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.HostRef;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureHost;
import com.dynatrace.diagnostics.server.shared.availability.Host;

import java.util.Objects;

/**
 * Provides wrapper for {@link Host} objects from Availability Center of DTS and analogous {@link InfrastructureHost}
 * objects. Only one of these two objects yields source (or origin) of data and second one is always derived from the
 * first one when needed. If availability host is the source of data than infrastructure host could be found under the
 * same IP address. When infrastructure host is the source of data than availability host could be found under the same
 * address.
 * 
 * <p>
 * Properties of {@code HostIdentifier} specify unique identification of the particular host:
 * {@code hostRef, address, fqdn}.
 * </p>
 * 
 */
public class HostIdentifier {

	/**
	 * The first two constructors always set at least one of the two hosts; the address constructor
	 * may leave both null.
	 */
	private final Host availabilityHost; // source of data, optional
	private final InfrastructureHost infrastructureHost; // source of data, optional
	private final HostRef hostRef;
	private final String address;
	private final String fqdn;
	private final String displayName;

	/**
	 * The constructor resolves infrastructure host from {@code availabilityHost} parameter. In case the infrastructure
	 * host is not located in {@link InfrastructureProvider} then {@link #infrastructureHost} property remains
	 * unspecified and is set to {@code null}.
	 * 
	 * @param availabilityHost
	 *            the source availability host, must be specified.
	 * @throws IllegalArgumentException
	 *             when {@code hostProvider} or {@code availabilityHost} is not specified.
	 */
	private HostIdentifier(HostProvider provider, Host availabilityHost) {
		if (provider == null) {
			throw new IllegalArgumentException("Cannot create HostIdentifier: hostProvider is null.");
		}
		if (availabilityHost == null) {
			throw new IllegalArgumentException("Cannot create HostIdentifier: availabilityHost is null.");
		}

		this.availabilityHost = availabilityHost;
		// The availability host's hostname serves as the address used to look up the
		// infrastructure host.
		this.address = availabilityHost.getHostname();
		this.infrastructureHost = findInfrastructureHost(provider, this.address);
		// The HostRef is built from the infrastructure host when one is found, and from the
		// address otherwise.
		this.hostRef = createHostRef(this.infrastructureHost, this.address);
		// Here the FQDN comes from the availability host; the other constructors take it from the
		// infrastructure host.
		this.fqdn = availabilityHost.getFQDN();
		// Without a matching infrastructure host, the hostname is used as the display name.
		this.displayName = (this.infrastructureHost == null ? availabilityHost.getHostname() : this.infrastructureHost
				.getName());
	}

	/**
	 * The constructor resolves availability host from {@code infrastructureHost} parameter.In case the availability host
	 * is not located in Availability Center then {@link #availabilityHost} property remains unspecified and is set to
	 * {@code null}.
	 * 
	 * @param infrastructureHost
	 *            the source infrastructure host, must be specified.
	 * @throws IllegalArgumentException
	 *             when {@code hostProvider} or {@code infrastructureHost} is not specified.
	 */
	private HostIdentifier(HostProvider provider, InfrastructureHost infrastructureHost) {
		if (provider == null) {
			throw new IllegalArgumentException("Cannot create HostIdentifier: hostProvider is null.");
		}
		if (infrastructureHost == null) {
			throw new IllegalArgumentException("Cannot create HostIdentifier: infrastructureHost is null.");
		}

		this.infrastructureHost = infrastructureHost;
		this.address = infrastructureHost.getAddress();
		this.availabilityHost = findAvailabilityHost(provider, this.address);
		this.hostRef = createHostRef(infrastructureHost, this.address);
		this.fqdn = extractFqdn(infrastructureHost);
		this.displayName = infrastructureHost.getName();
	}

	private HostIdentifier(HostProvider provider, String address) {
		if (provider == null) {
			throw new IllegalArgumentException("Cannot create HostIdentifier: hostProvider is null.");
		}
		// Rejects empty addresses as well as null ones.
		if (TextUtils.isNullOrEmpty(address)) {
			throw new IllegalArgumentException("Cannot create HostIdentifier: address is null.");
		}

		this.address = address;
		this.infrastructureHost = findInfrastructureHost(provider, this.address);
		this.availabilityHost = findAvailabilityHost(provider, this.address);
		this.hostRef = createHostRef(infrastructureHost, this.address);
		this.fqdn = extractFqdn(infrastructureHost);
		// Without an infrastructure host, the raw address is shown.
		this.displayName = (this.infrastructureHost == null ? this.address : this.infrastructureHost.getName());
	}

	/**
	 * Returns null when there is no infrastructure host or when its FQDN is absent.
	 */
	private static final String extractFqdn(InfrastructureHost infrastructureHost) {
		if (infrastructureHost == null) {
			return null; // explicit null is good here
		}

		if (infrastructureHost.getFqdn().isPresent()) {
			// returns optional fqdn converted to String
			return infrastructureHost.getFqdn().get();
		}

		return null; // explicit null is good here
	}

	/**
	 * Returns null only when there is no infrastructure host and the address is null or empty.
	 */
	private HostRef createHostRef(InfrastructureHost ihost, String address) {
		if (ihost != null) {
			return new HostRef(ihost);
		}
		if (TextUtils.isNullOrEmpty(address)) {
			return null;
		}
		return new HostRef(address);
	}

	private Host findAvailabilityHost(HostProvider provider, String address) {
		if (TextUtils.isNullOrEmpty(address)) {
			return null;
		}

		// Linear scan in list order. The first host whose hostname exactly equals the address
		// wins, and the comparison is case-sensitive.
		for (Host ahost : provider.getAvailabilityHosts()) {
			if (address.equals(ahost.getHostname()))
				return ahost;
		}
		return null;
	}

	private InfrastructureHost findInfrastructureHost(HostProvider provider, String address) {
		if (TextUtils.isNullOrEmpty(address)) {
			return null;
		}

		// Same linear, exact, case-sensitive match as above, but against infrastructure host
		// addresses.
		for (InfrastructureHost ihost : provider.getInfrastructureHosts()) {
			if (address.equals(ihost.getAddress()))
				return ihost;
		}
		return null;
	}

	/**
	 * @return either a reference to the availability host specified by the constructor or a reference to availability
	 *         host found under the same address as the infrastructure host specified by the constructor. If the
	 *         availability host is not located at Availability Center then return {@code null}.
	 */
	public Host getAvailabilityHost() {
		return this.availabilityHost;
	}

	/**
	 * @return either a reference to the infrastructure host specified by the constructor or a reference to
	 *         infrastructure host found under the same address as the availability host specified by the constructor. If
	 *         the infrastructure host is not located at {@link InfrastructureProvider} then return {@code null}.
	 */
	public InfrastructureHost getInfrastructureHost() {
		return this.infrastructureHost;
	}

	public HostRef getHostRef() {
		return this.hostRef;
	}

	/**
	 * @return either {@code address} from infrastructure host or {@code hostname} from availability host; the address is
	 *         specified by the constructor as a key property.
	 */
	public String getAddress() {
		return this.address;
	}

	/**
	 * @return either {@code fqdn} from infrastructure host or {@code fqdn} from availability host; might be {@code null}
	 *         if the corresponding proeperty is not specified.
	 */
	public String getFqdn() {
		return this.fqdn;
	}

	/**
	 * @return the beautified name of infrastructure host or more likely hostname from availability host.
	 */
	public String getDisplayName() {
		return this.displayName;
	}

	/**
	 * 
	 * @param propertyName
	 * @param defaultValue
	 *            {@code defaultValue} will be returned if there is no availability host or the property is not present.
	 */
	public String getProperty(final String propertyName, final String defaultValue) {
		return this.getProperty(propertyName, null, defaultValue);
	}

	/**
	 * 
	 * @param propertyName
	 * @param firstDefaultValue
	 *            {@code secondDefaultValue} will be returned instead of the stored value if the stored value equals to {@code firstDefaultValue}
	 * @param secondDefaultValue
	 *            returned if there is no availability host or the property is not present
	 */
	public String getProperty(final String propertyName, final String firstDefaultValue, final String secondDefaultValue) {
		if (this.getAvailabilityHost() == null) {
			return secondDefaultValue;
		}

		// A missing property becomes secondDefaultValue. Example: a stored "n/a" with
		// firstDefaultValue "n/a" and secondDefaultValue "-" gives "-", while a stored "x" gives
		// "x".
		final String value = Objects.toString(this.getAvailabilityHost().getProperty(propertyName), secondDefaultValue);
		return (firstDefaultValue != null && firstDefaultValue.equals(value) ? secondDefaultValue : value);
	}

	/**
	 * @param propertyName
	 * @param defaultValue
	 *            value for this propery will be returned instead, if either the property is not present or the value is not a valid {@code Integer} value.
	 * @return the value of the property if present, otherwise return {@code defaultValue}
	 */
	public int getProperty(final String propertyName, final int defaultValue) {
		if (this.getAvailabilityHost() == null) {
			return defaultValue;
		}
		// A missing property becomes "", which fails to parse and so yields the default. Example:
		// "42" gives 42, but " 42" or "4.2" gives defaultValue, because parseInt does not trim.
		final String value = Objects.toString(this.getAvailabilityHost().getProperty(propertyName), "");
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Each factory throws IllegalArgumentException for a null provider or a null source.
	 */
	public static HostIdentifier create(HostProvider hostProvider, Host host) {
		return new HostIdentifier(hostProvider, host);
	}

	public static HostIdentifier create(HostProvider hostProvider, InfrastructureHost host) {
		return new HostIdentifier(hostProvider, host);
	}

	public static HostIdentifier create(HostProvider hostProvider, String address) {
		return new HostIdentifier(hostProvider, address);
	}

}
