package MisaRen;

/**
 * An ASN.1 element in DER: a tag, a length and its content. decode reads one element from a
 * buffer and sets decoded only when the whole element was read.
 */
abstract class Asn1Element {
  protected int tag;
  protected boolean decoded;
  protected int contentEnd;

  public abstract void encodeTo(EncodeBuffer b) throws EncodingException;

  /**
   * Reads the element's header at start and then its content; returns where reading stopped.
   */
  public int decode(byte[] decodeBuf, int start) {
    decoded = false;
    if (start >= decodeBuf.length || (decodeBuf[start] & 0xff) != tag) {
      return start;
    }
    int pos = start + 1;
    if (pos >= decodeBuf.length) {
      return start;
    }
    int length = decodeBuf[pos++] & 0xff;
    if (length > 0x7f) {
      int count = length & 0x7f;
      if (count > 3 || pos + count > decodeBuf.length) {
        return start;
      }
      length = 0;
      for (int i = 0; i < count; i++) {
        length = (length << 8) | (decodeBuf[pos++] & 0xff);
      }
    }
    if (pos + length > decodeBuf.length) {
      return start;
    }
    contentEnd = pos + length;
    return processBytes(decodeBuf, pos);
  }

  protected abstract int processBytes(byte[] decodeBuf, int decodeStart);

  /**
   * Ends the decoding at pos: the element is decoded when its content ends there.
   */
  protected int finishDecode(byte[] decodeBuf, int pos) {
    decoded = (pos == contentEnd);
    return pos;
  }
}
