/*
 * Sends one authenticated POST request to a REST endpoint and returns the response body as a
 * string, recording the status, headers and content type in the inherited transport state along
 * the way. The constructor stores a credential store key, a username and a password. getUserObject
 * uses the key to find the authentication platform, which configures a WSClientFactory under the
 * HTTP token client policy. That factory opens the connection, which then receives a Basic
 * Authorization header, the POST method, default JSON headers and an optional payload before the
 * response is read. Statuses outside a fixed success set raise an exception carrying the response
 * body, and a finally block closes the connection and records the performance observation on every
 * path.
 */
package oracle.adfmf.share.security;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.SocketException;
import java.util.logging.Level;

import javax.microedition.io.HttpConnection;

import oracle.adfmf.dc.ws.rest.ConnectorConnectionFactory;
import oracle.adfmf.dc.ws.rest.RestTransportLayer;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.exception.AdfInvocationRuntimeException;
import oracle.adfmf.framework.security.CredentialHandlerWrapper;
import oracle.adfmf.performance.Monitor;
import oracle.adfmf.performance.MonitorFactory;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;
import oracle.maf.api.dc.ws.rest.RestServiceAdapter;
import oracle.maf.impl.authentication.AuthenticationPlatformImpl;
import oracle.maf.impl.authentication.AuthenticationPlatformUtility;
import oracle.wsm.agent.WSClientFactory;

import org.kobjects.base64.Base64;

public class ACSClient extends RestTransportLayer {
    private static final String AUTH_HEADER_NAME = "Authorization";
    private static final String BASIC_AUTH_PREFIX = "Basic ";
    /**
     * Credentials for the Basic Authorization header; the header is only added when both this and
     * m_username are non-empty.
     */
    private String m_password;
    private String m_username;
    public static final String USER_OBJECTS = "userObjects";
    public static final String PRIVILEGES = "privileges";
    public static final String ROLES = "roles";
    private String m_cookies = "";
    
    /**
     * Only a null property counts as unset, so any value already present, even an empty string, is
     * left in place.
     */
    private static void setHeaderIfUnset(HttpConnection hc, String name, String value) throws Exception {
        String headerField = hc.getRequestProperty(name);
        
        if (headerField == null) {
            hc.setRequestProperty(name, value);
        }
    }
    
    /**
     * The superclass receives only nulls; credStoreKey is what getUserObject later uses to look up
     * the authentication platform and its credential handler.
     */
    public ACSClient(String credStoreKey, String username, String password, String cookies) {
        super(null, null, null);
        this.setCredStoreKey(credStoreKey);
        this.m_username = username;
        this.m_password = password;
        this.m_cookies = cookies;
    }
    
    /**
     * The operation string goes to createHttpConnection as the target and into sKey for the
     * completion log; data is an optional request body. All outcomes pass through the outer try,
     * whose handlers log and rethrow, and whose finally closes the connection.
     */
    public String getUserObject(String operation, String data) throws Exception {
        byte[] responseBytes = null;
        HttpConnection connection = null;
        String sKey = "http-transport:REST:" + operation;
        Monitor monitor = null;
        // Placeholder until the real code is read from the connection; it is only reported after
        // getResponseCode replaces it.
        int status = 503;
        
        // Evaluated once per call, so the many FINE traces below share one level check.
        boolean isFineLevel = Utility.FrameworkLogger.isLoggable(Level.FINE);
        // A monitor exists only when the performance logger accepts INFO; every later use checks
        // it for null.
        if (Utility.PerformanceMonitorCaptured.isLoggable(Level.INFO)) {
            monitor = MonitorFactory.getInstance().getMonitor("Invoke REST", Level.INFO, "WebServices.REST.sendReceive");
        }
        
        clearResponseHeaders();
        
        try {
            if (monitor != null) {
                monitor.start();
            }
            
            try {
                // The platform's credential handler, wrapped together with this client, plus its
                // managesCredentials flag and the WSM assembly file location configure the factory
                // for the HTTP token client policy.
                AuthenticationPlatformImpl authPlatformImpl =
                    AuthenticationPlatformUtility.lookupByCredentialStoreKey(getCredStoreKey());
                WSClientFactory wscf =
                    new WSClientFactory(new CredentialHandlerWrapper(authPlatformImpl.getCredentialHandler(), this),
                    Utility.getStorageLocations().getWsmAssemblyXmlFileLocation(),
                    "oracle/wss_http_token_client_policy", authPlatformImpl.getManagesCredentials());

                if (Utility.FrameworkLogger.isLoggable(Level.FINEST)) {
                    Trace.log(Utility.FrameworkLogger, Level.FINEST, ACSClient.class, "getUserObject",
                              "oracle.adfmf.resource.CDCInfoBundle", "", new Object[] { wscf.toString() });
                }
                
                ConnectorConnectionFactory ccf = new ConnectorConnectionFactory(true);

                if (Utility.FrameworkLogger.isLoggable(Level.FINEST)) {
                    Trace.log(Utility.FrameworkLogger, Level.FINEST, ACSClient.class, "getUserObject",
                              "oracle.adfmf.resource.CDCInfoBundle", "",
                              new Object[] { authPlatformImpl.getCredentialHandler(), ccf });
                }


                // The connection name comes from the inherited getConnName and is combined with
                // the operation by the factory.
                connection = 
                        wscf.createHttpConnection(ccf, "generic", getConnName(), operation);

                if (Utility.FrameworkLogger.isLoggable(Level.FINEST)) {
                    Trace.log(Utility.FrameworkLogger, Level.FINEST, ACSClient.class, "getUserObject",
                              "oracle.adfmf.resource.CDCInfoBundle", "", new Object[] { connection });
                }
                
            } catch (Throwable throwable) {
                // The FINE detail line sits inside the SEVERE check, so it is only written when
                // SEVERE is loggable as well. Any Throwable from this setup, Errors included, is
                // rethrown as an AdfException holding it.
                if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                    Trace.logSevere(Utility.FrameworkLogger, ACSClient.class, "getUserObject",
                                    "oracle.adfmf.resource.CDCErrorBundle", "",
                                    new Object[] { throwable.getClass().getName() });
                    Trace.log(Utility.FrameworkLogger, Level.FINE, ACSClient.class, "getUserObject", "Error with the HTTP connection while processing \'\'{0}\'\' - {1}", new Object[] { operation, throwable.getLocalizedMessage() });
                }
                throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "", new Object[] {throwable});
            }
            
            
            if (isFineLevel)
                Trace.log(Utility.FrameworkLogger, Level.FINER, RestTransportLayer.class,
                          "sendReceive", "Got a connection.");
            // Guards against a factory that returns no connection, since every later step
            // dereferences it.
            if (connection == null)
                throw new AdfException(new IllegalStateException("connection"));

            if (isFineLevel)
                Trace.log(Utility.FrameworkLogger, Level.FINE, RestTransportLayer.class,
                          "sendReceive", "Established the connection to " + connection.getURL());

            // Inject the basic auth headers
            try {
                // An IOException here is only logged, so the request still goes out without an
                // Authorization header.
                _injectBasicAuthHeader(connection, "POST");
                if (isFineLevel)
                    Trace.log(Utility.FrameworkLogger, Level.FINE, RestTransportLayer.class,
                              "sendReceive", "Setting basic auth headers complete");
            } catch (IOException e) {
                if (isFineLevel)
                    Trace.log(Utility.FrameworkLogger, Level.FINE, RestTransportLayer.class,
                              "sendReceive", "Setting basic auth header had an exception " + e);
            }
            
            // Set the request method.
            try {
                // A failure to set POST is only logged; the request proceeds with whatever method
                // the connection already had.
                connection.setRequestMethod("POST");
                if (isFineLevel)
                    Trace.log(Utility.FrameworkLogger, Level.FINE, RestTransportLayer.class,
                              "sendReceive", "Setting request method complete");
            } catch (IOException e) {
                if (isFineLevel)
                    Trace.log(Utility.FrameworkLogger, Level.FINE, RestTransportLayer.class,
                              "sendReceive", "Setting request method had an exception " + e);
            }

            // Set the default headers: Accepts and Content-Type.
            try {
                // For a RestServiceAdapter instance no defaults are added; otherwise Accept and
                // Content-Type become application/json only when not already set.
                if (this instanceof RestServiceAdapter) {
                } else {
                    // See if we have them already set by another module
                    setHeaderIfUnset(connection, "Accept", "application/json");
                    setHeaderIfUnset(connection, "Content-Type", "application/json");
                }
            } catch (IOException e) {
                if (isFineLevel)
                    Trace.log(Utility.FrameworkLogger, Level.FINE, RestTransportLayer.class,
                              "sendReceive", "Setting the default header had an exception " + e);
            }

            /* Check to see if we have any extra data we need to send to the server. */
            if (isFineLevel)
                Trace.log(Utility.FrameworkLogger, Level.FINE, RestTransportLayer.class,
                          "sendReceive", "Checking to see if we need to send any data to the server.");

                // A null or empty data string sends no body at all.
                if (Utility.isNotEmpty(data)) {
                    if (isFineLevel)
                        Trace.log(Utility.FrameworkLogger, Level.FINE, RestTransportLayer.class,
                                  "sendReceive", "About to send payload.");

                    sendPayload(connection, data);

                    if (isFineLevel)
                        Trace.log(Utility.FrameworkLogger, Level.FINE, RestTransportLayer.class,
                                  "sendReceive", "Sent payload.");
                }


            /* Attempting to retrieve the status from the connection. */
            if (isFineLevel)
                Trace.log(Utility.FrameworkLogger, Level.FINE, RestTransportLayer.class,
                          "sendReceive", "Process request response");

            status = connection.getResponseCode();

            
            if (isFineLevel)
                Trace.log(Utility.FrameworkLogger, Level.FINE, RestTransportLayer.class,
                          "sendReceive", "Response code is " + status);

            // Status, headers and content type are stored before the status check, so callers can
            // inspect them even when the call throws.
            setStatus(status);
            setResponseHeaders(connection);
            setResponseContentType(connection.getHeaderField("Content-Type"));
            if (isFineLevel)
                Trace.log(Utility.FrameworkLogger, Level.FINE, RestTransportLayer.class,
                          "sendReceive", "Request= [" + connection.getURL() + "] returned a status of " +
                          status);
            // The body is read before the status check so that an error status can carry it as the
            // exception cause.
            responseBytes = readResponse(connection);
            
            if (isFineLevel)
                Trace.log(Utility.FrameworkLogger, Level.FINE, RestTransportLayer.class, "sendReceive",
                          "Read " + ((responseBytes != null) ? responseBytes.length : 0) + " bytes from " + connection.getURL());
                        
            if (Utility.FrameworkLogger.isLoggable(Level.INFO))
                Trace.logInfo(Utility.FrameworkLogger, RestTransportLayer.class,
                              "sendReceive", "oracle.adfmf.resource.CDCInfoBundle", "",
                              new Object[] { new Integer(status) });

            /* Any status other than a success code fails, with the response body content as the cause. */
            switch (status) {
                // Only 200, 201, 203, 204 and 205 succeed; for example 202 or 206 falls to default
                // and throws like 404 or 500.
                case 200:
                case 201:
                case 203:
                case 204:
                case 205:
                    break;
                default:
                    String responseBody = null;
                    try {
                        // Error bodies are decoded as UTF-8; if decoding throws, that exception's
                        // message is used as the cause text instead.
                        responseBody = Utility.bytesToString(responseBytes, "UTF-8");
                    } catch (Exception e) {
                        responseBody = e.getLocalizedMessage();
                    }
                    // The message comes from getCustomHttpStatusMessage and the status is
                    // attached; for a 404 with body "missing", the cause is an AdfException whose
                    // text is "missing".
                    AdfInvocationRuntimeException wsie = new AdfInvocationRuntimeException(getCustomHttpStatusMessage(status), "ERROR", "WEBSERVICE", status);
                    wsie.initCause(new AdfException(responseBody, "ERROR"));
                    throw wsie;
            }
            
        } catch (SocketException e) {
            // The diagnostic report is assembled only when WARNING is loggable, yet it is written
            // at FINE level.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);

            if (Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
                pw.println("SOCKET EXCEPTION for " + connection.getURL());
                pw.println("  We encountered a socket exception, i.e. the underlying socket was closed");
                pw.println("  by either the web service, VPN client, or anything in between.  Given that we");
                pw.println("  should try one more time to see if this was because we are trying to reuse");
                pw.println("  the existing connection incorrectly.  This could also be a byproduct of the");
                pw.println("  application not configured correctly, i.e. incorrect values in connections.xml");

                try {
                    // Reading the status is wrapped in a catch of Throwable so a failing lookup
                    // cannot replace the original socket exception.
                    pw.println(" Request Status: " + connection.getResponseCode());
                    pw.println(" Stack Trace:");
                    e.printStackTrace(pw);
                } catch (Throwable tx) {
                    // Ignore.
                }

                Trace.log(Utility.FrameworkLogger, Level.FINE, ACSClient.class, "getUserObject", sw.toString());

                Utility.closeSilently(pw);
                Utility.closeSilently(sw);
            }

            // The finally block closes the connection again, so both closes must stay silent.
            closeSilently(connection);
            throw new AdfException(e);
        } catch (Exception e) {
            // Writes the exception text and stack trace at FINE level, then rethrows the exception
            // wrapped in an AdfException.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);

            pw.println("ERROR: REST Transport - " + e);
            e.printStackTrace(pw);
            pw.println("-------------------------");

            Trace.log(Utility.FrameworkLogger, Level.FINE, ACSClient.class, "getUserObject", sw.toString());

            Utility.closeSilently(pw);
            Utility.closeSilently(sw);

            throw new AdfException(e);
        } finally {
            // Runs on success and every failure path, so the observation and the close happen
            // exactly once per call here.
            if (monitor != null) {
                monitor.addObservation();
            }
            closeSilently(connection);
        }
        
        if (isFineLevel)
            Trace.log(Utility.FrameworkLogger, Level.FINE, RestTransportLayer.class,
                      "sendReceive", "REST Transport complete for : " + sKey + "  with " + ((responseBytes != null) ? responseBytes.length : 0) + " bytes.");

        // Success bodies are decoded with the platform default charset, unlike the UTF-8 decoding
        // used for error bodies.
        return new String(responseBytes);
    
    }

    /**
     * Sets Authorization to "Basic " plus Base64 of "username:password" bytes in the default
     * charset, overwriting any existing value; for "a" and "b" this yields "Basic YTpi". The
     * method argument only appears in the log message written when a credential is empty.
     */
    private void _injectBasicAuthHeader(HttpConnection connection,
                                        String method) throws IOException {

        if (Utility.isNotEmpty(m_username) && Utility.isNotEmpty(m_password)) {
            connection.setRequestProperty(AUTH_HEADER_NAME,
                                          (BASIC_AUTH_PREFIX + 
                                           Base64.encode((m_username + ":" + m_password).getBytes())));
        } else {

            if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
                Trace.log(Utility.FrameworkLogger, Level.FINE, RestTransportLayer.class, "_injectBasicAuthHeader",
                          "Failed setting connection security for connection {0}",
                          new Object[] { method });
            }
        }
    }

}
