/*
 * Callback contract for receiving results: status, warning and failure codes with messages, single
 * column values by row, byte chunks with an end-of-stream flag, and a completion signal.
 */
package MideNia;

/** Callback methods for retrieved results
    
    */
public interface ResultListener extends Nameable {

    public void onStatus(int status, String message);

    public void onItem(String column, int row, String value);

    public void onChunk(byte[] line, boolean streamIsOver);

    public void onWarning(int status, String message);

    public void onFailure(int status, String message);

    public void onComplete();

} // ResultListener ============================================================
