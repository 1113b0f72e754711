/*
 * Stores named values case-insensitively: a lookup tries the exact name, then scans the keys
 * ignoring case. Writes reuse a name's slot in values or append a new one, and getNames lists
 * names by slot. One value is kept bare and several as a Vector, so list turns every entry into a
 * Vector before reads and writes.
 */
package MideNia;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * An item of the API calls (inputs, settings, rows): names ignore case and "name#" appends a value.
 * The map gives each name the index of its entry in the vector; an entry is a String, or a Vector of
 * Strings for a name with several values.
 */
public class ResultRow implements ResultItem {

	protected HashMap map = new HashMap();
	protected Vector values = new Vector();

	/** The name as stored, or null. */
	private String key(String name) {
		if (map.containsKey(name))
			return name;
		for (Object k : map.keySet())
			if (((String) k).equalsIgnoreCase(name))
				return (String) k;
		return null;
	}

	private Vector list(String name) {
		String k = key(name);
		// Several values come back as the stored Vector itself; a bare value or an absent name
		// yields a new one-element or empty Vector.
		Object v = k == null ? null : values.get((Integer) map.get(k));
		if (v instanceof Vector)
			return (Vector) v;
		Vector r = new Vector();
		if (v != null)
			r.add(v);
		return r;
	}

	private static String base(String name) {
		return name.endsWith("#") ? name.substring(0, name.length() - 1) : name;
	}

	@Override
	public void addValue(String name, String value) {
		// Both "tag" and "tag#" append to "tag", e.g. adding x to tag=a stores [a, x].
		Vector v = list(base(name));
		v.add(value);
		setValues(base(name), v);
	}

	@Override
	public void setValues(String name, Vector list) {
		String k = key(name);
		// An empty list stores an empty Vector, not a bare value.
		Object v = list.size() == 1 ? list.get(0) : new Vector(list);
		if (k == null) {
			// A new name takes the next slot, e.g. with two slots used it gets index 2.
			map.put(name, values.size());
			values.add(v);
		} else {
			values.set((Integer) map.get(k), v);
		}
	}

	@Override
	public void removeValue(String name) {
		if (name == null || name.equals("*")) {
			map = new HashMap();
			values = new Vector();
		} else if (key(name) != null) {
			// Only the map entry goes; the slot stays in values, so the other names keep their
			// indexes and order.
			map.remove(key(name));
		}
	}

	@Override
	public void copyFrom(ResultItem item) throws DriverException {
		StringUtils.copyValues(item, this, true);
	}

	@Override
	public String getValue(String name) {
		return getValueAt(name, 0);
	}

	@Override
	public String getValueAt(String name, int index) {
		Vector v = list(name);
		// An index past the values gives null; getValue reads index 0.
		return index < v.size() ? (String) v.get(index) : null;
	}

	@Override
	public String getValueByIndex(int index) {
		String[] names = getNames();
		// The index counts names in slot order, as getNames gives them.
		return index < names.length ? getValue(names[index]) : null;
	}

	@Override
	public int getValueCount(String name) {
		return list(name).size();
	}

	@Override
	public String[] getNames() {
		// Sorting by slot keeps the order names were first set, e.g. a then b gives [a, b] even
		// after a is set again.
		TreeMap<Integer, String> byIndex = new TreeMap<>();
		for (Object e : map.entrySet())
			byIndex.put((Integer) ((Map.Entry) e).getValue(), (String) ((Map.Entry) e).getKey());
		return byIndex.values().toArray(new String[0]);
	}

	@Override
	public String[] listNames(String path) {
		Vector<String> r = new Vector<>();
		for (String n : getNames())
			if (path == null || StringUtils.startsWith(n, path, true))
				r.add(n);
		return r.toArray(new String[0]);
	}

	/** One value for the name; "name#" appends it. */
	@Override
	public void setValue(String name, String value) {
		if (name.endsWith("#")) {
			addValue(name, value);
		} else {
			Vector v = new Vector();
			v.add(value);
			setValues(name, v);
		}
	}

	@Override
	public void setValueAt(String name, String value, int index) {
		Vector v = list(name);
		// Pads with nulls up to the index, so setting index 2 on one value gives [v0, null,
		// value].
		while (v.size() <= index)
			v.add(null);
		v.set(index, value);
		setValues(name, v);
	}

	@Override
	public void setCaching(boolean caching) {
	}

	@Override
	public boolean isMulti() {
		return false;
	}

	@Override
	public HashMap getMap() {
		return map;
	}

	@Override
	public void setMap(HashMap map) {
		this.map = map;
	}

	@Override
	public Vector getVector() {
		return values;
	}

	@Override
	public void setVector(Vector values) {
		this.values = values;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder("{");
		for (String n : getNames())
			b.append(b.length() > 1 ? ", " : "").append(n).append('=').append(getValueCount(n) > 1 ? list(n) : getValue(n));
		return b.append('}').toString();
	}
}
