package MisaRen;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Turns the response of a request into rows. By default the request is a GET of the URL set on
 * the connection, and the rows are the XML elements at the path in repeatelementxpath.
 */
abstract class ResponseHandler {
  Row[] fetch(HttpConnection http, FetchRequest request) throws DriverException {
    return read(http.send("GET"), request.getParameter("repeatelementxpath"));
  }

  Row[] read(HttpResponse response, String repeatPath) throws DriverException {
    return StringUtil.isEmpty(repeatPath) ? new Row[0] : rowsAt(parse(response), repeatPath);
  }

  static Document parse(HttpResponse response) throws DriverException {
    try {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(response.body));
    } catch (Exception ex) {
      throw ErrorFactory.create("500", "The response is not valid XML: {0}", StringUtil.messageOf(ex));
    }
  }

  /**
   * One row for each element at the path (/Root/Child/Repeat); its fields are the texts of the
   * leaf elements below it, named by their path from it (Owner/ID). Every row gets every field.
   */
  static Row[] rowsAt(Document document, String repeatPath) {
    List<Element> elements = new ArrayList<Element>();
    elements.add(document.getDocumentElement());
    String[] steps = repeatPath.replaceFirst("^/", "").split("/");
    if (!steps[0].equals(document.getDocumentElement().getNodeName())) {
      return new Row[0];
    }
    for (int i = 1; i < steps.length; i++) {
      List<Element> next = new ArrayList<Element>();
      for (Element element : elements) {
        next.addAll(children(element, steps[i]));
      }
      elements = next;
    }
    Row fields = new Row();
    List<Row> rows = new ArrayList<Row>();
    for (Element element : elements) {
      Row row = new Row();
      addLeaves(element, "", row);
      for (int i = 0; i < row.size(); i++) {
        fields.set(row.getName(i), null);
      }
      rows.add(row);
    }
    Row[] result = new Row[rows.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = fields.copy();
      for (int j = 0; j < rows.get(i).size(); j++) {
        result[i].set(rows.get(i).getName(j), rows.get(i).getValues().get(j));
      }
    }
    return result;
  }

  static List<Element> children(Element parent, String name) {
    List<Element> found = new ArrayList<Element>();
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && (name == null || n.getNodeName().equals(name))) {
        found.add((Element) n);
      }
    }
    return found;
  }

  static String childText(Element parent, String name) {
    List<Element> found = children(parent, name);
    return found.isEmpty() ? null : found.get(0).getTextContent();
  }

  private static void addLeaves(Element element, String prefix, Row row) {
    List<Element> children = children(element, null);
    for (Element child : children) {
      if (children(child, null).isEmpty()) {
        row.set(prefix + child.getNodeName(), child.getTextContent());
      } else {
        addLeaves(child, prefix + child.getNodeName() + "/", row);
      }
    }
  }
}
