package MisaRen;

/**
 * Reads the rows of a custom table: the elements at its repeatelementxpath in the XML object,
 * each with the bucket it came from.
 */
class CustomTableHandler extends ResponseHandler {
  @Override
  Row[] fetch(HttpConnection http, FetchRequest request) throws DriverException {
    Row[] rows = super.fetch(http, request);
    for (Row row : rows) {
      row.set("Bucket", request.getParameter("bucket"));
    }
    return rows;
  }
}
