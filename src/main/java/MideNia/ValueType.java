/*
 * Seven value kinds: five data kinds plus UNKNOWN and NULL.
 */
package MideNia;

public enum ValueType {
	UNKNOWN,
	NULL,
	STRING,
	BOOLEAN,
	NUMBER,
	DATETIME,
	BINARY;
}
