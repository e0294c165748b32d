package MisaRen;

/**
 * The URLs of the IBM Cloud services and the region of a bucket.
 */
final class Endpoints {
  static final String RESOURCE_INSTANCES_URL = "https://resource-controller.cloud.ibm.com/v2/resource_instances";

  /**
   * Returns the region of the bucket from rows of Buckets; a bucket that is not among them is
   * an error.
   */
  static String findRegion(String bucketName, Row[] buckets) throws DriverException {
    for (Row row : buckets) {
      if (bucketName.equals(row.get("Name"))) {
        return row.get("LocationConstraint");
      }
    }
    throw ErrorFactory.create("404", "The bucket {0} does not exist.", bucketName);
  }

  /**
   * The object-storage URL of a bucket's key in a region. A location constraint such as
   * us-south-standard names the region us-south and a storage class.
   */
  static String buildUrl(String region, String bucketName, String key, String query) {
    String host = "https://s3." + region.replaceFirst("-(standard|vault|cold|smart|flex|onerate_active)$", "") + ".cloud-object-storage.appdomain.cloud/";
    if (StringUtil.isEmpty(bucketName)) {
      return host + query;
    }
    StringBuilder path = new StringBuilder(StringUtil.urlEncode(bucketName)).append('/');
    for (String segment : key.split("/", -1)) {
      path.append(StringUtil.urlEncode(segment)).append('/');
    }
    return host + path.substring(0, path.length() - 1) + query;
  }
}
