package unnamed;

/**
 * Anything an Animator moves and draws. getFlip gives the mirror state (0 none, 1 horizontal,
 * 2 vertical) and onLoopEnd is called while a play-once sequence holds its last frame.
 */
public interface Actor {
    int getX();

    int getY();

    void move(int dx, int dy);

    byte getFlip();

    void onLoopEnd();
}
