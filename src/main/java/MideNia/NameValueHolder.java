/*
 * Groups a name, value, type and description as package-visible fields with no behavior.
 */
package MideNia;

class NameValueHolder {
	
    String name;
    String value;
    String type;
    String description;
}
