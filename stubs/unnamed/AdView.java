/*
 * Stand-in for the ad service's own view, which is outside code this project does not have.
 * Nothing creates one here; draw and close do nothing.
 */
package unnamed;

public final class AdView {

    public void draw() {
    }

    public void close() {
    }
}
