/*
 * An IOException that also carries an integer error code. Each of the four constructors stores the
 * code, and three of them pass a message, a cause or both on to IOException.
 */
package unnamed;

import java.io.IOException;

public class ErrorCodeException extends IOException {
    public final int errorCode;

    public ErrorCodeException(int errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorCodeException(Exception cause, int errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }

    public ErrorCodeException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public ErrorCodeException(String message, Exception cause, int errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }
}
