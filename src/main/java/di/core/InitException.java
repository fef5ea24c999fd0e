/*
 * Unchecked exception that carries either a message or a wrapped cause.
 */
package di.core;

/**
 * 初始化异常
 */
public final class InitException extends RuntimeException
{
  public InitException(String message)
  {
    super(message);
  }
  public InitException(Throwable cause)
  {
    super(cause);
  }
}
