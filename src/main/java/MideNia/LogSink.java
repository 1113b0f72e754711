/*
 * Extends LogWriter with methods that record messages, warnings and errors tagged by an int type,
 * and that write raw byte arrays.
 */
package MideNia;

public interface LogSink extends LogWriter
{
	void writeMessage(int type, String message);

	void writeWarning(int type, String message);

	void writeError(int type, String message);

	void writeBytes(byte[] data);
	void writeChunk(byte[] data);
}
