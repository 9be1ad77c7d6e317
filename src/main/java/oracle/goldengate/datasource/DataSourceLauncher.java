package oracle.goldengate.datasource;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Starts the data source from Spring context files on the class path.
 */
public class DataSourceLauncher {

    private final ClassPathXmlApplicationContext context;

    /**
     * @param contextFiles
     *            the context files; none means {@link UserExitMain#defaultContext}
     */
    public DataSourceLauncher(String[] contextFiles) {
        context = new ClassPathXmlApplicationContext(contextFiles.length == 0 ? UserExitMain.defaultContext : contextFiles);
    }

    public UserExitDataSource getDataSource() {
        return context.getBean("dataSource", UserExitDataSource.class);
    }

    public DataSourceConfig getConfig() {
        return context.getBean("config", DataSourceConfig.class);
    }

    /**
     * Closes the context, which destroys the data source and its handlers.
     */
    public void shutdown() {
        context.close();
    }
}
