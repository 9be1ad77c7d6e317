package oracle.goldengate.datasource;

/**
 * The base of the handlers that the data source passes its operations and transactions to. Its
 * bean properties are set from the properties file before {@link #init(DataSourceConfig)}.
 */
public abstract class AbstractHandler {

    public abstract void init(DataSourceConfig config);

    public abstract void operationAdded(DsOperation op);

    public abstract void transactionCommit();

    public abstract void flush();

    public abstract void destroy();

    /**
     * @return one line on what the handler has done.
     */
    public abstract String getStatusReport();
}
