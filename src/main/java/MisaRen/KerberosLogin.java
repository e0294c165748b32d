package MisaRen;

/**
 * The Kerberos authenticator of HTTP requests; its class name names the JAAS login entry.
 * The token it gets is sent whole, so a server token ends the exchange.
 */
class KerberosLogin extends KerberosAuthenticator {
  private byte[] token;

  @Override
  public byte[] processServerToken(byte[] bytesToken) {
    this.token = bytesToken;
    return null;
  }

  byte[] getToken() {
    return token;
  }

  @Override
  public void log(String strMessage) {
  }
}
