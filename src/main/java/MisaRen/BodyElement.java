/*
 * Encodes and decodes an OCTET STRING whose content is the raw bytes of value.
 */
package MisaRen;

import java.util.Arrays;

/**
 * The body of a sequence: an OCTET STRING (tag 4).
 */
class BodyElement extends Asn1Element {
  byte[] value = new byte[0];

  BodyElement() {
    this.tag = 4;
  }

  @Override
  public void encodeTo(EncodeBuffer b) throws EncodingException {
    if (value == null) {
      throw new EncodingException("The body has no value.");
    }
    EncodeBuffer content = new EncodeBuffer();
    content.write(value);
    // writeTag puts the tag and length before the bytes already in the buffer, so the value must
    // be written first.
    content.writeTag(tag);
    b.write(content.toByteArray());
  }

  @Override
  protected int processBytes(byte[] decodeBuf, int decodeStart) {
    // contentEnd comes from decode's length. Finishing at contentEnd always marks the element
    // decoded.
    value = Arrays.copyOfRange(decodeBuf, decodeStart, contentEnd);
    return finishDecode(decodeBuf, contentEnd);
  }
}
