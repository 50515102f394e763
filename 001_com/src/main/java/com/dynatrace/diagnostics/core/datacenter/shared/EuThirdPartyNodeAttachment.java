/*
 * Describes either one third-party resource loaded by a page or, with type MORE, a summary entry
 * standing for further resources. A MORE entry reuses two fields: its count lives in start and its
 * concrete-resources flag lives in isInterrupted. The accessors for both throw
 * IllegalStateException unless the type is MORE. getDescription builds display text from the type,
 * the status flags and the path of the URL. The W3C timing start and stop default to 0, and
 * toString shows them only when both are positive.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * <p>
 * Node attachment describing a third-party resource.
 * </p>
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class EuThirdPartyNodeAttachment extends AbstractNodeAttachment {
	private static final long serialVersionUID = 1L;
	public static final AttachmentType<EuThirdPartyNodeAttachment> TYPE = AttachmentType.create(34);

	/**
	 * The no-arg constructor keeps NONE. For NONE, getDescription returns an empty string and
	 * typeAsString returns null.
	 */
	private EuResourceType type = EuResourceType.NONE;
	private boolean isFailed;
	private boolean isInterrupted;
	private String url;
	private String actionName;
	private double start;
	private double stop;
	private double W3CResourceTimingStartTime;
	private double W3CResourceTimingStopTime;

	public EuThirdPartyNodeAttachment(final EuResourceType type, final boolean isFailed, final boolean isInterrupted,
			final String url, final String actionName, final double start, final double stop) {
		super(TYPE);

		// Only NONE is rejected here, so passing MORE is allowed but leaves start holding a time
		// rather than a count.
		if (type == EuResourceType.NONE) {
			throw new IllegalArgumentException("ResourceType.NONE not allowed here!");
		}
		this.type = type;
		this.isFailed = isFailed;
		this.isInterrupted = isInterrupted;
		this.url = url;
		this.actionName = actionName;
		this.start = start;
		this.stop = stop;
	}

	public EuThirdPartyNodeAttachment(final int moreCount, final boolean hasConcreteResources) {
		super(TYPE);

		// The type must be MORE before the two setters below run, because each of them checks the
		// type and would otherwise throw.
		this.type = EuResourceType.MORE;
		setMoreCount(moreCount);
		setHasConcreteResources(hasConcreteResources);
	}

	/**
	 * Leaves type NONE, both flags false, the strings null and all doubles 0. The fields are meant
	 * to be filled through the setters.
	 */
	public EuThirdPartyNodeAttachment() {
		super(TYPE);
	}

	public EuResourceType getType() {
		return type;
	}

	public void setType(EuResourceType type) {
		this.type = type;
	}

	public boolean isFailed() {
		return isFailed;
	}

	public void setFailed(boolean isFailed) {
		this.isFailed = isFailed;
	}

	public boolean isInterrupted() {
		return isInterrupted;
	}

	public void setInterrupted(boolean isInterrupted) {
		this.isInterrupted = isInterrupted;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public double getStart() {
		return start;
	}

	public void setStart(double start) {
		this.start = start;
	}

	public double getStop() {
		return stop;
	}

	public void setStop(double stop) {
		this.stop = stop;
	}

	public double getW3CResourceTimingStartTime() {
		return this.W3CResourceTimingStartTime;
	}

	public void setW3CResourceTimingStartTime(double startTime) {
		this.W3CResourceTimingStartTime = startTime;
	}

	public double getW3CResourceTimingStopTime() {
		return this.W3CResourceTimingStopTime;
	}

	public void setW3CResourceTimingStopTime(final double stopTime) {
		this.W3CResourceTimingStopTime = stopTime;
	}

	/*
	 * Throws IllegalStateException if type is not MORE; the count is stored in start.
	 */
	public int getMoreCount() {
		if (type != EuResourceType.MORE) {
			throw new IllegalStateException("ResourceType must be MORE. Else property is invalid!");
		}

		// The count was stored from an int, so this cast back from double returns it unchanged.
		return (int) start;
	}

	/*
	 * Throws IllegalStateException if type is not MORE; the count is stored in start.
	 */
	public void setMoreCount(int moreCount) {
		if (type != EuResourceType.MORE) {
			throw new IllegalStateException("ResourceType must be MORE. Else property is invalid!");
		}

		start = moreCount;
	}

	/*
	 * Throws IllegalStateException if type is not MORE; the flag is stored in isInterrupted.
	 */
	public boolean hasConcreteResources() {
		if (type != EuResourceType.MORE) {
			throw new IllegalStateException("ResourceType must be MORE. Else property is invalid!");
		}

		return isInterrupted;
	}

	/*
	 * Throws IllegalStateException if type is not MORE; the flag is stored in isInterrupted.
	 */
	public void setHasConcreteResources(boolean hasConcreteResources) {
		if (type != EuResourceType.MORE) {
			throw new IllegalStateException("ResourceType must be MORE. Else property is invalid!");
		}
		// For a MORE entry, isInterrupted holds this flag, so statusAsString reports "Interrupted"
		// whenever the entry has concrete resources.
		isInterrupted = hasConcreteResources;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ID_EuThirdPartyNodeAttachment[");
		sb.append("type=");
		sb.append(typeAsString());
		sb.append(", url=");
		sb.append(getUrl());
		sb.append(", start=");
		sb.append(start);
		sb.append(", stop=");
		sb.append(stop);
		// Both W3C times must be positive to be printed, which is stricter than
		// hasW3CResourceTimingResources, where a positive sum is enough.
		if ((W3CResourceTimingStartTime > 0) && (W3CResourceTimingStopTime > 0)) {
			sb.append(", W3C resource timing request start=").append(W3CResourceTimingStartTime);
			sb.append(", W3C resource timing response end=").append(W3CResourceTimingStopTime);
		}
		sb.append("]");
		return sb.toString();
	}

	public String typeAsString() {
		if (type == EuResourceType.SCRIPT) {
			return "Script";
		} else if (type == EuResourceType.IMAGE_INPUT) {
			return "Image";
		} else if (type == EuResourceType.IMAGE_TAG) {
			return "Image";
		} else if (type == EuResourceType.CSS) {
			return "Stylesheet";
		} else if (type == EuResourceType.OTHER) {
			return "Other resource";
		}

		// Reached for NONE, MORE and CUSTOM, so callers must handle a null label.
		return null;
	}

	public String statusAsString() {
		// An interrupted resource is reported as such even if it is also marked failed.
		if (isInterrupted) {
			return "Interrupted";
		} else if (isFailed) {
			return "Failed to load";
		} else {
			return "Successfully loaded";
		}
	}

	/**
	 * Returns the description of this ThirdParty resource.
	 */
	public String getDescription() {
		final StringBuilder sb = new StringBuilder();
		if (type != EuResourceType.NONE) {
			if (type == EuResourceType.MORE) {
				// Example: count 3 with concrete resources gives "3 more resources", and count 1
				// without them gives "1 resource".
				sb.append(getMoreCount());
				if (hasConcreteResources()) {
					sb.append(" more");
				}
				sb.append(" resource");
				// The plural s is added only for counts above one, so a count of 0 reads "0
				// resource".
				if (getMoreCount() > 1) {
					sb.append("s");
				}
			} else {
				// Interrupted takes precedence over failed here as well, and at most one status
				// word is added.
				if (isInterrupted) {
					sb.append("Interrupted ");
				} else if (isFailed) {
					sb.append("Failed ");
				}

				switch (type) {
				case SCRIPT:
					sb.append("Script ");
					break;
				case IMAGE_INPUT:
				case IMAGE_TAG:
					sb.append("Image ");
					break;
				case CUSTOM:
					sb.append("Custom resource ");
					break;
				case CSS:
					sb.append("Stylesheet ");
					break;
				case OTHER:
					sb.append("Resource ");
					break;
				default:
					break;
				}

				// For an absolute URL only the path is kept, so the host and query string are
				// dropped. A string that fails to parse, such as a relative path, is appended as
				// it is.
				String url = this.url;
				try {
					url = new URL(this.url).getPath();
				} catch (MalformedURLException ignore) {
				}

				sb.append(url);
			}
		}

		return sb.toString();
	}

	public boolean hasW3CResourceTimingResources() {
		// Tests the sum, so stop 120 with start 0 is enough. Both left at their default 0 gives
		// false.
		return (getW3CResourceTimingStartTime() + getW3CResourceTimingStopTime()) > 0.0;
	}
}
