/*
 * CloudStub: a small stand-in for IBM Cloud, for tests and the example. It is not IBM Cloud.
 * It serves, on one local port, the token service, the resource-instance list and the
 * object-storage API that the driver calls. The driver reaches it through the connection
 * setting Other="CloudEndpoint=http://127.0.0.1:PORT": each request's path then starts with the
 * real host (iam.cloud.ibm.com, resource-controller.cloud.ibm.com, s3.REGION.cloud-object-storage...).
 *
 * State is held in memory, seeded from a folder: SEED/INSTANCE/BUCKET@LOCATION/KEY... Each
 * INSTANCE folder is an object-storage instance, unless its file .service names another service.
 *
 * With --proxy-port it is also an HTTP proxy for itself that asks for Kerberos (Negotiate): a
 * request passes only with a Proxy-Authorization token that its keytab's principal accepts
 * (run java with -Djava.security.krb5.conf=FILE), and gets 407 otherwise.
 *
 * Run: java stubs/CloudStub.java [--port N] [--seed DIR] [--page-size N] [--apikey KEY]
 *      [--proxy-port N --keytab FILE --principal HTTP/host@REALM]
 * It prints "CloudStub listening on PORT" (and "CloudStub proxy on PORT") once it serves.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.PrivilegedExceptionAction;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves token, instance-list and object-storage requests on one port from in-memory state seeded
 * from a folder. handle takes the first path segment as the host and exchanges the API key for a
 * bearer token that every later call must carry. It then sends storage calls to objectStorage,
 * which locks the bucket for the whole request. With --proxy-port, a second server checks a
 * Kerberos Proxy-Authorization token and then passes the request to handle in process.
 */
public class CloudStub {
  static final String COS = "cloud-object-storage";

  record Instance(String name, String service, String crn, String created) {}

  static final class Bucket {
    final String instanceCrn;
    final String location;
    final String created = Instant.now().toString();
    final TreeMap<String, StoredObject> objects = new TreeMap<>();

    Bucket(String instanceCrn, String location) {
      this.instanceCrn = instanceCrn;
      this.location = location;
    }
  }

  record StoredObject(byte[] data, String etag, String modified) {}

  final List<Instance> instances = new ArrayList<>();
  final Map<String, Bucket> buckets = new ConcurrentHashMap<>();
  final Map<String, TreeMap<Integer, StoredObject>> uploads = new ConcurrentHashMap<>();
  final Set<String> tokens = ConcurrentHashMap.newKeySet();
  final int pageSize;
  final String apiKey;

  CloudStub(File seed, int pageSize, String apiKey) throws IOException {
    this.pageSize = pageSize;
    this.apiKey = apiKey;
    File[] dirs = seed.listFiles(File::isDirectory);
    Arrays.sort(dirs);
    for (File dir : dirs) {
      File marker = new File(dir, ".service");
      String service = marker.exists() ? Files.readString(marker.toPath()).trim() : COS;
      String crn = "crn:v1:bluemix:public:" + service + ":global:a/stubaccount:" + dir.getName() + "::";
      instances.add(new Instance(dir.getName(), service, crn, Instant.ofEpochMilli(dir.lastModified()).toString()));
      for (File b : Objects.requireNonNull(dir.listFiles(f -> f.isDirectory() && f.getName().contains("@")))) {
        String[] parts = b.getName().split("@");
        Bucket bucket = new Bucket(crn, parts[1]);
        buckets.put(parts[0], bucket);
        seedObjects(bucket, b, "");
      }
    }
  }

  void seedObjects(Bucket bucket, File dir, String prefix) throws IOException {
    for (File f : Objects.requireNonNull(dir.listFiles())) {
      if (f.isDirectory()) {
        seedObjects(bucket, f, prefix + f.getName() + "/");
      } else {
        bucket.objects.put(prefix + f.getName(), stored(Files.readAllBytes(f.toPath())));
      }
    }
  }

  static StoredObject stored(byte[] data) {
    try {
      return new StoredObject(data, "\"" + HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data)) + "\"", Instant.now().toString());
    } catch (Exception ex) {
      throw new IllegalStateException(ex);
    }
  }

  static class Failure extends Exception {
    final int status;
    final String code;

    Failure(int status, String code, String message) {
      super(message);
      this.status = status;
      this.code = code;
    }
  }

  void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getRawPath();
    int slash = path.indexOf('/', 1);
    String host = slash < 0 ? path.substring(1) : path.substring(1, slash);
    String rest = slash < 0 ? "/" : path.substring(slash);
    Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
    byte[] body = ex.getRequestBody().readAllBytes();
    boolean json = !host.startsWith("s3.");
    try {
      if (host.equals("iam.cloud.ibm.com") && rest.equals("/identity/token")) {
        Map<String, String> form = parseQuery(new String(body, StandardCharsets.UTF_8));
        if (!apiKey.equals(form.get("apikey"))) {
          throw new Failure(400, "BXNIM0415E", "Provided API key could not be found.");
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        // Tokens issued here never expire and are never removed, although the response says
        // expires_in 3600; a real IAM token stops working after that time.
        send(ex, 200, "{\"access_token\":\"" + token + "\",\"token_type\":\"Bearer\",\"expires_in\":3600}", json);
        return;
      }
      String auth = ex.getRequestHeaders().getFirst("Authorization");
      if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
        throw new Failure(401, "AccessDenied", "The bearer token is missing or not valid.");
      }
      if (host.equals("resource-controller.cloud.ibm.com") && rest.equals("/v2/resource_instances")) {
        // All instances come back in one response with no next_url, and query parameters such as
        // type or limit are ignored; the real resource controller pages its results.
        StringBuilder sb = new StringBuilder("{\"rows_count\":" + instances.size() + ",\"resources\":[");
        for (Instance i : instances) {
          sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append("{\"id\":\"").append(i.crn()).append("\",\"guid\":\"")
              .append(i.name()).append("\",\"crn\":\"").append(i.crn()).append("\",\"name\":\"").append(i.name())
              .append("\",\"region_id\":\"global\",\"resource_id\":\"").append(i.service()).append("\",\"state\":\"active\",")
              .append("\"type\":\"service_instance\",\"created_at\":\"").append(i.created()).append("\"}");
        }
        send(ex, 200, sb.append("]}").toString(), true);
        return;
      }
      Matcher m = Pattern.compile("s3\\.([^.]+)\\.cloud-object-storage\\.appdomain\\.cloud").matcher(host);
      if (!m.matches()) {
        throw new Failure(404, "NotFound", "No such service: " + host);
      }
      objectStorage(ex, m.group(1), rest, query, body);
    } catch (Failure f) {
      String text = json
          ? "{\"errorCode\":\"" + f.code + "\",\"errorMessage\":\"" + f.getMessage() + "\"}"
          : "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + f.code + "</Code><Message>" + xml(f.getMessage()) + "</Message></Error>";
      send(ex, f.status, text, json);
    }
  }

  void objectStorage(HttpExchange ex, String region, String rest, Map<String, String> query, byte[] body) throws IOException, Failure {
    String method = ex.getRequestMethod();
    if (rest.equals("/")) {
      String crn = ex.getRequestHeaders().getFirst("ibm-service-instance-id");
      StringBuilder sb = new StringBuilder("<ListAllMyBucketsResult><Buckets>");
      for (Map.Entry<String, Bucket> e : new TreeMap<>(buckets).entrySet()) {
        if (e.getValue().instanceCrn.equals(crn)) {
          sb.append("<Bucket><Name>").append(xml(e.getKey())).append("</Name><CreationDate>").append(e.getValue().created)
              .append("</CreationDate><LocationConstraint>").append(e.getValue().location).append("</LocationConstraint></Bucket>");
        }
      }
      send(ex, 200, sb.append("</Buckets></ListAllMyBucketsResult>").toString(), false);
      return;
    }
    int slash = rest.indexOf('/', 1);
    String name = decode(slash < 0 ? rest.substring(1) : rest.substring(1, slash));
    String key = slash < 0 ? "" : decode(rest.substring(slash + 1));
    Bucket bucket = buckets.get(name);
    if (bucket == null) {
      throw new Failure(404, "NoSuchBucket", "The specified bucket does not exist.");
    }
    if (!bucket.location.replaceFirst("-[^-]+$", "").equals(region)) {
      throw new Failure(400, "InvalidRegion", "The bucket " + name + " is not in region " + region + ".");
    }
    synchronized (bucket) {
      if (key.isEmpty() && method.equals("GET")) {
        listObjects(ex, name, bucket, query);
      } else if (method.equals("PUT") && query.containsKey("uploadId")) {
        part(query.get("uploadId")).put(Integer.parseInt(query.get("partNumber")), stored(body));
        ex.getResponseHeaders().add("ETag", part(query.get("uploadId")).get(Integer.parseInt(query.get("partNumber"))).etag());
        send(ex, 200, "", false);
      } else if (method.equals("PUT")) {
        // Unlike the S3 API, this PUT response carries no ETag header.
        bucket.objects.put(key, stored(body));
        send(ex, 200, "", false);
      } else if (method.equals("POST") && query.containsKey("uploads")) {
        String id = UUID.randomUUID().toString();
        uploads.put(id, new TreeMap<>());
        send(ex, 200, "<InitiateMultipartUploadResult><Bucket>" + xml(name) + "</Bucket><Key>" + xml(key) + "</Key><UploadId>" + id
            + "</UploadId></InitiateMultipartUploadResult>", false);
      } else if (method.equals("GET") && query.containsKey("uploadId")) {
        StringBuilder sb = new StringBuilder("<ListPartsResult><UploadId>" + query.get("uploadId") + "</UploadId>");
        for (Map.Entry<Integer, StoredObject> p : part(query.get("uploadId")).entrySet()) {
          sb.append("<Part><PartNumber>").append(p.getKey()).append("</PartNumber><ETag>").append(xml(p.getValue().etag()))
              .append("</ETag><Size>").append(p.getValue().data().length).append("</Size></Part>");
        }
        send(ex, 200, sb.append("</ListPartsResult>").toString(), false);
      } else if (method.equals("POST") && query.containsKey("uploadId")) {
        TreeMap<Integer, StoredObject> parts = part(query.get("uploadId"));
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        // Parts are not checked for ascending order, which S3 rejects. The finished object's ETag
        // is the MD5 of the whole data, not S3's multipart form with a part count.
        Matcher p = Pattern.compile("<PartNumber>(\\d+)</PartNumber><ETag>(.*?)</ETag>").matcher(new String(body, StandardCharsets.UTF_8));
        while (p.find()) {
          StoredObject stored = parts.get(Integer.parseInt(p.group(1)));
          if (stored == null || !stored.etag().equals(p.group(2).replace("&quot;", "\""))) {
            throw new Failure(400, "InvalidPart", "Part " + p.group(1) + " was not uploaded.");
          }
          whole.writeBytes(stored.data());
        }
        uploads.remove(query.get("uploadId"));
        bucket.objects.put(key, stored(whole.toByteArray()));
        send(ex, 200, "<CompleteMultipartUploadResult><Key>" + xml(key) + "</Key></CompleteMultipartUploadResult>", false);
      } else if (method.equals("GET")) {
        StoredObject stored = bucket.objects.get(key);
        if (stored == null) {
          throw new Failure(404, "NoSuchKey", "The specified key does not exist.");
        }
        // Range and conditional headers are ignored, and no ETag, Last-Modified or Content-Type is
        // sent, unlike S3 GET Object.
        ex.sendResponseHeaders(200, stored.data().length == 0 ? -1 : stored.data().length);
        ex.getResponseBody().write(stored.data());
        ex.close();
      } else {
        // HEAD and DELETE, which S3 supports on buckets and objects, fall through to here and get
        // 405.
        throw new Failure(405, "MethodNotAllowed", method + " is not allowed here.");
      }
    }
  }

  TreeMap<Integer, StoredObject> part(String uploadId) throws Failure {
    TreeMap<Integer, StoredObject> parts = uploads.get(uploadId);
    if (parts == null) {
      throw new Failure(404, "NoSuchUpload", "The specified upload does not exist.");
    }
    return parts;
  }

  // ListObjectsV2: keys after the continuation token that start with the prefix, pageSize at a time
  void listObjects(HttpExchange ex, String name, Bucket bucket, Map<String, String> query) throws IOException {
    // The delimiter, max-keys and start-after parameters are ignored, so no CommonPrefixes come
    // back and the page size is always pageSize; S3 honors all three.
    String prefix = query.getOrDefault("prefix", "");
    String after = query.containsKey("continuation-token") ? new String(Base64.getUrlDecoder().decode(query.get("continuation-token")), StandardCharsets.UTF_8) : null;
    StringBuilder sb = new StringBuilder("<ListBucketResult><Name>" + xml(name) + "</Name><Prefix>" + xml(prefix) + "</Prefix>");
    int count = 0;
    String last = null;
    boolean truncated = false;
    for (Map.Entry<String, StoredObject> e : (after == null ? bucket.objects : bucket.objects.tailMap(after, false)).entrySet()) {
      if (!e.getKey().startsWith(prefix)) {
        continue;
      }
      if (count == pageSize) {
        truncated = true;
        break;
      }
      StoredObject o = e.getValue();
      sb.append("<Contents><Key>").append(xml(e.getKey())).append("</Key><LastModified>").append(o.modified()).append("</LastModified><ETag>")
          .append(xml(o.etag())).append("</ETag><Size>").append(o.data().length).append("</Size><Owner><ID>stubaccount</ID>")
          .append("<DisplayName>stubaccount</DisplayName></Owner><StorageClass>STANDARD</StorageClass></Contents>");
      count++;
      last = e.getKey();
    }
    sb.append("<KeyCount>").append(count).append("</KeyCount><IsTruncated>").append(truncated).append("</IsTruncated>");
    if (truncated) {
      sb.append("<NextContinuationToken>").append(Base64.getUrlEncoder().encodeToString(last.getBytes(StandardCharsets.UTF_8))).append("</NextContinuationToken>");
    }
    send(ex, 200, sb.append("</ListBucketResult>").toString(), false);
  }

  static Map<String, String> parseQuery(String query) {
    Map<String, String> map = new HashMap<>();
    if (query != null) {
      for (String pair : query.split("&")) {
        int eq = pair.indexOf('=');
        if (!pair.isEmpty()) {
          map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
      }
    }
    return map;
  }

  // Logs the service principal in from the keytab, as the acceptor of Kerberos tokens
  static Subject acceptor(String keytab, String principal) throws Exception {
    Map<String, String> options = Map.of("useKeyTab", "true", "keyTab", keytab, "principal", principal, "storeKey", "true",
        "isInitiator", "false", "doNotPrompt", "true");
    LoginContext login = new LoginContext("proxy", new Subject(), null, new Configuration() {
      public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
        return new AppConfigurationEntry[] {new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
            AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options)};
      }
    });
    login.login();
    return login.getSubject();
  }

  static boolean accepts(Subject acceptor, String header) {
    try {
      byte[] token = Base64.getDecoder().decode(header.substring("Negotiate ".length()));
      return Subject.doAs(acceptor, (PrivilegedExceptionAction<Boolean>) () -> {
        GSSContext context = GSSManager.getInstance().createContext((GSSCredential) null);
        context.acceptSecContext(token, 0, token.length);
        boolean established = context.isEstablished();
        context.dispose();
        return established;
      });
    } catch (Exception ex) {
      return false;
    }
  }

  static String decode(String s) {
    return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
  }

  static String xml(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  static void send(HttpExchange ex, int status, String text, boolean json) throws IOException {
    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().add("Content-Type", json ? "application/json" : "application/xml");
    ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    ex.getResponseBody().write(bytes);
    ex.close();
  }

  public static void main(String[] args) throws Exception {
    Map<String, String> opts = new HashMap<>(Map.of("--port", "8089", "--seed", "stubs/seed", "--page-size", "1000", "--apikey", "stub-api-key"));
    for (int i = 0; i + 1 < args.length; i += 2) {
      opts.put(args[i], args[i + 1]);
    }
    CloudStub stub = new CloudStub(new File(opts.get("--seed")), Integer.parseInt(opts.get("--page-size")), opts.get("--apikey"));
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(opts.get("--port"))), 0);
    server.createContext("/", ex -> {
      try {
        stub.handle(ex);
      } catch (Exception e) {
        send(ex, 500, "<Error><Code>InternalError</Code><Message>" + xml(String.valueOf(e)) + "</Message></Error>", false);
      }
    });
    server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
    server.start();
    System.out.println("CloudStub listening on " + server.getAddress().getPort());
    if (opts.containsKey("--proxy-port")) {
      Subject acceptor = acceptor(opts.get("--keytab"), opts.get("--principal"));
      HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(opts.get("--proxy-port"))), 0);
      proxy.createContext("/", ex -> {
        String auth = ex.getRequestHeaders().getFirst("Proxy-Authorization");
        if (auth == null || !auth.startsWith("Negotiate ") || !accepts(acceptor, auth)) {
          ex.getRequestBody().readAllBytes();
          ex.getResponseHeaders().add("Proxy-Authenticate", "Negotiate");
          send(ex, 407, "<Error><Code>ProxyAuthenticationRequired</Code><Message>Kerberos authentication required.</Message></Error>", false);
          return;
        }
        // The proxy serves only the stand-in itself, so it hands the request on in process
        try {
          stub.handle(ex);
        } catch (Exception e) {
          send(ex, 500, "<Error><Code>InternalError</Code><Message>" + xml(String.valueOf(e)) + "</Message></Error>", false);
        }
      });
      proxy.start();
      System.out.println("CloudStub proxy on " + proxy.getAddress().getPort());
    }
  }
}
