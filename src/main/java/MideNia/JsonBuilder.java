package MideNia;

import java.util.Stack;

/**
 * Writes JSON text step by step: objects, arrays, named and plain values, and raw JSON. Siblings
 * are joined with commas, at the top level too, so a builder may hold a fragment of several
 * elements that another pastes in with appendRaw.
 */
public class JsonBuilder {

	/** JsonWriter's escaping, which keeps no state between calls. */
	private static final JsonWriter escaper = new JsonWriter();

	protected StringBuilder text = new StringBuilder();
	/** For each open object or array, and the top level below them: whether it has an element. */
	protected Stack<Boolean> filled = new Stack<>();
	/** Set after a property name, whose value comes next without a comma. */
	protected boolean named;

	public JsonBuilder() {
		// The entry for the top level, so top-level elements are joined with commas too.
		filled.push(false);
	}

	/** Starts the next element: a comma when the container already has one. */
	private JsonBuilder next() {
		// A value right after its name takes no comma. Otherwise Stack.set marks the container
		// filled and returns the old flag, so a comma goes out only when an element came before.
		if (named)
			named = false;
		else if (filled.set(filled.size() - 1, true))
			text.append(',');
		return this;
	}

	private String quote(String value) {
		return "\"" + escaper.escapeJson(value) + "\"";
	}

	public JsonBuilder startObject() {
		next().text.append('{');
		filled.push(false);
		return this;
	}

	public JsonBuilder endObject() {
		// Drops the container's own flag; the parent was marked filled when the container opened.
		filled.pop();
		text.append('}');
		return this;
	}

	public JsonBuilder startArray() {
		next().text.append('[');
		filled.push(false);
		return this;
	}

	public JsonBuilder endArray() {
		filled.pop();
		text.append(']');
		return this;
	}

	/** Writes the name; the next value is its value. */
	public JsonBuilder property(String name) {
		next().text.append(quote(name)).append(':');
		named = true;
		return this;
	}

	/** A named text value; a null value writes nothing. */
	public JsonBuilder put(String name, String value) {
		return value == null ? this : putValue(name, value, true);
	}

	/** A named value, quoted as text or, with quote off, written as raw JSON. */
	public JsonBuilder putValue(String name, String value, boolean quote) {
		// property sets named, so next() adds no comma before the value; with quote off, the value
		// is written as given.
		property(name).next().text.append(quote ? quote(value) : value);
		return this;
	}

	/** A text element of an array. */
	public JsonBuilder addValue(String value) {
		next().text.append(quote(value));
		return this;
	}

	/** Raw JSON of one or more elements. */
	public JsonBuilder appendRaw(String json) {
		// Counts as one element of the container, however many elements the text holds.
		next().text.append(json);
		return this;
	}

	public JsonBuilder clear() {
		text.setLength(0);
		// Back to the single top-level entry, the same state as after construction.
		filled.clear();
		filled.push(false);
		named = false;
		return this;
	}

	@Override
	public String toString() {
		return text.toString();
	}
}
