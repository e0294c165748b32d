/*
 * Encodes and decodes one ASN.1 INTEGER, tag 2, that holds a long value.
 */
package MisaRen;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * The header of a sequence: an INTEGER (tag 2).
 */
class HeaderElement extends Asn1Element {
  long value;

  HeaderElement() {
    this.tag = 2;
  }

  @Override
  public void encodeTo(EncodeBuffer b) throws EncodingException {
    EncodeBuffer content = new EncodeBuffer();
    // toByteArray gives the shortest two's-complement bytes, for example 300 becomes 0x01 0x2C and
    // -1 becomes 0xFF.
    content.write(BigInteger.valueOf(value).toByteArray());
    content.writeTag(tag);
    b.write(content.toByteArray());
  }

  @Override
  protected int processBytes(byte[] decodeBuf, int decodeStart) {
    // Empty content, or more than eight bytes, cannot fit a long, so decoding stops and returns
    // the start offset unchanged.
    if (contentEnd == decodeStart || contentEnd - decodeStart > 8) {
      return decodeStart;
    }
    value = new BigInteger(Arrays.copyOfRange(decodeBuf, decodeStart, contentEnd)).longValue();
    return finishDecode(decodeBuf, contentEnd);
  }
}
