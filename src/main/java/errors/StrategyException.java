/*
 * An unchecked exception that carries only a message, passed to RuntimeException.
 */
package errors;

public class StrategyException extends RuntimeException {
    public StrategyException(String message) {
        super(message);
    }
}
