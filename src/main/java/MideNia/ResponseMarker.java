/*
 * Marker interface extending TypeMarker, with no members of its own.
 */
package MideNia;

public interface ResponseMarker extends TypeMarker
{

}
