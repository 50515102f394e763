/*
 * Holds one DC-RUM dimension record (interval, server and client addresses, event, status and
 * slow-type codes, names, operation) and exposes it through the editable dimension interface,
 * which DCRumFieldType reads field by field. IP addresses are stored as raw byte arrays and are
 * turned into InetAddress objects, then into host-address strings, only when read; a null or empty
 * array reads as null. Instances are built either with the no-arg constructor and setters or with
 * the nested Builder, which fills only a subset of the fields. equals and hashCode cover every
 * stored field and compare arrays by content.
 */
package com.dynatrace.diagnostics.core.dcrum;

import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.types.purepath.EditableDimensionDataInterface;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public final class DimensionData implements EditableDimensionDataInterface {

	private static final Logger logger = Logger.getLogger(DimensionData.class.getName());

	private long interval;
	private String clientName;
	private String softwareService;
	/**
	 * The setters keep whatever array they are given without copying it, so later changes to the
	 * caller's array show up here and change equals and hashCode results.
	 */
	private byte[] serverIp;
	private byte[] clientIp;
	private byte[] internalClientIp;

	private char eventType;
	private short appType;
	private char status;
	private char slowType;
	private String operation;

	/**
	 * Used only by Builder.build; clientIp, internalClientIp, appType and status keep their
	 * defaults, and operation is set separately afterwards.
	 */
	private DimensionData(long interval, char slowType, String user, String softwareService, byte[] serverIp, char eventType) {
		this.slowType = slowType;
		this.clientName = user;
		this.softwareService = softwareService;
		this.serverIp = serverIp;
		this.interval = interval;
		this.eventType = eventType;
	}

	public DimensionData() {
	}

	/**
	 * Writes the same field as setClientName, so either setter replaces the other's value.
	 */
	public void setUser(String user) {
		this.clientName = user;
	}

	public void setServerIp(byte[] serverIp) {
		this.serverIp = serverIp;
	}

	public void setSoftwareService(String softwareService) {
		this.softwareService = softwareService;
	}

	@Override
	public String getClientName() {
		return clientName;
	}

	public InetAddress getServerIp() {
		return toInetAddress(serverIp);
	}

	public InetAddress getClientIp() {
		return toInetAddress(clientIp);
	}

	public InetAddress getInternalClientIp() {
		return toInetAddress(internalClientIp);
	}

	/**
	 * getByAddress accepts only 4- or 16-byte arrays; any other length, e.g. a 3-byte array,
	 * throws UnknownHostException, which is logged as a warning and turned into null.
	 */
	private InetAddress toInetAddress(byte[] address) {
		if (ArrayUtils.isEmpty(address)) {
			// no address stored
			return null;
		}

		try {
			return InetAddress.getByAddress(address);
		} catch (UnknownHostException e) {
			logger.log(Level.WARNING, TextUtils.merge("Could not convert ''{0}'' to InetAddress", new Object[] { Arrays.toString(address) }), e);
		}

		return null;
	}

	@Override
	public String getSoftwareService() {
		return softwareService;
	}

	/**
	 * 'S' is the code of SlowTypeField.SLOW_PAGE; tolerable ('T'), fast ('F') and unset values all
	 * give false.
	 */
	public boolean isSlow() {
		return slowType == 'S';
	}

	/**
	 * Uses the same fields as equals so equal records hash alike; the long interval is folded by
	 * XOR-ing its upper 32 bits onto its lower 32.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + appType;
		result = prime * result + Arrays.hashCode(clientIp);
		result = prime * result + ((clientName == null) ? 0 : clientName.hashCode());
		result = prime * result + eventType;
		result = prime * result + Arrays.hashCode(internalClientIp);
		result = prime * result + (int) (interval ^ (interval >>> 32));
		result = prime * result + ((operation == null) ? 0 : operation.hashCode());
		result = prime * result + Arrays.hashCode(serverIp);
		result = prime * result + slowType;
		result = prime * result + ((softwareService == null) ? 0 : softwareService.hashCode());
		result = prime * result + status;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so another implementation of the interface never equals
		// this one even with identical values.
		if (getClass() != obj.getClass())
			return false;
		DimensionData other = (DimensionData) obj;
		if (appType != other.appType)
			return false;
		if (!Arrays.equals(clientIp, other.clientIp))
			return false;
		if (clientName == null) {
			if (other.clientName != null)
				return false;
		} else if (!clientName.equals(other.clientName))
			return false;
		if (eventType != other.eventType)
			return false;
		if (!Arrays.equals(internalClientIp, other.internalClientIp))
			return false;
		if (interval != other.interval)
			return false;
		if (operation == null) {
			if (other.operation != null)
				return false;
		} else if (!operation.equals(other.operation))
			return false;
		if (!Arrays.equals(serverIp, other.serverIp))
			return false;
		if (slowType != other.slowType)
			return false;
		if (softwareService == null) {
			if (other.softwareService != null)
				return false;
		} else if (!softwareService.equals(other.softwareService))
			return false;
		if (status != other.status)
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Local variable shadowing the field; it stays null when no address is stored or
		// conversion fails, and the record is still printed.
		String serverIp = null;
		if (!ArrayUtils.isEmpty(this.serverIp)) {
			try {
				InetAddress address = InetAddress.getByAddress(this.serverIp);
				serverIp = address.getHostAddress();
			} catch (UnknownHostException e) {
				logger.log(Level.WARNING, TextUtils.merge("Could not convert {0} to IP address", new Object[] { Arrays.toString(this.serverIp) }), e);
			}
		}

		// The anonymous style suppresses the identity hash code, so output reads as class name
		// plus the listed fields; client IPs, event type, status and app type are not printed.
		return new ToStringBuilder(this, new ToStringStyle() {
			private static final long serialVersionUID = -1998318121797698775L;

			@Override
			protected void appendIdentityHashCode(StringBuffer buffer, Object object) {
				// identity hash code is not appended
			}

		}).append("interval", interval).append("user", clientName).append("slowType", slowType).append("serverIp", serverIp)
				.append("softwareService", softwareService).append("operation", operation).toString();
	}

	public static class Builder {
		private long interval;
		private String userName;
		private char slowType;
		private byte[] serverIp;
		private String softwareService;
		private char eventType;
		private String operation;

		/**
		 * The slow type. If it is slow or not
		 *
		 * @param slowType
		 *            the slow type
		 * @return this builder for further methods to call
		 */
		public Builder slow(char slowType) {
			this.slowType = slowType;
			return this;
		}

		/**
		 * The user name
		 *
		 * @param userName
		 *            the user name
		 * @return this builder for further methods to call
		 */
		public Builder userName(String userName) {
			this.userName = userName;
			return this;
		}

		/**
		 * The interval
		 *
		 * @param interval
		 *            the interval
		 * @return this builder for further methods to call
		 */
		public Builder interval(long interval) {
			this.interval = interval;
			return this;
		}

		/**
		 * The software service
		 *
		 * @param softwareService
		 *            the software service
		 * @return this builder for further methods to call
		 */
		public Builder softwareService(String softwareService) {
			this.softwareService = softwareService;
			return this;
		}

		/**
		 * The server IP as {@link InetAddress}
		 *
		 * @param serverIp
		 *            the IP to set
		 * @return this builder for further methods to call
		 */
		@Deprecated
		public Builder serverIp(InetAddress serverIp) {
			// Calls getAddress on the argument, so a null InetAddress throws NullPointerException
			// here.
			this.serverIp = serverIp.getAddress();
			return this;
		}

		/**
		 * The server IP address as dot-separated string
		 *
		 * @param serverIp
		 *            the server IP to set
		 * @return this builder for further methods to call
		 */
		public Builder serverIp(String serverIp) {
			String[] split = StringUtils.split(serverIp, '.');

			byte[] ba = new byte[0];
			for (String b : split) {
				int i = Integer.valueOf(b);

				// ArrayUtils.add returns a new array one element longer, so the array is rebuilt
				// for every part.
				ba = ArrayUtils.add(ba, (byte) i);
			}

			this.serverIp = ba;
			return this;
		}

		/**
		 * The server IP as byte array
		 *
		 * @param serverIp
		 *            the IP byte array to set
		 * @return this builder for further methods to call
		 */
		public Builder serverIp(byte[] serverIp) {
			this.serverIp = serverIp;
			return this;
		}

		/**
		 * The page type. Whether the page was monitored or not, etc
		 *
		 * @param eventType
		 *            the page type
		 * @return this builder for further methods to call
		 */
		public Builder eventType(char eventType) {
			this.eventType = eventType;
			return this;
		}

		public DimensionData.Builder operation(String operation) {
			this.operation = operation;
			return this;
		}

		/**
		 * Builds the dimension data object
		 *
		 * @return new dimension data
		 */
		public EditableDimensionDataInterface build() {
			// Each call creates a fresh instance from the builder's current values, so one builder
			// can produce several records.
			DimensionData dd = new DimensionData(this.interval, this.slowType, this.userName, this.softwareService, this.serverIp, this.eventType);
			dd.setOperation(operation);
			return dd;
		}
	}

	@Override
	public String getServerIpAsString() {
		return toHostAddress(getServerIp());
	}

	@Override
	public String getClientIpAsString() {
		return toHostAddress(getClientIp());
	}

	@Override
	public String getInternalClientIpAsString() {
		return toHostAddress(getInternalClientIp());
	}

	private String toHostAddress(InetAddress address) {
		return (address == null) ? null : address.getHostAddress();
	}

	@Override
	public long getInterval() {
		return interval;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setClientIp(byte[] clientIp) {
		this.clientIp = clientIp;

	}

	public void setInternalClientIp(byte[] internalClientIp) {
		this.internalClientIp = internalClientIp;
	}

	@Override
	public short getAppType() {
		return appType;
	}

	public void setAppType(short appType) {
		this.appType = appType;
	}

	@Override
	public char getEventType() {
		return eventType;
	}

	@Override
	public char getSlowType() {
		return slowType;
	}

	public void setEventType(char eventType) {
		this.eventType = eventType;
	}

	@Override
	public char getStatus() {
		return status;
	}

	public boolean isStatusValueValid() {
		return DCRumFieldType.STATUS.isValid(status);
	}

	public void setStatus(char status) {
		this.status = status;
	}

	public void setSlowType(char slowType) {
		this.slowType = slowType;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	@Override
	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}
}
