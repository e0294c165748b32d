package MisaRen;

/**
 * An ASN.1 element that cannot be encoded.
 */
class EncodingException extends Exception {
  EncodingException(String message) {
    super(message);
  }
}
