/*
 * Maps sample FREObjects to kinds with getObjectType: null gives NULL, integers and fractions both
 * give NUMBER, a plain newArray gives ARRAY, a typed newArray("String", ...) gives VECTOR, and a
 * flash.geom.Point instance, having no kind of its own, gives OBJECT.
 */
package com.melravo.ane.aneutils.common;

import static org.junit.Assert.assertEquals;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FREObjectTypeTest {

	@Test
	public void eachKindIsRecognised() {
		assertEquals(FREObjectType.NULL, FREObjectType.getObjectType(null));
		assertEquals(FREObjectType.NUMBER, FREObjectType.getObjectType(FREObject.newObject(3)));
		assertEquals(FREObjectType.NUMBER, FREObjectType.getObjectType(FREObject.newObject(0.5)));
		// Digits as text stay STRING, not NUMBER.
		assertEquals(FREObjectType.STRING, FREObjectType.getObjectType(FREObject.newObject("3")));
		assertEquals(FREObjectType.BOOLEAN, FREObjectType.getObjectType(FREObject.newObject(true)));
		assertEquals(FREObjectType.ARRAY, FREObjectType.getObjectType(FREArray.newArray(2)));
		assertEquals(FREObjectType.VECTOR, FREObjectType.getObjectType(FREArray.newArray("String", 2, false)));
		assertEquals(FREObjectType.BYTEARRAY, FREObjectType.getObjectType(FREByteArray.newByteArray()));
		assertEquals(FREObjectType.BITMAPDATA, FREObjectType.getObjectType(FREBitmapData.newBitmapData(2, 2, true, null)));
		assertEquals(FREObjectType.OBJECT, FREObjectType.getObjectType(FREObject.newObject("flash.geom.Point", null)));
	}
}
