/*
 * Stand-in for the Adobe AIR runtime's Java API (com.adobe.fre), which no registry serves.
 * An ActionScript BitmapData of a given size.
 */
package com.adobe.fre;

public class FREBitmapData extends FREObject {

	private FREBitmapData(int width, int height) {
		super(null, "flash.display.BitmapData", new FREObject[] {newObject(width), newObject(height)});
	}

	/**
	 * Ignores transparent and fillColor, which AIR's newBitmapData applies to the new bitmap.
	 */
	public static FREBitmapData newBitmapData(int width, int height, boolean transparent, Byte[] fillColor) {
		return new FREBitmapData(width, height);
	}
}
