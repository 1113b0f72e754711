/*
 * Declares a byte stream contract: reads, writes that take a direction and an index, buffer and
 * error-handler setup, flushing, blocking mode and closing.
 */
package MideNia;

interface ChunkStream {
  public int read(byte[] b, int off, int len) throws IoException;

  public void write(byte[] b, int off, int len, int direction, int index) throws IoException;

  public void setBuffer(byte[] buffer);

  public void setHandler(IoException ex);

  public void flush();

  public void setBlocking(boolean blocking);

  public void close();
}
