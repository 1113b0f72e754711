package MideNia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * A named item of a request: names in order, each with its values, and child items. "name#"
 * appends a value, "name#n" is the n-th value counting from 1, and names that start with "_" are
 * hidden from callers that leave hidden names out.
 */
public class RequestInput {

	protected HashMap map = new HashMap();
	protected Vector names = new Vector();
	protected ArrayList children = new ArrayList();
	protected Vector selected = new Vector();
	protected boolean caching;

	private static String base(String name) {
		int i = name.indexOf('#');
		return i < 0 ? name : name.substring(0, i);
	}

	/** The n of "name#n"; 0 for a bare name and -1 for "name#". */
	private static int index(String name) {
		int i = name.indexOf('#');
		// "a" gives 0, "a#" gives -1 and "a#3" gives 3. "a#0" also gives 0 and so acts as a bare
		// name.
		return i < 0 ? 0 : i == name.length() - 1 ? -1 : StringUtils.toInt(name.substring(i + 1), -1);
	}

	private Vector values(String name, boolean includeHidden) {
		// Hidden means the name as given starts with "_"; the lookup itself uses the base name.
		return !includeHidden && name.startsWith("_") ? null : (Vector) map.get(base(name));
	}

	/** A bare name gets this one value, "name#" gets it appended and "name#n" has its n-th value set. */
	public void set(String name, String value) {
		Vector v = values(name, true);
		int n = index(name);
		// An n within the existing values replaces one. "name#", or an n past the end, appends:
		// "a#5" on two values adds a third.
		if (n > 0 && v != null && n <= v.size()) {
			v.set(n - 1, value);
		} else if (n != 0) {
			addValue(name, value);
		} else {
			v = new Vector();
			v.add(value);
			// The other branches keep the rest of the values; a bare name drops them all.
			setValues(name, v);
		}
	}

	public void addValue(String name, String value) {
		String b = base(name);
		if (!map.containsKey(b)) {
			// A new name goes to the end of the order.
			names.add(b);
			map.put(b, new Vector());
		}
		((Vector) map.get(b)).add(value);
	}

	/** Replaces the values of a name, keeping its place; null removes the name. */
	public void setValues(String name, Vector values) {
		String b = base(name);
		if (values == null) {
			removeValue(b);
			return;
		}
		if (!map.containsKey(b))
			names.add(b);
		// Stores a copy, so the caller's vector stays separate.
		map.put(b, new Vector(values));
	}

	/** Removes a name; null or "*" removes every name. */
	public void removeValue(String name) {
		if (name == null || name.equals("*")) {
			map.clear();
			names.clear();
		} else {
			map.remove(base(name));
			// The base name is removed from both map and order, so "a#2" removes all of "a".
			names.remove(base(name));
		}
	}

	public String getValue(String name) {
		return getValue(name, true);
	}

	/** The first value, or the n-th for "name#n"; null when absent. */
	public String getValue(String name, boolean includeHidden) {
		// "a" and "a#" both give the first value.
		return getValueAt(name, includeHidden, Math.max(index(name), 1));
	}

	public String getValueAt(String name, boolean includeHidden, int n) {
		Vector v = values(name, includeHidden);
		return v == null || n < 1 || n > v.size() ? null : (String) v.get(n - 1);
	}

	/** The first value of the index-th name. */
	public String getValueByIndex(int index) {
		return index < 0 || index >= names.size() ? null : getValue((String) names.get(index));
	}

	/** A copy of the values, null when the name is absent. */
	public Vector getValues(String name, boolean includeHidden) {
		Vector v = values(name, includeHidden);
		// Changes to the returned copy do not reach the item.
		return v == null ? null : new Vector(v);
	}

	public int getValueCount(String name) {
		return getValueCount(name, true);
	}

	public int getValueCount(String name, boolean includeHidden) {
		Vector v = values(name, includeHidden);
		return v == null ? 0 : v.size();
	}

	/** The names in order that start with path (all for null). */
	public Vector listNames(String path, boolean includeHidden) {
		Vector r = new Vector();
		for (Object o : names) {
			String n = (String) o;
			if ((includeHidden || !n.startsWith("_")) && (path == null || n.startsWith(path)))
				r.add(n);
		}
		return r;
	}

	/** Copies every name of the other item in; with overwrite off only names absent here. */
	public void copyFrom(RequestInput from, boolean overwrite) {
		for (Object o : from.names) {
			// With overwrite on, every name of the other item replaces the one here.
			if (overwrite || !map.containsKey(o))
				setValues((String) o, (Vector) from.map.get(o));
		}
	}

	public static RequestInput copyOf(RequestInput from, boolean overwrite) {
		RequestInput r = new RequestInput();
		r.copyFrom(from, overwrite);
		return r;
	}

	/** Records a column selection ("*" for all). */
	public void select(String name) {
		selected.add(name);
	}

	/** Sets the value on the index-th child of a multi item, else the (index+1)-th value. */
	public void setValueAt(String name, String value, int index) {
		// The index counts from 0. A multi item sets the name on that child, which must exist;
		// otherwise the index becomes "#index+1".
		if (isMulti())
			((RequestInput) children.get(index)).set(name, value);
		else
			set(base(name) + "#" + (index + 1), value);
	}

	public boolean isMulti() {
		return !children.isEmpty();
	}

	public ArrayList getChildren() {
		return children;
	}

	/**
	 * Map and names vector are the live storage. Setting one without the other breaks the order or
	 * the lookups.
	 */
	public HashMap getMap() {
		return map;
	}

	public void setMap(HashMap map) {
		this.map = map;
	}

	public Vector getVector() {
		return names;
	}

	public void setVector(Vector names) {
		this.names = names;
	}

	public void setCaching(boolean caching) {
		this.caching = caching;
	}
}
