package oracle.goldengate.datasource.testutil;

import java.io.FileNotFoundException;
import java.time.Instant;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.goldengate.datasource.DsOperation;
import oracle.goldengate.datasource.UserExitDataSource;

/**
 * Generates sample transactions for the tables of some source definitions. Operations go to the
 * tables round robin; each table's operations cycle INSERT, UPDATE, DELETE; values follow the
 * column type. Positions have seqno 0 and an rba that rises by one per operation.
 */
public class SampleData {

    /** Where fixed timestamps start; they step one second per operation. */
    public static final Instant FIXED_START = Instant.parse("2020-01-01T00:00:00Z");

    private final DefgenMetaDataMock meta;
    private int numTransactions = 1;
    private int numOperations = 3;
    private boolean useFixedTimestamps = false;
    private boolean uniqueRecords = false;
    private boolean useBefores = false;
    private long recordNumber = 0;

    public SampleData() {
        this(DefgenMetaDataMock.SourceDefs.PETSTORE);
    }

    /**
     * @param file
     *            a source-definitions file
     */
    public SampleData(String file) throws FileNotFoundException {
        meta = new DefgenMetaDataMock(file);
    }

    public SampleData(DefgenMetaDataMock.SourceDefs defs) {
        meta = new DefgenMetaDataMock(defs);
    }

    public DefgenMetaDataMock getMeta() {
        return meta;
    }

    public void setNumTransactions(int numTransactions) {
        this.numTransactions = numTransactions;
    }

    /**
     * @param numOperations
     *            the number of operations per transaction
     */
    public void setNumOperations(int numOperations) {
        this.numOperations = numOperations;
    }

    /**
     * @param useFixedTimestamps
     *            true: timestamps start at a fixed instant, one second apart; false: the current time
     */
    public void setUseFixedTimestamps(boolean useFixedTimestamps) {
        this.useFixedTimestamps = useFixedTimestamps;
    }

    /**
     * @param uniqueRecords
     *            true: every operation gets new values; false: each table's record is made once
     *            and re-used
     */
    public void setUniqueRecords(boolean uniqueRecords) {
        this.uniqueRecords = uniqueRecords;
    }

    /**
     * @param useBefores
     *            true: UPDATE and DELETE carry the before values
     */
    public void setUseBefores(boolean useBefores) {
        this.useBefores = useBefores;
    }

    public void processSampleTransactions(UserExitDataSource ds) {
        List<String> tables = meta.getTableNames();
        Map<String, Map<String, String>> records = new HashMap<>();
        Map<String, Integer> tableOps = new HashMap<>();
        long op = 0;
        for (int tx = 0; tx < numTransactions; tx++) {
            for (int i = 0; i < numOperations; i++, op++) {
                String table = tables.get((int) (op % tables.size()));
                DsOperation.OpType type = DsOperation.OpType.values()[(tableOps.merge(table, 1, Integer::sum) - 1) % 3];
                Instant time = useFixedTimestamps ? FIXED_START.plusSeconds(op) : Instant.now();
                Map<String, String> before = records.get(table);
                Map<String, String> after = uniqueRecords || before == null ? makeRecord(table, time) : before;
                records.put(table, after);
                ds.operationAdded(new DsOperation(table, type, time, 0, op, useBefores && type != DsOperation.OpType.INSERT ? before : null, after));
            }
            ds.transactionCommit();
        }
    }

    /**
     * @return new values for the table's columns: text (cut to the column length), numbers, or the
     *         timestamp.
     */
    private Map<String, String> makeRecord(String table, Instant time) {
        long n = ++recordNumber;
        Map<String, String> values = new LinkedHashMap<>();
        for (DefgenMetaDataMock.Column c : meta.getColumns(table)) {
            String text = n + "-" + c.name;
            values.put(c.name, c.isText() ? text.substring(0, Math.min(text.length(), c.length)) : c.isNumber() ? Long.toString(n) : time.toString());
        }
        return values;
    }
}
