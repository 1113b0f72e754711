package MideNia;

/**
 * Holds a single value.
 */
class ValueHolder {
  /**
   * Null until assigned.
   */
  public HeldValue value;

  public ValueHolder() {
    value = null;
  }
}
