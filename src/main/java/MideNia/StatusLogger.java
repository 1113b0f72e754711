package MideNia;

/**
 * A logging sink that takes categorized entries, key-value pairs, flags, status codes and timings.
 */
public interface StatusLogger extends Nameable {
  /**
   * Adds a plain text log entry.
   *
   * @param cat the log category
   * @param str the status string
   */
  void logEntry(int cat, String str);

  /**
   * Adds a named entry to the log.
   *
   * @param source the name of the logged item
   * @param cat    the log category
   * @param query  the entry text
   */
  void logNamedEntry(String source, int cat, String query);

  /**
   * Adds a warning to the log.
   *
   * @param cat the log category
   * @param str the status string
   */
  void logWarning(int cat, String str);

  /**
   * Adds a key-value string pair to the log.
   *
   * @param key   the key
   * @param value the value
   */
  void logPair(String key, String value);

  /**
   * Adds a flags value to the log.
   *
   * @param source the name of the flagged object
   * @param flags  the flags
   */
  void logFlags(String source, boolean[] flags);

  /**
   * Adds an extended log entry.
   *
   * @param str        the status string
   * @param other      the additional text
   * @param context    the context
   * @param detail     the detail text
   * @param timingID   the timer ID
   * @param isStarting the starting flag
   */
  void logDetailed(String str, String other, String context, String detail, String timingID, boolean isStarting);

  /**
   * Adds the status code to the log.
   *
   * @param code the status code
   */
  void logCode(int code);

  /**
   * Adds the status code and timing information to the log.
   *
   * @param code   the status code
   * @param time   the time value
   * @param change the change value
   */
  void logTimed(int code, long time, int change);

  /**
   * Sets the log level.
   *
   * @param level the level
   */
  void logLevel(int level);

  /**
   * Adds a log message.
   *
   * @param cat  the log category
   * @param text the message text
   */
  void logMessage(int cat, String text);

  /**
   * Adds a tagged log message.
   *
   * @param cat   the log category
   * @param tag   the message tag
   * @param text  the message text
   */
  void logTagged(int cat, String tag, String text);
}
