/*
 * Holds one REST call's connection name, credential key and request URI together with the answer's
 * status, content type and headers, and moves bytes over an HttpConnection the caller opens and
 * passes in. A caller writes the body with sendPayload, records the answer through setStatus,
 * setResponseHeaders and setResponseContentType, and reads the body with readResponse.
 * setResponseHeaders only adds to the header map, so clearResponseHeaders is what empties it
 * between calls.
 */
package oracle.adfmf.dc.ws.rest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.logging.Level;

import javax.microedition.io.HttpConnection;

import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * Request/response plumbing for REST calls over an HttpConnection: the payload out, the status,
 * headers, content type and body of the answer in.
 */
public class RestTransportLayer
{
    public RestTransportLayer(String connName, String credStoreKey, String requestURI)
    {
        _connName = connName;
        _credStoreKey = credStoreKey;
        _requestURI = requestURI;
    }

    public String getConnName()
    {
        return _connName;
    }

    public String getCredStoreKey()
    {
        return _credStoreKey;
    }

    public void setCredStoreKey(String credStoreKey)
    {
        _credStoreKey = credStoreKey;
    }

    public void clearResponseHeaders()
    {
        _responseHeaders.clear();
    }

    public void setStatus(int status)
    {
        _status = status;
    }

    /** Keeps every header of the answer, by name. */
    public void setResponseHeaders(HttpConnection conn) throws IOException
    {
        // The loop ends at the first index whose value is null. A null key at an index is skipped
        // without ending the loop. A repeated header name keeps only its last value.
        for (int i = 0; conn.getHeaderField(i) != null; i++)
        {
            String key = conn.getHeaderFieldKey(i);
            if (key != null)
            {
                _responseHeaders.put(key, conn.getHeaderField(i));
            }
        }
    }

    public void setResponseContentType(String contentType)
    {
        _responseContentType = contentType;
    }

    /**
     * @return the body of the answer; for an error status whose body cannot be opened, an empty
     *         body
     */
    public byte[] readResponse(HttpConnection conn) throws IOException
    {
        InputStream in;
        try
        {
            in = conn.openInputStream();
        }
        catch (IOException e)
        {
            // The status is consulted only when opening the stream fails. Below 400 the original
            // IOException is rethrown, so a failure on a successful answer still surfaces. At 400
            // or above, for example 404, a zero-length array is returned instead.
            int status = conn.getResponseCode();
            if (status < 400)
            {
                throw e;
            }
            // The level check avoids building the argument array when FINE logging is off.
            if (Utility.FrameworkLogger.isLoggable(Level.FINE))
            {
                Trace.log(Utility.FrameworkLogger, Level.FINE, RestTransportLayer.class, "readResponse",
                          "No body for status {0}: {1}", new Object[] { status, e.getLocalizedMessage() });
            }
            return new byte[0];
        }
        try
        {
            // Copies in 4096-byte chunks until read returns -1; the finally block closes the
            // stream even when a read throws.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; )
            {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
        finally
        {
            Utility.closeSilently(in);
        }
    }

    /** Writes data, UTF-8 encoded, as the request body. */
    public void sendPayload(HttpConnection conn, String data) throws IOException
    {
        OutputStream out = conn.openOutputStream();
        try
        {
            // Encodes as UTF-8 explicitly, so the bytes sent do not depend on the platform's
            // default charset.
            out.write(data.getBytes("UTF-8"));
        }
        finally
        {
            Utility.closeSilently(out);
        }
    }

    public String getCustomHttpStatusMessage(int status)
    {
        return "The server answered with HTTP status " + status;
    }

    public void closeSilently(HttpConnection conn)
    {
        // A null connection is ignored, and any exception from close is swallowed, so this can run
        // in a finally block without masking an earlier error.
        if (conn != null)
        {
            try
            {
                conn.close();
            }
            catch (Exception e)
            {
                // nothing to do
            }
        }
    }

    /**
     * Protected fields, so subclasses read and update the request and answer state directly.
     */
    protected final String _connName;
    protected String _credStoreKey;
    protected final String _requestURI;
    protected int _status;
    protected String _responseContentType;
    /**
     * One value per header name, filled by setResponseHeaders and emptied by clearResponseHeaders.
     */
    protected final HashMap<String, String> _responseHeaders = new HashMap<String, String>();
}
