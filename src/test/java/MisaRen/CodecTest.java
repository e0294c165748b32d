/*
 * Encodes a ChainedCodec with a negative header value and a 300-byte body through EncodeBuffer,
 * and checks the first encoded byte. Decoding all the bytes must succeed and return the full
 * length, while input one byte short must leave decoded false.
 */
package MisaRen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class CodecTest {
  @Test
  void encodesASequenceAndDecodesItBack() throws Exception {
    ChainedCodec codec = new ChainedCodec();
    codec.header.value = -300;
    codec.body.value = new byte[300];
    Arrays.fill(codec.body.value, (byte) 7);
    EncodeBuffer buffer = new EncodeBuffer();
    codec.encodeTo(buffer);
    byte[] bytes = buffer.toByteArray();
    assertEquals(48, bytes[0]);
    ChainedCodec decoded = new ChainedCodec();
    assertEquals(bytes.length, decoded.decode(bytes, 0));
    assertTrue(decoded.decoded);
    assertEquals(-300, decoded.header.value);
    assertArrayEquals(codec.body.value, decoded.body.value);
    ChainedCodec cut = new ChainedCodec();
    cut.decode(Arrays.copyOf(bytes, bytes.length - 1), 0);
    assertFalse(cut.decoded);
  }
}
