package IxreDor.Comm;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * The connection with a device. Reads wait in short steps, so an interrupt
 * of the reading thread ends the wait while the socket stays open.
 */
public class Communication {

  private static final int READ_TIMEOUT_MS = 100;

  private final InputStream in;

  public Communication(Socket socket) throws IOException {
    socket.setSoTimeout(READ_TIMEOUT_MS);
    in = socket.getInputStream();
  }

  /**
   * Returns the next byte, or -1 at the end of the stream.
   *
   * @exception InterruptedException if the reading thread is interrupted
   */
  public int read() throws IOException, InterruptedException {
    while (true) {
      try {
        return in.read();
      }
      catch (SocketTimeoutException e) {
        if (Thread.interrupted()) {
          throw new InterruptedException();
        }
      }
    }
  }
}
