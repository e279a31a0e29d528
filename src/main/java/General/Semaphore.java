package General;

import java.util.concurrent.TimeUnit;

/**
 * Counting semaphore with a timed wait.
 */
public class Semaphore {

  private final java.util.concurrent.Semaphore semaphore;

  public Semaphore(int count) {
    semaphore = new java.util.concurrent.Semaphore(count);
  }

  public void post() {
    semaphore.release();
  }

  /**
   * Waits for a permit.
   *
   * @param timeoutMs the longest wait, in milliseconds
   * @return <code>false</code> if the time ran out
   */
  public boolean pend(long timeoutMs) throws InterruptedException {
    return semaphore.tryAcquire(timeoutMs, TimeUnit.MILLISECONDS);
  }
}
