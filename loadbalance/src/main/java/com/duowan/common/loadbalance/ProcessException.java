package com.duowan.common.loadbalance;

/**
 * Thrown when a processor fails to process a request.
 * <p>
 */
public class ProcessException extends Exception {
    /**
     * Exception is Serializable; a fixed id keeps serialized forms compatible across builds.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param message the reason of the failure.
     */
    public ProcessException(String message) {
        super(message);
    }

    /**
     * @param cause the exception that made the processor fail.
     */
    public ProcessException(Throwable cause) {
        // The message becomes the cause's toString().
        super(cause);
    }
}
