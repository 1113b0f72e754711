/*
 * Adapts a RequestInput node to the ResultItem interface. Reads go straight to the node, carrying
 * the includeHidden flag, and convert zero-based indexes to the node's one-based ones. Every write
 * first checks the writable flag and raises ReadOnlyException if it is off. It then adds the
 * optional prefix to unqualified names before calling the node. Map, vector, caching and multi
 * calls are forwarded unchanged.
 */
package MideNia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class RssItem implements ResultItem {
  /**
   * prefixName is only tested for null; prefix holds the same text with a trailing colon, and it
   * is prefix that gets prepended.
   */
  private String prefixName = null;
  private String prefix = null;
  private RequestInput node;
  /**
   * Defaults to false, so the one-argument constructor gives a read-only item until
   * setWritable(true) is called.
   */
  private boolean writable = false;
  private boolean includeHidden = true;

  public RssItem(RequestInput node) {
    this.node = node;
  }

  public RssItem(RequestInput node, boolean writable) {
    this.node = node;
    this.writable = writable;
  }

  public void setIncludeHidden(boolean value) {
    includeHidden = value;
  }

  @Override
  public void addValue(String name, String value)
    throws DriverException {
    if (!writable) {
      throw new ReadOnlyException();
    }

    // A name that already holds a colon counts as qualified: with prefix "ns", "title" becomes
    // "ns:title" while "dc:title" stays as it is.
    if ((prefixName != null) && (name.indexOf(':') == -1)) {
      name = prefix + name;
    }

    node.addValue(name, value);
  }

  @Override
  public void setValues(String name, Vector values)
    throws DriverException {
    if (!writable) {
      throw new ReadOnlyException();
    }

    if ((prefixName != null) && (name.indexOf(":") == -1)) {
      name = prefix + name;
    }

    node.setValues(name, values);
  }

  @Override
  public void removeValue(String name)
    throws DriverException {
    if (!writable) {
      throw new ReadOnlyException();
    }

    if ((prefixName != null) && (name.indexOf(':') == -1)) {
      name = prefix + name;
    }

    node.removeValue(name);
  }

  @Override
  public void copyFrom(ResultItem item)
    throws DriverException {
    if (!writable) {
      throw new ReadOnlyException();
    }

    // Only another RssItem exposes a RequestInput to copy from, and both nodes must agree on
    // isMulti.
    if ((item instanceof RssItem) == false) {
      throw new DriverException("rsb:item",
        "The item specified to copy the values from is" +
        " not an RSSBus item.");
    }

    RequestInput fromNode = ((RssItem) item).getNode();

    if (fromNode.isMulti() ^ node.isMulti()) {
      throw new DriverException("rsb:item",
        "You can only copy from similar items.");
    }

    // For multi nodes the map and vector are replaced with the source's, and the source children
    // are appended to the existing ones.
    if (fromNode.isMulti()) {
      node.setMap(fromNode.getMap());
      node.setVector(fromNode.getVector());

      ArrayList children = node.getChildren();
      ArrayList fromChildren = fromNode.getChildren();
      // When both nodes share one children list, appending to it in a loop that rereads size()
      // would never end, so the append is skipped.
      if (children != fromChildren) {
        for (int i = 0; i < fromChildren.size(); i++) {
          children.add(fromChildren.get(i));
        }
      }
    } else {
      node.copyFrom(fromNode, true);
    }
  }

  @Override
  public String getValue(String path) throws DriverException {
    return node.getValue(path, includeHidden);
  }

  @Override
  public String getValueAt(String path, int index)
    throws DriverException {
    // Callers pass zero-based indexes and the node counts from one, so index 0 reads the first
    // value.
    return node.getValueAt(path, includeHidden, index + 1);
  }

  @Override
  public String getValueByIndex(int index) throws DriverException {
    return node.getValueByIndex(index);
  }

  @Override
  public int getValueCount(String path)
    throws DriverException {
    return node.getValueCount(path, includeHidden);
  }

  public RequestInput getNode() {
    return node;
  }

  public boolean isWritable() {
    return writable;
  }

  @Override
  public String[] getNames() {
    return listNames(null);
  }

  @Override
  public String[] listNames(String path) {
    Vector names = node.listNames(path, includeHidden);
    String[] namesArray = new String[names.size()];
    for (int i = 0; i < names.size(); i++) {
      namesArray[i] = ((String) names.elementAt(i));
    }

    return namesArray;
  }

  @Override
  public void setValue(String name, String value)
    throws DriverException {
    if (!writable) {
      throw new ReadOnlyException();
    }

    if ((prefixName != null) && (name.indexOf(':') == -1)) {
      name = prefix + name;
    }

    node.set(name, value);
  }

  @Override
  public void setValueAt(String name, String value, int index)
    throws DriverException {
    if (!writable) {
      throw new ReadOnlyException();
    }

    if ((prefixName != null) && (name.indexOf(':') == -1)) {
      name = prefix + name;
    }

    // Multi nodes take the index as given; other nodes store it as a one-based suffix, so index 0
    // sets "name#1".
    if (node.isMulti()) {
      node.setValueAt(name, value, index);
    } else {
      node.set(new StringBuilder().append(name).append("#").append(index + 1).toString(),
        value);
    }
  }

  public void setPrefix(String prefix) {
    // A null prefix is ignored, so once a prefix is set this method cannot clear it.
    if (prefix != null) {
      prefixName = prefix;
      this.prefix = (prefix + ":");
    }
  }

  public void setWritable(boolean writable) {
    this.writable = writable;
  }

  @Override
  public String toString() {
    // Builds an HTML table with one row per value; the "#n" suffix appears only on fields with
    // more than one value, so two values of "tag" give "tag#1" and "tag#2".
    String str = "<table>";
    String[] fields = getNames();

    for (int i = 0; i < fields.length; i++) {
      try {
        int numValues = getValueCount(fields[i]);

        for (int j = 0; j < numValues; j++) {
          String key = fields[i];
          if (numValues > 1) {
            key = new StringBuilder().append(fields[i]).append("#")
              .append(j + 1).toString();
          }
          String value = getValueAt(fields[i], j);

          str = new StringBuilder().append(str).append("<tr>")
            .toString();

          str = new StringBuilder().append(str).append("<td>")
            .append(key).append("</td>").toString();

          str = new StringBuilder().append(str).append("<td>")
            .append(value).append("</td>").toString();

          str = new StringBuilder().append(str).append("</tr>")
            .toString();
        }
      }
      catch (Exception e) {
      }
    }
    str = new StringBuilder().append(str).append("</table>").toString();

    return str;
  }

  @Override
  public void setCaching(boolean caching) {
    node.setCaching(caching);
  }

  @Override
  public boolean isMulti() {
    return node.isMulti();
  }

  @Override
  public HashMap getMap() throws DriverException {
    return node.getMap();
  }

  @Override
  public void setMap(HashMap map) throws DriverException {
    node.setMap(map);
  }

  @Override
  public Vector getVector() throws DriverException {
    return node.getVector();
  }

  @Override
  public void setVector(Vector list) throws DriverException {
    node.setVector(list);
  }
}
