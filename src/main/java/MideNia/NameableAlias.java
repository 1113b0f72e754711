/*
 * Marker interface that extends Nameable and adds no members of its own.
 */
package MideNia;

public abstract interface NameableAlias
  extends Nameable {
}
