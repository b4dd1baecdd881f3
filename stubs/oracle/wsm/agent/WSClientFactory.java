// Stand-in for the web-services security agent's client factory (not available): it opens the
// operation's URL through the ConnectorConnectionFactory and applies no security policy.
package oracle.wsm.agent;

import java.io.IOException;

import javax.microedition.io.HttpConnection;

import oracle.adfmf.dc.ws.rest.ConnectorConnectionFactory;
import oracle.adfmf.framework.security.CredentialHandlerWrapper;

public class WSClientFactory
{
    public WSClientFactory(CredentialHandlerWrapper credentialHandler, String assemblyLocation, String policy,
                           boolean managesCredentials)
    {
        _description = "WSClientFactory[" + credentialHandler + ", " + assemblyLocation + ", " + policy + ", " +
                       managesCredentials + "]";
    }

    public HttpConnection createHttpConnection(ConnectorConnectionFactory ccf, String type, String connName,
                                               String operation) throws IOException
    {
        return ccf.openHttpConnection(operation);
    }

    @Override
    public String toString()
    {
        return _description;
    }

    private final String _description;
}
