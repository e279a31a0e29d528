package General;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * Bounded blocking FIFO queue of objects.
 */
public class MSQueue {

  private final ArrayBlockingQueue<Object> queue;

  public MSQueue(int size) {
    queue = new ArrayBlockingQueue<Object>(size);
  }

  /**
   * Creates the queue full of free byte buffers.
   *
   * @param size the capacity and the number of buffers
   * @param bufferSize the length of each buffer
   */
  public MSQueue(int size, int bufferSize) {
    this(size);
    for (int i = 0; i < size; i++) {
      queue.add(new byte[bufferSize]);
    }
  }

  /**
   * Appends the object, waiting while the queue is full.
   */
  public void post(Object object) throws InterruptedException {
    queue.put(object);
  }

  /**
   * Takes the oldest object, waiting while the queue is empty.
   */
  public Object pend() throws InterruptedException {
    return queue.take();
  }
}
