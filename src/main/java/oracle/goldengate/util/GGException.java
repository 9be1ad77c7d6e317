package oracle.goldengate.util;

/**
 * The runtime exception of this project.
 */
public class GGException extends RuntimeException {

    public GGException(String msg) {
        super(msg);
    }

    public GGException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
