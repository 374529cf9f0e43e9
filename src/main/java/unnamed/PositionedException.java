/*
 * Exception whose message joins an optional text, a SourceCursor position description and a nested
 * cause, each left out when null; when a cause is given, printStackTrace prints the message and
 * the cause's trace in place of its own.
 */
package unnamed;

public final class PositionedException extends Exception  {

    public Throwable cause;
    
    public PositionedException(String message) {
        super(message);
    }
    
    public PositionedException(String message, SourceCursor position, Throwable cause) {
        super(
            ((message == null) ? "" : message + " ") +
            ((position == null) ? "" : "(position:" + position.positionDescription() + ") ") +
            ((cause == null) ? "" : "caused by: " + cause)
        );
        this.cause = cause;
    }

    public void printStackTrace() {
        if (cause == null) super.printStackTrace();
        else {
            // Holding the System.err lock keeps other threads that lock it from printing between
            // the header line and the nested trace.
            synchronized (System.err) {
                System.err.println(super.getMessage() + "; nested exception is:");
                cause.printStackTrace();
            }
            
        }
    }
    
}
