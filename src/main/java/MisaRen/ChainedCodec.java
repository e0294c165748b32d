/*
 * Encodes and decodes a structure tagged 48 that holds a header followed by a body, using the same
 * header and body objects for both directions.
 */
package MisaRen;

class ChainedCodec
        extends Asn1Element
{
    HeaderElement header = new HeaderElement();

    BodyElement body = new BodyElement();

    public ChainedCodec()
    {
        this.tag = 48;
    }

    @Override
    public void encodeTo(EncodeBuffer b) throws EncodingException
    {
        EncodeBuffer content = new EncodeBuffer();
        this.header.encodeTo(content);
        this.body.encodeTo(content);
        content.writeTag(this.tag);
        b.write(content.toByteArray());
    }

    @Override
    protected int processBytes(byte[] decodeBuf, int decodeStart)
    {
        int headerEnd = this.header.decode(decodeBuf, decodeStart);
        // If the header is incomplete its end offset is returned at once and the body is not
        // touched; finishDecode runs only once both parts report decoded.
        if (!this.header.decoded) {
            return headerEnd;
        }
        int bodyEnd = this.body.decode(decodeBuf, headerEnd);
        if (!this.body.decoded) {
            return bodyEnd;
        }
        return finishDecode(decodeBuf, bodyEnd);
    }
}
