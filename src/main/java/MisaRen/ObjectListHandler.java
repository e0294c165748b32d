package MisaRen;

import org.w3c.dom.Document;

/**
 * Reads one page of a bucket's objects (ListObjectsV2) and leaves the continuation token of the
 * next page in rows@next, or clears it on the last page.
 */
class ObjectListHandler extends ResponseHandler {
  @Override
  Row[] fetch(HttpConnection http, FetchRequest request) throws DriverException {
    Document document = parse(http.send("GET"));
    Row[] rows = rowsAt(document, "/ListBucketResult/Contents");
    for (Row row : rows) {
      row.set("Bucket", request.getParameter("bucket"));
    }
    String next = childText(document.getDocumentElement(), "NextContinuationToken");
    boolean truncated = "true".equals(childText(document.getDocumentElement(), "IsTruncated"));
    request.setParameter("rows@next", truncated && next != null ? StringUtil.urlEncode(next) : null);
    return rows;
  }
}
