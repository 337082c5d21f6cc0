/*
 * Measures milliseconds since the last start call; getElapsed recomputes the span while running
 * and returns 0 before any start.
 */
package unnamed;

public final class Stopwatch {

    private long startTime;
    private long elapsed;
    private boolean running;
    
    public Stopwatch() {
    }
    
    public synchronized void start() {
        this.startTime = System.currentTimeMillis();
        this.running = true;
    }
    
    public synchronized long getElapsed() {
        if (this.running) {
            this.elapsed = System.currentTimeMillis() - this.startTime;
        }
        return this.elapsed;
    }
    
    public String toString() {
        return String.valueOf(getElapsed());
    }
}
