package MisaRen;

class ChainedCodec
        extends Asn1Element
{
    HeaderElement firstCodec = new HeaderElement();

    BodyElement secondCodec = new BodyElement();

    public ChainedCodec()
    {
        this.tag = 48;
    }

    @Override
    public void encodeTo(EncodeBuffer b) throws EncodingException
    {
        EncodeBuffer b1 = new EncodeBuffer();
        this.firstCodec.encodeTo(b1);
        this.secondCodec.encodeTo(b1);
        b1.writeTag(this.tag);
        b.write(b1.toByteArray());
    }

    @Override
    protected int processBytes(byte[] decodeBuf, int decodeStart)
    {
        int decodeStart1 = this.firstCodec.decode(decodeBuf, decodeStart);
        if (!this.firstCodec.decoded) {
            return decodeStart1;
        }
        int decodeStart2 = this.secondCodec.decode(decodeBuf, decodeStart1);
        if (!this.secondCodec.decoded) {
            return decodeStart2;
        }
        return finishDecode(decodeBuf, decodeStart2);
    }
}
