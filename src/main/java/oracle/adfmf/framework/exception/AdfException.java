package oracle.adfmf.framework.exception;

import oracle.adfmf.util.logging.Trace;

/**
 * The framework's runtime exception: a message from a bundle key, or a wrapped cause. Callers name
 * a severity, which nothing here reads.
 */
public class AdfException extends RuntimeException
{
  public AdfException(String severity, String bundleName, String key, Object[] params)
  {
    super(Trace.getMessage(bundleName, key, params));
  }

  public AdfException(Exception cause)
  {
    this(cause, "ERROR");
  }

  public AdfException(Throwable cause, String severity)
  {
    super(cause == null ? null : cause.getMessage(), cause);
  }

  public AdfException(String message, String severity)
  {
    super(message);
  }
}
