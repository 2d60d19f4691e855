/*
 * Stand-in for the Adobe AIR runtime's Java API (com.adobe.fre), which no registry serves.
 * An ActionScript ByteArray: its "length" property sizes it, and its bytes are read and written
 * through getBytes between acquire and release. As in AIR, that buffer is valid only until release:
 * its writes are kept then, and it reads as zeros after.
 */
package com.adobe.fre;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class FREByteArray extends FREObject {

	private byte[] bytes = new byte[0];
	private byte[] view;
	private boolean acquired;

	private FREByteArray() {
		super(null, "flash.utils.ByteArray", null);
	}

	public static FREByteArray newByteArray() {
		return new FREByteArray();
	}

	@Override
	public void setProperty(String propertyName, FREObject propertyValue) throws FRETypeMismatchException {
		if ("length".equals(propertyName)) {
			bytes = Arrays.copyOf(bytes, propertyValue.getAsInt());
		} else {
			super.setProperty(propertyName, propertyValue);
		}
	}

	public void acquire() {
		acquired = true;
	}

	public void release() {
		acquired = false;
		if (view != null) {
			System.arraycopy(view, 0, bytes, 0, Math.min(view.length, bytes.length));
			Arrays.fill(view, (byte) 0);
			view = null;
		}
	}

	public long getLength() {
		checkAcquired();
		return bytes.length;
	}

	public ByteBuffer getBytes() {
		checkAcquired();
		if (view == null) {
			// Wraps a copy, not the ByteArray's own memory as AIR does, so writes reach bytes only
			// at release, cut to the shorter of the two lengths.
			view = bytes.clone();
		}
		return ByteBuffer.wrap(view);
	}

	private void checkAcquired() {
		if (!acquired) {
			throw new IllegalStateException("The ByteArray is not acquired");
		}
	}

	@Override
	public String toString() {
		return "ByteArray" + Arrays.toString(bytes);
	}
}
