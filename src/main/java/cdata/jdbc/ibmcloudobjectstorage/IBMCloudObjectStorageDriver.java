/*
 * Registers a JDBC driver for IBM Cloud Object Storage URLs and turns a URL plus a Properties
 * object into a connection backed by a CoreConnection from the shared ConnectionManager. connect
 * checks every supplied key against a fixed allow-list. It fills a settings table from the
 * caller's properties and from either hard-coded defaults or a named configuration's defaults,
 * then lets the URL's own connection string override them before it creates and logs the
 * connection. getPropertyInfo reports a fixed, ordered set of documented properties for tools, or
 * a configuration's rows when the URL starts with an alias. A runtime key set once for the class
 * fills in for any connection that brings no key of its own.
 */
package cdata.jdbc.ibmcloudobjectstorage;

import MisaRen.ProductInfo;
import MisaRen.CacheOptionDefaults;
import MisaRen.CoreConnection;
import MisaRen.Localization;
import MisaRen.ConnectionManager;
import MisaRen.LicenseManager;
import MisaRen.ConnectionStringParser;
import MisaRen.DriverBase;
import MisaRen.LogCategory;
import MisaRen.ConfigurationReader;
import MisaRen.Configurations;
import MisaRen.DriverUtil;
import MisaRen.DriverSetting;
import MisaRen.StringUtil;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

public class IBMCloudObjectStorageDriver extends DriverBase implements Driver {
  static {
    Localization.setLanguage("en");
    try {
      DriverManager.registerDriver(new IBMCloudObjectStorageDriver());
    } catch(Exception ex) {}
  }
  /**
   * Adds nothing to the DriverBase constructor. Both the static block and getRTK create instances
   * this way, so anything added here also runs during class loading and on every key lookup.
   */
  public IBMCloudObjectStorageDriver() throws SQLException {
    super();
  }

  /**
   * Process-wide runtime key shared by every instance and every connect call. It is null until
   * setRTK is called. connect copies it into a connection's settings only when that connection
   * supplies no rtk, or an empty one.
   */
  private static String runtimeKey = null;
  /**
   * Replaces the shared key for every later connect call. Passing null brings back the
   * LicenseManager lookup in getRTK and stops connect from injecting a key.
   */
  public static void setRTK(String value) {
    runtimeKey = value;
  }

  /**
   * Returns the key set through setRTK if there is one; otherwise it asks LicenseManager, passing
   * this driver's class. A null answer becomes an empty string, so callers never receive null. The
   * one-element offsets array is handed to LicenseManager and its contents are not read here. The
   * looked-up key is not stored, so every call made while no key is set repeats the lookup.
   */
  public static String getRTK() throws Exception {
    String key = runtimeKey;
    if (key == null) {
      int[] offsets = new int[1];
      key = LicenseManager.getRuntimeKey(14, new IBMCloudObjectStorageDriver().getClass(), offsets);
    }
    if (key == null) {
      return "";
    }

    return key;
  }

  /**
   * Maps the LicenseManager result code to a boolean. Only a code of 0 counts as valid; any other
   * code, positive or negative, gives false.
   */
  public static boolean checkRTK(String key) {
    int code = LicenseManager.checkRuntimeKey(14, null, key);
    if (code == 0) {
      return true;
    }
    return false;
  }

  /**
   * Names of configurations that can prefix a URL, as in
   * myconf:jdbc:ibmcloudobjectstorage:Region=x. All three loops over this array start at index 1,
   * so the first entry of Configurations.names never acts as a URL prefix.
   */
  private static final String[] aliases = Configurations.names;

  /**
   * A null or empty URL is rejected at once. Matching ignores case because the URL is lowercased
   * first. The longer prefix is always accepted. The shorter prefix jdbc:ibmcloudobjectstorage: is
   * accepted only while the system property read on the first line is not true. For example,
   * jdbc:IBMCloudObjectStorage:Region=x is accepted by default but rejected once that property is
   * set to true.
   */
  public boolean acceptsURL(String url) throws SQLException {
    // Defaults to false when the property is unset. Boolean.parseBoolean also yields false for any
    // text other than true in any letter case, so only true turns the restriction on.
    boolean useCDataPrefixOnly = Boolean.parseBoolean(StringUtil.getSystemProperty("cdata.jdbc.useCDataPrefixOnly","false"));
    if (url != null && !url.isEmpty()) {
      String formattedURL = url.toLowerCase();

      if (formattedURL.startsWith("jdbc:cdata:ibmcloudobjectstorage:")
             || (!useCDataPrefixOnly && formattedURL.startsWith("jdbc:ibmcloudobjectstorage:"))) {
        return true;
      } else {
        // Alias-prefixed URLs are accepted with either the longer or the shorter prefix. The
        // system property does not restrict the shorter prefix here, so
        // myconf:jdbc:ibmcloudobjectstorage:Region=x is accepted even when it is set, provided
        // myconf is a listed alias past index 0.
        for (int i = 1; i < this.aliases.length; i++) {
          if (formattedURL.startsWith(this.aliases[i] + ":" + "jdbc:cdata:ibmcloudobjectstorage:") 
                  || formattedURL.startsWith(this.aliases[i] + ":" + "jdbc:ibmcloudobjectstorage:")) {
            return true;
          }           
        }
      }
    }
    return false;
  }

  /**
   * Delegates with an empty Properties, so only the URL's connection string and the defaults
   * supply settings.
   */
  public Connection connect(String url) throws SQLException {
    return connect(url, new Properties());
  }

  /**
   * Builds a fresh list on every call of lower-case keys that connect accepts on top of its own
   * allow-list. connect uses the list twice: it widens the set of valid keys, and after the
   * defaults are filled it copies any of these keys the caller supplied, with no default when a
   * key is absent. Entries must stay lower-case, because connect compares normalized lower-case
   * keys against them and looks them up in props under exactly this text.
   */
  private static ArrayList<String> getExtraPropertyNames() {
    ArrayList<String> propertyNames = new ArrayList<String>();

     propertyNames.add("allowloadlocalinfile");
     propertyNames.add("allowlocalinfile");
     propertyNames.add("allownormalizebitasbool");
     propertyNames.add("allowreadonlycolumnsinupdate");
     propertyNames.add("appendzerosuffixtodecimal");
     propertyNames.add("booleanasbit");
     propertyNames.add("booleancolumnsize");
     propertyNames.add("cachecommandtimeout");
     propertyNames.add("cachedbhaspoolingenabled");
     propertyNames.add("cacheoptions");
     propertyNames.add("cacheschema");
     propertyNames.add("cachestatusconnection");
     propertyNames.add("cachestatusprovider");
     propertyNames.add("cachetransactionsize");
     propertyNames.add("charset");
     propertyNames.add("checkpromptmode");
     propertyNames.add("class");
     propertyNames.add("clientculture");
     propertyNames.add("connecttimeout");
     propertyNames.add("contentbidiformatstr");
     propertyNames.add("convertdatetimetogmt");
     propertyNames.add("culture");
     propertyNames.add("customizeddefaultcatalogname");
     propertyNames.add("customizeddefaultschemaname");
     propertyNames.add("customizedlog");
     propertyNames.add("database");
     propertyNames.add("datestringformat");
     propertyNames.add("datetimestringformat");
     propertyNames.add("dbtable");
     propertyNames.add("defaultbinarysize");
     propertyNames.add("defaultcolumnsize");
     propertyNames.add("defaultdecimalprecision");
     propertyNames.add("defaultdecimalscale");
     propertyNames.add("defaultlongvarcharcolumnsize");
     propertyNames.add("defaulttimestampscale");
     propertyNames.add("disabletelemetry");
     propertyNames.add("driver");
     propertyNames.add("driverconfigonly");
     propertyNames.add("emptydatevalue");
     propertyNames.add("enabledscripttypes");
     propertyNames.add("enableexecspschemaonlyquery");
     propertyNames.add("enableloosecriteriaevaluation");
     propertyNames.add("enablemultipesyncs");
     propertyNames.add("enablepowerbicriteriamodifier");
     propertyNames.add("encalgo");
     propertyNames.add("enciv");
     propertyNames.add("enckey");
     propertyNames.add("enckeylen");
     propertyNames.add("excludeembeddedschemas");
     propertyNames.add("executestoredprocforschema");
     propertyNames.add("fetchsize");
     propertyNames.add("hideconnectionstringinlog");
     propertyNames.add("hidecustomerdatainexceptions");
     propertyNames.add("hideproperties");
     propertyNames.add("identifierquotestring");
     propertyNames.add("ignoretypeerrors");
     propertyNames.add("ignoretypes");
     propertyNames.add("includesynonyms");
     propertyNames.add("invariantdecimalstring");
     propertyNames.add("jar");
     propertyNames.add("javatruststorepassword");
     propertyNames.add("javatruststorepath");
     propertyNames.add("javatruststoreprovider");
     propertyNames.add("javatruststoretype");
     propertyNames.add("jdbcdriverclassname");
     propertyNames.add("jdbcurl");
     propertyNames.add("logprefix");
     propertyNames.add("maxbinarysize");
     propertyNames.add("maxkeycolumnsize");
     propertyNames.add("maxprecision");
     propertyNames.add("maxthreads");
     propertyNames.add("metadatabidiformatstr");
     propertyNames.add("minimumdatetime");
     propertyNames.add("oauthencryptkey");
     propertyNames.add("odadriverclass");
     propertyNames.add("odajndiname");
     propertyNames.add("odapassword");
     propertyNames.add("odapropertyconfigid");
     propertyNames.add("odaurl");
     propertyNames.add("odauser");
     propertyNames.add("oemkey");
     propertyNames.add("password");
     propertyNames.add("pli");
     propertyNames.add("preferreddateformats");
     propertyNames.add("preferredtimeformats");
     propertyNames.add("preloaddatalocation");
     propertyNames.add("prompt");
     propertyNames.add("providerpermissions");
     propertyNames.add("pwd");
     propertyNames.add("query");
     propertyNames.add("querycache");
     propertyNames.add("remarksreporting");
     propertyNames.add("replaceinvaliddateswithnull");
     propertyNames.add("replaceinvalidtypeswithnull");
     propertyNames.add("replicateignoredeletederrors");
     propertyNames.add("replicateinterval");
     propertyNames.add("replicatestartdate");
     propertyNames.add("reportmetadataexceptions");
     propertyNames.add("returncatalog");
     propertyNames.add("returnschema");
     propertyNames.add("returnviewsastables");
     propertyNames.add("schemacacheduration");
     propertyNames.add("selectmethod");
     propertyNames.add("setbigstringtryclob");
     propertyNames.add("sqldbmsname");
     propertyNames.add("sslcert");
     propertyNames.add("supportaccesslinkedmode");
     propertyNames.add("supportenhancedsql");
     propertyNames.add("supportnativedatatype");
     propertyNames.add("supportscatalogsintabledefinitions");
     propertyNames.add("supportsschemasintabledefinitions");
     propertyNames.add("testpooledconnection");
     propertyNames.add("throwskeynotfound");
     propertyNames.add("timestringformat");
     propertyNames.add("transactionasbatch");
     propertyNames.add("uid");
     propertyNames.add("url");
     propertyNames.add("usecacheinaccesslinkedmode");
     propertyNames.add("usecolumnlabelascolumnname");
     propertyNames.add("useinternalsecurityapi");
     propertyNames.add("useplatformsslvalidator");
     propertyNames.add("user");
     propertyNames.add("useragent");
     propertyNames.add("username");
     propertyNames.add("userviewsschemaname");
     propertyNames.add("validatestoredprocedureparameters");
     propertyNames.add("webservertimeout");

    return propertyNames;
  }

  /**
   * Returns null for a URL this driver does not accept, so DriverManager can try other drivers.
   * Otherwise it builds conTable in layers: caller properties and defaults first, then key/value
   * pairs parsed from the URL's connection string, which replace earlier entries, and finally the
   * shared runtime key and the config-only flag. The finished table goes to ConnectionManager, and
   * the returned IBMCloudObjectStorageConnection wraps the resulting CoreConnection. Any exception
   * from parsing or creating the connection is rethrown as a SQLException that carries only the
   * original message.
   */
  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url)) {
      return null;
    }

    // Lower-case names of every property a caller may supply. Each normalized key, whether from
    // Properties or from the connection string, is passed to validatePropertyName together with
    // this set. A name added to the defaults below must also be added here, or to the extra list,
    // to be accepted.
    HashSet<String> allowedKeys = new HashSet<String>();
    allowedKeys.add("apikey");
    allowedKeys.add("autocache");
    allowedKeys.add("batchsize");
    allowedKeys.add("browsableschemas");
    allowedKeys.add("cacheconnection");
    allowedKeys.add("cachedriver");
    allowedKeys.add("cachelocation");
    allowedKeys.add("cachemetadata");
    allowedKeys.add("cachetolerance");
    allowedKeys.add("cloudobjectstoragecrn");
    allowedKeys.add("connectionlifetime");
    allowedKeys.add("connectonopen");
    allowedKeys.add("firewallpassword");
    allowedKeys.add("firewallport");
    allowedKeys.add("firewallserver");
    allowedKeys.add("firewalltype");
    allowedKeys.add("firewalluser");
    allowedKeys.add("initiateoauth");
    allowedKeys.add("location");
    allowedKeys.add("logfile");
    allowedKeys.add("logmodules");
    allowedKeys.add("maxlogfilecount");
    allowedKeys.add("maxlogfilesize");
    allowedKeys.add("maxrows");
    allowedKeys.add("oauthaccesstoken");
    allowedKeys.add("oauthrefreshtoken");
    allowedKeys.add("oauthsettingslocation");
    allowedKeys.add("offline");
    allowedKeys.add("other");
    allowedKeys.add("poolidletimeout");
    allowedKeys.add("poolmaxsize");
    allowedKeys.add("poolminsize");
    allowedKeys.add("poolwaittime");
    allowedKeys.add("proxyauthscheme");
    allowedKeys.add("proxyautodetect");
    allowedKeys.add("proxyexceptions");
    allowedKeys.add("proxypassword");
    allowedKeys.add("proxyport");
    allowedKeys.add("proxyserver");
    allowedKeys.add("proxyssltype");
    allowedKeys.add("proxyuser");
    allowedKeys.add("pseudocolumns");
    allowedKeys.add("readonly");
    allowedKeys.add("region");
    allowedKeys.add("rtk");
    allowedKeys.add("sslservercert");
    allowedKeys.add("tables");
    allowedKeys.add("timeout");
    allowedKeys.add("useconnectionpooling");
    allowedKeys.add("userdefinedviews");
    allowedKeys.add("verbosity");
    allowedKeys.add("views");

    // The extra names join the allow-list here. The same list object is reused after the defaults
    // to copy caller values for these keys.
    ArrayList<String> extraPropNames = IBMCloudObjectStorageDriver.getExtraPropertyNames();
     for (String prop : extraPropNames) {
        allowedKeys.add(prop);
     }

    // configReader stays null unless the URL starts with an alias; in that case it is opened for
    // that alias, and its rows replace the hard-coded defaults below. configOnly becomes 1 only
    // for the longer prefix followed by config:, and connectionStringConfig stays empty when no
    // branch matches.
    ConfigurationReader configReader = null;
    String connectionStringConfig = "";
    int configOnly = 0;
    // This test runs before the plain longer-prefix test, because every config: URL also starts
    // with the longer prefix and would otherwise keep config: at the front of its connection
    // string.
    if (url.toLowerCase().startsWith("jdbc:cdata:ibmcloudobjectstorage:config:")) {
      connectionStringConfig = url.substring(("jdbc:cdata:ibmcloudobjectstorage:config:").length());
      configOnly = 1;
    } else if (url.toLowerCase().startsWith("jdbc:cdata:ibmcloudobjectstorage:")
              && url.length() > ("jdbc:cdata:ibmcloudobjectstorage:").length()) {
      // The length test sends a URL made of only the bare prefix on to the alias loop. No alias
      // matches there, so the connection string stays empty and only properties and defaults
      // apply.
      connectionStringConfig = url.substring(("jdbc:cdata:ibmcloudobjectstorage:").length());
    } else if (url.toLowerCase().startsWith("jdbc:ibmcloudobjectstorage:")
                && url.length() > ("jdbc:ibmcloudobjectstorage:").length()) {
      // Prefix tests use the lowercased URL, but substring takes its text from the original, so
      // values keep their case. For example, jdbc:IBMCLOUDOBJECTSTORAGE:Region=Us yields the
      // connection string Region=Us.
      connectionStringConfig = url.substring(("jdbc:ibmcloudobjectstorage:").length());
    } else {
      String formattedURL = url.toLowerCase();
      // For each alias the shorter prefix is tried before the longer one, and the loop stops at
      // the first alias that matches. The substring removes the alias, its colon and the prefix,
      // so myconf:jdbc:ibmcloudobjectstorage:Region=x leaves Region=x and opens the myconf
      // configuration.
      for (int i = 1; i < this.aliases.length; i++) {
        String prefix = this.aliases[i] + ":" + "jdbc:ibmcloudobjectstorage:";
        String oldprefix = this.aliases[i] + ":" + "jdbc:cdata:ibmcloudobjectstorage:";
        if (formattedURL.startsWith(prefix)) {
          connectionStringConfig = url.substring(prefix.length());
          configReader = Configurations.open(this.aliases[i]);
          break;
        } else if (formattedURL.startsWith(oldprefix)) {
          connectionStringConfig = url.substring(oldprefix.length());
          configReader = Configurations.open(this.aliases[i]);
          break;
        }           
      }
    }

    // props holds the caller's properties under normalized keys and is later handed to the
    // connection through setDriver. conTable is the settings table given to ConnectionManager.
    // connLogProps collects only what the caller or the URL supplied, for logging, so defaults are
    // never logged.
    Properties props = new Properties();
    Hashtable<String,Object> conTable = new Hashtable<String,Object>();
    Hashtable<String,Object> connLogProps = new Hashtable<String,Object>();
    // When ConnectionManager already knows this exact connection string, this whole block is
    // skipped. The caller's properties are then neither validated nor copied and no defaults are
    // added, so conTable ends up holding only the URL's entries and props stays empty.
    if (ConnectionManager.getInstance().lookup(connectionStringConfig) == null) {
      // The raw iterator casts every key to String, so info must contain only String keys.
      for (Iterator i = info.keySet().iterator(); i.hasNext();) {
        String key = (String)i.next();
        // Normalizes a key by removing spaces and lowercasing it, then, unless it starts with
        // _persist_, removing underscores as well. For example, Api Key and API_KEY both become
        // apikey, while _persist_Foo becomes _persist_foo and skips validation entirely.
        String mapKey = key.replace(" ", "").toLowerCase();
        if (!mapKey.startsWith("_persist_")) {
          mapKey = mapKey.replace("_", "");
          validatePropertyName(allowedKeys, mapKey.toLowerCase());
        }
        // props keeps the original value object, not its string form, so an InputStream value
        // reaches putPropertyOrDefault intact.
        props.put(mapKey, info.get(key));
        connLogProps.put(mapKey, info.get(key));
        // With a configuration open, every supplied key goes into conTable immediately, including
        // keys that the configuration does not list. The configuration loop below then adds
        // defaults for absent keys and rewrites the present keys it lists with the same values.
        if (configReader != null) {
          putPropertyValue(conTable, mapKey, props.get(mapKey));
        }
      }
      if (configReader != null) {
        // Each configuration row supplies the property name in field 0 and its default value in
        // field 3. The lowercased name is the key, so a row named Region is read from props under
        // region. The loop runs until next returns false, which consumes the reader.
        for (; configReader.next(); ) {
          String propertyName = configReader.getField(0);
          String mapKey = configReader.getField(0).toLowerCase();
          putPropertyOrDefault(conTable, propertyName, props, mapKey, configReader.getField(3));
        }
      }
      else {
        // Without a configuration, these fixed defaults fill every allow-listed key the caller did
        // not supply, and a supplied value always wins over its default. For example, with no
        // timeout property conTable gets timeout=60, while a caller's Timeout of 30 is normalized
        // to timeout and stored as 30.
        putPropertyOrDefault(conTable, "ApiKey", props, "apikey", "");
        putPropertyOrDefault(conTable, "AutoCache", props, "autocache", "false");
        putPropertyOrDefault(conTable, "BatchSize", props, "batchsize", "0");
        putPropertyOrDefault(conTable, "BrowsableSchemas", props, "browsableschemas", "");
        putPropertyOrDefault(conTable, "CacheConnection", props, "cacheconnection", "");
        putPropertyOrDefault(conTable, "CacheDriver", props, "cachedriver", "");
        // Path-like defaults such as this are stored exactly as written. Nothing in this method
        // replaces the environment-variable marker in them.
        putPropertyOrDefault(conTable, "CacheLocation", props, "cachelocation", "%APPDATA%\\CData\\IBMCloudObjectStorage Data Provider");
        putPropertyOrDefault(conTable, "CacheMetadata", props, "cachemetadata", "false");
        putPropertyOrDefault(conTable, "CacheTolerance", props, "cachetolerance", "600");
        putPropertyOrDefault(conTable, "CloudObjectStorageCRN", props, "cloudobjectstoragecrn", "");
        putPropertyOrDefault(conTable, "ConnectionLifeTime", props, "connectionlifetime", "0");
        putPropertyOrDefault(conTable, "ConnectOnOpen", props, "connectonopen", "false");
        putPropertyOrDefault(conTable, "FirewallPassword", props, "firewallpassword", "");
        putPropertyOrDefault(conTable, "FirewallPort", props, "firewallport", "0");
        putPropertyOrDefault(conTable, "FirewallServer", props, "firewallserver", "");
        putPropertyOrDefault(conTable, "FirewallType", props, "firewalltype", "NONE");
        putPropertyOrDefault(conTable, "FirewallUser", props, "firewalluser", "");
        putPropertyOrDefault(conTable, "InitiateOAuth", props, "initiateoauth", "OFF");
        putPropertyOrDefault(conTable, "Location", props, "location", "%APPDATA%\\CData\\IBMCloudObjectStorage Data Provider\\Schema");
        putPropertyOrDefault(conTable, "Logfile", props, "logfile", "");
        putPropertyOrDefault(conTable, "LogModules", props, "logmodules", "");
        putPropertyOrDefault(conTable, "MaxLogFileCount", props, "maxlogfilecount", "-1");
        putPropertyOrDefault(conTable, "MaxLogFileSize", props, "maxlogfilesize", "100MB");
        putPropertyOrDefault(conTable, "MaxRows", props, "maxrows", "-1");
        putPropertyOrDefault(conTable, "OAuthAccessToken", props, "oauthaccesstoken", "");
        putPropertyOrDefault(conTable, "OAuthRefreshToken", props, "oauthrefreshtoken", "");
        putPropertyOrDefault(conTable, "OAuthSettingsLocation", props, "oauthsettingslocation", "%APPDATA%\\CData\\IBMCloudObjectStorage Data Provider\\OAuthSettings.txt");
        putPropertyOrDefault(conTable, "Offline", props, "offline", "false");
        putPropertyOrDefault(conTable, "Other", props, "other", "");
        putPropertyOrDefault(conTable, "PoolIdleTimeout", props, "poolidletimeout", "60");
        putPropertyOrDefault(conTable, "PoolMaxSize", props, "poolmaxsize", "100");
        putPropertyOrDefault(conTable, "PoolMinSize", props, "poolminsize", "1");
        putPropertyOrDefault(conTable, "PoolWaitTime", props, "poolwaittime", "60");
        putPropertyOrDefault(conTable, "ProxyAuthScheme", props, "proxyauthscheme", "BASIC");
        putPropertyOrDefault(conTable, "ProxyAutoDetect", props, "proxyautodetect", "False");
        putPropertyOrDefault(conTable, "ProxyExceptions", props, "proxyexceptions", "");
        putPropertyOrDefault(conTable, "ProxyPassword", props, "proxypassword", "");
        putPropertyOrDefault(conTable, "ProxyPort", props, "proxyport", "80");
        putPropertyOrDefault(conTable, "ProxyServer", props, "proxyserver", "");
        putPropertyOrDefault(conTable, "ProxySSLType", props, "proxyssltype", "AUTO");
        putPropertyOrDefault(conTable, "ProxyUser", props, "proxyuser", "");
        putPropertyOrDefault(conTable, "PseudoColumns", props, "pseudocolumns", "");
        putPropertyOrDefault(conTable, "Readonly", props, "readonly", "false");
        putPropertyOrDefault(conTable, "Region", props, "region", "");
        // This puts an empty rtk when none was supplied, which the runtime-key step after parsing
        // treats as missing and may replace.
        putPropertyOrDefault(conTable, "RTK", props, "rtk", "");
        putPropertyOrDefault(conTable, "SSLServerCert", props, "sslservercert", "");
        putPropertyOrDefault(conTable, "Tables", props, "tables", "");
        putPropertyOrDefault(conTable, "Timeout", props, "timeout", "60");
        putPropertyOrDefault(conTable, "UseConnectionPooling", props, "useconnectionpooling", "False");
        putPropertyOrDefault(conTable, "UserDefinedViews", props, "userdefinedviews", "");
        putPropertyOrDefault(conTable, "Verbosity", props, "verbosity", "1");
        putPropertyOrDefault(conTable, "Views", props, "views", "");
      }
      // Extra names get a null default, so they reach conTable only when the caller supplied them.
      // For example, a caller's fetchsize is copied, while an absent one leaves no fetchsize key
      // at all.
      for (String prop : extraPropNames) {
         String keyName = prop;
         String mapKey = keyName.toLowerCase();
         putPropertyOrDefault(conTable, keyName, props, mapKey, null);
     }
    }

    try {
      // Expansion runs before parsing, so the parser sees the final text. The expanded string also
      // replaces connectionStringConfig, which is what createConnection receives, while the lookup
      // above used the unexpanded text.
      connectionStringConfig = DriverUtil.expandConnectionString(connectionStringConfig);
      Hashtable<String,Object> connectionSettings = (ConnectionStringParser.parse(connectionStringConfig));

      // URL entries go through the same normalization and validation as the caller's properties
      // and then overwrite conTable, so a connection string's Timeout=30 beats both a caller's
      // timeout and the default. Values are cast to String and trimmed, so Region= us is stored as
      // us.
      for (Enumeration e = connectionSettings.keys(); e.hasMoreElements();) {
        String key = (String)e.nextElement();
        String val = ((String)connectionSettings.get(key)).trim();
        String mapKey = key.replace(" ", "").toLowerCase();
        if (!mapKey.startsWith("_persist_")) {
          mapKey = mapKey.replace("_", "");
          validatePropertyName(allowedKeys, mapKey.toLowerCase());
        }
        conTable.put(mapKey, val);
        connLogProps.put(mapKey, val);
      }
      // The shared key fills in only when conTable has no rtk or an empty one. On the default path
      // an empty rtk was already put, and this step replaces it; an rtk given by the caller or the
      // URL is kept.
      if (runtimeKey != null) {
        if ((conTable.get("rtk") == null) || conTable.get("rtk").toString().isEmpty()) {
          conTable.put("rtk", runtimeKey);
        }
      }

      // Stored under the lower-case key, like every other entry in conTable. It is set after the
      // URL entries, so it overrides any driverconfigonly value the connection string carried.
      if (configOnly == 1) {
        conTable.put("DriverConfigOnly".toLowerCase(), "true");
      }

      // The settings table goes in together with the label JDBC Driver and the expanded connection
      // string without any prefix or alias. The result is cast to CoreConnection.
      CoreConnection coreConnection = (CoreConnection)ConnectionManager.getInstance().createConnection("JDBC Driver", connectionStringConfig, conTable);

      IBMCloudObjectStorageConnection conn = new IBMCloudObjectStorageConnection(coreConnection);
      // The props passed here holds the caller's values under normalized keys. It is empty when
      // the lookup found an existing connection for this string.
      conn.setDriver(this, props);
      conn.setUrl(url);
      // Properties are logged only when the core connection has a logger, and any key the core
      // connection reports as hidden is left out completely.
      if (coreConnection.getLogger() != null) {
        for (Enumeration e = connLogProps.keys(); e.hasMoreElements();) {
          String key = (String)e.nextElement();
          if (!coreConnection.isHiddenProperty(key)) {
            Object oval = connLogProps.get(key);
            // A null value is logged as an empty string. The other value is first run through
            // maskSensitiveValues. Every value then goes through StringUtil.maskValue for its key
            // before it is logged at level 2 under the connection category.
            String val = (oval == null) ? "" : StringUtil.valueOf(oval);
            if ((key != null) & key.equalsIgnoreCase("other")) {
              val = coreConnection.maskSensitiveValues(val);
            }
            coreConnection.log(2, LogCategory.CONNECTION, "Connection Property: {0} = {1}", key, StringUtil.maskValue(key, val, ProductInfo.getDefault()));
          }
        }
      }
      return conn;
    } catch (Exception e) {
      // Only the message text is carried over, so the original exception type and stack trace are
      // not attached to the SQLException.
      throw DriverUtil.createSQLException(e.getMessage());
    }
  }


  /**
   * Fixed version numbers reported through the Driver interface. They are constants here and are
   * not read from ProductInfo.
   */
  public int getMajorVersion() {
    return 23;
  }


  public int getMinorVersion() {
    return 0;
  }

  /**
   * Reports properties for tools before they connect. For an alias URL it returns that
   * configuration's rows as they are. Otherwise it parses the URL's connection string and returns
   * a fixed list of documented properties in a fixed order, each with its description, required
   * flag and choices. A property's value comes from the URL when the URL has it, else from props,
   * else from a default equal to the one connect uses. A null props is replaced by an empty one,
   * so the lookups below need no null checks.
   */
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties props) throws SQLException {

    if (props == null)
      props = new Properties();

    String connectionStringConfig = "";
    // As in connect, a URL that is only the bare prefix skips both branches and reaches the alias
    // loop. With no alias matching, the connection string stays empty and no URL values are
    // reported.
    if (url.toLowerCase().startsWith("jdbc:cdata:ibmcloudobjectstorage:")
            && url.length() > ("jdbc:cdata:ibmcloudobjectstorage:").length()) {
      connectionStringConfig = url.substring(("jdbc:cdata:ibmcloudobjectstorage:").length());
    }
    else if (url.toLowerCase().startsWith("jdbc:ibmcloudobjectstorage:")
                && url.length() > ("jdbc:ibmcloudobjectstorage:").length()) {
      connectionStringConfig = url.substring(("jdbc:ibmcloudobjectstorage:").length());
    }
    else
    {
      String formattedURL = url.toLowerCase();
      // An alias URL returns the configuration's own rows at once, ignoring props and any
      // connection string after the prefix.
      for (int i = 1; i < this.aliases.length; i++) {
        String prefix = this.aliases[i] + ":" + "jdbc:ibmcloudobjectstorage:";
        String oldprefix = this.aliases[i] + ":" + "jdbc:cdata:ibmcloudobjectstorage:";
        if (formattedURL.startsWith(prefix) || formattedURL.startsWith(oldprefix)) {
          return getConfiguredPropertyInfo(Configurations.open(this.aliases[i]));
        }
      }
    }

    // conTable stays empty when the check below fails, and then every reported value comes from
    // props or from the defaults.
    Hashtable<String,Object> conTable = new Hashtable<String,Object>();
    if (url != null && (url.startsWith("jdbc:ibmcloudobjectstorage:") || url.startsWith("jdbc:cdata:ibmcloudobjectstorage:"))) {
      try {
        // A parse failure becomes a SQLException carrying the parser's message.
        conTable = (ConnectionStringParser.parse(DriverUtil.expandConnectionString(connectionStringConfig)));
      } catch (Exception e) {
        throw DriverUtil.createSQLException(e.getMessage());
      }
    }

    // Each parsed entry is wrapped in a ConnectionProperty that starts with the raw key as its
    // name, not required, and with no description or choices. The blocks below fill in those
    // fields for the keys they know.
    Hashtable<String,ConnectionProperty> conProps = new Hashtable<String,ConnectionProperty>();
    for (Enumeration e = conTable.keys(); e.hasMoreElements();) {
      String key = (String)e.nextElement();
      String val = ((String)conTable.get(key)).trim();
      ConnectionProperty cProp = new ConnectionProperty(key, val, false,  null, null);
      // Spaces are removed from the key and it is lowercased, as the lookups below are.
      conProps.put(key.replace(" ", "").toLowerCase(), cProp);
    }

    // pList keeps the order in which the blocks below add properties, and that order becomes the
    // order of the returned array. Parsed entries whose keys match none of the names below are
    // never added, so they are not reported.
    List<ConnectionProperty> pList = new ArrayList<ConnectionProperty>();

    // Every block below reuses these locals and sets each one before use, so no value carries over
    // from one property to the next.
    String name = "";
    String description = "";
    String[] choices = null;
    boolean required = false;
    boolean hidden = false;
    String category = "";
    String key;
    String value;
    ConnectionProperty conProp;

    // Each block follows the same pattern. The lowercased name is the lookup key, and the value
    // comes from props under the lower-case key, with a default. When the URL supplied the key,
    // its parsed entry is reused with the URL's value and given this block's name, description,
    // required flag and choices. A one-element choices array means free text and is reported as
    // null: ("").split(",") gives [""], which has length 1, so choices becomes null.
    name = "ApiKey";
    description = "The API Key used to identify the user to IBM Cloud.";
    choices = ("").split(",");
    // ApiKey is reported as required, and so is OAuthAccessToken further down; every other
    // property in this list is reported as optional.
    required = true;
    key = name.toLowerCase();
    // props is read only under the lower-case key, so an entry stored as ApiKey in props is not
    // found and the empty default is reported instead.
    value = (props.getProperty("apikey", "").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "CloudObjectStorageCRN";
    description = "The CRN which uniquely identifies your Cloud Object Storage instance in IBM Cloud.";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    // An empty default with no choices is how free-text properties without a preset value are
    // reported.
    value = (props.getProperty("cloudobjectstoragecrn", "").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "InitiateOAuth";
    description = "Set this property to initiate the process to obtain or refresh the OAuth access token when you connect.";
    // Three listed choices produce a three-element array, so tools see OFF, GETANDREFRESH and
    // REFRESH as the allowed values. The default OFF matches the one connect stores.
    choices = ("OFF,GETANDREFRESH,REFRESH").split(",");
    required = false;
    key = name.toLowerCase();
    value = (props.getProperty("initiateoauth", "OFF").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "OAuthAccessToken";
    description = "The access token for connecting using OAuth.";
    choices = ("").split(",");
    // Reported as required even though connect puts an empty default for it, so a tool may ask for
    // a value that connect itself does not demand.
    required = true;
    key = name.toLowerCase();
    value = (props.getProperty("oauthaccesstoken", "").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "OAuthSettingsLocation";
    description = "The location of the settings file where OAuth values are saved when InitiateOAuth is set to GETANDREFRESH or REFRESH . Alternatively, you can hold this location in memory by specifying a value starting with 'memory://'.";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    // This default is the same text connect stores for oauthsettingslocation when the caller gives
    // none.
    value = (props.getProperty("oauthsettingslocation", "%APPDATA%\\CData\\IBMCloudObjectStorage Data Provider\\OAuthSettings.txt").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "OAuthRefreshToken";
    description = "The OAuth refresh token for the corresponding OAuth access token.";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    value = (props.getProperty("oauthrefreshtoken", "").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "SSLServerCert";
    description = "The certificate to be accepted from the server when connecting using TLS/SSL.";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    value = (props.getProperty("sslservercert", "").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "FirewallType";
    description = "The protocol used by a proxy-based firewall.";
    // Four choices, with NONE as the default both here and in connect.
    choices = ("NONE,TUNNEL,SOCKS4,SOCKS5").split(",");
    required = false;
    key = name.toLowerCase();
    value = (props.getProperty("firewalltype", "NONE").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "FirewallServer";
    description = "The name or IP address of a proxy-based firewall.";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    value = (props.getProperty("firewallserver", "").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "FirewallPort";
    description = "The TCP port for a proxy-based firewall.";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    // The port default is the text 0, not a number; every value in this list is reported as a
    // string.
    value = (props.getProperty("firewallport", "0").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "FirewallUser";
    description = "The user name to use to authenticate with a proxy-based firewall.";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    value = (props.getProperty("firewalluser", "").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "FirewallPassword";
    description = "A password used to authenticate to a proxy-based firewall.";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    value = (props.getProperty("firewallpassword", "").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "ProxyAutoDetect";
    description = "This indicates whether to use the system proxy settings or not. This takes precedence over other proxy settings, so you'll need to set ProxyAutoDetect to FALSE in order use custom proxy settings.";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    // The default text False, with a capital F, is the same text connect stores. These blocks
    // report it without parsing it as a boolean.
    value = (props.getProperty("proxyautodetect", "False").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "ProxyServer";
    description = "The hostname or IP address of a proxy to route HTTP traffic through.";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    value = (props.getProperty("proxyserver", "").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "ProxyPort";
    description = "The TCP port the ProxyServer proxy is running on.";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    // Default port 80, the same value connect stores for proxyport.
    value = (props.getProperty("proxyport", "80").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "ProxyAuthScheme";
    description = "The authentication type to use to authenticate to the ProxyServer proxy.";
    // Six choices are reported, with BASIC as the default both here and in connect.
    choices = ("BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY").split(",");
    required = false;
    key = name.toLowerCase();
    value = (props.getProperty("proxyauthscheme", "BASIC").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "ProxyUser";
    description = "A user name to be used to authenticate to the ProxyServer proxy.";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    value = (props.getProperty("proxyuser", "").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "ProxyPassword";
    description = "A password to be used to authenticate to the ProxyServer proxy.";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    value = (props.getProperty("proxypassword", "").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "ProxySSLType";
    description = "The SSL type to use when connecting to the ProxyServer proxy.";
    // Four choices are reported, with AUTO as the default both here and in connect.
    choices = ("AUTO,ALWAYS,NEVER,TUNNEL").split(",");
    required = false;
    key = name.toLowerCase();
    value = (props.getProperty("proxyssltype", "AUTO").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "ProxyExceptions";
    description = "A semicolon separated list of destination hostnames or IPs that are exempt from connecting through the ProxyServer .";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    value = (props.getProperty("proxyexceptions", "").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "Logfile";
    description = "A filepath which designates the name and location of the log file.";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    value = (props.getProperty("logfile", "").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "Verbosity";
    description = "The verbosity level that determines the amount of detail included in the log file.";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    value = (props.getProperty("verbosity", "1").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "LogModules";
    description = "Core modules to be included in the log file.";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    value = (props.getProperty("logmodules", "").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "MaxLogFileSize";
    description = "A string specifying the maximum size in bytes for a log file (for example, 10 MB).";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    // The default 100MB is reported as text, exactly as connect stores it.
    value = (props.getProperty("maxlogfilesize", "100MB").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "MaxLogFileCount";
    description = "A string specifying the maximum file count of log files.";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    // The default -1 is reported as text and matches the value connect stores for maxlogfilecount.
    value = (props.getProperty("maxlogfilecount", "-1").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "Location";
    description = "A path to the directory that contains the schema files defining tables, views, and stored procedures.";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    // This default is the same text connect stores for location.
    value = (props.getProperty("location", "%APPDATA%\\CData\\IBMCloudObjectStorage Data Provider\\Schema").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "BrowsableSchemas";
    description = "This property restricts the schemas reported to a subset of the available schemas. For example, BrowsableSchemas=SchemaA,SchemaB,SchemaC.";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    value = (props.getProperty("browsableschemas", "").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "Tables";
    description = "This property restricts the tables reported to a subset of the available tables. For example, Tables=TableA,TableB,TableC.";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    value = (props.getProperty("tables", "").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "Views";
    description = "Restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC.";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    value = (props.getProperty("views", "").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "AutoCache";
    description = "Automatically caches the results of SELECT queries into a cache database specified by either CacheLocation or both of CacheConnection and CacheProvider .";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    value = (props.getProperty("autocache", "false").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "CacheDriver";
    description = "The database driver used to cache data.";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    value = (props.getProperty("cachedriver", "").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "CacheConnection";
    description = "The connection string for the cache database. This property is always used in conjunction with CacheProvider . Setting both properties will override the value set for CacheLocation for caching data.";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    value = (props.getProperty("cacheconnection", "").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "CacheLocation";
    description = "Specifies the path to the cache when caching to a file.";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    value = (props.getProperty("cachelocation", "%APPDATA%\\CData\\IBMCloudObjectStorage Data Provider").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "CacheTolerance";
    description = "The tolerance for stale data in the cache specified in seconds when using AutoCache .";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    // 600 is the same default connect stores for cachetolerance.
    value = (props.getProperty("cachetolerance", "600").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "Offline";
    description = "Use offline mode to get the data from the cache instead of the live source.";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    value = (props.getProperty("offline", "false").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "CacheMetadata";
    description = "This property determines whether or not to cache the table metadata to a file store.";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    value = (props.getProperty("cachemetadata", "false").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "BatchSize";
    description = "The maximum size of each batch operation to submit.";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    value = (props.getProperty("batchsize", "0").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "ConnectionLifeTime";
    description = "The maximum lifetime of a connection in seconds. Once the time has elapsed, the connection object is disposed.";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    value = (props.getProperty("connectionlifetime", "0").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "ConnectOnOpen";
    description = "This property specifies whether to connect to the IBM Cloud Object Storage when the connection is opened.";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    value = (props.getProperty("connectonopen", "false").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "MaxRows";
    description = "Limits the number of rows returned when no aggregation or GROUP BY is used in the query. This takes precedence over LIMIT clauses.";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    // -1 is reported as text and matches connect's default for maxrows.
    value = (props.getProperty("maxrows", "-1").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "Other";
    description = "These hidden properties are used only in specific use cases.";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    value = (props.getProperty("other", "").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "PoolIdleTimeout";
    description = "The allowed idle time for a connection before it is closed.";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    value = (props.getProperty("poolidletimeout", "60").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "PoolMaxSize";
    description = "The maximum connections in the pool.";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    // Pool defaults here (60, 100, 1 and 60 for the four pool settings) are the same values
    // connect stores.
    value = (props.getProperty("poolmaxsize", "100").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "PoolMinSize";
    description = "The minimum number of connections in the pool.";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    value = (props.getProperty("poolminsize", "1").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "PoolWaitTime";
    description = "The max seconds to wait for an available connection.";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    value = (props.getProperty("poolwaittime", "60").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "PseudoColumns";
    description = "This property indicates whether or not to include pseudo columns as columns to the table.";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    value = (props.getProperty("pseudocolumns", "").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "Readonly";
    description = "You can use this property to enforce read-only access to IBM Cloud Object Storage from the provider.";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    value = (props.getProperty("readonly", "false").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "Region";
    description = "The geographic location of the bucket you're connecting to.";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    value = (props.getProperty("region", "").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "RTK";
    description = "The runtime key used for licensing.";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    // The value reported comes only from the URL or from props; the shared runtime key set through
    // setRTK is not shown here.
    value = (props.getProperty("rtk", "").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "Timeout";
    description = "The value in seconds until the timeout error is thrown, canceling the operation.";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    value = (props.getProperty("timeout", "60").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "UseConnectionPooling";
    description = "This property enables connection pooling.";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    // False is the same default text connect stores for useconnectionpooling.
    value = (props.getProperty("useconnectionpooling", "False").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;
    name = "UserDefinedViews";
    description = "A filepath pointing to the JSON configuration file containing your custom views.";
    choices = ("").split(",");
    required = false;
    key = name.toLowerCase();
    value = (props.getProperty("userdefinedviews", "").toString());
    if (conProps.containsKey(key)) {
      conProp = conProps.get(key);
      conProp.description = description;
      conProp.name = name;
      conProp.required = required;
      conProp.choices = (choices.length == 1) ? null : choices;
    } else {
      conProp = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
    }
    pList.add(conProp);;

    // Copies each ConnectionProperty into a DriverPropertyInfo through createPropertyInfo, keeping
    // the list order. A name equal to user or password, ignoring case, gets a trailing space
    // appended before it is reported.
    List<DriverPropertyInfo> driverProps = new ArrayList<DriverPropertyInfo>();
    for (int i = 0; i < pList.size(); i++) {
      ConnectionProperty cProp = pList.get(i);
      String cPropName = cProp.name;
      if (cPropName.equalsIgnoreCase("user"))
        cPropName = cPropName + " ";
      else if (cPropName.equalsIgnoreCase("password"))
        cPropName = cPropName + " ";
      driverProps.add(createPropertyInfo(cPropName, cProp.value, cProp.required, cProp.description, cProp.choices));
    }
    return driverProps.toArray(new DriverPropertyInfo[]{});
  }

  /**
   * Turns each configuration row into a DriverPropertyInfo: field 0 is the name, field 3 the
   * value, field 5 the description and field 4 the choices. Field 6 is the required flag, true
   * only for the text true in any case. Choices are split only when field 4 contains a comma, so
   * A,B gives two choices, while a single word or empty text gives null; this is the same rule the
   * fixed list expresses with a one-element array. The reader is consumed to its end.
   */
  private DriverPropertyInfo[] getConfiguredPropertyInfo(ConfigurationReader configReader) {
    List<DriverPropertyInfo> driverProps = new ArrayList<DriverPropertyInfo>();
    for (; configReader.next(); ) {
      String choicesStr = configReader.getField(4);
      String[] choices = null;
      if (choicesStr.indexOf(",") > -1)
        choices = choicesStr.split(",");
      driverProps.add(createPropertyInfo(configReader.getField(0),
                                   configReader.getField(3),
                                   configReader.getField(6).equalsIgnoreCase("true"),
                                   configReader.getField(5), choices));
    }
    return driverProps.toArray(new DriverPropertyInfo[driverProps.size()]);
  }

  /**
   * Decides what conTable gets for one key, checking in this order. A CustomizedLog key is copied
   * as the raw object only when present and is never defaulted. An InputStream value is stored as
   * the stream object. Any other present value is stored as its toString. An absent key gets
   * defaultVal, or nothing when defaultVal is null. For an absent key props.get returns null, so
   * the InputStream test fails and containsKey decides.
   */
  private static void putPropertyOrDefault(Hashtable<String,Object> conTable, String propertyName, Properties props, String mapKey, String defaultVal) {
    Object oval = props.get(mapKey);
    if (StringUtil.equalsIgnoreCase("CustomizedLog", mapKey)) {
      if (props.containsKey(mapKey))
        conTable.put(mapKey, oval);
    } else if (oval instanceof InputStream) {
      conTable.put(mapKey, oval);
    } else if (props.containsKey(mapKey)) {
      conTable.put(mapKey, oval.toString());
    } else if (defaultVal != null) {
      conTable.put(mapKey, defaultVal);
    }
  }

  /**
   * Applies the same storage rule as putPropertyOrDefault, without a default: streams are kept as
   * objects, and anything else is stored as its string form. oval must not be null; connect only
   * passes values it has just read back from props for a key it put there.
   */
  private static void putPropertyValue(Hashtable<String,Object> conTable, String mapKey, Object oval) {
    if (oval instanceof InputStream) {
      conTable.put(mapKey, oval);
    } else {
      conTable.put(mapKey, oval.toString());
    }
  }

  /**
   * Builds the DriverPropertyInfo with a null value and then sets every public field, so the value
   * passed in, which may be an empty string, is what tools see.
   */
  private DriverPropertyInfo createPropertyInfo(String name, String value, boolean required, String description, String[] choices) {
    DriverPropertyInfo info = new DriverPropertyInfo(name, null);
    info.value = value;
    info.required = required;
    info.description = description;
    info.choices = choices;
    return info;
  }

  /**
   * Reports that the driver does not claim full JDBC compliance.
   */
  public boolean jdbcCompliant() {
    return false;
  }

  /**
   * Mutable holder used only by getPropertyInfo. Entries parsed from the URL are created with a
   * raw key and blank metadata, and later have their name, description, required flag and choices
   * overwritten in place, while their value stays the URL's. As a non-static inner class, each
   * instance holds a reference to the driver that created it.
   */
  class ConnectionProperty {
    public String name = null;
    public String value = null;
    public boolean required = false;
    public String description = null;
    public String[] choices;
    public ConnectionProperty(String name, String value, boolean required, String description, String[] choices) {
      this.name = name;
      this.value = value;
      this.required = required;
      this.description = description;
      this.choices = choices;
    }
  }

  /**
   * Always throws an unchecked UnsupportedOperationException; no logger is ever returned.
   */
  public Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * Returns a fresh table of product details read from ProductInfo, always under the twelve common
   * keys put first. The origin decides the rest, compared ignoring case. sync adds the preferred
   * cache options and two sync-related entries. cloudhub, enterprisehub and sync all leave out
   * License. Any other origin, including null, since equalsIgnoreCase(null) is false, gets
   * License.
   */
  public static Hashtable getInformation(String origin) {
  Hashtable ht = new Hashtable();
  ht.put("Product",ProductInfo.get("Product"));
  ht.put("Version",ProductInfo.get("Version"));
  ht.put("Datasource",ProductInfo.get("Datasource"));
  ht.put("NodeId",ProductInfo.get("NodeId"));
  ht.put("HelpURL",ProductInfo.get("HelpURL"));
  ht.put("SKU",ProductInfo.get("SKU"));
  ht.put("Location",ProductInfo.get("Location"));
  ht.put("Environment",ProductInfo.get("Environment"));
  ht.put("EnterpriseHubVersion",ProductInfo.get("EnterpriseHubVersion"));
  ht.put("AppCfg",ProductInfo.get("AppCfg"));
  ht.put("MarketingCategory",ProductInfo.get("MarketingCategory"));
  ht.put("RealDB",ProductInfo.get("RealDB"));
  // The cache-options entry is keyed by the setting's toString and its value comes from
  // CacheOptionDefaults, not ProductInfo.
  if ("sync".equalsIgnoreCase(origin)) {ht.put(DriverSetting.PreferredCacheOptions.toString(),CacheOptionDefaults.instance.get(DriverSetting.PreferredCacheOptions));}
  if ("sync".equalsIgnoreCase(origin)) {ht.put("DataSyncVersion",ProductInfo.get("DataSyncVersion"));}
  if ("sync".equalsIgnoreCase(origin)) {ht.put("DataSyncCategory",ProductInfo.get("DataSyncCategory"));}
  // License is added only when origin is none of the three names tested here.
  if (! ("cloudhub".equalsIgnoreCase(origin) || "enterprisehub".equalsIgnoreCase(origin) || "sync".equalsIgnoreCase(origin))) {ht.put("License",ProductInfo.get("License"));}
    return ht;
  }
  /**
   * Lists a configuration's rows as string arrays holding the first eighteen fields, indexes 0
   * through 17, in order. Rows the reader marks as not visible are skipped unless includeHidden is
   * true. This method shares its name with the JDBC getPropertyInfo but is static and returns raw
   * rows rather than DriverPropertyInfo objects, so field positions must match those read by
   * getConfiguredPropertyInfo.
   */
  public static List<String[]> getPropertyInfo(String configuration, boolean includeHidden) {
    List<String[]> rows = new ArrayList<String[]>();
    ConfigurationReader configReader = null;
    configReader = Configurations.open(configuration);
    for (; configReader.next(); ) {
      // Visibility is tested before any field is read, so a hidden row adds nothing to the result
      // when includeHidden is false.
      if (includeHidden || configReader.isVisible())
        rows.add(new String[] {
            configReader.getField(0),
            configReader.getField(1),
            configReader.getField(2),
            configReader.getField(3),
            configReader.getField(4),
            configReader.getField(5),
            configReader.getField(6),
            configReader.getField(7),
            configReader.getField(8),
            configReader.getField(9),
            configReader.getField(10),
            configReader.getField(11),
            configReader.getField(12),
            configReader.getField(13),
            configReader.getField(14),
            configReader.getField(15),
            configReader.getField(16),
            configReader.getField(17)
          });
    }
    return rows;
  }
}
