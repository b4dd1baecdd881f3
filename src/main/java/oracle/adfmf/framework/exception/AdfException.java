package oracle.adfmf.framework.exception;

import oracle.adfmf.util.logging.Trace;

/**
 * The framework's runtime exception: a message from a bundle key, or a wrapped cause, with a severity.
 */
public class AdfException extends RuntimeException
{
  private final String _severity;

  public AdfException(String severity, String bundleName, String key, Object[] params)
  {
    super(Trace.getMessage(bundleName, key, params));
    _severity = severity;
  }

  public AdfException(Exception cause)
  {
    this(cause, "ERROR");
  }

  public AdfException(Throwable cause, String severity)
  {
    super(cause == null ? null : cause.getMessage(), cause);
    _severity = severity;
  }

  public AdfException(String message, String severity)
  {
    super(message);
    _severity = severity;
  }
}
