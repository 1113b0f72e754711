/*
 * Callback interface receiving text, lines, indexed fields, names and values, plus begin and end
 * calls.
 */
package MideNia;

public interface EventHandler
{
  void writeText(String text);

  void writeLine(String line);

  void writeField(int paramInt, String paramString);

  void writeName(String name);

  void writeValue(String value);

  void begin();

  void end();
}
