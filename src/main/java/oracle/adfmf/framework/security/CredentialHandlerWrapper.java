package oracle.adfmf.framework.security;

import oracle.adfmf.dc.ws.rest.RestTransportLayer;

/**
 * Pairs an authentication platform's credential handler with the transport the credentials are
 * for, as handed to the web-services security agent.
 */
public class CredentialHandlerWrapper
{
    public CredentialHandlerWrapper(Object handler, RestTransportLayer transportLayer)
    {
        _handler = handler;
        _transportLayer = transportLayer;
    }

    @Override
    public String toString()
    {
        return "CredentialHandlerWrapper[" + _handler + ", " + _transportLayer + "]";
    }

    private final Object _handler;
    private final RestTransportLayer _transportLayer;
}
