/*
 * Runs sample-data generation against a user exit data source from the command line. doMain binds
 * args4j options into this instance's fields, and every run method later reads those fields, so
 * parsing must finish before dispatch. It then picks one path: a quick test that starts
 * UserExitMain and feeds it DsTestUtils data, a source-defs run, or a fixed larger run. The last
 * two are built on a DataSourceLauncher and SampleData, and each shuts its launcher down in a
 * finally block.
 */
package oracle.goldengate.testutil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import oracle.goldengate.datasource.DataSourceLauncher;
import oracle.goldengate.datasource.UserExitDataSource;
import oracle.goldengate.datasource.UserExitMain;
import oracle.goldengate.datasource.test.DsTestUtils;
import oracle.goldengate.datasource.testutil.SampleData;
import oracle.goldengate.util.Convert;

import org.kohsuke.args4j.Argument;
import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.ExampleMode;
import org.kohsuke.args4j.Option;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is associated with oracle.goldengate.datasource.test.DsTestUtils. In short, it provides utility methods for
 * datasource testing and development. It has the following functions:
 * <ul>
 * <li>Generate sample data for user exit data source itself.
 * </ul>
 */
public class SampleDataDriver
{
  private final static Logger logger = LoggerFactory.getLogger(SampleDataDriver.class);

  /**
   * Checked first in doMain, so -q takes precedence over -defs and the larger run. It also ignores
   * -b, -hardtime, -unique and -ops, since runQuickTest reads only numIterations.
   */
  @Option(name = "-q", usage = "quick test (flag): if specified, use hardcoded input data.\n"
      + " Number of iterations may also be specified (-n).")
  private boolean quickTest = false;

  @Option(name = "-b", usage = "use 'before' values in sample data (default=false)")
  private boolean useBefores = false;

  @Option(name = "-hardtime", usage = "use hard-coded timestamps with 1-second increments, rather than current dates (default=false)")
  private boolean hardCodedTime = false;

  @Option(name = "-unique", usage = "use unique data rather than caching records for re-use (default=false)")
  private boolean uniqueRecords = false;

  /**
   * Starts true, so when neither -q nor -defs is given the larger fixed-size run is chosen.
   */
  @Option(name = "-big", usage = "run a larger set of test data.")
  private boolean bigger = true;

  @Option(name = "-defs", usage = "use a source-def file for generating dummy input (experimental)", metaVar = "< file>")
  private File defs;

  @Option(name = "-h", usage = "print help message and exit")
  private boolean printHelp = false;

  /**
   * Default 1, and a positional argument replaces it in doMain after parsing. Zero or a negative
   * value makes the quick test skip generation.
   */
  @Option(name = "-n", usage = "number of iterations of sample input to generate "
      + "(is not necessarily # of tx's or # of op's)", metaVar = "<N>")
  private int numIterations = 1;

  @Option(name = "-ops", usage = "number of operations per tx (if supported by the data generator)", metaVar = "<N>")
  private int numOperations = 3;

  /**
   * Unnamed trailing arguments; only the first is read, as an iteration count.
   */
  @Argument
  private List<String> arguments = new ArrayList<String>();

  /**
   * Configuration path passed as the sole argument both to UserExitMain.main and to every
   * DataSourceLauncher created here.
   */
  final static String defaultContext = "config/ggue-context.xml";

  /**
   * Writes the command form, every option's usage line, an args4j example and two sample
   * invocations to standard error. It is called for -h, for parse errors and for an unreadable
   * iteration count.
   */
  public void usage(CmdLineParser parser)
  {
    System.err.println("java -cp {classpath} " + this.getClass().getName() + " [options...] " + "arguments...");
    // print the list of available options
    parser.printUsage(System.err);
    System.err.println();

    // print option sample. This is useful some time
    System.err.println("  Example syntax (with options): java " + this.getClass().getName() + " "
        + parser.printExample(ExampleMode.ALL));
    System.err.println("  Sample usage: \n   java -cp ggue.jar:mysample.jar " + this.getClass().getName()
        + " -n 2 -b dirdef/tcust.def \n" + "   java -cp ggue.jar:mysample.jar " + this.getClass().getName()
        + " -n 2 -q \n");

  }

  /**
   * Builds a SampleData with its default constructor and copies the iteration and operation counts
   * and the -hardtime, -unique and -b flags into it. It then pushes the transactions through a
   * launcher's data source and prints the status report.
   */
  protected void runBiggerTest()
  {
    logger.info("Run fixed-size larger column test");
    DsTestUtils util = new DsTestUtils(logger, this);
    util.setHardCodedTimestamps(false);

    DataSourceLauncher launcher = new DataSourceLauncher(new String[] { defaultContext });
    UserExitDataSource dataSource = launcher.getDataSource();

    SampleData tst = new SampleData();
    tst.setNumTransactions(numIterations);
    tst.setNumOperations(numOperations);
    try {
      tst.setUseFixedTimestamps(this.hardCodedTime);
      tst.setUniqueRecords(this.uniqueRecords);
      tst.setUseBefores(this.useBefores);

      System.out.println("datasource: " + dataSource);

      tst.processSampleTransactions(dataSource);

      System.out.println("===============================");
      System.out.println(dataSource.getStatusReport());
      System.out.println("===============================");
    } finally {
      // Stops the launcher even if processing or reporting throws.
      launcher.shutdown();
    }

  }

  protected void runQuickTest()
  {
    logger.info("Run quick test with default source-defs");
    runQuickTest(0);
  }

  protected void runQuickTest(int cols)
  {
    logger.info("Run quick test with column size= " + cols);
    // start main user exit object manually:
    UserExitMain.main(new String[] { defaultContext });
    // obtain its data source so we can inject events:
    UserExitDataSource ds = UserExitMain.getDataSource();

    // optional sample / test:
    if (numIterations > 0) {
      // cols only chooses between two argument arrays. 0 gives three values ending in the
      // iteration count, so n=2 gives {0, 0, 2}; any other value appends 50000 as a fourth
      // element.
      if (cols == 0) {
        DsTestUtils.generateSampleData(ds, new long[] { 0, 0, numIterations });
      }
      else {
        DsTestUtils.generateSampleData(ds, new long[] { 0, 0, numIterations, 50000 });
      }
    }

    // The status report is printed even when generation was skipped for a non-positive count.
    System.out.println("===============================");
    System.out.println(ds.getStatusReport());
    System.out.println("===============================");
  }

  /**
   * Run quick test with default source-Defs.
   */
  public void generateSampleDataFromSoureDefs()
  {
    logger.info("Run quick test with default sample data from default sourcedefs");
    generateSampleDataFromSoureDefs(null);
  }

  /**
   * Run quick Test with specified source-Defs.
   *
   * @param defsFile The source-defs file
   */
  public void generateSampleDataFromSoureDefs(String defsFile)
  {
    // A null path selects SampleData's default constructor; otherwise the named file is loaded. A
    // FileNotFoundException from loading is reported on standard output rather than rethrown.
    logger.info("Run quick test with sample data from sourcedefs:" + defsFile);
    DataSourceLauncher launcher = new DataSourceLauncher(new String[] { defaultContext });
    UserExitDataSource dataSource = launcher.getDataSource();

    try {
      SampleData tst;

      if (defsFile == null) {
        // use default test file:
        tst = new SampleData();
      }
      else {
        tst = new SampleData(defsFile);
      }

      tst.setUseFixedTimestamps(this.hardCodedTime);
      tst.setUniqueRecords(this.uniqueRecords);
      tst.setUseBefores(this.useBefores);

      tst.setNumTransactions(numIterations);
      tst.setNumOperations(numOperations);
      tst.processSampleTransactions(dataSource);

      System.out.println("===============================");
      System.out.println(dataSource.getStatusReport());
      System.out.println("===============================");
    } catch (FileNotFoundException ex) {
      // The finally block below still shuts the launcher down after this message.
      System.out.println("Could not load sourcedefs file: " + ex);
    } finally {
      launcher.shutdown();
    }
  }

  public void doMain(String[] args)
  {
    logger.debug("main program: " + Convert.arrayToString(args));

    CmdLineParser parser = new CmdLineParser(this);
    try {

      // parse the arguments.
      parser.parseArgument(args);
      System.out.println("===============================");
      // This summary is printed before the help check and before the positional override below, so
      // the iterations shown can differ from the count actually used.
      System.out.println("Run with the following options: \n" +
          " * iterations:    : " + this.numIterations + "\n" +
          " * operations:    " + ": " + this.numOperations + "\n" +
          " * quickTest?     " + ": " + this.quickTest + "\n" +
          " * uniqueRecords? " + ": " + this.uniqueRecords + "\n" +
          " * hardCodedTime? " + ": " + this.hardCodedTime + "\n" +
          " * useBefores?    " + ": " + this.useBefores + "\n" +
          " * defs file:     " + ": " + this.defs + "\n" +
          " * printHelp?     " + ": " + this.printHelp + "\n");

      if (printHelp) {
        usage(parser);
        return;
      }

      // read the number of iterations from extra arguments if any
      if (!arguments.isEmpty()) {
        try {
          System.out.println("==reading additional args: " + arguments.get(0));
          // A positional count overrides -n, so the arguments "-n 5 3" run with 3 iterations.
          numIterations = Integer.parseInt(arguments.get(0));
        } catch (Exception e) {
          // Fallback for a non-number: "true" in any letter case gives 1 and anything else gives
          // 0, so "abc" gives 0. Usage is printed, but the run still continues.
          numIterations = "true".equalsIgnoreCase(arguments.get(0).trim()) ? 1 : 0;
          System.out.println("Can not parse number of iterations: " + arguments.get(0)
              + ", using n=" + numIterations);
          usage(parser);
        }
      }
    } catch (CmdLineException e) {
      // if there's a problem in the command line,
      // you'll get this exception. this will report
      // an error message.
      System.err.println("Exception: " + e);
      // A parse error prints usage and returns without running any test.
      usage(parser);
      return;
    }

    // Main code body:
    if (quickTest) {
      // run the default test and exit.
      runQuickTest();
    }
    else if (defs != null) {
      // generate sample data for the specified source def:
      generateSampleDataFromSoureDefs(defs.getAbsolutePath());
    }
    else if (bigger) {
      // Reached when neither -q nor -defs was given and bigger holds its starting value of true.
      runBiggerTest();
    }
    else {
      // Uses SampleData's default source definitions rather than a file.
      generateSampleDataFromSoureDefs();
    }
  }

  /**
   * The entry point: Run this application as a standalone Java program.
   *
   * @param args the command line arguments
   */
  public static void main(String[] args)
  {
    System.out.println("Using Context: " + defaultContext);
    System.out.println("Command line args (" + args.length + "): " + Convert.arrayToString(args) + ")");
    // A fresh instance is needed because args4j writes the parsed options into its fields.
    new SampleDataDriver().doMain(args);
  }
}
