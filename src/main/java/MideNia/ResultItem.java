/*
 * Declares the item of named values that callers read and write: each name holds one or more
 * values reached by index, names come back in order, and the raw map and vector behind an item can
 * be read or replaced. Each read or write of values may throw DriverException.
 */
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
}
