/*
 * Receiver for logged diagnostics: codes with extra info, records with a dimension and values,
 * field, attribute and indexed entries keyed by name and type, free-text notes, and marks tied to
 * a token with an aggregate range and per-row flags.
 */
package MideNia;

// +----------------------------------------------------------------------
// | Interface LogSink2
// +----------------------------------------------------------------------
public interface LogSink2 {

	public abstract void logCode(int code, String moreInfo);

	public abstract void logRecord(String objectCode, String type, String dimension, String[] values);

	public abstract void logField(String key, String type, String condition);

	public abstract void logAttribute(String key, String type, String description, String condition);

	public abstract void logIndexed(String key, String type, int index);

	public abstract void logNote(String text); 

	public abstract void logMarks(long token, int startAgg, int endAgg, boolean[] rowStats); 
	
	
}
