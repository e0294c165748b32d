package MisaRen;

/**
 * Lists the buckets of the service instance in ibm-service-instance-id, with their location.
 */
class BucketListHandler extends ResponseHandler {
  @Override
  Row[] fetch(HttpConnection http, FetchRequest request) throws DriverException {
    String region = request.getParameter("Region");
    http.setUrl(Endpoints.buildUrl(StringUtil.isEmpty(region) ? "us" : region, "", "", "?extended"));
    http.setHeader("ibm-service-instance-id", request.getParameter("ibm-service-instance-id"));
    return rowsAt(parse(http.send("GET")), "/ListAllMyBucketsResult/Buckets/Bucket");
  }
}
