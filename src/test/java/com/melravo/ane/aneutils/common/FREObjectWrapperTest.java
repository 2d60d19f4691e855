/*
 * Builds FREObjectWrapper objects and reads them back through getFREObject. The no-argument form
 * makes an object whose boolean and string properties can be set, and the other form makes an
 * instance of the named class from the given constructor arguments.
 */
package com.melravo.ane.aneutils.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FREObjectWrapperTest {

	@Test
	public void setsBooleanAndStringProperties() throws Exception {
		FREObjectWrapper wrapper = new FREObjectWrapper();
		wrapper.setProperty("enabled", true);
		wrapper.setProperty("name", "ann");

		assertTrue(wrapper.getFREObject().getProperty("enabled").getAsBool());
		assertEquals("ann", wrapper.getFREObject().getProperty("name").getAsString());
	}

	@Test
	public void keepsClassAndConstructorArguments() {
		FREObjectWrapper wrapper = new FREObjectWrapper("flash.geom.Point", new FREObject[] {FREObject.newObject(1), FREObject.newObject(2)});
		// The toString shows the class name and the constructor arguments in order.
		assertEquals("flash.geom.Point(1, 2)", wrapper.getFREObject().toString());
	}
}
