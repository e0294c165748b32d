package MisaRen;

/**
 * Reads the parts of a multipart upload (PartNumber, ETag) and the answer to its completion.
 */
class PartListHandler extends ResponseHandler {
  PartListHandler(OperationContext context) {
  }
}
