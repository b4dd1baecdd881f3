package oracle.adfmf.dc.ws.rest;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Opens HTTP connections through javax.microedition.io.Connector (on Java SE the microemu
 * implementation answers with a working HttpConnection).
 */
public class ConnectorConnectionFactory
{
    /** @param timeouts whether the caller wants timeout exceptions (passed on to Connector.open) */
    public ConnectorConnectionFactory(boolean timeouts)
    {
        _timeouts = timeouts;
    }

    public HttpConnection openHttpConnection(String url) throws IOException
    {
        return (HttpConnection) Connector.open(url, Connector.READ_WRITE, _timeouts);
    }

    private final boolean _timeouts;
}
