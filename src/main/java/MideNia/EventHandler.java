package MideNia;

/**
 * Receives output in pieces, marked by begin and end.
 */
public interface EventHandler
{
  void writeText(String paramString);

  void writeLine(String paramString);

  void writeField(int paramInt, String paramString);

  void writeName(String paramString);

  void writeValue(String paramString);

  void begin();

  void end();
}
