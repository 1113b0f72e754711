/*
 * Three logging callbacks: a leveled message, a sourced leveled entry, and a sourced event.
 */
package MideNia;

public interface LogSink3 {
    void logMessage (int level, String message);

    void logEntry(String source, String message, int level);

    void logEvent(String source, String message);
}
