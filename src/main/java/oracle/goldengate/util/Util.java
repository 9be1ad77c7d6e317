package oracle.goldengate.util;

/**
 * System and class-loading helpers.
 */
public class Util {

    private Util() {
    }

    public static String getSystemProperty(String name) {
        return System.getProperty(name);
    }

    public static Class<?> loadClass(String name) throws ClassNotFoundException {
        return Class.forName(name);
    }

    /**
     * Prints the stack trace of an exception and its causes.
     * 
     * @param t
     *            the exception
     * @param keep
     *            if not null, only frames whose class starts with this are kept
     * @param drop
     *            if not null, frames whose class starts with this are left out
     * @return the trace as text
     */
    public static String getStackTraceWithCause(Throwable t, String keep, String drop) {
        StringBuilder sb = new StringBuilder();
        for (Throwable c = t; c != null; c = c.getCause()) {
            sb.append(c == t ? "" : "Caused by: ").append(c).append(Config.EOL);
            for (StackTraceElement frame : c.getStackTrace()) {
                String cls = frame.getClassName();
                if ((drop == null || !cls.startsWith(drop)) && (keep == null || cls.startsWith(keep))) {
                    sb.append("\tat ").append(frame).append(Config.EOL);
                }
            }
        }
        return sb.toString();
    }
}
