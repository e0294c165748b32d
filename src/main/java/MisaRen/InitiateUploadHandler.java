package MisaRen;

/**
 * Reads the answer to the start of a multipart upload (its UploadId).
 */
class InitiateUploadHandler extends ResponseHandler {
  InitiateUploadHandler(OperationContext context) {
  }
}
