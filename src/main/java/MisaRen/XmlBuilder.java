/*
 * Keeps a tree of nodes keyed by path step: addElement and addValue walk a slash-separated path
 * and create each missing step, and toString writes the tree depth-first after an XML declaration,
 * with no whitespace between tags. Values are escaped for &, < and >, while element names are
 * written as given minus any trailing index.
 */
package MisaRen;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds an XML document from element paths. A path step may carry an index, Part[0], so that
 * elements of one name stay apart; the index is not written.
 */
public class XmlBuilder {
  private final Node root = new Node(null);

  private static final class Node {
    final String step;
    final List<Node> children = new ArrayList<Node>();
    String value;

    Node(String step) {
      this.step = step;
    }
  }

  private Node find(String path) {
    Node node = root;
    for (String step : path.split("/")) {
      Node child = null;
      for (Node c : node.children) {
        // Steps match exactly and with case, so Part[0] and Part[1] are two nodes, each written as
        // its own <Part> element.
        if (c.step.equals(step)) {
          child = c;
        }
      }
      if (child == null) {
        child = new Node(step);
        node.children.add(child);
      }
      node = child;
    }
    return node;
  }

  public void addElement(String path) {
    find(path);
  }

  public void addValue(String path, String value) {
    // Setting a value on the same path again replaces the earlier one.
    find(path).value = value;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    // The root itself is never written; paths with different first steps give several top-level
    // elements.
    for (Node child : root.children) {
      write(child, sb);
    }
    return sb.toString();
  }

  private static void write(Node node, StringBuilder sb) {
    // Only a trailing [digits] is removed: Part[12] is written as Part.
    String name = node.step.replaceFirst("\\[\\d+\\]$", "");
    sb.append('<').append(name).append('>');
    // A node's value is written before its children.
    if (node.value != null) {
      sb.append(node.value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
    }
    for (Node child : node.children) {
      write(child, sb);
    }
    sb.append("</").append(name).append('>');
  }
}
