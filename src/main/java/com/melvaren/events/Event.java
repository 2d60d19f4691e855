/*
 * Holds an event's type, payload and error code in protected fields for subclasses; the class
 * itself offers no getters.
 */
package com.melvaren.events;

/**
 * Base of the extensions' events: a type, its data and an error code (0 when none is given).
 */
public class Event {

	protected String _type;
	protected Object _data;
	protected int _errorCode;

	public Event(String type, Object data) {
		this(type, data, 0);
	}

	public Event(String type, Object data, int errorCode) {
		_type = type;
		_data = data;
		_errorCode = errorCode;
	}
}
