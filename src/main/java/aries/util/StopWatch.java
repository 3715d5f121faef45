/*
 * Measures elapsed wall-clock milliseconds from construction; a stopTime of 0 marks a watch not
 * yet stopped.
 */
package aries.util;

public class StopWatch {
  private long startTime;

  private long stopTime;

  public StopWatch() {
    startTime = System.currentTimeMillis();
    stopTime = 0L;
  }

  public long stop() {
    stopTime = System.currentTimeMillis();
    return stopTime - startTime;
  }

  public String print() {
    if (stopTime == 0) {
      // The first print on an unstopped watch fixes the stop time, so later prints repeat the same
      // duration.
      stopTime = System.currentTimeMillis();
    }
    return "TIME : " + (stopTime - startTime) + " ms";
  }
}
