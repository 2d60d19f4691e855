/*
 * Stand-in for the Adobe AIR runtime's Java API (com.adobe.fre), which no registry serves.
 * An ActionScript ByteArray: its "length" property sizes it, and its bytes are read and written
 * through getBytes between acquire and release.
 */
package com.adobe.fre;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class FREByteArray extends FREObject {

	private byte[] bytes = new byte[0];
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
	}

	public long getLength() {
		checkAcquired();
		return bytes.length;
	}

	public ByteBuffer getBytes() {
		checkAcquired();
		return ByteBuffer.wrap(bytes);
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
