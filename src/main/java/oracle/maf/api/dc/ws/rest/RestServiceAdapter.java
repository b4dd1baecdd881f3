package oracle.maf.api.dc.ws.rest;

/**
 * Marks a REST transport that sets its own Accept and Content-Type headers.
 */
public interface RestServiceAdapter
{
}
