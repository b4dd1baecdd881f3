package oracle.adfmf.framework.exception;

/**
 * A failed invocation of a service: its type and status. The cause is set later with initCause.
 */
public class AdfInvocationRuntimeException extends AdfException
{
  private final int _status;

  public AdfInvocationRuntimeException(String message, String severity, String type, int status)
  {
    super(message, severity);
    _status = status;
  }

  public int getStatus()
  {
    return _status;
  }
}
