package MideNia;

import java.util.ArrayList;

/**
 * A list of statement elements.
 */
public class ObjectList<T> extends ArrayList<T> {
}
