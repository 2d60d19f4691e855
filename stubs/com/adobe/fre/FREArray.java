/*
 * Stand-in for the Adobe AIR runtime's Java API (com.adobe.fre), which no registry serves.
 * An ActionScript Array, or a Vector of a class. Only a Vector has the property "fixed"; a fixed
 * Vector keeps its length, and reading or writing past a Vector's end is a RangeError.
 */
package com.adobe.fre;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FREArray extends FREObject {

	/**
	 * Elements are held in this Java list, whereas AIR's FREArray only refers to an array living
	 * in the runtime.
	 */
	private final List<FREObject> elements;
	private final String vectorClass;
	private final boolean fixed;

	private FREArray(String vectorClass, int numElements, boolean fixed) {
		super(null, vectorClass == null ? "Array" : "Vector.<" + vectorClass + ">", null);
		this.elements = new ArrayList<FREObject>(Collections.nCopies(numElements, null));
		this.vectorClass = vectorClass;
		this.fixed = fixed;
	}

	public static FREArray newArray(int numElements) {
		return new FREArray(null, numElements, false);
	}

	public static FREArray newArray(String classname, int numElements, boolean fixed) {
		FREArray vector = new FREArray(classname, numElements, fixed);
		try {
			vector.setProperty("fixed", FREObject.newObject(fixed));
		} catch (FRETypeMismatchException e) {
			throw new IllegalStateException(e);
		}
		return vector;
	}

	public long getLength() {
		return elements.size();
	}

	public FREObject getObjectAt(long index) throws FREASErrorException {
		if (index < elements.size()) {
			return elements.get((int) index);
		}
		if (vectorClass != null) {
			throw new FREASErrorException("RangeError: index " + index + " is out of range " + elements.size());
		}
		return null;
	}

	public void setObjectAt(long index, FREObject value) throws FREASErrorException {
		boolean grows = vectorClass == null || (!fixed && index == elements.size());
		if (index >= elements.size() && !grows) {
			throw new FREASErrorException("RangeError: index " + index + " is out of range " + elements.size());
		}
		while (elements.size() <= index) {
			elements.add(null);
		}
		elements.set((int) index, value);
	}

	@Override
	public String toString() {
		return (vectorClass == null ? "" : "Vector.<" + vectorClass + ">") + elements;
	}
}
