package com.dynatrace.diagnostics.server.shared.license.ws;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.SingleFieldBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LicenseWSProto {
	private LicenseWSProto() {
	}

	public static void registerAllExtensions(ExtensionRegistry registry) {
	}

	public static final class CallingHomeRequest extends GeneratedMessage implements CallingHomeRequestOrBuilder {
		private static final CallingHomeRequest defaultInstance;

		private CallingHomeRequest(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
			super(builder);
			unknownFields = builder.getUnknownFields();
		}

		private CallingHomeRequest(boolean isDefault) {
			unknownFields = UnknownFieldSet.getDefaultInstance();
		}

		public static CallingHomeRequest getDefaultInstance() {
			return defaultInstance;
		}

		public CallingHomeRequest getDefaultInstanceForType() {
			return defaultInstance;
		}

		private final UnknownFieldSet unknownFields;

		public final UnknownFieldSet getUnknownFields() {
			return unknownFields;
		}

		private CallingHomeRequest(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			initFields();
			int mutable_bitField0_ = 0;
			com.google.protobuf.UnknownFieldSet.Builder unknownFields = com.google.protobuf.UnknownFieldSet.newBuilder();
			try {
				boolean done = false;
				while (!done) {
					int tag = input.readTag();
					switch (tag) {
						case 0: {
							done = true;
							break;
						}
						default: {
							if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
								done = true;
							}
							break;
						}
						case 10: {
							com.google.protobuf.ByteString bs = input.readBytes();
							bitField0_ |= 0x00000001;
							licenseNumber_ = bs;
							break;
						}
						case 18: {
							com.google.protobuf.ByteString bs = input.readBytes();
							bitField0_ |= 0x00000002;
							activationKey_ = bs;
							break;
						}
						case 24: {
							bitField0_ |= 0x00000004;
							currentUemVolume_ = input.readInt64();
							break;
						}
						case 32: {
							bitField0_ |= 0x00000008;
							currentAgentHoursVolume_ = input.readInt64();
							break;
						}
						case 42: {
							if ((mutable_bitField0_ & 0x00000010) != 0x00000010) {
								agentUsage_ = new ArrayList<AgentUsage>();
								mutable_bitField0_ |= 0x00000010;
							}
							agentUsage_.add(input.readMessage(AgentUsage.PARSER, extensionRegistry));
							break;
						}
						case 48: {
							bitField0_ |= 0x00000010;
							requestTime_ = input.readInt64();
							break;
						}
						case 58: {
							com.dynatrace.diagnostics.server.shared.license.ws.LicenseWSProto.Version.Builder subBuilder = null;
							if (((bitField0_ & 0x00000020) == 0x00000020)) {
								subBuilder = version_.toBuilder();
							}
							version_ = input.readMessage(Version.PARSER, extensionRegistry);
							if (subBuilder != null) {
								subBuilder.mergeFrom(version_);
								version_ = subBuilder.buildPartial();
							}
							bitField0_ |= 0x00000020;
							break;
						}
						case 66: {
							com.google.protobuf.ByteString bs = input.readBytes();
							bitField0_ |= 0x00000040;
							serverName_ = bs;
							break;
						}
					}
				}
			} catch (InvalidProtocolBufferException ex) {
				throw ex.setUnfinishedMessage(this);
			} catch (java.io.IOException ex) {
				throw new InvalidProtocolBufferException(ex.getMessage()).setUnfinishedMessage(this);
			} finally {
				if ((mutable_bitField0_ & 0x00000010) == 0x00000010) {
					agentUsage_ = Collections.unmodifiableList(agentUsage_);
				}
				this.unknownFields = unknownFields.build();
				makeExtensionsImmutable();
			}
		}

		public static final Descriptors.Descriptor getDescriptor() {
			return callingHomeRequestDescriptor;
		}

		protected FieldAccessorTable internalGetFieldAccessorTable() {
			return callingHomeRequestFieldAccessorTable.ensureFieldAccessorsInitialized(CallingHomeRequest.class, Builder.class);
		}

		public static Parser<CallingHomeRequest> PARSER = new AbstractParser<CallingHomeRequest>() {
			public CallingHomeRequest parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
				return new CallingHomeRequest(input, extensionRegistry);
			}
		};

		@Override
		public Parser<CallingHomeRequest> getParserForType() {
			return PARSER;
		}

		private int bitField0_;

		public static final int LICENSENUMBER_FIELD_NUMBER = 1;
		private Object licenseNumber_;

		public boolean hasLicenseNumber() {
			return ((bitField0_ & 0x00000001) == 0x00000001);
		}

		public String getLicenseNumber() {
			Object ref = licenseNumber_;
			if (ref instanceof String) {
				return (String) ref;
			} else {
				com.google.protobuf.ByteString bs = (com.google.protobuf.ByteString) ref;
				String s = bs.toStringUtf8();
				if (bs.isValidUtf8()) {
					licenseNumber_ = s;
				}
				return s;
			}
		}

		public com.google.protobuf.ByteString getLicenseNumberBytes() {
			Object ref = licenseNumber_;
			if (ref instanceof String) {
				com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
				licenseNumber_ = b;
				return b;
			} else {
				return (com.google.protobuf.ByteString) ref;
			}
		}

		public static final int ACTIVATIONKEY_FIELD_NUMBER = 2;
		private Object activationKey_;

		public boolean hasActivationKey() {
			return ((bitField0_ & 0x00000002) == 0x00000002);
		}

		public String getActivationKey() {
			Object ref = activationKey_;
			if (ref instanceof String) {
				return (String) ref;
			} else {
				com.google.protobuf.ByteString bs = (com.google.protobuf.ByteString) ref;
				String s = bs.toStringUtf8();
				if (bs.isValidUtf8()) {
					activationKey_ = s;
				}
				return s;
			}
		}

		public com.google.protobuf.ByteString getActivationKeyBytes() {
			Object ref = activationKey_;
			if (ref instanceof String) {
				com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
				activationKey_ = b;
				return b;
			} else {
				return (com.google.protobuf.ByteString) ref;
			}
		}

		public static final int CURRENTUEMVOLUME_FIELD_NUMBER = 3;
		private long currentUemVolume_;

		public boolean hasCurrentUemVolume() {
			return ((bitField0_ & 0x00000004) == 0x00000004);
		}

		public long getCurrentUemVolume() {
			return currentUemVolume_;
		}

		public static final int CURRENTAGENTHOURSVOLUME_FIELD_NUMBER = 4;
		private long currentAgentHoursVolume_;

		public boolean hasCurrentAgentHoursVolume() {
			return ((bitField0_ & 0x00000008) == 0x00000008);
		}

		public long getCurrentAgentHoursVolume() {
			return currentAgentHoursVolume_;
		}

		public static final int AGENTUSAGE_FIELD_NUMBER = 5;
		private List<AgentUsage> agentUsage_;

		public List<AgentUsage> getAgentUsageList() {
			return agentUsage_;
		}

		public List<? extends AgentUsageOrBuilder> getAgentUsageOrBuilderList() {
			return agentUsage_;
		}

		public int getAgentUsageCount() {
			return agentUsage_.size();
		}

		public AgentUsage getAgentUsage(int index) {
			return agentUsage_.get(index);
		}

		public AgentUsageOrBuilder getAgentUsageOrBuilder(int index) {
			return agentUsage_.get(index);
		}

		public static final int REQUESTTIME_FIELD_NUMBER = 6;
		private long requestTime_;

		public boolean hasRequestTime() {
			return ((bitField0_ & 0x00000010) == 0x00000010);
		}

		public long getRequestTime() {
			return requestTime_;
		}

		public static final int VERSION_FIELD_NUMBER = 7;
		private Version version_;

		public boolean hasVersion() {
			return ((bitField0_ & 0x00000020) == 0x00000020);
		}

		public Version getVersion() {
			return version_;
		}

		public VersionOrBuilder getVersionOrBuilder() {
			return version_;
		}

		public static final int SERVERNAME_FIELD_NUMBER = 8;
		private Object serverName_;

		public boolean hasServerName() {
			return ((bitField0_ & 0x00000040) == 0x00000040);
		}

		public String getServerName() {
			Object ref = serverName_;
			if (ref instanceof String) {
				return (String) ref;
			} else {
				com.google.protobuf.ByteString bs = (com.google.protobuf.ByteString) ref;
				String s = bs.toStringUtf8();
				if (bs.isValidUtf8()) {
					serverName_ = s;
				}
				return s;
			}
		}

		public com.google.protobuf.ByteString getServerNameBytes() {
			Object ref = serverName_;
			if (ref instanceof String) {
				com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
				serverName_ = b;
				return b;
			} else {
				return (com.google.protobuf.ByteString) ref;
			}
		}

		private void initFields() {
			licenseNumber_ = "";
			activationKey_ = "";
			currentUemVolume_ = 0L;
			currentAgentHoursVolume_ = 0L;
			agentUsage_ = Collections.emptyList();
			requestTime_ = 0L;
			version_ = Version.getDefaultInstance();
			serverName_ = "";
		}

		private byte memoizedIsInitialized = -1;

		public final boolean isInitialized() {
			byte isInitialized = memoizedIsInitialized;
			if (isInitialized == 1) {
				return true;
			}
			if (isInitialized == 0) {
				return false;
			}
			memoizedIsInitialized = 1;
			return true;
		}

		public void writeTo(CodedOutputStream output) throws java.io.IOException {
			getSerializedSize();
			if (((bitField0_ & 0x00000001) == 0x00000001)) {
				output.writeBytes(1, getLicenseNumberBytes());
			}
			if (((bitField0_ & 0x00000002) == 0x00000002)) {
				output.writeBytes(2, getActivationKeyBytes());
			}
			if (((bitField0_ & 0x00000004) == 0x00000004)) {
				output.writeInt64(3, currentUemVolume_);
			}
			if (((bitField0_ & 0x00000008) == 0x00000008)) {
				output.writeInt64(4, currentAgentHoursVolume_);
			}
			for (int i = 0; i < agentUsage_.size(); i++) {
				output.writeMessage(5, agentUsage_.get(i));
			}
			if (((bitField0_ & 0x00000010) == 0x00000010)) {
				output.writeInt64(6, requestTime_);
			}
			if (((bitField0_ & 0x00000020) == 0x00000020)) {
				output.writeMessage(7, version_);
			}
			if (((bitField0_ & 0x00000040) == 0x00000040)) {
				output.writeBytes(8, getServerNameBytes());
			}
			getUnknownFields().writeTo(output);
		}

		private int memoizedSerializedSize = -1;

		public int getSerializedSize() {
			int size = memoizedSerializedSize;
			if (size != -1) {
				return size;
			}

			size = 0;
			if (((bitField0_ & 0x00000001) == 0x00000001)) {
				size += CodedOutputStream.computeBytesSize(1, getLicenseNumberBytes());
			}
			if (((bitField0_ & 0x00000002) == 0x00000002)) {
				size += CodedOutputStream.computeBytesSize(2, getActivationKeyBytes());
			}
			if (((bitField0_ & 0x00000004) == 0x00000004)) {
				size += CodedOutputStream.computeInt64Size(3, currentUemVolume_);
			}
			if (((bitField0_ & 0x00000008) == 0x00000008)) {
				size += CodedOutputStream.computeInt64Size(4, currentAgentHoursVolume_);
			}
			for (int i = 0; i < agentUsage_.size(); i++) {
				size += CodedOutputStream.computeMessageSize(5, agentUsage_.get(i));
			}
			if (((bitField0_ & 0x00000010) == 0x00000010)) {
				size += CodedOutputStream.computeInt64Size(6, requestTime_);
			}
			if (((bitField0_ & 0x00000020) == 0x00000020)) {
				size += CodedOutputStream.computeMessageSize(7, version_);
			}
			if (((bitField0_ & 0x00000040) == 0x00000040)) {
				size += CodedOutputStream.computeBytesSize(8, getServerNameBytes());
			}
			size += getUnknownFields().getSerializedSize();
			memoizedSerializedSize = size;
			return size;
		}

		private static final long serialVersionUID = 0L;

		static {
			defaultInstance = new CallingHomeRequest(true);
			defaultInstance.initFields();
		}

		protected Object writeReplace() throws ObjectStreamException {
			return super.writeReplace();
		}

		public static CallingHomeRequest parseFrom(com.google.protobuf.ByteString data) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}

		public static CallingHomeRequest parseFrom(com.google.protobuf.ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}

		public static CallingHomeRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}

		public static CallingHomeRequest parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}

		public static CallingHomeRequest parseFrom(java.io.InputStream input) throws java.io.IOException {
			return PARSER.parseFrom(input);
		}

		public static CallingHomeRequest parseFrom(java.io.InputStream input, ExtensionRegistryLite extensionRegistry) throws java.io.IOException {
			return PARSER.parseFrom(input, extensionRegistry);
		}

		public static CallingHomeRequest parseDelimitedFrom(java.io.InputStream input) throws java.io.IOException {
			return PARSER.parseDelimitedFrom(input);
		}

		public static CallingHomeRequest parseDelimitedFrom(java.io.InputStream input, ExtensionRegistryLite extensionRegistry) throws java.io.IOException {
			return PARSER.parseDelimitedFrom(input, extensionRegistry);
		}

		public static CallingHomeRequest parseFrom(CodedInputStream input) throws java.io.IOException {
			return PARSER.parseFrom(input);
		}

		public static CallingHomeRequest parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws java.io.IOException {
			return PARSER.parseFrom(input, extensionRegistry);
		}

		public static Builder newBuilder() {
			return Builder.create();
		}

		public Builder newBuilderForType() {
			return newBuilder();
		}

		public static Builder newBuilder(CallingHomeRequest prototype) {
			return newBuilder().mergeFrom(prototype);
		}

		public Builder toBuilder() {
			return newBuilder(this);
		}

		@Override
		protected Builder newBuilderForType(BuilderParent parent) {
			Builder builder = new Builder(parent);
			return builder;
		}

		public static final class Builder extends GeneratedMessage.Builder<Builder> implements CallingHomeRequestOrBuilder {
			public static final Descriptors.Descriptor getDescriptor() {
				return callingHomeRequestDescriptor;
			}

			protected FieldAccessorTable internalGetFieldAccessorTable() {
				return callingHomeRequestFieldAccessorTable.ensureFieldAccessorsInitialized(CallingHomeRequest.class, Builder.class);
			}

			// Construct using LicenseWSProto.CallingHomeRequest.newBuilder()
			private Builder() {
				maybeForceBuilderInitialization();
			}

			private Builder(BuilderParent parent) {
				super(parent);
				maybeForceBuilderInitialization();
			}

			private void maybeForceBuilderInitialization() {
				if (GeneratedMessage.alwaysUseFieldBuilders) {
					getAgentUsageFieldBuilder();
					getVersionFieldBuilder();
				}
			}

			private static Builder create() {
				return new Builder();
			}

			public Builder clear() {
				super.clear();
				licenseNumber_ = "";
				bitField0_ = (bitField0_ & ~0x00000001);
				activationKey_ = "";
				bitField0_ = (bitField0_ & ~0x00000002);
				currentUemVolume_ = 0L;
				bitField0_ = (bitField0_ & ~0x00000004);
				currentAgentHoursVolume_ = 0L;
				bitField0_ = (bitField0_ & ~0x00000008);
				if (agentUsageBuilder_ == null) {
					agentUsage_ = Collections.emptyList();
					bitField0_ = (bitField0_ & ~0x00000010);
				} else {
					agentUsageBuilder_.clear();
				}
				requestTime_ = 0L;
				bitField0_ = (bitField0_ & ~0x00000020);
				if (versionBuilder_ == null) {
					version_ = Version.getDefaultInstance();
				} else {
					versionBuilder_.clear();
				}
				bitField0_ = (bitField0_ & ~0x00000040);
				serverName_ = "";
				bitField0_ = (bitField0_ & ~0x00000080);
				return this;
			}

			public Builder clone() {
				return create().mergeFrom(buildPartial());
			}

			public Descriptors.Descriptor getDescriptorForType() {
				return callingHomeRequestDescriptor;
			}

			public CallingHomeRequest getDefaultInstanceForType() {
				return CallingHomeRequest.getDefaultInstance();
			}

			public CallingHomeRequest build() {
				CallingHomeRequest result = buildPartial();
				if (!result.isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return result;
			}

			public CallingHomeRequest buildPartial() {
				CallingHomeRequest result = new CallingHomeRequest(this);
				int from_bitField0_ = bitField0_;
				int to_bitField0_ = 0;
				if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
					to_bitField0_ |= 0x00000001;
				}
				result.licenseNumber_ = licenseNumber_;
				if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
					to_bitField0_ |= 0x00000002;
				}
				result.activationKey_ = activationKey_;
				if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
					to_bitField0_ |= 0x00000004;
				}
				result.currentUemVolume_ = currentUemVolume_;
				if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
					to_bitField0_ |= 0x00000008;
				}
				result.currentAgentHoursVolume_ = currentAgentHoursVolume_;
				if (agentUsageBuilder_ == null) {
					if (((bitField0_ & 0x00000010) == 0x00000010)) {
						agentUsage_ = Collections.unmodifiableList(agentUsage_);
						bitField0_ = (bitField0_ & ~0x00000010);
					}
					result.agentUsage_ = agentUsage_;
				} else {
					result.agentUsage_ = agentUsageBuilder_.build();
				}
				if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
					to_bitField0_ |= 0x00000010;
				}
				result.requestTime_ = requestTime_;
				if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
					to_bitField0_ |= 0x00000020;
				}
				if (versionBuilder_ == null) {
					result.version_ = version_;
				} else {
					result.version_ = versionBuilder_.build();
				}
				if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
					to_bitField0_ |= 0x00000040;
				}
				result.serverName_ = serverName_;
				result.bitField0_ = to_bitField0_;
				onBuilt();
				return result;
			}

			public Builder mergeFrom(Message other) {
				if (other instanceof CallingHomeRequest) {
					return mergeFrom((CallingHomeRequest) other);
				} else {
					super.mergeFrom(other);
					return this;
				}
			}

			public Builder mergeFrom(CallingHomeRequest other) {
				if (other == CallingHomeRequest.getDefaultInstance()) {
					return this;
				}
				if (other.hasLicenseNumber()) {
					bitField0_ |= 0x00000001;
					licenseNumber_ = other.licenseNumber_;
					onChanged();
				}
				if (other.hasActivationKey()) {
					bitField0_ |= 0x00000002;
					activationKey_ = other.activationKey_;
					onChanged();
				}
				if (other.hasCurrentUemVolume()) {
					setCurrentUemVolume(other.getCurrentUemVolume());
				}
				if (other.hasCurrentAgentHoursVolume()) {
					setCurrentAgentHoursVolume(other.getCurrentAgentHoursVolume());
				}
				if (agentUsageBuilder_ == null) {
					if (!other.agentUsage_.isEmpty()) {
						if (agentUsage_.isEmpty()) {
							agentUsage_ = other.agentUsage_;
							bitField0_ = (bitField0_ & ~0x00000010);
						} else {
							ensureAgentUsageIsMutable();
							agentUsage_.addAll(other.agentUsage_);
						}
						onChanged();
					}
				} else {
					if (!other.agentUsage_.isEmpty()) {
						if (agentUsageBuilder_.isEmpty()) {
							agentUsageBuilder_.dispose();
							agentUsageBuilder_ = null;
							agentUsage_ = other.agentUsage_;
							bitField0_ = (bitField0_ & ~0x00000010);
							agentUsageBuilder_ = GeneratedMessage.alwaysUseFieldBuilders ? getAgentUsageFieldBuilder() : null;
						} else {
							agentUsageBuilder_.addAllMessages(other.agentUsage_);
						}
					}
				}
				if (other.hasRequestTime()) {
					setRequestTime(other.getRequestTime());
				}
				if (other.hasVersion()) {
					mergeVersion(other.getVersion());
				}
				if (other.hasServerName()) {
					bitField0_ |= 0x00000080;
					serverName_ = other.serverName_;
					onChanged();
				}
				this.mergeUnknownFields(other.getUnknownFields());
				return this;
			}

			public final boolean isInitialized() {
				return true;
			}

			public Builder mergeFrom(CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws java.io.IOException {
				CallingHomeRequest parsedMessage = null;
				try {
					parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
				} catch (InvalidProtocolBufferException e) {
					parsedMessage = (CallingHomeRequest) e.getUnfinishedMessage();
					throw e;
				} finally {
					if (parsedMessage != null) {
						mergeFrom(parsedMessage);
					}
				}
				return this;
			}

			private int bitField0_;

			private Object licenseNumber_ = "";

			public boolean hasLicenseNumber() {
				return ((bitField0_ & 0x00000001) == 0x00000001);
			}

			public String getLicenseNumber() {
				Object ref = licenseNumber_;
				if (!(ref instanceof String)) {
					String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
					if (((com.google.protobuf.ByteString) ref).isValidUtf8()) {
						licenseNumber_ = s;
					}
					return s;
				} else {
					return (String) ref;
				}
			}

			public com.google.protobuf.ByteString getLicenseNumberBytes() {
				Object ref = licenseNumber_;
				if (ref instanceof String) {
					com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
					licenseNumber_ = b;
					return b;
				} else {
					return (com.google.protobuf.ByteString) ref;
				}
			}

			public Builder setLicenseNumber(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				bitField0_ |= 0x00000001;
				licenseNumber_ = value;
				onChanged();
				return this;
			}

			public Builder clearLicenseNumber() {
				bitField0_ = (bitField0_ & ~0x00000001);
				licenseNumber_ = getDefaultInstance().getLicenseNumber();
				onChanged();
				return this;
			}

			public Builder setLicenseNumberBytes(com.google.protobuf.ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				bitField0_ |= 0x00000001;
				licenseNumber_ = value;
				onChanged();
				return this;
			}

			private Object activationKey_ = "";

			public boolean hasActivationKey() {
				return ((bitField0_ & 0x00000002) == 0x00000002);
			}

			public String getActivationKey() {
				Object ref = activationKey_;
				if (!(ref instanceof String)) {
					String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
					if (((com.google.protobuf.ByteString) ref).isValidUtf8()) {
						activationKey_ = s;
					}
					return s;
				} else {
					return (String) ref;
				}
			}

			public com.google.protobuf.ByteString getActivationKeyBytes() {
				Object ref = activationKey_;
				if (ref instanceof String) {
					com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
					activationKey_ = b;
					return b;
				} else {
					return (com.google.protobuf.ByteString) ref;
				}
			}

			public Builder setActivationKey(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				bitField0_ |= 0x00000002;
				activationKey_ = value;
				onChanged();
				return this;
			}

			public Builder clearActivationKey() {
				bitField0_ = (bitField0_ & ~0x00000002);
				activationKey_ = getDefaultInstance().getActivationKey();
				onChanged();
				return this;
			}

			public Builder setActivationKeyBytes(com.google.protobuf.ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				bitField0_ |= 0x00000002;
				activationKey_ = value;
				onChanged();
				return this;
			}

			private long currentUemVolume_;

			public boolean hasCurrentUemVolume() {
				return ((bitField0_ & 0x00000004) == 0x00000004);
			}

			public long getCurrentUemVolume() {
				return currentUemVolume_;
			}

			public Builder setCurrentUemVolume(long value) {
				bitField0_ |= 0x00000004;
				currentUemVolume_ = value;
				onChanged();
				return this;
			}

			public Builder clearCurrentUemVolume() {
				bitField0_ = (bitField0_ & ~0x00000004);
				currentUemVolume_ = 0L;
				onChanged();
				return this;
			}

			private long currentAgentHoursVolume_;

			public boolean hasCurrentAgentHoursVolume() {
				return ((bitField0_ & 0x00000008) == 0x00000008);
			}

			public long getCurrentAgentHoursVolume() {
				return currentAgentHoursVolume_;
			}

			public Builder setCurrentAgentHoursVolume(long value) {
				bitField0_ |= 0x00000008;
				currentAgentHoursVolume_ = value;
				onChanged();
				return this;
			}

			public Builder clearCurrentAgentHoursVolume() {
				bitField0_ = (bitField0_ & ~0x00000008);
				currentAgentHoursVolume_ = 0L;
				onChanged();
				return this;
			}

			private List<AgentUsage> agentUsage_ = Collections.emptyList();

			private void ensureAgentUsageIsMutable() {
				if (!((bitField0_ & 0x00000010) == 0x00000010)) {
					agentUsage_ = new ArrayList<AgentUsage>(agentUsage_);
					bitField0_ |= 0x00000010;
				}
			}

			private com.google.protobuf.RepeatedFieldBuilder<AgentUsage, AgentUsage.Builder, AgentUsageOrBuilder> agentUsageBuilder_;

			public List<AgentUsage> getAgentUsageList() {
				if (agentUsageBuilder_ == null) {
					return Collections.unmodifiableList(agentUsage_);
				} else {
					return agentUsageBuilder_.getMessageList();
				}
			}

			public int getAgentUsageCount() {
				if (agentUsageBuilder_ == null) {
					return agentUsage_.size();
				} else {
					return agentUsageBuilder_.getCount();
				}
			}

			public AgentUsage getAgentUsage(int index) {
				if (agentUsageBuilder_ == null) {
					return agentUsage_.get(index);
				} else {
					return agentUsageBuilder_.getMessage(index);
				}
			}

			public Builder setAgentUsage(int index, AgentUsage value) {
				if (agentUsageBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}
					ensureAgentUsageIsMutable();
					agentUsage_.set(index, value);
					onChanged();
				} else {
					agentUsageBuilder_.setMessage(index, value);
				}
				return this;
			}

			public Builder setAgentUsage(int index, AgentUsage.Builder builderForValue) {
				if (agentUsageBuilder_ == null) {
					ensureAgentUsageIsMutable();
					agentUsage_.set(index, builderForValue.build());
					onChanged();
				} else {
					agentUsageBuilder_.setMessage(index, builderForValue.build());
				}
				return this;
			}

			public Builder addAgentUsage(AgentUsage value) {
				if (agentUsageBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}
					ensureAgentUsageIsMutable();
					agentUsage_.add(value);
					onChanged();
				} else {
					agentUsageBuilder_.addMessage(value);
				}
				return this;
			}

			public Builder addAgentUsage(int index, AgentUsage value) {
				if (agentUsageBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}
					ensureAgentUsageIsMutable();
					agentUsage_.add(index, value);
					onChanged();
				} else {
					agentUsageBuilder_.addMessage(index, value);
				}
				return this;
			}

			public Builder addAgentUsage(AgentUsage.Builder builderForValue) {
				if (agentUsageBuilder_ == null) {
					ensureAgentUsageIsMutable();
					agentUsage_.add(builderForValue.build());
					onChanged();
				} else {
					agentUsageBuilder_.addMessage(builderForValue.build());
				}
				return this;
			}

			public Builder addAgentUsage(int index, AgentUsage.Builder builderForValue) {
				if (agentUsageBuilder_ == null) {
					ensureAgentUsageIsMutable();
					agentUsage_.add(index, builderForValue.build());
					onChanged();
				} else {
					agentUsageBuilder_.addMessage(index, builderForValue.build());
				}
				return this;
			}

			public Builder addAllAgentUsage(Iterable<? extends AgentUsage> values) {
				if (agentUsageBuilder_ == null) {
					ensureAgentUsageIsMutable();
					super.addAll(values, agentUsage_);
					onChanged();
				} else {
					agentUsageBuilder_.addAllMessages(values);
				}
				return this;
			}

			public Builder clearAgentUsage() {
				if (agentUsageBuilder_ == null) {
					agentUsage_ = Collections.emptyList();
					bitField0_ = (bitField0_ & ~0x00000010);
					onChanged();
				} else {
					agentUsageBuilder_.clear();
				}
				return this;
			}

			public Builder removeAgentUsage(int index) {
				if (agentUsageBuilder_ == null) {
					ensureAgentUsageIsMutable();
					agentUsage_.remove(index);
					onChanged();
				} else {
					agentUsageBuilder_.remove(index);
				}
				return this;
			}

			public AgentUsage.Builder getAgentUsageBuilder(int index) {
				return getAgentUsageFieldBuilder().getBuilder(index);
			}

			public AgentUsageOrBuilder getAgentUsageOrBuilder(int index) {
				if (agentUsageBuilder_ == null) {
					return agentUsage_.get(index);
				} else {
					return agentUsageBuilder_.getMessageOrBuilder(index);
				}
			}

			public List<? extends AgentUsageOrBuilder> getAgentUsageOrBuilderList() {
				if (agentUsageBuilder_ != null) {
					return agentUsageBuilder_.getMessageOrBuilderList();
				} else {
					return Collections.unmodifiableList(agentUsage_);
				}
			}

			public AgentUsage.Builder addAgentUsageBuilder() {
				return getAgentUsageFieldBuilder().addBuilder(AgentUsage.getDefaultInstance());
			}

			public AgentUsage.Builder addAgentUsageBuilder(int index) {
				return getAgentUsageFieldBuilder().addBuilder(index, AgentUsage.getDefaultInstance());
			}

			public List<AgentUsage.Builder> getAgentUsageBuilderList() {
				return getAgentUsageFieldBuilder().getBuilderList();
			}

			private com.google.protobuf.RepeatedFieldBuilder<AgentUsage, AgentUsage.Builder, AgentUsageOrBuilder> getAgentUsageFieldBuilder() {
				if (agentUsageBuilder_ == null) {
					agentUsageBuilder_ = new com.google.protobuf.RepeatedFieldBuilder<AgentUsage, AgentUsage.Builder, AgentUsageOrBuilder>(agentUsage_, ((bitField0_ & 0x00000010) == 0x00000010), getParentForChildren(), isClean());
					agentUsage_ = null;
				}
				return agentUsageBuilder_;
			}

			private long requestTime_;

			public boolean hasRequestTime() {
				return ((bitField0_ & 0x00000020) == 0x00000020);
			}

			public long getRequestTime() {
				return requestTime_;
			}

			public Builder setRequestTime(long value) {
				bitField0_ |= 0x00000020;
				requestTime_ = value;
				onChanged();
				return this;
			}

			public Builder clearRequestTime() {
				bitField0_ = (bitField0_ & ~0x00000020);
				requestTime_ = 0L;
				onChanged();
				return this;
			}

			private Version version_ = Version.getDefaultInstance();

			private SingleFieldBuilder<Version, Version.Builder, VersionOrBuilder> versionBuilder_;

			public boolean hasVersion() {
				return ((bitField0_ & 0x00000040) == 0x00000040);
			}

			public Version getVersion() {
				if (versionBuilder_ == null) {
					return version_;
				} else {
					return versionBuilder_.getMessage();
				}
			}

			public Builder setVersion(Version value) {
				if (versionBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}
					version_ = value;
					onChanged();
				} else {
					versionBuilder_.setMessage(value);
				}
				bitField0_ |= 0x00000040;
				return this;
			}

			public Builder setVersion(Version.Builder builderForValue) {
				if (versionBuilder_ == null) {
					version_ = builderForValue.build();
					onChanged();
				} else {
					versionBuilder_.setMessage(builderForValue.build());
				}
				bitField0_ |= 0x00000040;
				return this;
			}

			public Builder mergeVersion(Version value) {
				if (versionBuilder_ == null) {
					if (((bitField0_ & 0x00000040) == 0x00000040) && version_ != Version.getDefaultInstance()) {
						version_ = Version.newBuilder(version_).mergeFrom(value).buildPartial();
					} else {
						version_ = value;
					}
					onChanged();
				} else {
					versionBuilder_.mergeFrom(value);
				}
				bitField0_ |= 0x00000040;
				return this;
			}

			public Builder clearVersion() {
				if (versionBuilder_ == null) {
					version_ = Version.getDefaultInstance();
					onChanged();
				} else {
					versionBuilder_.clear();
				}
				bitField0_ = (bitField0_ & ~0x00000040);
				return this;
			}

			public Version.Builder getVersionBuilder() {
				bitField0_ |= 0x00000040;
				onChanged();
				return getVersionFieldBuilder().getBuilder();
			}

			public VersionOrBuilder getVersionOrBuilder() {
				if (versionBuilder_ != null) {
					return versionBuilder_.getMessageOrBuilder();
				} else {
					return version_;
				}
			}

			private SingleFieldBuilder<Version, Version.Builder, VersionOrBuilder> getVersionFieldBuilder() {
				if (versionBuilder_ == null) {
					versionBuilder_ = new SingleFieldBuilder<Version, Version.Builder, VersionOrBuilder>(getVersion(), getParentForChildren(), isClean());
					version_ = null;
				}
				return versionBuilder_;
			}

			private Object serverName_ = "";

			public boolean hasServerName() {
				return ((bitField0_ & 0x00000080) == 0x00000080);
			}

			public String getServerName() {
				Object ref = serverName_;
				if (!(ref instanceof String)) {
					String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
					if (((com.google.protobuf.ByteString) ref).isValidUtf8()) {
						serverName_ = s;
					}
					return s;
				} else {
					return (String) ref;
				}
			}

			public com.google.protobuf.ByteString getServerNameBytes() {
				Object ref = serverName_;
				if (ref instanceof String) {
					com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
					serverName_ = b;
					return b;
				} else {
					return (com.google.protobuf.ByteString) ref;
				}
			}

			public Builder setServerName(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				bitField0_ |= 0x00000080;
				serverName_ = value;
				onChanged();
				return this;
			}

			public Builder clearServerName() {
				bitField0_ = (bitField0_ & ~0x00000080);
				serverName_ = getDefaultInstance().getServerName();
				onChanged();
				return this;
			}

			public Builder setServerNameBytes(com.google.protobuf.ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				bitField0_ |= 0x00000080;
				serverName_ = value;
				onChanged();
				return this;
			}
		}
	}

	public interface CallingHomeRequestOrBuilder extends MessageOrBuilder {
		boolean hasLicenseNumber();

		String getLicenseNumber();

		com.google.protobuf.ByteString getLicenseNumberBytes();

		boolean hasActivationKey();

		String getActivationKey();

		com.google.protobuf.ByteString getActivationKeyBytes();

		boolean hasCurrentUemVolume();

		long getCurrentUemVolume();

		boolean hasCurrentAgentHoursVolume();

		long getCurrentAgentHoursVolume();

		List<AgentUsage> getAgentUsageList();

		AgentUsage getAgentUsage(int index);

		int getAgentUsageCount();

		List<? extends AgentUsageOrBuilder> getAgentUsageOrBuilderList();

		AgentUsageOrBuilder getAgentUsageOrBuilder(int index);

		boolean hasRequestTime();

		long getRequestTime();

		boolean hasVersion();

		Version getVersion();

		VersionOrBuilder getVersionOrBuilder();

		boolean hasServerName();

		String getServerName();

		com.google.protobuf.ByteString getServerNameBytes();
	}

	public static final class Version extends GeneratedMessage implements VersionOrBuilder {
		private static final Version defaultInstance;

		private Version(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
			super(builder);
			unknownFields = builder.getUnknownFields();
		}

		private Version(boolean isDefault) {
			unknownFields = UnknownFieldSet.getDefaultInstance();
		}

		public static Version getDefaultInstance() {
			return defaultInstance;
		}

		public Version getDefaultInstanceForType() {
			return defaultInstance;
		}

		private final UnknownFieldSet unknownFields;

		public final UnknownFieldSet getUnknownFields() {
			return unknownFields;
		}

		private Version(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			initFields();
			int mutable_bitField0_ = 0;
			com.google.protobuf.UnknownFieldSet.Builder unknownFields = com.google.protobuf.UnknownFieldSet.newBuilder();
			try {
				boolean done = false;
				while (!done) {
					int tag = input.readTag();
					switch (tag) {
						case 0: {
							done = true;
							break;
						}
						default: {
							if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
								done = true;
							}
							break;
						}
						case 8: {
							bitField0_ |= 0x00000001;
							major_ = input.readInt32();
							break;
						}
						case 16: {
							bitField0_ |= 0x00000002;
							minor_ = input.readInt32();
							break;
						}
						case 24: {
							bitField0_ |= 0x00000004;
							revision_ = input.readInt32();
							break;
						}
						case 32: {
							bitField0_ |= 0x00000008;
							buildNumber_ = input.readInt32();
							break;
						}
					}
				}
			} catch (InvalidProtocolBufferException ex) {
				throw ex.setUnfinishedMessage(this);
			} catch (java.io.IOException ex) {
				throw new InvalidProtocolBufferException(ex.getMessage()).setUnfinishedMessage(this);
			} finally {
				this.unknownFields = unknownFields.build();
				makeExtensionsImmutable();
			}
		}

		public static final Descriptors.Descriptor getDescriptor() {
			return versionDescriptor;
		}

		protected FieldAccessorTable internalGetFieldAccessorTable() {
			return versionFieldAccessorTable.ensureFieldAccessorsInitialized(Version.class, Builder.class);
		}

		public static Parser<Version> PARSER = new AbstractParser<Version>() {
			public Version parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
				return new Version(input, extensionRegistry);
			}
		};

		@Override
		public Parser<Version> getParserForType() {
			return PARSER;
		}

		private int bitField0_;

		public static final int MAJOR_FIELD_NUMBER = 1;
		private int major_;

		public boolean hasMajor() {
			return ((bitField0_ & 0x00000001) == 0x00000001);
		}

		public int getMajor() {
			return major_;
		}

		public static final int MINOR_FIELD_NUMBER = 2;
		private int minor_;

		public boolean hasMinor() {
			return ((bitField0_ & 0x00000002) == 0x00000002);
		}

		public int getMinor() {
			return minor_;
		}

		public static final int REVISION_FIELD_NUMBER = 3;
		private int revision_;

		public boolean hasRevision() {
			return ((bitField0_ & 0x00000004) == 0x00000004);
		}

		public int getRevision() {
			return revision_;
		}

		public static final int BUILDNUMBER_FIELD_NUMBER = 4;
		private int buildNumber_;

		public boolean hasBuildNumber() {
			return ((bitField0_ & 0x00000008) == 0x00000008);
		}

		public int getBuildNumber() {
			return buildNumber_;
		}

		private void initFields() {
			major_ = 0;
			minor_ = 0;
			revision_ = 0;
			buildNumber_ = 0;
		}

		private byte memoizedIsInitialized = -1;

		public final boolean isInitialized() {
			byte isInitialized = memoizedIsInitialized;
			if (isInitialized == 1) {
				return true;
			}
			if (isInitialized == 0) {
				return false;
			}
			memoizedIsInitialized = 1;
			return true;
		}

		public void writeTo(CodedOutputStream output) throws java.io.IOException {
			getSerializedSize();
			if (((bitField0_ & 0x00000001) == 0x00000001)) {
				output.writeInt32(1, major_);
			}
			if (((bitField0_ & 0x00000002) == 0x00000002)) {
				output.writeInt32(2, minor_);
			}
			if (((bitField0_ & 0x00000004) == 0x00000004)) {
				output.writeInt32(3, revision_);
			}
			if (((bitField0_ & 0x00000008) == 0x00000008)) {
				output.writeInt32(4, buildNumber_);
			}
			getUnknownFields().writeTo(output);
		}

		private int memoizedSerializedSize = -1;

		public int getSerializedSize() {
			int size = memoizedSerializedSize;
			if (size != -1) {
				return size;
			}

			size = 0;
			if (((bitField0_ & 0x00000001) == 0x00000001)) {
				size += CodedOutputStream.computeInt32Size(1, major_);
			}
			if (((bitField0_ & 0x00000002) == 0x00000002)) {
				size += CodedOutputStream.computeInt32Size(2, minor_);
			}
			if (((bitField0_ & 0x00000004) == 0x00000004)) {
				size += CodedOutputStream.computeInt32Size(3, revision_);
			}
			if (((bitField0_ & 0x00000008) == 0x00000008)) {
				size += CodedOutputStream.computeInt32Size(4, buildNumber_);
			}
			size += getUnknownFields().getSerializedSize();
			memoizedSerializedSize = size;
			return size;
		}

		private static final long serialVersionUID = 0L;

		static {
			defaultInstance = new Version(true);
			defaultInstance.initFields();
		}

		protected Object writeReplace() throws ObjectStreamException {
			return super.writeReplace();
		}

		public static Version parseFrom(com.google.protobuf.ByteString data) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}

		public static Version parseFrom(com.google.protobuf.ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}

		public static Version parseFrom(byte[] data) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}

		public static Version parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}

		public static Version parseFrom(java.io.InputStream input) throws java.io.IOException {
			return PARSER.parseFrom(input);
		}

		public static Version parseFrom(java.io.InputStream input, ExtensionRegistryLite extensionRegistry) throws java.io.IOException {
			return PARSER.parseFrom(input, extensionRegistry);
		}

		public static Version parseDelimitedFrom(java.io.InputStream input) throws java.io.IOException {
			return PARSER.parseDelimitedFrom(input);
		}

		public static Version parseDelimitedFrom(java.io.InputStream input, ExtensionRegistryLite extensionRegistry) throws java.io.IOException {
			return PARSER.parseDelimitedFrom(input, extensionRegistry);
		}

		public static Version parseFrom(CodedInputStream input) throws java.io.IOException {
			return PARSER.parseFrom(input);
		}

		public static Version parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws java.io.IOException {
			return PARSER.parseFrom(input, extensionRegistry);
		}

		public static Builder newBuilder() {
			return Builder.create();
		}

		public Builder newBuilderForType() {
			return newBuilder();
		}

		public static Builder newBuilder(Version prototype) {
			return newBuilder().mergeFrom(prototype);
		}

		public Builder toBuilder() {
			return newBuilder(this);
		}

		@Override
		protected Builder newBuilderForType(BuilderParent parent) {
			Builder builder = new Builder(parent);
			return builder;
		}

		public static final class Builder extends GeneratedMessage.Builder<Builder> implements VersionOrBuilder {
			public static final Descriptors.Descriptor getDescriptor() {
				return versionDescriptor;
			}

			protected FieldAccessorTable internalGetFieldAccessorTable() {
				return versionFieldAccessorTable.ensureFieldAccessorsInitialized(Version.class, Builder.class);
			}

			// Construct using LicenseWSProto.Version.newBuilder()
			private Builder() {
				maybeForceBuilderInitialization();
			}

			private Builder(BuilderParent parent) {
				super(parent);
				maybeForceBuilderInitialization();
			}

			private void maybeForceBuilderInitialization() {
				if (GeneratedMessage.alwaysUseFieldBuilders) {
				}
			}

			private static Builder create() {
				return new Builder();
			}

			public Builder clear() {
				super.clear();
				major_ = 0;
				bitField0_ = (bitField0_ & ~0x00000001);
				minor_ = 0;
				bitField0_ = (bitField0_ & ~0x00000002);
				revision_ = 0;
				bitField0_ = (bitField0_ & ~0x00000004);
				buildNumber_ = 0;
				bitField0_ = (bitField0_ & ~0x00000008);
				return this;
			}

			public Builder clone() {
				return create().mergeFrom(buildPartial());
			}

			public Descriptors.Descriptor getDescriptorForType() {
				return versionDescriptor;
			}

			public Version getDefaultInstanceForType() {
				return Version.getDefaultInstance();
			}

			public Version build() {
				Version result = buildPartial();
				if (!result.isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return result;
			}

			public Version buildPartial() {
				Version result = new Version(this);
				int from_bitField0_ = bitField0_;
				int to_bitField0_ = 0;
				if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
					to_bitField0_ |= 0x00000001;
				}
				result.major_ = major_;
				if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
					to_bitField0_ |= 0x00000002;
				}
				result.minor_ = minor_;
				if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
					to_bitField0_ |= 0x00000004;
				}
				result.revision_ = revision_;
				if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
					to_bitField0_ |= 0x00000008;
				}
				result.buildNumber_ = buildNumber_;
				result.bitField0_ = to_bitField0_;
				onBuilt();
				return result;
			}

			public Builder mergeFrom(Message other) {
				if (other instanceof Version) {
					return mergeFrom((Version) other);
				} else {
					super.mergeFrom(other);
					return this;
				}
			}

			public Builder mergeFrom(Version other) {
				if (other == Version.getDefaultInstance()) {
					return this;
				}
				if (other.hasMajor()) {
					setMajor(other.getMajor());
				}
				if (other.hasMinor()) {
					setMinor(other.getMinor());
				}
				if (other.hasRevision()) {
					setRevision(other.getRevision());
				}
				if (other.hasBuildNumber()) {
					setBuildNumber(other.getBuildNumber());
				}
				this.mergeUnknownFields(other.getUnknownFields());
				return this;
			}

			public final boolean isInitialized() {
				return true;
			}

			public Builder mergeFrom(CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws java.io.IOException {
				Version parsedMessage = null;
				try {
					parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
				} catch (InvalidProtocolBufferException e) {
					parsedMessage = (Version) e.getUnfinishedMessage();
					throw e;
				} finally {
					if (parsedMessage != null) {
						mergeFrom(parsedMessage);
					}
				}
				return this;
			}

			private int bitField0_;

			private int major_;

			public boolean hasMajor() {
				return ((bitField0_ & 0x00000001) == 0x00000001);
			}

			public int getMajor() {
				return major_;
			}

			public Builder setMajor(int value) {
				bitField0_ |= 0x00000001;
				major_ = value;
				onChanged();
				return this;
			}

			public Builder clearMajor() {
				bitField0_ = (bitField0_ & ~0x00000001);
				major_ = 0;
				onChanged();
				return this;
			}

			private int minor_;

			public boolean hasMinor() {
				return ((bitField0_ & 0x00000002) == 0x00000002);
			}

			public int getMinor() {
				return minor_;
			}

			public Builder setMinor(int value) {
				bitField0_ |= 0x00000002;
				minor_ = value;
				onChanged();
				return this;
			}

			public Builder clearMinor() {
				bitField0_ = (bitField0_ & ~0x00000002);
				minor_ = 0;
				onChanged();
				return this;
			}

			private int revision_;

			public boolean hasRevision() {
				return ((bitField0_ & 0x00000004) == 0x00000004);
			}

			public int getRevision() {
				return revision_;
			}

			public Builder setRevision(int value) {
				bitField0_ |= 0x00000004;
				revision_ = value;
				onChanged();
				return this;
			}

			public Builder clearRevision() {
				bitField0_ = (bitField0_ & ~0x00000004);
				revision_ = 0;
				onChanged();
				return this;
			}

			private int buildNumber_;

			public boolean hasBuildNumber() {
				return ((bitField0_ & 0x00000008) == 0x00000008);
			}

			public int getBuildNumber() {
				return buildNumber_;
			}

			public Builder setBuildNumber(int value) {
				bitField0_ |= 0x00000008;
				buildNumber_ = value;
				onChanged();
				return this;
			}

			public Builder clearBuildNumber() {
				bitField0_ = (bitField0_ & ~0x00000008);
				buildNumber_ = 0;
				onChanged();
				return this;
			}
		}
	}

	public interface VersionOrBuilder extends MessageOrBuilder {
		boolean hasMajor();

		int getMajor();

		boolean hasMinor();

		int getMinor();

		boolean hasRevision();

		int getRevision();

		boolean hasBuildNumber();

		int getBuildNumber();
	}

	public static final class AgentUsage extends GeneratedMessage implements AgentUsageOrBuilder {
		private static final AgentUsage defaultInstance;

		private AgentUsage(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
			super(builder);
			unknownFields = builder.getUnknownFields();
		}

		private AgentUsage(boolean isDefault) {
			unknownFields = UnknownFieldSet.getDefaultInstance();
		}

		public static AgentUsage getDefaultInstance() {
			return defaultInstance;
		}

		public AgentUsage getDefaultInstanceForType() {
			return defaultInstance;
		}

		private final UnknownFieldSet unknownFields;

		public final UnknownFieldSet getUnknownFields() {
			return unknownFields;
		}

		private AgentUsage(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			initFields();
			int mutable_bitField0_ = 0;
			com.google.protobuf.UnknownFieldSet.Builder unknownFields = com.google.protobuf.UnknownFieldSet.newBuilder();
			try {
				boolean done = false;
				while (!done) {
					int tag = input.readTag();
					switch (tag) {
						case 0: {
							done = true;
							break;
						}
						default: {
							if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
								done = true;
							}
							break;
						}
						case 8: {
							bitField0_ |= 0x00000001;
							time_ = input.readInt64();
							break;
						}
						case 16: {
							bitField0_ |= 0x00000002;
							java_ = input.readInt32();
							break;
						}
						case 24: {
							bitField0_ |= 0x00000004;
							dotNet_ = input.readInt32();
							break;
						}
						case 32: {
							bitField0_ |= 0x00000008;
							sdk_ = input.readInt32();
							break;
						}
						case 40: {
							bitField0_ |= 0x00000010;
							ria_ = input.readInt32();
							break;
						}
						case 48: {
							bitField0_ |= 0x00000020;
							webserver_ = input.readInt32();
							break;
						}
						case 56: {
							bitField0_ |= 0x00000040;
							php_ = input.readInt32();
							break;
						}
						case 64: {
							bitField0_ |= 0x00000080;
							messagebroker_ = input.readInt32();
							break;
						}
						case 72: {
							bitField0_ |= 0x00000100;
							zos_ = input.readInt32();
							break;
						}
						case 80: {
							bitField0_ |= 0x00000200;
							sysmonitoring_ = input.readInt32();
							break;
						}
						case 88: {
							bitField0_ |= 0x00000400;
							nosql_ = input.readInt32();
							break;
						}
						case 96: {
							bitField0_ |= 0x00000800;
							nodejs_ = input.readInt32();
							break;
						}
						case 104: {
							bitField0_ |= 0x00001000;
							database_ = input.readInt32();
							break;
						}
					}
				}
			} catch (InvalidProtocolBufferException ex) {
				throw ex.setUnfinishedMessage(this);
			} catch (java.io.IOException ex) {
				throw new InvalidProtocolBufferException(ex.getMessage()).setUnfinishedMessage(this);
			} finally {
				this.unknownFields = unknownFields.build();
				makeExtensionsImmutable();
			}
		}

		public static final Descriptors.Descriptor getDescriptor() {
			return agentUsageDescriptor;
		}

		protected FieldAccessorTable internalGetFieldAccessorTable() {
			return agentUsageFieldAccessorTable.ensureFieldAccessorsInitialized(AgentUsage.class, Builder.class);
		}

		public static Parser<AgentUsage> PARSER = new AbstractParser<AgentUsage>() {
			public AgentUsage parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
				return new AgentUsage(input, extensionRegistry);
			}
		};

		@Override
		public Parser<AgentUsage> getParserForType() {
			return PARSER;
		}

		private int bitField0_;

		public static final int TIME_FIELD_NUMBER = 1;
		private long time_;

		public boolean hasTime() {
			return ((bitField0_ & 0x00000001) == 0x00000001);
		}

		public long getTime() {
			return time_;
		}

		public static final int JAVA_FIELD_NUMBER = 2;
		private int java_;

		public boolean hasJava() {
			return ((bitField0_ & 0x00000002) == 0x00000002);
		}

		public int getJava() {
			return java_;
		}

		public static final int DOTNET_FIELD_NUMBER = 3;
		private int dotNet_;

		public boolean hasDotNet() {
			return ((bitField0_ & 0x00000004) == 0x00000004);
		}

		public int getDotNet() {
			return dotNet_;
		}

		public static final int SDK_FIELD_NUMBER = 4;
		private int sdk_;

		public boolean hasSdk() {
			return ((bitField0_ & 0x00000008) == 0x00000008);
		}

		public int getSdk() {
			return sdk_;
		}

		public static final int RIA_FIELD_NUMBER = 5;
		private int ria_;

		public boolean hasRia() {
			return ((bitField0_ & 0x00000010) == 0x00000010);
		}

		public int getRia() {
			return ria_;
		}

		public static final int WEBSERVER_FIELD_NUMBER = 6;
		private int webserver_;

		public boolean hasWebserver() {
			return ((bitField0_ & 0x00000020) == 0x00000020);
		}

		public int getWebserver() {
			return webserver_;
		}

		public static final int PHP_FIELD_NUMBER = 7;
		private int php_;

		public boolean hasPhp() {
			return ((bitField0_ & 0x00000040) == 0x00000040);
		}

		public int getPhp() {
			return php_;
		}

		public static final int MESSAGEBROKER_FIELD_NUMBER = 8;
		private int messagebroker_;

		public boolean hasMessagebroker() {
			return ((bitField0_ & 0x00000080) == 0x00000080);
		}

		public int getMessagebroker() {
			return messagebroker_;
		}

		public static final int ZOS_FIELD_NUMBER = 9;
		private int zos_;

		public boolean hasZos() {
			return ((bitField0_ & 0x00000100) == 0x00000100);
		}

		public int getZos() {
			return zos_;
		}

		public static final int SYSMONITORING_FIELD_NUMBER = 10;
		private int sysmonitoring_;

		public boolean hasSysmonitoring() {
			return ((bitField0_ & 0x00000200) == 0x00000200);
		}

		public int getSysmonitoring() {
			return sysmonitoring_;
		}

		public static final int NOSQL_FIELD_NUMBER = 11;
		private int nosql_;

		public boolean hasNosql() {
			return ((bitField0_ & 0x00000400) == 0x00000400);
		}

		public int getNosql() {
			return nosql_;
		}

		public static final int NODEJS_FIELD_NUMBER = 12;
		private int nodejs_;

		public boolean hasNodejs() {
			return ((bitField0_ & 0x00000800) == 0x00000800);
		}

		public int getNodejs() {
			return nodejs_;
		}

		public static final int DATABASE_FIELD_NUMBER = 13;
		private int database_;

		public boolean hasDatabase() {
			return ((bitField0_ & 0x00001000) == 0x00001000);
		}

		public int getDatabase() {
			return database_;
		}

		private void initFields() {
			time_ = 0L;
			java_ = 0;
			dotNet_ = 0;
			sdk_ = 0;
			ria_ = 0;
			webserver_ = 0;
			php_ = 0;
			messagebroker_ = 0;
			zos_ = 0;
			sysmonitoring_ = 0;
			nosql_ = 0;
			nodejs_ = 0;
			database_ = 0;
		}

		private byte memoizedIsInitialized = -1;

		public final boolean isInitialized() {
			byte isInitialized = memoizedIsInitialized;
			if (isInitialized == 1) {
				return true;
			}
			if (isInitialized == 0) {
				return false;
			}
			memoizedIsInitialized = 1;
			return true;
		}

		public void writeTo(CodedOutputStream output) throws java.io.IOException {
			getSerializedSize();
			if (((bitField0_ & 0x00000001) == 0x00000001)) {
				output.writeInt64(1, time_);
			}
			if (((bitField0_ & 0x00000002) == 0x00000002)) {
				output.writeInt32(2, java_);
			}
			if (((bitField0_ & 0x00000004) == 0x00000004)) {
				output.writeInt32(3, dotNet_);
			}
			if (((bitField0_ & 0x00000008) == 0x00000008)) {
				output.writeInt32(4, sdk_);
			}
			if (((bitField0_ & 0x00000010) == 0x00000010)) {
				output.writeInt32(5, ria_);
			}
			if (((bitField0_ & 0x00000020) == 0x00000020)) {
				output.writeInt32(6, webserver_);
			}
			if (((bitField0_ & 0x00000040) == 0x00000040)) {
				output.writeInt32(7, php_);
			}
			if (((bitField0_ & 0x00000080) == 0x00000080)) {
				output.writeInt32(8, messagebroker_);
			}
			if (((bitField0_ & 0x00000100) == 0x00000100)) {
				output.writeInt32(9, zos_);
			}
			if (((bitField0_ & 0x00000200) == 0x00000200)) {
				output.writeInt32(10, sysmonitoring_);
			}
			if (((bitField0_ & 0x00000400) == 0x00000400)) {
				output.writeInt32(11, nosql_);
			}
			if (((bitField0_ & 0x00000800) == 0x00000800)) {
				output.writeInt32(12, nodejs_);
			}
			if (((bitField0_ & 0x00001000) == 0x00001000)) {
				output.writeInt32(13, database_);
			}
			getUnknownFields().writeTo(output);
		}

		private int memoizedSerializedSize = -1;

		public int getSerializedSize() {
			int size = memoizedSerializedSize;
			if (size != -1) {
				return size;
			}

			size = 0;
			if (((bitField0_ & 0x00000001) == 0x00000001)) {
				size += CodedOutputStream.computeInt64Size(1, time_);
			}
			if (((bitField0_ & 0x00000002) == 0x00000002)) {
				size += CodedOutputStream.computeInt32Size(2, java_);
			}
			if (((bitField0_ & 0x00000004) == 0x00000004)) {
				size += CodedOutputStream.computeInt32Size(3, dotNet_);
			}
			if (((bitField0_ & 0x00000008) == 0x00000008)) {
				size += CodedOutputStream.computeInt32Size(4, sdk_);
			}
			if (((bitField0_ & 0x00000010) == 0x00000010)) {
				size += CodedOutputStream.computeInt32Size(5, ria_);
			}
			if (((bitField0_ & 0x00000020) == 0x00000020)) {
				size += CodedOutputStream.computeInt32Size(6, webserver_);
			}
			if (((bitField0_ & 0x00000040) == 0x00000040)) {
				size += CodedOutputStream.computeInt32Size(7, php_);
			}
			if (((bitField0_ & 0x00000080) == 0x00000080)) {
				size += CodedOutputStream.computeInt32Size(8, messagebroker_);
			}
			if (((bitField0_ & 0x00000100) == 0x00000100)) {
				size += CodedOutputStream.computeInt32Size(9, zos_);
			}
			if (((bitField0_ & 0x00000200) == 0x00000200)) {
				size += CodedOutputStream.computeInt32Size(10, sysmonitoring_);
			}
			if (((bitField0_ & 0x00000400) == 0x00000400)) {
				size += CodedOutputStream.computeInt32Size(11, nosql_);
			}
			if (((bitField0_ & 0x00000800) == 0x00000800)) {
				size += CodedOutputStream.computeInt32Size(12, nodejs_);
			}
			if (((bitField0_ & 0x00001000) == 0x00001000)) {
				size += CodedOutputStream.computeInt32Size(13, database_);
			}
			size += getUnknownFields().getSerializedSize();
			memoizedSerializedSize = size;
			return size;
		}

		private static final long serialVersionUID = 0L;

		static {
			defaultInstance = new AgentUsage(true);
			defaultInstance.initFields();
		}

		protected Object writeReplace() throws ObjectStreamException {
			return super.writeReplace();
		}

		public static AgentUsage parseFrom(com.google.protobuf.ByteString data) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}

		public static AgentUsage parseFrom(com.google.protobuf.ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}

		public static AgentUsage parseFrom(byte[] data) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}

		public static AgentUsage parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}

		public static AgentUsage parseFrom(java.io.InputStream input) throws java.io.IOException {
			return PARSER.parseFrom(input);
		}

		public static AgentUsage parseFrom(java.io.InputStream input, ExtensionRegistryLite extensionRegistry) throws java.io.IOException {
			return PARSER.parseFrom(input, extensionRegistry);
		}

		public static AgentUsage parseDelimitedFrom(java.io.InputStream input) throws java.io.IOException {
			return PARSER.parseDelimitedFrom(input);
		}

		public static AgentUsage parseDelimitedFrom(java.io.InputStream input, ExtensionRegistryLite extensionRegistry) throws java.io.IOException {
			return PARSER.parseDelimitedFrom(input, extensionRegistry);
		}

		public static AgentUsage parseFrom(CodedInputStream input) throws java.io.IOException {
			return PARSER.parseFrom(input);
		}

		public static AgentUsage parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws java.io.IOException {
			return PARSER.parseFrom(input, extensionRegistry);
		}

		public static Builder newBuilder() {
			return Builder.create();
		}

		public Builder newBuilderForType() {
			return newBuilder();
		}

		public static Builder newBuilder(AgentUsage prototype) {
			return newBuilder().mergeFrom(prototype);
		}

		public Builder toBuilder() {
			return newBuilder(this);
		}

		@Override
		protected Builder newBuilderForType(BuilderParent parent) {
			Builder builder = new Builder(parent);
			return builder;
		}

		public static final class Builder extends GeneratedMessage.Builder<Builder> implements AgentUsageOrBuilder {
			public static final Descriptors.Descriptor getDescriptor() {
				return agentUsageDescriptor;
			}

			protected FieldAccessorTable internalGetFieldAccessorTable() {
				return agentUsageFieldAccessorTable.ensureFieldAccessorsInitialized(AgentUsage.class, Builder.class);
			}

			// Construct using LicenseWSProto.AgentUsage.newBuilder()
			private Builder() {
				maybeForceBuilderInitialization();
			}

			private Builder(BuilderParent parent) {
				super(parent);
				maybeForceBuilderInitialization();
			}

			private void maybeForceBuilderInitialization() {
				if (GeneratedMessage.alwaysUseFieldBuilders) {
				}
			}

			private static Builder create() {
				return new Builder();
			}

			public Builder clear() {
				super.clear();
				time_ = 0L;
				bitField0_ = (bitField0_ & ~0x00000001);
				java_ = 0;
				bitField0_ = (bitField0_ & ~0x00000002);
				dotNet_ = 0;
				bitField0_ = (bitField0_ & ~0x00000004);
				sdk_ = 0;
				bitField0_ = (bitField0_ & ~0x00000008);
				ria_ = 0;
				bitField0_ = (bitField0_ & ~0x00000010);
				webserver_ = 0;
				bitField0_ = (bitField0_ & ~0x00000020);
				php_ = 0;
				bitField0_ = (bitField0_ & ~0x00000040);
				messagebroker_ = 0;
				bitField0_ = (bitField0_ & ~0x00000080);
				zos_ = 0;
				bitField0_ = (bitField0_ & ~0x00000100);
				sysmonitoring_ = 0;
				bitField0_ = (bitField0_ & ~0x00000200);
				nosql_ = 0;
				bitField0_ = (bitField0_ & ~0x00000400);
				nodejs_ = 0;
				bitField0_ = (bitField0_ & ~0x00000800);
				database_ = 0;
				bitField0_ = (bitField0_ & ~0x00001000);
				return this;
			}

			public Builder clone() {
				return create().mergeFrom(buildPartial());
			}

			public Descriptors.Descriptor getDescriptorForType() {
				return agentUsageDescriptor;
			}

			public AgentUsage getDefaultInstanceForType() {
				return AgentUsage.getDefaultInstance();
			}

			public AgentUsage build() {
				AgentUsage result = buildPartial();
				if (!result.isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return result;
			}

			public AgentUsage buildPartial() {
				AgentUsage result = new AgentUsage(this);
				int from_bitField0_ = bitField0_;
				int to_bitField0_ = 0;
				if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
					to_bitField0_ |= 0x00000001;
				}
				result.time_ = time_;
				if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
					to_bitField0_ |= 0x00000002;
				}
				result.java_ = java_;
				if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
					to_bitField0_ |= 0x00000004;
				}
				result.dotNet_ = dotNet_;
				if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
					to_bitField0_ |= 0x00000008;
				}
				result.sdk_ = sdk_;
				if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
					to_bitField0_ |= 0x00000010;
				}
				result.ria_ = ria_;
				if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
					to_bitField0_ |= 0x00000020;
				}
				result.webserver_ = webserver_;
				if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
					to_bitField0_ |= 0x00000040;
				}
				result.php_ = php_;
				if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
					to_bitField0_ |= 0x00000080;
				}
				result.messagebroker_ = messagebroker_;
				if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
					to_bitField0_ |= 0x00000100;
				}
				result.zos_ = zos_;
				if (((from_bitField0_ & 0x00000200) == 0x00000200)) {
					to_bitField0_ |= 0x00000200;
				}
				result.sysmonitoring_ = sysmonitoring_;
				if (((from_bitField0_ & 0x00000400) == 0x00000400)) {
					to_bitField0_ |= 0x00000400;
				}
				result.nosql_ = nosql_;
				if (((from_bitField0_ & 0x00000800) == 0x00000800)) {
					to_bitField0_ |= 0x00000800;
				}
				result.nodejs_ = nodejs_;
				if (((from_bitField0_ & 0x00001000) == 0x00001000)) {
					to_bitField0_ |= 0x00001000;
				}
				result.database_ = database_;
				result.bitField0_ = to_bitField0_;
				onBuilt();
				return result;
			}

			public Builder mergeFrom(Message other) {
				if (other instanceof AgentUsage) {
					return mergeFrom((AgentUsage) other);
				} else {
					super.mergeFrom(other);
					return this;
				}
			}

			public Builder mergeFrom(AgentUsage other) {
				if (other == AgentUsage.getDefaultInstance()) {
					return this;
				}
				if (other.hasTime()) {
					setTime(other.getTime());
				}
				if (other.hasJava()) {
					setJava(other.getJava());
				}
				if (other.hasDotNet()) {
					setDotNet(other.getDotNet());
				}
				if (other.hasSdk()) {
					setSdk(other.getSdk());
				}
				if (other.hasRia()) {
					setRia(other.getRia());
				}
				if (other.hasWebserver()) {
					setWebserver(other.getWebserver());
				}
				if (other.hasPhp()) {
					setPhp(other.getPhp());
				}
				if (other.hasMessagebroker()) {
					setMessagebroker(other.getMessagebroker());
				}
				if (other.hasZos()) {
					setZos(other.getZos());
				}
				if (other.hasSysmonitoring()) {
					setSysmonitoring(other.getSysmonitoring());
				}
				if (other.hasNosql()) {
					setNosql(other.getNosql());
				}
				if (other.hasNodejs()) {
					setNodejs(other.getNodejs());
				}
				if (other.hasDatabase()) {
					setDatabase(other.getDatabase());
				}
				this.mergeUnknownFields(other.getUnknownFields());
				return this;
			}

			public final boolean isInitialized() {
				return true;
			}

			public Builder mergeFrom(CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws java.io.IOException {
				AgentUsage parsedMessage = null;
				try {
					parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
				} catch (InvalidProtocolBufferException e) {
					parsedMessage = (AgentUsage) e.getUnfinishedMessage();
					throw e;
				} finally {
					if (parsedMessage != null) {
						mergeFrom(parsedMessage);
					}
				}
				return this;
			}

			private int bitField0_;

			private long time_;

			public boolean hasTime() {
				return ((bitField0_ & 0x00000001) == 0x00000001);
			}

			public long getTime() {
				return time_;
			}

			public Builder setTime(long value) {
				bitField0_ |= 0x00000001;
				time_ = value;
				onChanged();
				return this;
			}

			public Builder clearTime() {
				bitField0_ = (bitField0_ & ~0x00000001);
				time_ = 0L;
				onChanged();
				return this;
			}

			private int java_;

			public boolean hasJava() {
				return ((bitField0_ & 0x00000002) == 0x00000002);
			}

			public int getJava() {
				return java_;
			}

			public Builder setJava(int value) {
				bitField0_ |= 0x00000002;
				java_ = value;
				onChanged();
				return this;
			}

			public Builder clearJava() {
				bitField0_ = (bitField0_ & ~0x00000002);
				java_ = 0;
				onChanged();
				return this;
			}

			private int dotNet_;

			public boolean hasDotNet() {
				return ((bitField0_ & 0x00000004) == 0x00000004);
			}

			public int getDotNet() {
				return dotNet_;
			}

			public Builder setDotNet(int value) {
				bitField0_ |= 0x00000004;
				dotNet_ = value;
				onChanged();
				return this;
			}

			public Builder clearDotNet() {
				bitField0_ = (bitField0_ & ~0x00000004);
				dotNet_ = 0;
				onChanged();
				return this;
			}

			private int sdk_;

			public boolean hasSdk() {
				return ((bitField0_ & 0x00000008) == 0x00000008);
			}

			public int getSdk() {
				return sdk_;
			}

			public Builder setSdk(int value) {
				bitField0_ |= 0x00000008;
				sdk_ = value;
				onChanged();
				return this;
			}

			public Builder clearSdk() {
				bitField0_ = (bitField0_ & ~0x00000008);
				sdk_ = 0;
				onChanged();
				return this;
			}

			private int ria_;

			public boolean hasRia() {
				return ((bitField0_ & 0x00000010) == 0x00000010);
			}

			public int getRia() {
				return ria_;
			}

			public Builder setRia(int value) {
				bitField0_ |= 0x00000010;
				ria_ = value;
				onChanged();
				return this;
			}

			public Builder clearRia() {
				bitField0_ = (bitField0_ & ~0x00000010);
				ria_ = 0;
				onChanged();
				return this;
			}

			private int webserver_;

			public boolean hasWebserver() {
				return ((bitField0_ & 0x00000020) == 0x00000020);
			}

			public int getWebserver() {
				return webserver_;
			}

			public Builder setWebserver(int value) {
				bitField0_ |= 0x00000020;
				webserver_ = value;
				onChanged();
				return this;
			}

			public Builder clearWebserver() {
				bitField0_ = (bitField0_ & ~0x00000020);
				webserver_ = 0;
				onChanged();
				return this;
			}

			private int php_;

			public boolean hasPhp() {
				return ((bitField0_ & 0x00000040) == 0x00000040);
			}

			public int getPhp() {
				return php_;
			}

			public Builder setPhp(int value) {
				bitField0_ |= 0x00000040;
				php_ = value;
				onChanged();
				return this;
			}

			public Builder clearPhp() {
				bitField0_ = (bitField0_ & ~0x00000040);
				php_ = 0;
				onChanged();
				return this;
			}

			private int messagebroker_;

			public boolean hasMessagebroker() {
				return ((bitField0_ & 0x00000080) == 0x00000080);
			}

			public int getMessagebroker() {
				return messagebroker_;
			}

			public Builder setMessagebroker(int value) {
				bitField0_ |= 0x00000080;
				messagebroker_ = value;
				onChanged();
				return this;
			}

			public Builder clearMessagebroker() {
				bitField0_ = (bitField0_ & ~0x00000080);
				messagebroker_ = 0;
				onChanged();
				return this;
			}

			private int zos_;

			public boolean hasZos() {
				return ((bitField0_ & 0x00000100) == 0x00000100);
			}

			public int getZos() {
				return zos_;
			}

			public Builder setZos(int value) {
				bitField0_ |= 0x00000100;
				zos_ = value;
				onChanged();
				return this;
			}

			public Builder clearZos() {
				bitField0_ = (bitField0_ & ~0x00000100);
				zos_ = 0;
				onChanged();
				return this;
			}

			private int sysmonitoring_;

			public boolean hasSysmonitoring() {
				return ((bitField0_ & 0x00000200) == 0x00000200);
			}

			public int getSysmonitoring() {
				return sysmonitoring_;
			}

			public Builder setSysmonitoring(int value) {
				bitField0_ |= 0x00000200;
				sysmonitoring_ = value;
				onChanged();
				return this;
			}

			public Builder clearSysmonitoring() {
				bitField0_ = (bitField0_ & ~0x00000200);
				sysmonitoring_ = 0;
				onChanged();
				return this;
			}

			private int nosql_;

			public boolean hasNosql() {
				return ((bitField0_ & 0x00000400) == 0x00000400);
			}

			public int getNosql() {
				return nosql_;
			}

			public Builder setNosql(int value) {
				bitField0_ |= 0x00000400;
				nosql_ = value;
				onChanged();
				return this;
			}

			public Builder clearNosql() {
				bitField0_ = (bitField0_ & ~0x00000400);
				nosql_ = 0;
				onChanged();
				return this;
			}

			private int nodejs_;

			public boolean hasNodejs() {
				return ((bitField0_ & 0x00000800) == 0x00000800);
			}

			public int getNodejs() {
				return nodejs_;
			}

			public Builder setNodejs(int value) {
				bitField0_ |= 0x00000800;
				nodejs_ = value;
				onChanged();
				return this;
			}

			public Builder clearNodejs() {
				bitField0_ = (bitField0_ & ~0x00000800);
				nodejs_ = 0;
				onChanged();
				return this;
			}

			private int database_;

			public boolean hasDatabase() {
				return ((bitField0_ & 0x00001000) == 0x00001000);
			}

			public int getDatabase() {
				return database_;
			}

			public Builder setDatabase(int value) {
				bitField0_ |= 0x00001000;
				database_ = value;
				onChanged();
				return this;
			}

			public Builder clearDatabase() {
				bitField0_ = (bitField0_ & ~0x00001000);
				database_ = 0;
				onChanged();
				return this;
			}
		}
	}

	public interface AgentUsageOrBuilder extends MessageOrBuilder {
		boolean hasTime();

		long getTime();

		boolean hasJava();

		int getJava();

		boolean hasDotNet();

		int getDotNet();

		boolean hasSdk();

		int getSdk();

		boolean hasRia();

		int getRia();

		boolean hasWebserver();

		int getWebserver();

		boolean hasPhp();

		int getPhp();

		boolean hasMessagebroker();

		int getMessagebroker();

		boolean hasZos();

		int getZos();

		boolean hasSysmonitoring();

		int getSysmonitoring();

		boolean hasNosql();

		int getNosql();

		boolean hasNodejs();

		int getNodejs();

		boolean hasDatabase();

		int getDatabase();
	}

	public static final class CallingHomeResponse extends GeneratedMessage implements CallingHomeResponseOrBuilder {
		private static final CallingHomeResponse defaultInstance;

		private CallingHomeResponse(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
			super(builder);
			unknownFields = builder.getUnknownFields();
		}

		private CallingHomeResponse(boolean isDefault) {
			unknownFields = UnknownFieldSet.getDefaultInstance();
		}

		public static CallingHomeResponse getDefaultInstance() {
			return defaultInstance;
		}

		public CallingHomeResponse getDefaultInstanceForType() {
			return defaultInstance;
		}

		private final UnknownFieldSet unknownFields;

		public final UnknownFieldSet getUnknownFields() {
			return unknownFields;
		}

		private CallingHomeResponse(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			initFields();
			int mutable_bitField0_ = 0;
			com.google.protobuf.UnknownFieldSet.Builder unknownFields = com.google.protobuf.UnknownFieldSet.newBuilder();
			try {
				boolean done = false;
				while (!done) {
					int tag = input.readTag();
					switch (tag) {
						case 0: {
							done = true;
							break;
						}
						default: {
							if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
								done = true;
							}
							break;
						}
						case 8: {
							int rawValue = input.readEnum();
							CommandType value = CommandType.valueOf(rawValue);
							if (value == null) {
								unknownFields.mergeVarintField(1, rawValue);
							} else {
								bitField0_ |= 0x00000001;
								command_ = value;
							}
							break;
						}
						case 18: {
							bitField0_ |= 0x00000002;
							commandData_ = input.readBytes();
							break;
						}
						case 26: {
							com.google.protobuf.ByteString bs = input.readBytes();
							bitField0_ |= 0x00000004;
							uiMessage_ = bs;
							break;
						}
						case 32: {
							int rawValue = input.readEnum();
							Result value = Result.valueOf(rawValue);
							if (value == null) {
								unknownFields.mergeVarintField(4, rawValue);
							} else {
								bitField0_ |= 0x00000008;
								result_ = value;
							}
							break;
						}
						case 42: {
							bitField0_ |= 0x00000010;
							requestSignature_ = input.readBytes();
							break;
						}
					}
				}
			} catch (InvalidProtocolBufferException ex) {
				throw ex.setUnfinishedMessage(this);
			} catch (java.io.IOException ex) {
				throw new InvalidProtocolBufferException(ex.getMessage()).setUnfinishedMessage(this);
			} finally {
				this.unknownFields = unknownFields.build();
				makeExtensionsImmutable();
			}
		}

		public static final Descriptors.Descriptor getDescriptor() {
			return callingHomeResponseDescriptor;
		}

		protected FieldAccessorTable internalGetFieldAccessorTable() {
			return callingHomeResponseFieldAccessorTable.ensureFieldAccessorsInitialized(CallingHomeResponse.class, Builder.class);
		}

		public static Parser<CallingHomeResponse> PARSER = new AbstractParser<CallingHomeResponse>() {
			public CallingHomeResponse parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
				return new CallingHomeResponse(input, extensionRegistry);
			}
		};

		@Override
		public Parser<CallingHomeResponse> getParserForType() {
			return PARSER;
		}

		public enum CommandType implements com.google.protobuf.ProtocolMessageEnum {
			NO_COMMAND(0, 0),
			DEACTIVATE(1, 1),
			IMPORT(2, 2),
			ADD_VOLUME(3, 3),
			;

			public static final int NO_COMMAND_VALUE = 0;
			public static final int DEACTIVATE_VALUE = 1;
			public static final int IMPORT_VALUE = 2;
			public static final int ADD_VOLUME_VALUE = 3;

			public final int getNumber() {
				return value;
			}

			public static CommandType valueOf(int value) {
				switch (value) {
					case 0:
						return NO_COMMAND;
					case 1:
						return DEACTIVATE;
					case 2:
						return IMPORT;
					case 3:
						return ADD_VOLUME;
					default:
						return null;
				}
			}

			public static com.google.protobuf.Internal.EnumLiteMap<CommandType> internalGetValueMap() {
				return valueMap;
			}

			private static com.google.protobuf.Internal.EnumLiteMap<CommandType> valueMap;

			public final com.google.protobuf.Descriptors.EnumValueDescriptor getValueDescriptor() {
				return getDescriptor().getValues().get(index);
			}

			public final com.google.protobuf.Descriptors.EnumDescriptor getDescriptorForType() {
				return getDescriptor();
			}

			public static final com.google.protobuf.Descriptors.EnumDescriptor getDescriptor() {
				return CallingHomeResponse.getDescriptor().getEnumTypes().get(0);
			}

			private static final CommandType[] VALUES = values();

			public static CommandType valueOf(com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
				if (desc.getType() != getDescriptor()) {
					throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
				}
				return VALUES[desc.getIndex()];
			}

			private final int index;
			private final int value;

			private CommandType(int index, int value) {
				this.index = index;
				this.value = value;
			}

			static {
				valueMap = new com.google.protobuf.Internal.EnumLiteMap<CommandType>() {
					public CommandType findValueByNumber(int number) {
						return CommandType.valueOf(number);
					}
				};
			}
		}

		public enum Result implements com.google.protobuf.ProtocolMessageEnum {
			NO_RESULT(0, 0),
			SUCCESS(1, 1),
			ERROR(2, 2),
			;

			public static final int NO_RESULT_VALUE = 0;
			public static final int SUCCESS_VALUE = 1;
			public static final int ERROR_VALUE = 2;

			public final int getNumber() {
				return value;
			}

			public static Result valueOf(int value) {
				switch (value) {
					case 0:
						return NO_RESULT;
					case 1:
						return SUCCESS;
					case 2:
						return ERROR;
					default:
						return null;
				}
			}

			public static com.google.protobuf.Internal.EnumLiteMap<Result> internalGetValueMap() {
				return valueMap;
			}

			private static com.google.protobuf.Internal.EnumLiteMap<Result> valueMap;

			public final com.google.protobuf.Descriptors.EnumValueDescriptor getValueDescriptor() {
				return getDescriptor().getValues().get(index);
			}

			public final com.google.protobuf.Descriptors.EnumDescriptor getDescriptorForType() {
				return getDescriptor();
			}

			public static final com.google.protobuf.Descriptors.EnumDescriptor getDescriptor() {
				return CallingHomeResponse.getDescriptor().getEnumTypes().get(1);
			}

			private static final Result[] VALUES = values();

			public static Result valueOf(com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
				if (desc.getType() != getDescriptor()) {
					throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
				}
				return VALUES[desc.getIndex()];
			}

			private final int index;
			private final int value;

			private Result(int index, int value) {
				this.index = index;
				this.value = value;
			}

			static {
				valueMap = new com.google.protobuf.Internal.EnumLiteMap<Result>() {
					public Result findValueByNumber(int number) {
						return Result.valueOf(number);
					}
				};
			}
		}

		private int bitField0_;

		public static final int COMMAND_FIELD_NUMBER = 1;
		private CommandType command_;

		public boolean hasCommand() {
			return ((bitField0_ & 0x00000001) == 0x00000001);
		}

		public CommandType getCommand() {
			return command_;
		}

		public static final int COMMANDDATA_FIELD_NUMBER = 2;
		private com.google.protobuf.ByteString commandData_;

		public boolean hasCommandData() {
			return ((bitField0_ & 0x00000002) == 0x00000002);
		}

		public com.google.protobuf.ByteString getCommandData() {
			return commandData_;
		}

		public static final int UIMESSAGE_FIELD_NUMBER = 3;
		private Object uiMessage_;

		public boolean hasUiMessage() {
			return ((bitField0_ & 0x00000004) == 0x00000004);
		}

		public String getUiMessage() {
			Object ref = uiMessage_;
			if (ref instanceof String) {
				return (String) ref;
			} else {
				com.google.protobuf.ByteString bs = (com.google.protobuf.ByteString) ref;
				String s = bs.toStringUtf8();
				if (bs.isValidUtf8()) {
					uiMessage_ = s;
				}
				return s;
			}
		}

		public com.google.protobuf.ByteString getUiMessageBytes() {
			Object ref = uiMessage_;
			if (ref instanceof String) {
				com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
				uiMessage_ = b;
				return b;
			} else {
				return (com.google.protobuf.ByteString) ref;
			}
		}

		public static final int RESULT_FIELD_NUMBER = 4;
		private Result result_;

		public boolean hasResult() {
			return ((bitField0_ & 0x00000008) == 0x00000008);
		}

		public Result getResult() {
			return result_;
		}

		public static final int REQUESTSIGNATURE_FIELD_NUMBER = 5;
		private com.google.protobuf.ByteString requestSignature_;

		public boolean hasRequestSignature() {
			return ((bitField0_ & 0x00000010) == 0x00000010);
		}

		public com.google.protobuf.ByteString getRequestSignature() {
			return requestSignature_;
		}

		private void initFields() {
			command_ = CommandType.NO_COMMAND;
			commandData_ = com.google.protobuf.ByteString.EMPTY;
			uiMessage_ = "";
			result_ = Result.NO_RESULT;
			requestSignature_ = com.google.protobuf.ByteString.EMPTY;
		}

		private byte memoizedIsInitialized = -1;

		public final boolean isInitialized() {
			byte isInitialized = memoizedIsInitialized;
			if (isInitialized == 1) {
				return true;
			}
			if (isInitialized == 0) {
				return false;
			}
			memoizedIsInitialized = 1;
			return true;
		}

		public void writeTo(CodedOutputStream output) throws java.io.IOException {
			getSerializedSize();
			if (((bitField0_ & 0x00000001) == 0x00000001)) {
				output.writeEnum(1, command_.getNumber());
			}
			if (((bitField0_ & 0x00000002) == 0x00000002)) {
				output.writeBytes(2, commandData_);
			}
			if (((bitField0_ & 0x00000004) == 0x00000004)) {
				output.writeBytes(3, getUiMessageBytes());
			}
			if (((bitField0_ & 0x00000008) == 0x00000008)) {
				output.writeEnum(4, result_.getNumber());
			}
			if (((bitField0_ & 0x00000010) == 0x00000010)) {
				output.writeBytes(5, requestSignature_);
			}
			getUnknownFields().writeTo(output);
		}

		private int memoizedSerializedSize = -1;

		public int getSerializedSize() {
			int size = memoizedSerializedSize;
			if (size != -1) {
				return size;
			}

			size = 0;
			if (((bitField0_ & 0x00000001) == 0x00000001)) {
				size += CodedOutputStream.computeEnumSize(1, command_.getNumber());
			}
			if (((bitField0_ & 0x00000002) == 0x00000002)) {
				size += CodedOutputStream.computeBytesSize(2, commandData_);
			}
			if (((bitField0_ & 0x00000004) == 0x00000004)) {
				size += CodedOutputStream.computeBytesSize(3, getUiMessageBytes());
			}
			if (((bitField0_ & 0x00000008) == 0x00000008)) {
				size += CodedOutputStream.computeEnumSize(4, result_.getNumber());
			}
			if (((bitField0_ & 0x00000010) == 0x00000010)) {
				size += CodedOutputStream.computeBytesSize(5, requestSignature_);
			}
			size += getUnknownFields().getSerializedSize();
			memoizedSerializedSize = size;
			return size;
		}

		private static final long serialVersionUID = 0L;

		static {
			defaultInstance = new CallingHomeResponse(true);
			defaultInstance.initFields();
		}

		protected Object writeReplace() throws ObjectStreamException {
			return super.writeReplace();
		}

		public static CallingHomeResponse parseFrom(com.google.protobuf.ByteString data) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}

		public static CallingHomeResponse parseFrom(com.google.protobuf.ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}

		public static CallingHomeResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}

		public static CallingHomeResponse parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}

		public static CallingHomeResponse parseFrom(java.io.InputStream input) throws java.io.IOException {
			return PARSER.parseFrom(input);
		}

		public static CallingHomeResponse parseFrom(java.io.InputStream input, ExtensionRegistryLite extensionRegistry) throws java.io.IOException {
			return PARSER.parseFrom(input, extensionRegistry);
		}

		public static CallingHomeResponse parseDelimitedFrom(java.io.InputStream input) throws java.io.IOException {
			return PARSER.parseDelimitedFrom(input);
		}

		public static CallingHomeResponse parseDelimitedFrom(java.io.InputStream input, ExtensionRegistryLite extensionRegistry) throws java.io.IOException {
			return PARSER.parseDelimitedFrom(input, extensionRegistry);
		}

		public static CallingHomeResponse parseFrom(CodedInputStream input) throws java.io.IOException {
			return PARSER.parseFrom(input);
		}

		public static CallingHomeResponse parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws java.io.IOException {
			return PARSER.parseFrom(input, extensionRegistry);
		}

		public static Builder newBuilder() {
			return Builder.create();
		}

		public Builder newBuilderForType() {
			return newBuilder();
		}

		public static Builder newBuilder(CallingHomeResponse prototype) {
			return newBuilder().mergeFrom(prototype);
		}

		public Builder toBuilder() {
			return newBuilder(this);
		}

		@Override
		protected Builder newBuilderForType(BuilderParent parent) {
			Builder builder = new Builder(parent);
			return builder;
		}

		public static final class Builder extends GeneratedMessage.Builder<Builder> implements CallingHomeResponseOrBuilder {
			public static final Descriptors.Descriptor getDescriptor() {
				return callingHomeResponseDescriptor;
			}

			protected FieldAccessorTable internalGetFieldAccessorTable() {
				return callingHomeResponseFieldAccessorTable.ensureFieldAccessorsInitialized(CallingHomeResponse.class, Builder.class);
			}

			// Construct using LicenseWSProto.CallingHomeResponse.newBuilder()
			private Builder() {
				maybeForceBuilderInitialization();
			}

			private Builder(BuilderParent parent) {
				super(parent);
				maybeForceBuilderInitialization();
			}

			private void maybeForceBuilderInitialization() {
				if (GeneratedMessage.alwaysUseFieldBuilders) {
				}
			}

			private static Builder create() {
				return new Builder();
			}

			public Builder clear() {
				super.clear();
				command_ = CommandType.NO_COMMAND;
				bitField0_ = (bitField0_ & ~0x00000001);
				commandData_ = com.google.protobuf.ByteString.EMPTY;
				bitField0_ = (bitField0_ & ~0x00000002);
				uiMessage_ = "";
				bitField0_ = (bitField0_ & ~0x00000004);
				result_ = Result.NO_RESULT;
				bitField0_ = (bitField0_ & ~0x00000008);
				requestSignature_ = com.google.protobuf.ByteString.EMPTY;
				bitField0_ = (bitField0_ & ~0x00000010);
				return this;
			}

			public Builder clone() {
				return create().mergeFrom(buildPartial());
			}

			public Descriptors.Descriptor getDescriptorForType() {
				return callingHomeResponseDescriptor;
			}

			public CallingHomeResponse getDefaultInstanceForType() {
				return CallingHomeResponse.getDefaultInstance();
			}

			public CallingHomeResponse build() {
				CallingHomeResponse result = buildPartial();
				if (!result.isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return result;
			}

			public CallingHomeResponse buildPartial() {
				CallingHomeResponse result = new CallingHomeResponse(this);
				int from_bitField0_ = bitField0_;
				int to_bitField0_ = 0;
				if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
					to_bitField0_ |= 0x00000001;
				}
				result.command_ = command_;
				if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
					to_bitField0_ |= 0x00000002;
				}
				result.commandData_ = commandData_;
				if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
					to_bitField0_ |= 0x00000004;
				}
				result.uiMessage_ = uiMessage_;
				if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
					to_bitField0_ |= 0x00000008;
				}
				result.result_ = result_;
				if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
					to_bitField0_ |= 0x00000010;
				}
				result.requestSignature_ = requestSignature_;
				result.bitField0_ = to_bitField0_;
				onBuilt();
				return result;
			}

			public Builder mergeFrom(Message other) {
				if (other instanceof CallingHomeResponse) {
					return mergeFrom((CallingHomeResponse) other);
				} else {
					super.mergeFrom(other);
					return this;
				}
			}

			public Builder mergeFrom(CallingHomeResponse other) {
				if (other == CallingHomeResponse.getDefaultInstance()) {
					return this;
				}
				if (other.hasCommand()) {
					setCommand(other.getCommand());
				}
				if (other.hasCommandData()) {
					setCommandData(other.getCommandData());
				}
				if (other.hasUiMessage()) {
					bitField0_ |= 0x00000004;
					uiMessage_ = other.uiMessage_;
					onChanged();
				}
				if (other.hasResult()) {
					setResult(other.getResult());
				}
				if (other.hasRequestSignature()) {
					setRequestSignature(other.getRequestSignature());
				}
				this.mergeUnknownFields(other.getUnknownFields());
				return this;
			}

			public final boolean isInitialized() {
				return true;
			}

			public Builder mergeFrom(CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws java.io.IOException {
				CallingHomeResponse parsedMessage = null;
				try {
					parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
				} catch (InvalidProtocolBufferException e) {
					parsedMessage = (CallingHomeResponse) e.getUnfinishedMessage();
					throw e;
				} finally {
					if (parsedMessage != null) {
						mergeFrom(parsedMessage);
					}
				}
				return this;
			}

			private int bitField0_;

			private CommandType command_ = CommandType.NO_COMMAND;

			public boolean hasCommand() {
				return ((bitField0_ & 0x00000001) == 0x00000001);
			}

			public CommandType getCommand() {
				return command_;
			}

			public Builder setCommand(CommandType value) {
				if (value == null) {
					throw new NullPointerException();
				}
				bitField0_ |= 0x00000001;
				command_ = value;
				onChanged();
				return this;
			}

			public Builder clearCommand() {
				bitField0_ = (bitField0_ & ~0x00000001);
				command_ = CommandType.NO_COMMAND;
				onChanged();
				return this;
			}

			private com.google.protobuf.ByteString commandData_ = com.google.protobuf.ByteString.EMPTY;

			public boolean hasCommandData() {
				return ((bitField0_ & 0x00000002) == 0x00000002);
			}

			public com.google.protobuf.ByteString getCommandData() {
				return commandData_;
			}

			public Builder setCommandData(com.google.protobuf.ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				bitField0_ |= 0x00000002;
				commandData_ = value;
				onChanged();
				return this;
			}

			public Builder clearCommandData() {
				bitField0_ = (bitField0_ & ~0x00000002);
				commandData_ = getDefaultInstance().getCommandData();
				onChanged();
				return this;
			}

			private Object uiMessage_ = "";

			public boolean hasUiMessage() {
				return ((bitField0_ & 0x00000004) == 0x00000004);
			}

			public String getUiMessage() {
				Object ref = uiMessage_;
				if (!(ref instanceof String)) {
					String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
					if (((com.google.protobuf.ByteString) ref).isValidUtf8()) {
						uiMessage_ = s;
					}
					return s;
				} else {
					return (String) ref;
				}
			}

			public com.google.protobuf.ByteString getUiMessageBytes() {
				Object ref = uiMessage_;
				if (ref instanceof String) {
					com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
					uiMessage_ = b;
					return b;
				} else {
					return (com.google.protobuf.ByteString) ref;
				}
			}

			public Builder setUiMessage(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				bitField0_ |= 0x00000004;
				uiMessage_ = value;
				onChanged();
				return this;
			}

			public Builder clearUiMessage() {
				bitField0_ = (bitField0_ & ~0x00000004);
				uiMessage_ = getDefaultInstance().getUiMessage();
				onChanged();
				return this;
			}

			public Builder setUiMessageBytes(com.google.protobuf.ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				bitField0_ |= 0x00000004;
				uiMessage_ = value;
				onChanged();
				return this;
			}

			private Result result_ = Result.NO_RESULT;

			public boolean hasResult() {
				return ((bitField0_ & 0x00000008) == 0x00000008);
			}

			public Result getResult() {
				return result_;
			}

			public Builder setResult(Result value) {
				if (value == null) {
					throw new NullPointerException();
				}
				bitField0_ |= 0x00000008;
				result_ = value;
				onChanged();
				return this;
			}

			public Builder clearResult() {
				bitField0_ = (bitField0_ & ~0x00000008);
				result_ = Result.NO_RESULT;
				onChanged();
				return this;
			}

			private com.google.protobuf.ByteString requestSignature_ = com.google.protobuf.ByteString.EMPTY;

			public boolean hasRequestSignature() {
				return ((bitField0_ & 0x00000010) == 0x00000010);
			}

			public com.google.protobuf.ByteString getRequestSignature() {
				return requestSignature_;
			}

			public Builder setRequestSignature(com.google.protobuf.ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				bitField0_ |= 0x00000010;
				requestSignature_ = value;
				onChanged();
				return this;
			}

			public Builder clearRequestSignature() {
				bitField0_ = (bitField0_ & ~0x00000010);
				requestSignature_ = getDefaultInstance().getRequestSignature();
				onChanged();
				return this;
			}
		}
	}

	public interface CallingHomeResponseOrBuilder extends MessageOrBuilder {
		boolean hasCommand();

		CallingHomeResponse.CommandType getCommand();

		boolean hasCommandData();

		com.google.protobuf.ByteString getCommandData();

		boolean hasUiMessage();

		String getUiMessage();

		com.google.protobuf.ByteString getUiMessageBytes();

		boolean hasResult();

		CallingHomeResponse.Result getResult();

		boolean hasRequestSignature();

		com.google.protobuf.ByteString getRequestSignature();
	}

	public static com.google.protobuf.Descriptors.FileDescriptor getDescriptor() {
		return protoFileDescriptor;
	}

	private static com.google.protobuf.Descriptors.FileDescriptor protoFileDescriptor;

	static {
		String[] descriptorData = { "\nKsrc/com/dynatrace/diagnostics/server/shared/license/ws/LicenseWSProto.proto\u0012\nlicense.ws\"\u00f8\u0001\n\u0012CallingHomeRequest\u0012\u0015\n\rlicenseNumber\u0018\u0001 \u0001(\t\u0012\u0015\n\ractivationKey\u0018\u0002 \u0001(\t\u0012\u0018\n\u0010currentUemVolume\u0018\u0003 \u0001(\u0003\u0012\u001f\n\u0017currentAgentHoursVolume\u0018\u0004 \u0001(\u0003\u0012*\n\nagentUsage\u0018\u0005 \u0003(\u000b2\u0016.license.ws.AgentUsage\u0012\u0013\n\u000brequestTime\u0018\u0006 \u0001(\u0003\u0012$\n\u0007version\u0018\u0007 \u0001(\u000b2\u0013.license.ws.Version\u0012\u0012\n\nserverName\u0018\b \u0001(\t\"N\n\u0007Version\u0012\r\n\u0005major\u0018\u0001 \u0001(\u0005\u0012\r\n\u0005minor\u0018\u0002 \u0001(\u0005\u0012\u0010\n\brevision\u0018\u0003 \u0001(\u0005\u0012", "\u0013\n\u000bbuildNumber\u0018\u0004 \u0001(\u0005\"\u00de\u0001\n\nAgentUsage\u0012\f\n\u0004time\u0018\u0001 \u0001(\u0003\u0012\f\n\u0004java\u0018\u0002 \u0001(\u0005\u0012\u000e\n\u0006dotNet\u0018\u0003 \u0001(\u0005\u0012\u000b\n\u0003sdk\u0018\u0004 \u0001(\u0005\u0012\u000b\n\u0003ria\u0018\u0005 \u0001(\u0005\u0012\u0011\n\twebserver\u0018\u0006 \u0001(\u0005\u0012\u000b\n\u0003php\u0018\u0007 \u0001(\u0005\u0012\u0015\n\rmessagebroker\u0018\b \u0001(\u0005\u0012\u000b\n\u0003zos\u0018\t \u0001(\u0005\u0012\u0015\n\rsysmonitoring\u0018\n \u0001(\u0005\u0012\r\n\u0005nosql\u0018\u000b \u0001(\u0005\u0012\u000e\n\u0006nodejs\u0018\f \u0001(\u0005\u0012\u0010\n\bdatabase\u0018\r \u0001(\u0005\"\u00c9\u0002\n\u0013CallingHomeResponse\u0012<\n\u0007command\u0018\u0001 \u0001(\u000e2+.license.ws.CallingHomeResponse.CommandType\u0012\u0013\n\u000bcommandData\u0018\u0002 \u0001(\f\u0012\u0011\n\tuiMessage\u0018\u0003 \u0001(\t\u00126\n\u0006result\u0018\u0004 \u0001(\u000e2&.license.ws", ".CallingHomeResponse.Result\u0012\u0018\n\u0010requestSignature\u0018\u0005 \u0001(\f\"I\n\u000bCommandType\u0012\u000e\n\nNO_COMMAND\u0010\u0000\u0012\u000e\n\nDEACTIVATE\u0010\u0001\u0012\n\n\u0006IMPORT\u0010\u0002\u0012\u000e\n\nADD_VOLUME\u0010\u0003\"/\n\u0006Result\u0012\r\n\tNO_RESULT\u0010\u0000\u0012\u000b\n\u0007SUCCESS\u0010\u0001\u0012\t\n\u0005ERROR\u0010\u0002B6\n2com.dynatrace.diagnostics.server.shared.license.wsH\u0001" };
		com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
			public com.google.protobuf.ExtensionRegistry assignDescriptors(com.google.protobuf.Descriptors.FileDescriptor root) {
				protoFileDescriptor = root;
				return null;
			}
		};
		com.google.protobuf.Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new com.google.protobuf.Descriptors.FileDescriptor[] {}, assigner);
	}

	private static final Descriptors.Descriptor callingHomeRequestDescriptor;
	private static GeneratedMessage.FieldAccessorTable callingHomeRequestFieldAccessorTable;
	static {
		callingHomeRequestDescriptor = getDescriptor().getMessageTypes().get(0);
		callingHomeRequestFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(callingHomeRequestDescriptor, new String[] { "LicenseNumber", "ActivationKey", "CurrentUemVolume", "CurrentAgentHoursVolume", "AgentUsage", "RequestTime", "Version", "ServerName", });
	}

	private static final Descriptors.Descriptor versionDescriptor;
	private static GeneratedMessage.FieldAccessorTable versionFieldAccessorTable;
	static {
		versionDescriptor = getDescriptor().getMessageTypes().get(1);
		versionFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(versionDescriptor, new String[] { "Major", "Minor", "Revision", "BuildNumber", });
	}

	private static final Descriptors.Descriptor agentUsageDescriptor;
	private static GeneratedMessage.FieldAccessorTable agentUsageFieldAccessorTable;
	static {
		agentUsageDescriptor = getDescriptor().getMessageTypes().get(2);
		agentUsageFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(agentUsageDescriptor, new String[] { "Time", "Java", "DotNet", "Sdk", "Ria", "Webserver", "Php", "Messagebroker", "Zos", "Sysmonitoring", "Nosql", "Nodejs", "Database", });
	}

	private static final Descriptors.Descriptor callingHomeResponseDescriptor;
	private static GeneratedMessage.FieldAccessorTable callingHomeResponseFieldAccessorTable;
	static {
		callingHomeResponseDescriptor = getDescriptor().getMessageTypes().get(3);
		callingHomeResponseFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(callingHomeResponseDescriptor, new String[] { "Command", "CommandData", "UiMessage", "Result", "RequestSignature", });
	}
}
