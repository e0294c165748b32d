package MisaRen;

/**
 * The Kerberos authenticator of HTTP requests; its class name names the JAAS login entry.
 * It keeps the first token of the context for a Negotiate header: HTTP sends that token alone,
 * so no server token is handed back and the exchange ends there.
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
