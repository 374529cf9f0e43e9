package unnamed;

/**
 * Runs an Animation for one Actor: the actor's position is the origin, frame offsets move the
 * actor, and the end of a play-once sequence is handed to the actor.
 */
public final class Animator extends Animation {
    private final Actor actor;

    public Animator(GameWorld data, Actor actor) {
        super(data);
        this.actor = actor;
    }

    public int getOriginX() {
        return actor.getX();
    }

    public int getOriginY() {
        return actor.getY();
    }

    // offsets are relative, so they are added to the actor's position
    public void moveTo(int x, int y) {
        actor.move(x, y);
    }

    public byte getFlip() {
        return actor.getFlip();
    }

    public void onLoopEnd() {
        actor.onLoopEnd();
    }
}
