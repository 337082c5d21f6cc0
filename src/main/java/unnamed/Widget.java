/*
 * Contract for on-screen parts run by a frame loop: update, paint, finish check, reset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Widget {
    void update();

    void paint(Graphics g);

    boolean isFinished();

    void reset();
}
