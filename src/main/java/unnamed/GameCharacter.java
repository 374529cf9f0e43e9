package unnamed;

/**
 * Shared state of the hero, the demons, the minions and the bosses. Each subclass builds its own
 * Animator from the model and uses only the fields it needs.
 */
public abstract class GameCharacter {
    public int x, y;
    // 0, 1 or 2 for the baselines 300, 284 and 268 (Board.laneY)
    public byte lane;
    public Animator animator;
    public int health, attackPower;
    public byte stateId, flip, facingRight, actionLocked, facing, direction, mode;
    public boolean hurt, hit, flashing, finished;
    public int effectX, effectY, cooldown, tick, frame, drawX, drawY;

    public GameCharacter(GameWorld model, int x, int y) {
        this.x = x;
        this.y = y;
    }
}
