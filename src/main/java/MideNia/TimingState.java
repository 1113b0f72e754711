/*
 * Holds a running flag, three stopwatches, and first, last, minimum and maximum marks; reset
 * returns all of them to their starting state.
 */
package MideNia;

public class TimingState
  implements Cloneable {
  private boolean running;
  private Stopwatch timerA;
  private Stopwatch timerB;
  private Stopwatch timerC;
  private long lastMark;
  private long firstMark;
  private long minMark;
  private long maxMark;

  public TimingState() {
    // The stopwatches must exist before reset runs, because reset calls reset on each of them.
    this.timerA = new Stopwatch();
    this.timerB = new Stopwatch();
    this.timerC = new Stopwatch();

    reset();
  }

  public void reset() {
    this.running = false;
    // Every mark starts at -1, and running starts as false.
    this.maxMark = -1L;
    this.minMark = -1L;
    this.firstMark = -1L;
    this.lastMark = -1L;

    this.timerA.reset();
    this.timerB.reset();
    this.timerC.reset();
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    // The clone gets copies of the three stopwatches, so timing or resetting it leaves the
    // original's alone.
    TimingState copy = (TimingState) super.clone();
    copy.timerA = (Stopwatch) timerA.clone();
    copy.timerB = (Stopwatch) timerB.clone();
    copy.timerC = (Stopwatch) timerC.clone();
    return copy;
  }
}
