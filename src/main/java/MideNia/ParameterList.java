package MideNia;

import java.util.ArrayList;

/**
 * The values bound to a statement's parameters, in order.
 */
public class ParameterList extends ArrayList<Object> {

	public ParameterList() {
	}

	/**
	 * The capacity only reserves room; the list starts empty.
	 */
	public ParameterList(int capacity) {
		super(capacity);
	}
}
