package MideNia;

/**
 * An interface for diagnostic trace options.
 */
interface TraceWriter extends Nameable {
  /**
   * Writes a span value into the trace.
   *
   * @param span the span
   */
  void writeSpan(int span);

  /**
   * Writes a single line text entry into the trace.
   *
   * @param thread the reporting thread
   * @param text the text to write
   */
  void writeLine(int thread, String text);

  /**
   * Writes a key-value pair into the trace.
   *
   * @param key the diagnostic key
   * @param value the corresponding value
   */
  void writePair(String key, String value);

  /**
   * Writes a tagged message into the trace.
   *
   * @param thread the reporting thread
   * @param tag the diagnostic tag
   * @param text the corresponding message
   */
  void writeTagged(int thread, String tag, String text);

  /**
   * Writes a timed entry into the trace.
   *
   * @param thread the reporting thread
   * @param time the time value
   * @param elapsed the second time value
   * @param timingID the timer ID
   */
  void writeTimed(int thread, long time, long elapsed, int timingID);

  /**
   * Writes a count into the trace.
   *
   * @param index the index
   */
  void writeCount(int index);

  /**
   * Traces binary data.
   *
   * @param thread the reporting thread
   * @param time the time value
   * @param type the entry type
   * @param entries the data to trace
   */
  void writeBinary(int thread, long time, int type, byte[] entries);
}
