package com.youku.tv.assistant.test.volley;

/**
 * A class paired with a display name; toString returns the name.
 */
public class NamedClass {

	/**
	 * Public and mutable; toString reflects the current name.
	 */
	public String name;
	public Class<?> type;

	/**
	 * Neither value is checked for null.
	 */
	public NamedClass(String name, Class<?> type) {
		this.name = name;
		this.type = type;
	}

	@Override
	public String toString() {
		return name;
	}

}
