/*
 * Stand-in for the Adobe AIR runtime's Java API (com.adobe.fre), which no registry serves.
 * An ActionScript value: a Boolean, int, Number or String, or an instance of a class made by name
 * with its constructor arguments and properties. Reads convert as the runtime does: a value read
 * as a type it does not hold throws FRETypeMismatchException.
 */
package com.adobe.fre;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Has no callMethod, which AIR's FREObject offers for calling ActionScript methods.
 */
public class FREObject {

	private final Object value;
	private final String className;
	private final FREObject[] constructorArgs;
	private final Map<String, FREObject> properties = new LinkedHashMap<String, FREObject>();

	protected FREObject(Object value, String className, FREObject[] constructorArgs) {
		this.value = value;
		this.className = className;
		this.constructorArgs = constructorArgs;
	}

	public static FREObject newObject(boolean value) {
		return new FREObject(value, null, null);
	}

	public static FREObject newObject(int value) {
		return new FREObject(value, null, null);
	}

	public static FREObject newObject(double value) {
		return new FREObject(value, null, null);
	}

	public static FREObject newObject(String value) {
		return new FREObject(value, null, null);
	}

	public static FREObject newObject(String className, FREObject[] constructorArgs) {
		// Only records the class name and arguments; AIR's newObject runs the ActionScript
		// constructor.
		return new FREObject(null, className, constructorArgs == null ? new FREObject[0] : constructorArgs.clone());
	}

	public boolean getAsBool() throws FRETypeMismatchException {
		return (Boolean) as(Boolean.class);
	}

	public int getAsInt() throws FRETypeMismatchException {
		double number = getAsDouble();
		if (number != (int) number) {
			throw new FRETypeMismatchException(this + " is not an int");
		}
		return (int) number;
	}

	public double getAsDouble() throws FRETypeMismatchException {
		return ((Number) as(Number.class)).doubleValue();
	}

	public String getAsString() throws FRETypeMismatchException {
		return (String) as(String.class);
	}

	private Object as(Class<?> type) throws FRETypeMismatchException {
		if (!type.isInstance(value)) {
			throw new FRETypeMismatchException(this + " is not a " + type.getSimpleName());
		}
		return value;
	}

	public FREObject getProperty(String propertyName) throws FRENoSuchNameException {
		// Only properties set through setProperty exist here; AIR would also read those the
		// ActionScript class defines.
		if (!properties.containsKey(propertyName)) {
			throw new FRENoSuchNameException(this + " has no property " + propertyName);
		}
		return properties.get(propertyName);
	}

	public void setProperty(String propertyName, FREObject propertyValue) throws FRETypeMismatchException {
		if (className == null) {
			throw new FRETypeMismatchException(this + " takes no properties");
		}
		properties.put(propertyName, propertyValue);
	}

	/** The value as ActionScript would show it, or the class name with its arguments and properties. */
	@Override
	public String toString() {
		if (className == null) {
			return value instanceof String ? "\"" + value + "\"" : String.valueOf(value);
		}
		StringBuilder text = new StringBuilder(className).append('(');
		for (int index = 0; index < constructorArgs.length; ++index) {
			text.append(index == 0 ? "" : ", ").append(constructorArgs[index]);
		}
		text.append(')');
		if (!properties.isEmpty()) {
			text.append(' ').append(properties);
		}
		return text.toString();
	}
}
