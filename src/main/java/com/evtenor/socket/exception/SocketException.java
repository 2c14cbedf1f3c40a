package com.evtenor.socket.exception;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * 解决socket的异常创建客户端异常对象.
 * 
 *
 */
public class SocketException extends Exception {

    /**
     * Both fields may stay null depending on which constructor was used.
     */
    private SocketError error = null;
    private Throwable wrappedThrowable = null;

    /**
     * Creates a new SocketException.
     */
    public SocketException() {
        super();
    }

    /**
     * Creates a new SocketException with a descriptive message.
     *
     * @param message the error message.
     */
    public SocketException(String message) {
        super(message);
    }

    /**
     * Creates a new SocketException with the Throwable that was the root cause
     * of the exception.
     *
     * @param wrappedThrowable the root cause.
     */
    public SocketException(Throwable wrappedThrowable) {
        // No message is set here, so getMessage returns null.
        this.wrappedThrowable = wrappedThrowable;
    }

    /**
     * Creates a new SocketException with a descriptive message and a
     * Throwable that was the root cause of the problem.
     *
     * @param message the descriptive message.
     * @param wrappedThrowable the root cause.
     */
    public SocketException(String message, Throwable wrappedThrowable) {
        super(message);
        this.wrappedThrowable = wrappedThrowable;
    }

    /**
     * Creates a new SocketException with an SocketError.
     *
     * @param error the SocketError.
     */
    public SocketException(SocketError error) {
        super();
        this.error = error;
    }

    /**
     * Creates a new SocketException with a descriptive message and an
     * SocketError.
     *
     * @param message the descriptive message.
     * @param error the SocketError.
     */
    public SocketException(String message, SocketError error) {
        super(message);
        this.error = error;
    }

    /**
     * Creates a new SocketException with a descriptive message, an
     * SocketError, and the Throwable that was the root cause of the
     * problem.
     *
     * @param message the descriptive message.
     * @param error the SocketError.
     * @param wrappedThrowable the root cause.
     */
    public SocketException(String message, SocketError error, Throwable wrappedThrowable) {
        super(message);
        this.error = error;
        this.wrappedThrowable = wrappedThrowable;
    }

    /**
     * Returns the Throwable that caused this exception, or null if there
     * was no root cause.
     *
     * @return the root cause.
     */
    public Throwable getWrappedThrowable() {
        return wrappedThrowable;
    }

    /**
     * Returns the SocketError asscociated with this exception or
     * <tt>null</tt> if there is none.
     *
     * @return the SocketError.
     */
    public SocketError getXMPPError() {
        // Returns the error given to the constructor, or null when none was given.
        return error;
    }

    /**
     * Routed through the PrintStream overload so the nested cause is printed too.
     */
    public void printStackTrace() {
        printStackTrace(System.err);
    }

    public void printStackTrace(PrintStream out) {
        super.printStackTrace(out);
        // The wrapped cause is kept in a separate field rather than the standard cause, so
        // printing it is done here by hand.
        if (wrappedThrowable != null) {
            out.println("Nested Exception: ");
            wrappedThrowable.printStackTrace(out);
        }
    }

    public void printStackTrace(PrintWriter out) {
        super.printStackTrace(out);
        if (wrappedThrowable != null) {
            out.println("Nested Exception: ");
            wrappedThrowable.printStackTrace(out);
        }
    }
}
