/*
 * Callback contract for receiving data in pieces: begin and end signals, data and raw bytes tagged
 * with page and offset, error codes, and blocks.
 */
package MideNia;

public interface ChunkListener extends Nameable  {
	public void onData(byte[] line, int page, int offset) ;
	public void onRaw(byte[] buf, int page, int offset);
	public void onBegin();
	public void onEnd();
	public void onError(int code, String message);
	public void onBlock(byte[] chunk, String charset, String value, String title, boolean[] images);
}
