/*
 * Represents a named API category with a display color, used to label scripts; ordering, equality
 * and hashing go by name alone, so the color never affects identity. serialize writes the name as
 * modified UTF-8 followed by the color packed into one int, and deserialize reverses that into an
 * instance made with the no-argument constructor. The static constants are fixed, pre-colored
 * categories that other classes reuse.
 */
package com.dynatrace.diagnostics.browser.server.metadata;

import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import lombok.Getter;
import lombok.Setter;

public final class Api implements Comparable<Api> {

	@Getter
	private String name;
	
	@Getter @Setter
	private RgbColor color;
	
	/**
	 * Default constructor needed by deserialization
	 */
	public Api() {
		// Both fields stay null until deserialize fills them, and every name-based method below
		// reads the name.
		this(null, (RgbColor) null);
	}
	
	public Api(String api, int r, int g, int b) {
		this(api, new RgbColor(r, g, b));
	}
	
	public Api(String api, RgbColor color) {
		this.name = api;
		this.color = color;
	}
	
	/**
	 * Compares names only, so two Apis with the same name and different colors are equal and share
	 * a hash code.
	 */
	public int compareTo(Api o) {
		return getName().compareTo(o.getName());
	}
	
	public int hashCode() {
		return getName().hashCode();
	}
	
	public boolean equals(Object obj) {
		if (obj instanceof Api)
			return compareTo((Api) obj) == 0;
		else
			return false;
	}
	
	public String toString() {
		return getName();
	}
	
	public void serialize(DataOutputStream output) throws IOException {
		output.writeUTF(getName());
		// Packs the channels into one int as 0xRRGGBB; NETWORK's 0xff, 0x99, 0x99 is written as
		// 0xFF9999.
		output.writeInt(getColor().getRed() << 16 | getColor().getGreen() << 8 | getColor().getBlue());
	}
	
	public void deserialize(DataInputStream input) throws IOException {
		String name = input.readUTF();
		int rgb = input.readInt();
		this.name = name;
		// Shifting and masking each byte with 0xFF undoes the packing, so 0xFF9999 becomes red
		// 255, green 153, blue 153.
		this.color = new RgbColor(rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF);
	}
	
	public static final Api DYNATRACE = new Api(MessageConstants.STATISTICS_API_DYNATRACE, 0, 0, 0);
	public static final Api NETWORK_FAILED = new Api(MessageConstants.STATISTICS_API_NETWORK_ERROR, 0xff, 0x60, 0x60);
	public static final Api NETWORK = new Api(MessageConstants.STATISTICS_API_NETWORK, 0xff, 0x99, 0x99);
	public static final Api JAVASCRIPT = new Api(MessageConstants.STATISTICS_API_JAVASCRIPT, 0x99, 0xff, 0x99);
	public static final Api DOM = new Api(MessageConstants.STATISTICS_API_DOM, 0xff, 0xff, 0x99);
	public static final Api NONE = new Api(MessageConstants.STATISTICS_API_NONE, 0x80, 0x80, 0x80);
}
