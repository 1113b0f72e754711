package MideNia;

import java.util.HashMap;
import java.util.Vector;

/**
 * An item of named values as callers see it; RssItem is the view over a RequestInput.
 */
public interface ResultItem {

	void addValue(String name, String value) throws DriverException;

	void setValues(String name, Vector values) throws DriverException;

	void removeValue(String name) throws DriverException;

	void copyFrom(ResultItem item) throws DriverException;

	String getValue(String name) throws DriverException;

	String getValueAt(String name, int index) throws DriverException;

	String getValueByIndex(int index) throws DriverException;

	int getValueCount(String name) throws DriverException;

	String[] getNames();

	String[] listNames(String path);

	void setValue(String name, String value) throws DriverException;

	void setValueAt(String name, String value, int index) throws DriverException;

	void setCaching(boolean caching);

	boolean isMulti();

	HashMap getMap() throws DriverException;

	void setMap(HashMap map) throws DriverException;

	Vector getVector() throws DriverException;

	void setVector(Vector names) throws DriverException;

	default String getAttribute(String name) throws DriverException {
		return getValue(name);
	}

	// The names the API side's files call for the members above.

	default String get(String name) throws DriverException {
		return getValue(name);
	}

	default String getProperty(String name) throws DriverException {
		return getValue(name);
	}

	default void set(String name, String value) throws DriverException {
		setValue(name, value);
	}

	default void setProperty(String name, String value) throws DriverException {
		setValue(name, value);
	}

	default void put(String name, String value) throws DriverException {
		setValue(name, value);
	}

	default int count(String name) throws DriverException {
		return getValueCount(name);
	}

	default String getAt(String name, int index) throws DriverException {
		return getValueAt(name, index);
	}

	default void setAttributeMap(HashMap map) throws DriverException {
		setMap(map);
	}

	default void setMapping(HashMap map) throws DriverException {
		setMap(map);
	}

	default void setAttributeList(Vector values) throws DriverException {
		setVector(values);
	}

	default void setValues(Vector values) throws DriverException {
		setVector(values);
	}

	default void removeAttributes(String name) throws DriverException {
		removeValue(name);
	}
}
