/*
 * Runs Kerberos end to end. A one-time setup starts an Apache Kerby KDC on a free TCP port and
 * creates a user principal plus a service principal exported to a keytab. It writes a client
 * krb5.conf and starts the CloudStubServer process with a Negotiate proxy that uses that keytab.
 * One test drives the JDBC driver through the proxy with a correct password, a wrong password, an
 * unknown proxy host and no proxy authentication. The other test checks KerberosLogin directly
 * against a JGSS acceptor that is logged in from the keytab.
 */
package MisaRen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cdata.jdbc.ibmcloudobjectstorage.CloudStubServer;

import java.io.BufferedReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.MessageProp;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Kerberos against a real KDC (Apache Kerby) and the stand-in's Negotiate proxy.
 */
class KerberosTest {
  /**
   * The service principal is shared by the exported keytab, the proxy process and the acceptor
   * login in the second test.
   */
  private static final String SERVICE = "HTTP/localhost@EXAMPLE.COM";

  /**
   * Static, so JUnit gives the whole class one directory, which holds the KDC work files, the
   * keytab and the client krb5.conf.
   */
  @TempDir
  static Path dir;
  private static int stubPort;
  private static int proxyPort;

  @BeforeAll
  static void startKdcAndProxy() throws Exception {
    int kdcPort;
    // Binding port 0 yields a free port number; the socket closes at once so that the KDC can bind
    // that port.
    try (ServerSocket socket = new ServerSocket(0)) {
      kdcPort = socket.getLocalPort();
    }
    SimpleKdcServer kdc = new SimpleKdcServer();
    kdc.setWorkDir(dir.toFile());
    kdc.setKdcHost("localhost");
    kdc.setKdcRealm("EXAMPLE.COM");
    kdc.setKdcTcpPort(kdcPort);
    // The KDC listens on TCP only, which matches udp_preference_limit = 1 in the client config, so
    // the client sends its requests over TCP.
    kdc.setAllowUdp(false);
    kdc.init();
    kdc.start();
    kdc.createPrincipal("alice@EXAMPLE.COM", "secret");
    kdc.createAndExportPrincipals(dir.resolve("http.keytab").toFile(), SERVICE);
    Path conf = dir.resolve("client-krb5.conf");
    // dns_canonicalize_hostname = false keeps localhost as written, so the client asks for a
    // ticket to exactly the exported service principal.
    Files.writeString(conf, "[libdefaults]\n default_realm = EXAMPLE.COM\n udp_preference_limit = 1\n dns_canonicalize_hostname = false\n"
        + "[realms]\n EXAMPLE.COM = {\n  kdc = localhost:" + kdcPort + "\n }\n");
    // Set for this JVM so that the driver and KerberosLogin find the test KDC; the child process
    // receives the same path through its -D option.
    System.setProperty("java.security.krb5.conf", conf.toString());
    BufferedReader out = CloudStubServer.start(List.of("-Djava.security.krb5.conf=" + conf),
        "--proxy-port", "0", "--keytab", dir.resolve("http.keytab").toString(), "--principal", SERVICE);
    // The process prints the stub port and then the proxy port, in that order, as its first two
    // lines.
    stubPort = CloudStubServer.portIn(out.readLine(), "CloudStub listening on ");
    proxyPort = CloudStubServer.portIn(out.readLine(), "CloudStub proxy on ");
  }

  private static String listBuckets(String proxySettings) throws SQLException {
    // Each call opens a new connection that goes through the proxy on localhost and appends the
    // given proxy settings.
    try (Connection con = DriverManager.getConnection(CloudStubServer.url(stubPort, "ProxyServer=localhost;ProxyPort=" + proxyPort + ";" + proxySettings))) {
      ResultSet rs = con.createStatement().executeQuery("SELECT Name FROM Buckets WHERE Name = 'photos'");
      // Returns the Name of the first row, or null when the query returns none.
      return rs.next() ? rs.getString(1) : null;
    }
  }

  @Test
  void listsBucketsThroughTheNegotiateProxy() throws Exception {
    assertEquals("photos", listBuckets("ProxyAuthScheme=NEGOTIATE;ProxyUser=alice;ProxyPassword=secret"));
    // A wrong password must surface as the driver's message about failing to obtain a Kerberos
    // token.
    SQLException wrong = assertThrows(SQLException.class, () -> listBuckets("ProxyAuthScheme=NEGOTIATE;ProxyUser=alice;ProxyPassword=nope"));
    assertTrue(wrong.getMessage().contains("Cannot get Kerberos authentication token."), wrong.getMessage());
    // The KDC holds no service principal for this proxy: the GSS error is the cause
    Throwable unknown = assertThrows(SQLException.class, () -> listBuckets("ProxyServer=127.0.0.1;ProxyAuthScheme=NEGOTIATE;ProxyUser=alice;ProxyPassword=secret"));
    // Walks the cause chain, because the GSSException can sit several levels below the
    // SQLException.
    while (unknown != null && !(unknown instanceof GSSException)) {
      unknown = unknown.getCause();
    }
    assertTrue(unknown != null, "no GSSException among the causes");
    // Without proxy authentication the proxy answers with status 407, and that code must appear in
    // the message.
    SQLException refused = assertThrows(SQLException.class, () -> listBuckets("ProxyAuthScheme=NONE"));
    assertTrue(refused.getMessage().contains("407"), refused.getMessage());
  }

  @Test
  void acceptorVerifiesTheTokenAndMic() throws Exception {
    Map<String, String> options = Map.of("useKeyTab", "true", "keyTab", dir.resolve("http.keytab").toString(), "principal", SERVICE,
        "storeKey", "true", "isInitiator", "false", "doNotPrompt", "true");
    // Logs the service in from the keytab as a non-initiator through an inline JAAS Configuration,
    // storing the key so that the acceptor can use it.
    LoginContext service = new LoginContext("acceptor", new Subject(), null, new Configuration() {
      public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
        return new AppConfigurationEntry[] {new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
            AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options)};
      }
    });
    service.login();
    KerberosLogin client = new KerberosLogin();
    // Builds the client's initial token from a user name and password for a service named without
    // a realm.
    client.requestToken("alice", null, "secret", "HTTP/localhost", "", null, null, true);
    byte[] token = client.getInitToken();
    // The acceptor is created and run inside the service Subject so that JGSS finds the stored
    // key; null credentials select the default acceptor credential.
    GSSContext acceptor = Subject.doAs(service.getSubject(), (PrivilegedExceptionAction<GSSContext>) () -> GSSManager.getInstance().createContext((GSSCredential) null));
    byte[] reply = Subject.doAs(service.getSubject(), (PrivilegedExceptionAction<byte[]>) () -> acceptor.acceptSecContext(token, 0, token.length));
    assertTrue(acceptor.isEstablished());
    byte[] message = "proxy challenge".getBytes(StandardCharsets.UTF_8);
    // Once the acceptor's reply has been checked against this context, getMicToken gives the MIC
    // that the client made over message.
    client.verifyServerToken(reply, message);
    byte[] mic = client.getMicToken();
    // verifyMIC throws when the MIC is not over this message from this context
    Subject.doAs(service.getSubject(), (PrivilegedExceptionAction<Void>) () -> {
      acceptor.verifyMIC(mic, 0, mic.length, message, 0, message.length, new MessageProp(0, true));
      return null;
    });
    // The acceptor must see the client principal with the realm added.
    assertEquals("alice@EXAMPLE.COM", acceptor.getSrcName().toString());
    // A second client context with the same credentials must reject the first acceptor's reply.
    KerberosLogin other = new KerberosLogin();
    other.requestToken("alice", null, "secret", "HTTP/localhost", "", null, null, true);
    // The reply of another context fails verification
    assertThrows(WrappedException.class, () -> other.verifyServerToken(reply, message));
  }
}
