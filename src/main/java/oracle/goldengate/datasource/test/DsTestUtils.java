package oracle.goldengate.datasource.test;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.goldengate.datasource.DsOperation;
import oracle.goldengate.datasource.UserExitDataSource;
import oracle.goldengate.datasource.testutil.SampleData;

import org.slf4j.Logger;

/**
 * Feeds a data source with a hard-coded record, without source definitions.
 */
public class DsTestUtils {

    /** The table of the hard-coded record. */
    public static final String TABLE = "TEST.SAMPLE";

    private static boolean hardCodedTimestamps = false;

    /**
     * @param logger
     *            the caller's logger
     * @param owner
     *            the caller
     */
    public DsTestUtils(Logger logger, Object owner) {
        logger.debug("Test utilities for {}", owner);
    }

    /**
     * @param hardCoded
     *            true: timestamps start at a fixed instant, one second apart; false: the current time
     */
    public void setHardCodedTimestamps(boolean hardCoded) {
        hardCodedTimestamps = hardCoded;
    }

    /**
     * Sends transactions of one INSERT of the hard-coded record each.
     * 
     * @param ds
     *            the data source
     * @param params
     *            {seqno, rba, number of transactions[, length of the text value (default 10)]}
     */
    public static void generateSampleData(UserExitDataSource ds, long[] params) {
        int length = params.length > 3 ? (int) params[3] : 10;
        StringBuilder text = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            text.append((char) ('a' + i % 26));
        }
        for (long tx = 0; tx < params[2]; tx++) {
            Map<String, String> after = new LinkedHashMap<>();
            after.put("ID", Long.toString(tx + 1));
            after.put("TEXT", text.toString());
            Instant time = hardCodedTimestamps ? SampleData.FIXED_START.plusSeconds(tx) : Instant.now();
            ds.operationAdded(new DsOperation(TABLE, DsOperation.OpType.INSERT, time, params[0], params[1] + tx, null, after));
            ds.transactionCommit();
        }
    }
}
