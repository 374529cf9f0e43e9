package unnamed;

/**
 * A reader position that PositionedException reports.
 */
public interface SourceCursor {
    String positionDescription();
}
