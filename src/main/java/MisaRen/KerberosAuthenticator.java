/*
 * Obtains Kerberos tokens by logging in through JAAS with an in-memory configuration and then
 * driving a GSS-API context inside Subject.doAs. requestKerberosToken does the whole exchange in
 * one call, looping through the subclass's processServerToken until the context is established.
 * requestToken and verifyServerToken split the exchange: the first keeps the login and the context
 * in fields and exposes the initial token, and the second must follow it, feeds in the server's
 * reply and disposes everything. Both entry points may set the krb5 realm and KDC system
 * properties for the login and restore them in a finally block.
 */
package MisaRen;

import java.io.IOException;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.MessageProp;
import org.ietf.jgss.Oid;

import sun.security.krb5.Config;

/*
 * Obtains Kerberos authentication tokens through a JAAS login and a GSS-API security context.
 */
abstract class KerberosAuthenticator {
    /**
     * Both identifiers are parsed once in the static block. If parsing throws, the field being
     * parsed and any after it stay null, and their getters return null.
     */
    private static Oid krb5;
    private static Oid spnego;
    /**
     * Per-instance state of the two-step exchange: set by requestToken, then read and cleared by
     * verifyServerToken.
     */
    private LoginContext loginContext = null;
    private GSSContext gssContext = null;
    /**
     * First output token of requestToken, returned by getInitToken.
     */
    private byte[] bytesTokenOut = null;
    /**
     * Integrity token that verifyServerToken computes once the context is established; it stays
     * null otherwise.
     */
    private byte[] bytesTokenFinal = null;

    static {
        spnego = null;
        krb5 = null;
        try {
            spnego = new Oid("1.3.6.1.5.5.2");
            krb5 = new Oid("1.2.840.113554.1.2.2");
        }
        catch (GSSException e) {
            ;
        }
    }

    public Oid getSpnegoOid() {
        return spnego;
    }

    public Oid getKerberosOid() {
        return krb5;
    }

    /**
     * Receives each token the context produces and returns the peer's reply to feed back;
     * returning null stops the loop in requestKerberosToken.
     */
    public abstract byte[] processServerToken(byte[] bytesToken);

    /**
     * The default returns null, so no MIC is computed after establishment unless a subclass
     * overrides this.
     */
    public byte[] getResponseToken() {
        return null;
    }

    /**
     * Receives the MIC computed over the response token; ignored by default.
     */
    public void setResponseToken(byte[] bytesToken) {
    }

    /**
     * Receives the context's source name once the context is established; ignored by default.
     */
    public void setUserName(String strUserName) {
    }

    public abstract void log(String strMessage);

    /**
     * One-shot form: every log call and hook goes to objAuthClient, and the login and context stay
     * local, so no instance fields change.
     */
    public static void requestKerberosToken(KerberosAuthenticator objAuthClient,
                                            String strUserName, String strDomain, String strPassword,
                                            String strGSSServiceName, String strLoginOptions,
                                            String strRealm, String strKDC, boolean bAutoSetRealmKDC) {
        // The log records only the password's length, never the password itself.
        StringBuffer sb = new StringBuffer();
        sb.append("Starting get Kerberos authentication token.").append("\r\n");
        sb.append("Parameters:").append("\r\n");
        sb.append("\tname=\"").append(strUserName).append("\", domain=\"").append(strDomain).append("\"");
        sb.append(", password(len)=\"").append(strPassword == null ? "null" : strPassword.length() + "")
          .append("\"");
        sb.append(", spn=\"").append(strGSSServiceName).append("\", options=\"").append(strLoginOptions)
          .append("\"");
        sb.append(", realm=\"").append(strRealm).append("\", kdc=\"").append(strKDC).append("\"");
        sb.append(", autoSet=\"").append(bAutoSetRealmKDC).append("\"");
        objAuthClient.log(sb.toString());

        // Old values are captured so the finally block can restore them; bSaveRealm and bSaveKDC
        // record whether this call changed them.
        String strOldRealm = System.getProperty("java.security.krb5.realm");
        boolean bSaveRealm = false;

        String strOldKDC = System.getProperty("java.security.krb5.kdc");
        boolean bSaveKDC = false;

        try {
            final String strUserPrincipal = toUserPrincipal(strUserName);
            objAuthClient.log("UserName: " + strUserPrincipal);

            final Map<String, String> optionMap = new HashMap<String, String>();

            // Options are semicolon-separated key=value pairs for the login module, so "a=1;b=2"
            // gives {a=1, b=2}; a piece without "=" is dropped.
            String[] strOptions = StringUtil.split(strLoginOptions, ";", true, false);
            for (int i = 0; i < strOptions.length; ++i) {
                String[] strOptionPair = StringUtil.split(strOptions[i], "=", true, false);
                if (strOptionPair.length >= 2) {
                    optionMap.put(strOptionPair[0], strOptionPair[1]);
                }
            }

            // Reading the Kerberos configuration only feeds the log. If it throws and auto-set is
            // on, a missing realm and KDC are derived from the arguments.
            try {
                Config config = Config.getInstance();
                objAuthClient.log("Realm(config): " + config.getDefaultRealm());
                objAuthClient.log("KDC(config): " + config.getKDCList(config.getDefaultRealm()));
            }
            catch (Throwable cause) {
                if (bAutoSetRealmKDC) {
                    // The realm falls back to the domain, or else to the text after the last "@"
                    // of the user principal.
                    if (StringUtil.isEmpty(strRealm)) {
                        if (StringUtil.isEmpty(strDomain)) {
                            int nAt = strUserPrincipal.lastIndexOf("@");
                            if (nAt >= 0) {
                                strRealm = strUserPrincipal.substring(nAt + 1);
                            }
                        }
                        else {
                            strRealm = strDomain;
                        }
                    }

                    // The KDC falls back to the part of the service name after its last "/", or
                    // after its last "@" if there is no slash; "HTTP/server1" gives "server1".
                    if (StringUtil.isEmpty(strKDC)) {
                        int nSlash = strGSSServiceName.lastIndexOf("/");
                        if (nSlash < 0) {
                            nSlash = strGSSServiceName.lastIndexOf("@");
                        }
                        if (nSlash >= 0) {
                            strKDC = strGSSServiceName.substring(nSlash + 1);
                        }
                    }
                }
            }

            // Only non-empty values are written, so an empty realm leaves the property alone, and
            // it is not restored later.
            if (!StringUtil.isEmpty(strRealm)) {
                bSaveRealm = true;
                System.setProperty("java.security.krb5.realm", strRealm);
                objAuthClient.log("Realm: " + strRealm);
            }

            if (!StringUtil.isEmpty(strKDC)) {
                bSaveKDC = true;
                System.setProperty("java.security.krb5.kdc", strKDC);
                objAuthClient.log("KDC: " + strKDC);
            }

            if (sb != null) {
                sb.append("Starting login.").append("\r\n");
            }

            // The configuration returns one required Krb5LoginModule entry with the parsed options
            // for any name asked. The callback answers name prompts with the user principal when
            // it is not empty, and password prompts with the password.
            LoginContext loginContext = new LoginContext(KerberosLogin.class.getName(), null, new CallbackHandler() {
                public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
                    for (int i = 0; i < callbacks.length; ++i) {
                        if ((callbacks[i] instanceof NameCallback) && !StringUtil.isEmpty(strUserPrincipal)) {
                            ((NameCallback) callbacks[i]).setName(strUserPrincipal);
                        }
                        else if (callbacks[i] instanceof PasswordCallback) {
                            ((PasswordCallback) callbacks[i]).setPassword(strPassword == null ? null : strPassword.toCharArray());
                        }
                    }
                }
            }, new Configuration() {
                public AppConfigurationEntry[] getAppConfigurationEntry(String strName) {
                    AppConfigurationEntry objEntry =
                            new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
                                                      AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
                                                      optionMap);
                    return new AppConfigurationEntry[] {objEntry};
                }

                public void refresh() {
                }
            });
            // login throws on failure, which the outer catch wraps.
            loginContext.login();

            // The GSS calls below run as this subject so they can use the credentials the login
            // placed in it.
            Subject subject = loginContext.getSubject();

            objAuthClient.log("Finished login.");

            objAuthClient.log("Starting get security context.");
            objAuthClient.log("SPN: " + toServicePrincipal(strGSSServiceName));

            final GSSManager gssManager = GSSManager.getInstance();

            // The service name passes through toServicePrincipal and is created as a host-based
            // service name.
            final GSSContext context =
                    gssManager.createContext(gssManager.createName(toServicePrincipal(strGSSServiceName),
                                                                   GSSName.NT_HOSTBASED_SERVICE,
                                                                   objAuthClient.getSpnegoOid()),
                                             objAuthClient.getKerberosOid(), null,
                                             GSSContext.DEFAULT_LIFETIME);
            try {
                PrivilegedAction<byte[]> action = new PrivilegedAction<byte[]>() {
                    public byte[] run() {
                        return establishContext();
                    }

                    public byte[] establishContext() {
                        try {
                            // All five options are requested before the first initSecContext call,
                            // since GSS-API applies such requests only before the context starts.
                            context.requestMutualAuth(true);
                            context.requestConf(true);
                            context.requestInteg(true);
                            context.requestReplayDet(true);
                            context.requestSequenceDet(true);

                            // Starts from an empty input token. Each output token goes to
                            // processServerToken, and its reply becomes the next input, until the
                            // context is established or the reply is null.
                            byte[] bytesToken = new byte[0];
                            while ((bytesToken != null) && !context.isEstablished()) {
                                bytesToken =
                                        objAuthClient.processServerToken(context.initSecContext(bytesToken, 0,
                                                                                                bytesToken.length));
                            }
                            // A loop ended by a null reply leaves the context unestablished, and
                            // this block is skipped without an error.
                            if (context.isEstablished()) {
                                objAuthClient.setUserName(context.getSrcName().toString());
                                bytesToken = objAuthClient.getResponseToken();
                                if (bytesToken != null) {
                                    objAuthClient.setResponseToken(context.getMIC(bytesToken, 0, bytesToken.length,
                                                                                  new MessageProp(0, true)));
                                }
                            }
                        }
                        catch (GSSException e) {
                            // GSS errors are wrapped in an unchecked exception so they can leave
                            // PrivilegedAction.run, which cannot throw checked ones.
                            throw new WrappedException(e, 0, e.getMessage());
                        }
                        return null;
                    }
                };
                Subject.doAs(subject, action);
            }
            finally {
                // The context is disposed even when the exchange fails.
                context.dispose();
            }

            objAuthClient.log("Finished get security context.");
        }
        catch (Throwable cause) {
            objAuthClient.log("ERROR: " + cause.getMessage());
            throw new WrappedException(cause, 0, "Cannot get Kerberos authentication token.");
        }
        finally {
            objAuthClient.log("Finished get Kerberos authentication token.");

            // A property is restored to its old value, or cleared if it had none, only when this
            // call set it.
            if (bSaveRealm) {
                if (strOldRealm != null) {
                    System.setProperty("java.security.krb5.realm", strOldRealm);
                }
                else {
                    System.clearProperty("java.security.krb5.realm");
                }
            }

            if (bSaveKDC) {
                if (strOldKDC != null) {
                    System.setProperty("java.security.krb5.kdc", strOldKDC);
                }
                else {
                    System.clearProperty("java.security.krb5.kdc");
                }
            }
        }
    }

    /**
     * Null until requestToken has produced its first token.
     */
    public byte[] getInitToken() {
        return bytesTokenOut;
    }

    public byte[] getMicToken() {
        return bytesTokenFinal;
    }

    /**
     * First half of the two-step exchange. It does the same login as requestKerberosToken, but
     * keeps the login and the context in fields and produces only the first token. The context is
     * left open for verifyServerToken.
     */
    public void requestToken(String strUserName, String strDomain, String strPassword, String strGSSServiceName,
                             String strLoginOptions, String strRealm, String strKDC, boolean bAutoSetRealmKDC) {
        StringBuffer sb = new StringBuffer();
        sb.append("Starting get Kerberos authentication token.").append("\r\n");
        sb.append("Parameters:").append("\r\n");
        sb.append("\tname=\"").append(strUserName).append("\", domain=\"").append(strDomain).append("\"");
        sb.append(", password(len)=\"").append(strPassword == null ? "null" : strPassword.length() + "")
          .append("\"");
        sb.append(", spn=\"").append(strGSSServiceName).append("\", options=\"").append(strLoginOptions)
          .append("\"");
        sb.append(", realm=\"").append(strRealm).append("\", kdc=\"").append(strKDC).append("\"");
        sb.append(", autoSet=\"").append(bAutoSetRealmKDC).append("\"");
        log(sb.toString());

        String strOldRealm = System.getProperty("java.security.krb5.realm");
        boolean bSaveRealm = false;

        String strOldKDC = System.getProperty("java.security.krb5.kdc");
        boolean bSaveKDC = false;

        try {
            final String strUserPrincipal = toUserPrincipal(strUserName);
            log("UserName: " + strUserPrincipal);

            final Map<String, String> optionMap = new HashMap<String, String>();

            String[] strOptions = StringUtil.split(strLoginOptions, ";", true, false);
            for (int i = 0; i < strOptions.length; ++i) {
                String[] strOptionPair = StringUtil.split(strOptions[i], "=", true, false);
                if (strOptionPair.length >= 2) {
                    optionMap.put(strOptionPair[0], strOptionPair[1]);
                }
            }

            try {
                Config config = Config.getInstance();
                log("Realm(config): " + config.getDefaultRealm());
                log("KDC(config): " + config.getKDCList(config.getDefaultRealm()));
            }
            catch (Throwable cause) {
                if (bAutoSetRealmKDC) {
                    if (StringUtil.isEmpty(strRealm)) {
                        if (StringUtil.isEmpty(strDomain)) {
                            int nAt = strUserPrincipal.lastIndexOf("@");
                            if (nAt >= 0) {
                                strRealm = strUserPrincipal.substring(nAt + 1);
                            }
                        }
                        else {
                            strRealm = strDomain;
                        }
                    }

                    if (StringUtil.isEmpty(strKDC)) {
                        int nSlash = strGSSServiceName.lastIndexOf("/");
                        if (nSlash < 0) {
                            nSlash = strGSSServiceName.lastIndexOf("@");
                        }
                        if (nSlash >= 0) {
                            strKDC = strGSSServiceName.substring(nSlash + 1);
                        }
                    }
                }
            }

            if (!StringUtil.isEmpty(strRealm)) {
                bSaveRealm = true;
                System.setProperty("java.security.krb5.realm", strRealm);
                log("Realm: " + strRealm);
            }

            if (!StringUtil.isEmpty(strKDC)) {
                bSaveKDC = true;
                System.setProperty("java.security.krb5.kdc", strKDC);
                log("KDC: " + strKDC);
            }

            if (sb != null) {
                sb.append("Starting login.").append("\r\n");
            }

            loginContext = new LoginContext(KerberosLogin.class.getName(), null, new CallbackHandler() {
                public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
                    for (int i = 0; i < callbacks.length; ++i) {
                        if ((callbacks[i] instanceof NameCallback) && !StringUtil.isEmpty(strUserPrincipal)) {
                            ((NameCallback) callbacks[i]).setName(strUserPrincipal);
                        }
                        else if (callbacks[i] instanceof PasswordCallback) {
                            ((PasswordCallback) callbacks[i]).setPassword(strPassword == null ? null : strPassword.toCharArray());
                        }
                    }
                }
            }, new Configuration() {
                public AppConfigurationEntry[] getAppConfigurationEntry(String strName) {
                    AppConfigurationEntry objEntry =
                            new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
                                                      AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
                                                      optionMap);
                    return new AppConfigurationEntry[] {objEntry};
                }

                public void refresh() {
                }
            });
            loginContext.login();

            Subject subject = loginContext.getSubject();

            log("Finished login.");

            log("Starting get security context.");
            log("SPN: " + toServicePrincipal(strGSSServiceName));

            final GSSManager gssManager = GSSManager.getInstance();

            gssContext = gssManager.createContext(gssManager.createName(toServicePrincipal(strGSSServiceName),
                                                                GSSName.NT_HOSTBASED_SERVICE, getSpnegoOid()),
                                          getKerberosOid(), null, GSSContext.DEFAULT_LIFETIME);
            PrivilegedAction<byte[]> action = new PrivilegedAction<byte[]>() {
                public byte[] run() {
                    return establishContext();
                }

                public byte[] establishContext() {
                    try {
                        gssContext.requestMutualAuth(true);
                        gssContext.requestConf(true);
                        gssContext.requestInteg(true);
                        gssContext.requestReplayDet(true);
                        gssContext.requestSequenceDet(true);
                        bytesTokenOut = new byte[0];
                        // The output of this first initSecContext call, made with an empty input,
                        // is the token returned by getInitToken.
                        bytesTokenOut = gssContext.initSecContext(bytesTokenOut, 0, bytesTokenOut.length);
                    }
                    catch (GSSException e) {
                        throw new WrappedException(e, 0, e.getMessage());
                    }
                    return null;
                }
            };
            Subject.doAs(subject, action);

            log("Finished get security context.");
        }
        catch (Throwable cause) {
            log("ERROR: " + cause.getMessage());
            throw new WrappedException(cause, 0, "Cannot get Kerberos authentication token.");
        }
        finally {
            log("Finished get Kerberos authentication token.");

            if (bSaveRealm) {
                if (strOldRealm != null) {
                    System.setProperty("java.security.krb5.realm", strOldRealm);
                }
                else {
                    System.clearProperty("java.security.krb5.realm");
                }
            }

            if (bSaveKDC) {
                if (strOldKDC != null) {
                    System.setProperty("java.security.krb5.kdc", strOldKDC);
                }
                else {
                    System.clearProperty("java.security.krb5.kdc");
                }
            }
        }
    }

    /**
     * Second half of the exchange; it must follow a successful requestToken, because it uses the
     * subject and context stored there. The server's reply is fed to the context, and if that
     * establishes it, a MIC over message is stored for getMicToken.
     */
    public void verifyServerToken(final byte[] bytesResponseToken, final byte[] message) {
        Subject subject = loginContext.getSubject();
        try {
            PrivilegedAction<byte[]> action = new PrivilegedAction<byte[]>() {
                public byte[] run() {
                    return establishContext();
                }

                public byte[] establishContext() {
                    try {
                        gssContext.initSecContext(bytesResponseToken, 0, bytesResponseToken.length);
                        if (gssContext.isEstablished()) {
                            // MessageProp(0, true) asks for the default quality of protection with
                            // privacy requested.
                            bytesTokenFinal = gssContext.getMIC(message, 0, message.length, new MessageProp(0, true));
                        }
                    }
                    catch (GSSException e) {
                        throw new WrappedException(e, 0, e.getMessage());
                    }
                    return null;
                }
            };
            Subject.doAs(subject, action);
        }
        finally {
            // The context is disposed and both fields are cleared whether or not verification
            // succeeds, so each requestToken allows one verifyServerToken; errors from dispose are
            // ignored.
            try {
                gssContext.dispose();
            }
            catch (GSSException e) {
                ;
            }
            gssContext = null;
            loginContext = null;
        }

        log("Finished get security context.");
    }

    /**
     * A name with "/" but no "@" has every "/" turned into "@", so "HTTP/server1" becomes
     * "HTTP@server1"; other names pass through unchanged.
     */
    private static String toServicePrincipal(String strPrincipal) {
        if (StringUtil.isEmpty(strPrincipal)) {
            return strPrincipal;
        }
        else if (!strPrincipal.contains("@") && strPrincipal.contains("/")) {
            return strPrincipal.replace('/', '@');
        }
        return strPrincipal;
    }

    private static String toUserPrincipal(String strPrincipal) {
        if (StringUtil.isEmpty(strPrincipal)) {
            return strPrincipal;
        }
        else if (!strPrincipal.contains("@") && strPrincipal.contains("/")) {
            int nSlash = strPrincipal.indexOf("/");
            String strHost = strPrincipal.substring(0, nSlash);
            String strName = strPrincipal.substring(nSlash + 1);

            if (!strHost.contains(".")) {
                strHost += ".COM";
            }

            return strName + "@" + strHost;
        }
        return strPrincipal;
    }
}
