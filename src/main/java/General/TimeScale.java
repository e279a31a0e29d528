package General;

/**
 * A point of time, in milliseconds since the epoch.
 */
public class TimeScale {

  private final long time;

  public TimeScale(long time) {
    this.time = time;
  }

  public long getTime() {
    return time;
  }
}
