package MisaRen;

import java.io.ByteArrayOutputStream;

/**
 * The bytes of encoded ASN.1 elements.
 */
class EncodeBuffer {
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();

  void write(byte[] bytes) {
    out.writeBytes(bytes);
  }

  /**
   * Makes what the buffer holds the content of an element with the tag: the tag and the
   * length go before it.
   */
  void writeTag(int tag) {
    byte[] content = out.toByteArray();
    out.reset();
    out.write(tag);
    int length = content.length;
    if (length < 0x80) {
      out.write(length);
    } else {
      int count = length > 0xffff ? 3 : length > 0xff ? 2 : 1;
      out.write(0x80 | count);
      for (int i = count - 1; i >= 0; i--) {
        out.write(length >> (8 * i));
      }
    }
    out.writeBytes(content);
  }

  byte[] toByteArray() {
    return out.toByteArray();
  }
}
