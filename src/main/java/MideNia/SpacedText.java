/*
 * A named BaseEntry whose text grows by appending words joined by single spaces; name comparison
 * ignores case.
 */
package MideNia;

public class SpacedText extends BaseEntry {
  private String name = "";

  private String text = "";

  public SpacedText() {
    this("", "");
  }

  public SpacedText(String name, String text) {
    this.name = name;

    this.text = text;
  }

  public String getName() {
    return name;
  }

  public void setText(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }

  /**
   * No space goes before the first word: appending "a" to empty text and then "b" gives "a b".
   */
  public void appendWord(String word) {
    if (text.length() > 0)
      text += " ";

    text += word;
  }

  public void appendText(String text, boolean addSpace) {
    if ((this.text.length() > 0) && (addSpace))
      this.text += " ";

    this.text += text;
  }

  /**
   * The argument must not be null, because equalsIgnoreCase is called on it.
   */
  public boolean nameEquals(String name) {
    return name.equalsIgnoreCase(this.name);
  }
}
