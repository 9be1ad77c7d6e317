/*
 * Builds one user-exit data source for each properties file named, comma-separated, in the
 * GGS_CONF system property. getDataSources submits a new instance of this class per file to a
 * thread pool, and each call() points the JVM-wide property at its own file, runs
 * UserExitMain.main and returns the data source that UserExitMain kept in its static field. Each
 * future is awaited before the next file is submitted, so only one call() works on the shared
 * property and UserExitMain's static state at a time.
 */
package oracle.goldengate.datasource;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import oracle.goldengate.util.GGException;
import oracle.goldengate.util.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultiHandlerUserExitMain implements Callable<UserExitDataSource> {

     private static final Logger logger = LoggerFactory.getLogger( MultiHandlerUserExitMain.class );

     private String propsFile;

     private List<UserExitDataSource>ueds = new ArrayList<>();

     public MultiHandlerUserExitMain(String propFile){
          propsFile = propFile;
     }

     public  UserExitDataSource[] getDataSources() {
          // StringTokenizer skips empty tokens, so a value of "a.props,,b.props" creates two data
          // sources, returned in the order the files are listed.
          StringTokenizer userExitConf = new StringTokenizer(Util.getSystemProperty(DataSourceConfig.GGS_CONF), ",");
          ExecutorService pool = Executors.newCachedThreadPool();
          while (userExitConf.hasMoreTokens()) {
               String propFile = userExitConf.nextToken();
               logger.debug("In getDataSources Method. Creating datasource instance for data config file [ " + propFile + "].");
               Callable<UserExitDataSource> callable = new MultiHandlerUserExitMain(propFile);
               Future<UserExitDataSource> future = pool.submit(callable);
                try {
                    ueds.add(future.get());
               } catch (InterruptedException |ExecutionException e) {
                    logger.error("In getDataSources Method. Error occuried while creating instance of datasource for config file [ " + propFile + "].", e);
                    if (e instanceof InterruptedException)
                         Thread.currentThread().interrupt();
                    pool.shutdown();
                    throw new GGException("Unable to create the data source for config file [ " + propFile + " ]: " + e.getMessage(), e);
               }
          }
          pool.shutdown();
          return ueds.stream().toArray(UserExitDataSource[]::new);
     }

     @Override
     public UserExitDataSource call() throws Exception {
          logger.debug("In Call Method. Creating datasource instance for data config file [ " + propsFile + "].");
          // Sets a JVM-wide value that stays pointing at this file after the call returns; the
          // next call() overwrites it.
          System.setProperty(DataSourceConfig.GGS_CONF,propsFile);
          UserExitMain.main(new String[0]);
          return UserExitMain.getDataSource();
     }

}
