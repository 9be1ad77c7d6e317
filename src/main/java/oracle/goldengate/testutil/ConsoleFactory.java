/*
 * Parses the command line with args4j into the annotated fields, then chooses what a Console will
 * do. init() adds exactly one action, picked in a fixed order: usage, then property listing, then
 * JMS consumer, then JMS producer. If none of these flags is set, it adds the version printout.
 * The tokens that are not options are handed to the Console, which passes them to each action when
 * run() is called. The parser is held in a static field guarded by parserLock, so the -opts
 * handler and printUsage both use the parser created by the most recent init().
 */
package oracle.goldengate.testutil;

import gg.Console;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import oracle.goldengate.datasource.DataSourceConfig;
import oracle.goldengate.datasource.DataSourceLauncher;
import oracle.goldengate.datasource.Usage;
import oracle.goldengate.datasource.testutil.DefgenMetaDataMock;
import oracle.goldengate.datasource.testutil.SampleData;
import oracle.goldengate.messaging.util.MsgRecv;
import oracle.goldengate.util.Config;
import oracle.goldengate.util.ConfigException;
import oracle.goldengate.util.Convert;
import oracle.goldengate.util.VersionInfo;

import org.kohsuke.args4j.Argument;
import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.Option;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates Consoles (command dispatchers).
 * <p>
 */
public class ConsoleFactory {

    private static final Logger logger = LoggerFactory.getLogger(ConsoleFactory.class);

    private final Console console;
    final String[] args;
    /**
     * Makes getConsole run init() only once per factory, so a second call returns the same console
     * without adding actions again.
     */
    boolean initDone = false;

    public static abstract class ConsoleAction {
        public abstract void execute(String[] args);
    }

    /**
     * args4j collects here every token that is not an option; init() passes this same list to the
     * console.
     */
    @Argument
    private List<String> arguments = new ArrayList<String>();

    @Option(name = "-consumer", usage = "receive JMS messages (specify properties via \"-conf {file})\"")
    private boolean jmsConsumer;
    
    @Option(name = "-usage", aliases = "-help", usage = "print usage")
    private boolean printUsage = false;

    @Option(name = "-verbose", usage = "verbose output")
    private boolean verbose = false;

    @Option(name = "-vverbose", usage = "very verbose output")
    private boolean vverbose = false;

    @Option(name = "-url", usage = "URL to resource (depends on other options)", metaVar = "<url>")
    private String url = "file://C:/JNDI";

    @Option(name = "-wait", usage = "Amount of time to pause/wait, eg: 10s or 10000 (by default, milliseconds)", metaVar = "<time>")
    private String waitTime = null;

    @Option(name = "-o", usage = "output messages to the screen")
    private boolean doOutput;
    
    @Option(name = "-producer", usage = "generate transactions, operations (specify properties file via \"-conf {file})\"")
    private boolean jmsProducer = false;
    
    @Option(name = "-conf", usage = "use the given config (properties) file", metaVar = "<config_file>")
    private String configFile;

    @Option(name = "-showProperties", aliases={"-props", "-properties"}, usage = "print out a list of properties used for configuration")
    private boolean printProperties = false;

    @Option(name = "-defs", usage = "source-definitions file")
    private String sourceDefsFile = null;
    
    /**
     * Together with -op, sets the size of the producer's sample run; an -op value of 0 or less
     * means one operation per table in the source definitions.
     */
    @Option(name = "-tx", usage = "number of transactions to use")
    private int numTx = 2;
    
    @Option(name = "-op", usage = "number of options to use")
    private int numOp = 0;
    
    // Restrict access to cmd line parser
    private static CmdLineParser parser;
    /**
     * A static lock because the parser is static: init(), the -opts handler and printUsage may
     * come from different factory instances.
     */
    private final static Object parserLock = new Object();

    /**
     * Called by args4j while it parses. It stops option handling on the shared parser, so later
     * tokens go into the arguments list instead.
     */
    @Option(name = "-opts", usage = "stop processing options")
    public void stopArgs(boolean stop) {
        parser.stopOptionParsing();
    }

    public ConsoleFactory(String[] args) {
        this.args = args;
        console = new Console();
    }

    /**
     * Adds an action to perform (side-effect).
     * 
     * @param action
     *            The action to perform.
     */
    private void addAction(ConsoleAction action) {
        console.addAction(action);
    }

    /**
     * Builds (if neccesary) and returns the {@link Console}.
     * 
     * @return the Console.
     */
    public Console getConsole() {
        if (!initDone) {
            init();
            initDone = true;
        }
        return console;
    }

    /**
     * Parses the command-line arguments, adding actions to the console.
     */
    protected void init() {
        // The parser is created and used inside one lock, so another thread cannot replace it
        // halfway through parsing.
        synchronized (parserLock) {
            parser = new CmdLineParser(this);
            try {
                parser.parseArgument(args);
            } catch (CmdLineException e) {
                // Takes the text between the first and the last double quote of the args4j
                // message. For the message "\"-foo\" is not a valid option", start is 1 and end is
                // 5, which gives -foo.
                int start = e.getMessage().indexOf('\"') + 1;
                int end = e.getMessage().lastIndexOf('\"');
                String wrongArgument = e.getMessage().substring(start, end);
                String msg = "Unknown argument: " + wrongArgument;
                printUsage(msg);
                throw new ConfigException(msg, e);
            }
        }
        // An else-if chain, so when several flags are given only the first one in this order takes
        // effect; "-usage -consumer" prints only the usage.
        if (printUsage) {
            setPrintUsage();
        } else if (printProperties || vverbose) {
            setPrintProperties();
        } else if (jmsConsumer) {
            addAction(new JmsConsumerAction(configFile, doOutput));
        } else if (jmsProducer) {
            setJmsProducer();
        } 
        
        // Adds the version printout only when none of the branches above added an action.
        if (console.getActionCount() == 0) {
            setPrintVersionInfo();
        }
        // Must happen after parsing, because the list is filled by parseArgument.
        console.setArgs(arguments);
    }
    
    // Default action: print the version info.
    private void setPrintVersionInfo(){
        addAction(new ConsoleAction() {
            public void execute(String[] args) {
                VersionInfo version = VersionInfo.getVersion();
                logger.info(version.toString());
                System.out.println(version.toString());
            }
        });
    }

    public void setPrintUsage() {
        addAction(new ConsoleAction() {
            public void execute(String[] args) {
                // The args here are the leftover arguments the console passes in, not the original
                // command line.
                String s = "Usage (options given: " + Convert.arrayToString(args) + "): ";
                logger.info(s);
                System.out.println(s);
                printUsage();
            }
        });
    }

    public void setJmsProducer() {

        addAction(new ConsoleAction() {
            public void execute(String[] args) {
                // Leftover arguments are dropped, so the producer's log line always shows an empty
                // list.
                args = new String[0];

                String tmp = "Run JMS Producer... " + Convert.arrayToString(args);
                logger.info(tmp);
                System.out.println(tmp);
                String[] ctx = {};
                String old = System.getProperty(DataSourceConfig.GGS_CONF);
                // Replaces GGS_CONF before the launcher is built, and only when -conf was given;
                // the previous value is kept in old so it can be put back.
                if (configFile != null) {
                    logger.info("Overriding default conf file, using: " + configFile + " (was: " + old + ")");
                    System.setProperty(DataSourceConfig.GGS_CONF, configFile);
                }
                DataSourceLauncher launcher = new DataSourceLauncher(ctx);
                
                try {
                    SampleData sampleData =
                        sourceDefsFile != null ?
                                new SampleData(sourceDefsFile)
                                : new SampleData(DefgenMetaDataMock.SourceDefs.PETSTORE);
                    // For example, with -op 0 and definitions that list three tables, the run uses
                    // three operations in each of the -tx transactions.
                    sampleData.setNumOperations(numOp > 0 ? numOp : sampleData.getMeta().getTableNames().size());
                    sampleData.setNumTransactions(numTx);
                    sampleData.processSampleTransactions(launcher.getDataSource());
                } catch (FileNotFoundException ex) {
                    logger.error("Unable to run sample data: " + ex.getLocalizedMessage() + ". (Details: " + ex + ")");
                } catch (Exception e) {
                    logger.error("Problem running sample data: " + e.getLocalizedMessage()  + ". (Details: " + e + ")");
                } finally {
                    // The launcher is shut down whatever happens. Errors from the sample run are
                    // logged, not rethrown, so the property is still restored afterwards.
                    launcher.shutdown();
                }
                
                // Writes an empty string when there was no earlier value, because
                // System.setProperty throws for a null value.
                System.setProperty(DataSourceConfig.GGS_CONF,  old == null ? "" : old );
            }

        });
    }

    /**
     * Sends a received-message run to MsgRecv. Its constructor fails with ConfigException if the
     * -conf path is missing or cannot be read.
     */
    private static class JmsConsumerAction extends ConsoleAction {
        final Config conf;
        final String fileName;
        final boolean output;

        public JmsConsumerAction(String conf, boolean output) {
            try {
                fileName = conf;
                // The file is loaded in init(), so a missing or bad -conf fails before any action runs.
                if (conf == null)
                    throw new ConfigException("No properties file for JMS consumer (use -conf {file})");
                this.conf = new Config(new File(conf), new Properties());
            } catch (IOException ex) {
                throw new ConfigException("Unable to load properties file for JMS consumer", ex);
            }
            this.output = output;
        }

        /**
         * Builds the argument list for MsgRecv: "-p", the file, "-v" when -o was set, then the
         * leftovers. For -conf jms.props -o x this gives [-p, jms.props, -v, x].
         */
        public void execute(String[] args) {
            ArrayList<String> s = new ArrayList<String>();
            s.add("-p");
            s.add(fileName);

            if (output)
                s.add("-v");

            s.addAll(Arrays.asList(args));

            args = s.toArray(new String[0]);

            String tmp = "Run JMS consumer:  args=\"" + Convert.arrayToString(args) + "\"";
            logger.info(tmp);

            System.out.println(tmp);
            MsgRecv.main(args);
        }
    }

    private void setPrintProperties() {
        addAction(new ConsoleAction() {
            public void execute(String[] args) {
                // Passes the -verbose flag, not -vverbose. -vverbose only selects this action, and
                // the handler details appear only when -verbose is also given.
                Usage usage = new Usage(verbose);
                String tmp = usage.getUsageMessage();
                logger.info(tmp);

                System.out.println(tmp);
            }
        });
    }

    static String[] removeFirst(String[] args) {
        return removeFirst(args, 1);
    }
    
    static String[] removeFirst(String[] args, int num) {
        // Copies the array without its first num elements. For ["a","b","c"] with num 1 the result
        // is ["b","c"]; for num 3 or more it is an empty array, and the loop does not run.
        String[] nargs = (args.length - num) > 0 ? new String[args.length - num] : new String[0];
        for (int outIndex = 0, inIndex = num; inIndex < args.length;) {
            nargs[outIndex++] = args[inIndex++];
        }
        return nargs;
    }

    public static void printUsage() {
        printUsage(null);
    }

    public static void printUsage(String errMsg) {
        // Uses the parser left by the last init(), so usage can be printed only after a factory
        // has been initialised. The message and the usage go to the log and to stderr.
        synchronized (parserLock) {
            if (errMsg != null) {
                logger.error(errMsg);
            }
            parser.printUsage(System.err);
        }
    }

    public static void main(String args[]) throws CmdLineException {
        ConsoleFactory consoleFact = new ConsoleFactory(args);
        Console c = consoleFact.getConsole();

        c.run(args);
    }
}
