/*
 * Signal handler whose handle method does nothing with the delivered signal.
 */
package signal;

import sun.misc.Signal;
import sun.misc.SignalHandler;

public final class TerminationSignalHandler implements SignalHandler
{
  @Override
  public void handle(Signal signal)
  {
  }
}
