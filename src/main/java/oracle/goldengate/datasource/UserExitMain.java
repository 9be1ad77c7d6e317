/*
 * Starts a single user-exit data source by building a DataSourceLauncher from context files, and
 * keeps the launcher and its data source in static fields. When main gets no arguments it uses the
 * bundled default context. getDataSource returns whatever the most recent main call stored.
 * shutdown flushes the source in target-checkpoint mode and then closes the launcher. If startup
 * fails, the exception text is trimmed of framework prefixes, reported, and thrown again as a
 * GGException.
 */
package oracle.goldengate.datasource;

import oracle.goldengate.util.Convert;
import oracle.goldengate.util.GGException;
import oracle.goldengate.util.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Launches the user exit data source from the Spring context files.
 * <p>
 */
public class UserExitMain {
    
    private final static Logger logger = LoggerFactory.getLogger(UserExitMain.class);
    
    private static UserExitDataSource dataSource;
    
    private static DataSourceLauncher launcher;
    
    static {
        // Reports a logging failure during class initialisation on stderr before rethrowing it,
        // because the logger itself may not be working.
        try {
            logger.debug("Initialize logging");
        } catch (RuntimeException e) {
            System.err.println("Error initializing Java application logging: " + e);
            e.printStackTrace();
            logger.error("Error initializing Java application logging: " + e, e);
            throw e;
        }
    }
    
    public final static String defaultContext[] = new String[] { "/oracle/goldengate/datasource/DataSource-context.xml" };
    static {
        logger.debug("UserExitMain default context: " + Convert.arrayToString(defaultContext));
    }
    
    private UserExitMain() {
    }
    
    public static UserExitDataSource getDataSource() {
        return dataSource;
    }
    
    /**
     * Requires an earlier successful main, because the launcher is used without a null check. The
     * data source is flushed before the launcher shuts down, so buffered work is handled while the
     * source still exists.
     */
    public static void shutdown() {
        
        if (dataSource != null && dataSource.isTargetCheckpointMode()) {
            dataSource.flush();
        }
        launcher.shutdown();
    }
    
    /**
     * Removes three prefixes one after another: the Spring bean-creation wrapper text, a leading
     * "nested exception is", and a leading oracle.goldengate token. For example,
     * "oracle.goldengate.util.GGException: bad conf" matches only the third pattern, because \S*
     * runs up to the colon, and becomes " bad conf".
     */
    protected static String filterExceptionMessage(String msg) {
        logger.debug("Exception (full string, len=" + msg.length() + ") => " + msg);
        msg = msg.replaceFirst("org.springframework.beans.factory.BeanCreationException.*DataSourceFactory.getDataSource... *threw exception;* *", "");
        logger.trace("Exception (trimmed string, len=" + msg.length() + ") => " + msg);
        msg = msg.replaceFirst("^ *nested exception is *", "");
        logger.trace("Exception (trimmed further, len=" + msg.length() + ") => " + msg);
        msg = msg.replaceFirst("^oracle.goldengate[\\S]*", "");
        logger.debug("Exception (trimmed, len=" + msg.length() + ") => " + msg);
        return msg;
    }
    
    /**
     * Starts the data source from the given context files, or from the default context if none are given.
     * 
     * @param args
     *            The context files.
     */
    public static void main(String[] args) {
        
        try {
            logger.info("Starting GoldenGate Big Data Handler...");
            logger.debug("Starting main: " + UserExitMain.class + ", with arguments: " + Convert.arrayToString(args));
            
            // An empty argument array selects defaultContext; any arguments given are used as the
            // full list of context files.
            String[] contextFiles = args.length < 1 ? defaultContext : args;
            
            launcher = new DataSourceLauncher(contextFiles);
            
            dataSource = launcher.getDataSource();
        } catch (RuntimeException e) {
            String to_str = e.toString();
            logger.debug("Trim exception: " + to_str);
            // Very short text, or text that ends in "null", is not trimmed; it gets a generic
            // prefix instead.
            if (to_str.length() < 5 || to_str.endsWith("null")) {
                to_str = "An exception has occurred: " + to_str;
                logger.debug("to short to trim, return: " + to_str);
            } else {
                to_str = filterExceptionMessage(to_str);
            }
            to_str += "\n";
            
            // The filtered stack trace is appended to the message, so the log, stderr and the
            // thrown GGException all carry the trimmed text followed by the trace.
            String stack = Util.getStackTraceWithCause(e, null, "org.springframework");
            stack = filterExceptionMessage(stack);
            logger.debug("Stack trace: " + stack);
            to_str += stack;
            logger.error(to_str, e);
            System.err.println(to_str);
            e.printStackTrace();
            throw new GGException(to_str, e);
        }
        
    }
}
