package MisaRen;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONObject;

/**
 * The options of a connection that its HTTP requests take: the endpoint setting, the proxy, the
 * timeout and the token. The Other entry CloudEndpoint=URL sends every IBM Cloud request to that
 * URL instead, with the real host as the first part of the path.
 */
public class ConnectionOptions {
  static final String TOKEN_URL = "https://iam.cloud.ibm.com/identity/token";

  private final CoreConnection connection;

  private ConnectionOptions(CoreConnection connection) {
    this.connection = connection;
  }

  public static ConnectionOptions fromContext(OperationContext context) {
    return new ConnectionOptions(context.getConnection());
  }

  String resolve(String url) {
    String endpoint = connection.getOtherSetting("CloudEndpoint");
    if (StringUtil.isEmpty(endpoint)) {
      return url;
    }
    URI uri = URI.create(url);
    return endpoint + "/" + uri.getHost() + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
  }

  Proxy getProxy() {
    String server = connection.getSetting("ProxyServer");
    if (StringUtil.isEmpty(server)) {
      return Proxy.NO_PROXY;
    }
    return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(server, StringUtil.toInt(connection.getSetting("ProxyPort"), 80)));
  }

  /**
   * With ProxyAuthScheme=NEGOTIATE, logs ProxyUser in to Kerberos with ProxyPassword and sends
   * a token for HTTP/ProxyServer in Proxy-Authorization; the realm and KDC come from the
   * Kerberos configuration (java.security.krb5.conf).
   */
  void authorizeProxy(HttpURLConnection con) throws DriverException {
    String server = connection.getSetting("ProxyServer");
    if (StringUtil.isEmpty(server) || !"NEGOTIATE".equalsIgnoreCase(connection.getSetting("ProxyAuthScheme"))) {
      return;
    }
    KerberosLogin login = new KerberosLogin();
    try {
      KerberosAuthenticator.requestKerberosToken(login, connection.getSetting("ProxyUser"), null, connection.getSetting("ProxyPassword"),
          "HTTP/" + server, "", null, null, true);
    } catch (WrappedException ex) {
      throw new DriverException("407", ex.getMessage(), ex.getCause());
    }
    if (login.getToken() == null) {
      throw ErrorFactory.create("407", "Cannot get Kerberos authentication token.");
    }
    con.setRequestProperty("Proxy-Authorization", "Negotiate " + Base64.getEncoder().encodeToString(login.getToken()));
  }

  int getTimeout() {
    return StringUtil.toInt(connection.getSetting("Timeout"), 60) * 1000;
  }

  /**
   * The bearer token: OAuthAccessToken when it is set, else the ApiKey exchanged at the token
   * service, kept for the connection once it is issued.
   */
  String getToken() throws DriverException {
    String token = connection.getSetting("OAuthAccessToken");
    if (!StringUtil.isEmpty(token)) {
      return token;
    }
    ConnectionState state = connection.getState();
    synchronized (state) {
      token = (String) ServiceHelper.getValue(state, "token");
      if (token == null) {
        String apiKey = connection.getSetting("ApiKey");
        if (StringUtil.isEmpty(apiKey)) {
          throw ErrorFactory.create("401", "Set ApiKey or OAuthAccessToken to connect.");
        }
        HttpConnection http = new HttpConnection(null, this);
        http.setUrl(TOKEN_URL);
        http.setAuthorization("");
        http.setHeader("Accept", "application/json");
        String body = "grant_type=" + StringUtil.urlEncode("urn:ibm:params:oauth:grant-type:apikey") + "&apikey=" + StringUtil.urlEncode(apiKey);
        HttpResponse response = http.send("POST", body.getBytes(StandardCharsets.UTF_8), "application/x-www-form-urlencoded");
        token = new JSONObject(response.getText()).getString("access_token");
        ServiceHelper.setValue(state, "token", token);
      }
      return token;
    }
  }
}
