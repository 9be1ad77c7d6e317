/*
 * Tests the sample-data command-line driver, the parser for source-definition files, and the
 * generator that feeds operations to a data source. Driver runs are checked through the status
 * report they print. Generator runs go into Recorder, which keeps each operation and counts
 * commits instead of passing anything on, so tests can inspect table rotation, types, positions
 * and record images directly.
 */
package oracle.goldengate.datasource.testutil;

import static oracle.goldengate.TestSupport.stdout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import oracle.goldengate.datasource.DsOperation;
import oracle.goldengate.datasource.DsOperation.OpType;
import oracle.goldengate.datasource.UserExitDataSource;
import oracle.goldengate.datasource.test.DsTestUtils;
import oracle.goldengate.testutil.SampleDataDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SampleDataTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Records what it is given. */
    static class Recorder extends UserExitDataSource {
        /**
         * Operations in arrival order, so list index equals generation order.
         */
        final List<DsOperation> ops = new ArrayList<>();
        int commits;

        Recorder() {
            super(false);
        }

        @Override
        public void operationAdded(DsOperation op) {
            ops.add(op);
        }

        @Override
        public void transactionCommit() {
            commits++;
        }
    }

    private static String drive(String... args) throws Exception {
        return stdout(() -> SampleDataDriver.main(args));
    }

    /**
     * Writes two table definitions: HR.EMP with two columns and HR.DEPT with one. The test reads
     * each column line's first three tokens as name, type and length.
     */
    private File twoTables() throws Exception {
        File f = tmp.newFile("two.def");
        Files.writeString(f.toPath(), "Definition for table HR.EMP\nRecord length: 20\nColumns: 2\n"
                + "EMPNO  134  8  0  0  0 1 0  8  8  8 0 0 0 0 1  0 1  3\nENAME   64  5 12  0  0 1 0 50 50  0 0 0 0 0 1  0 0  0\n"
                + "End of definition\nDefinition for table HR.DEPT\nColumns: 1\nHIRED  192 19  0  0  0 1 0 19 19 19 0 0 0 0 1  0 0  5\nEnd of definition\n");
        return f;
    }

    @Test
    public void driverRuns() throws Exception {
        // With defaults, one transaction of three inserts is expected. With -n 2 -ops 4, eight
        // operations run, and the type advances every three: ops 0-2 insert, 3-5 update, 6-7
        // delete, giving 3/3/2.
        assertTrue(drive().contains("Status report: transactions=1, operations=3 {INSERT=3}"));
        assertTrue(drive("-n", "2", "-ops", "4").contains("Status report: transactions=2, operations=8 {INSERT=3, UPDATE=3, DELETE=2}"));
        // A bare number is taken as the transaction count.
        assertTrue(drive("5").contains("Status report: transactions=5, operations=15 "));
        // With -q, three transactions give three operations in all. The last position rba=2 shows
        // rba counting operations from 0 across transactions.
        assertTrue(drive("-q", "-n", "3").contains("Status report: transactions=3, operations=3 {INSERT=3}, last position: seqno=0, rba=2"));
        // Two operations over the file's tables stay within the insert phase.
        assertTrue(drive("-defs", twoTables().getPath(), "-ops", "2").contains("Status report: transactions=1, operations=2 {INSERT=2}"));
    }

    @Test
    public void driverRunsNothingForHelpBadOptionOrMissingDefs() throws Exception {
        // Help, an unknown option and a missing definitions file all stop before any run. The
        // missing file is reported on standard output, not thrown.
        assertFalse(drive("-h").contains("Status report"));
        assertFalse(drive("-bogus").contains("Status report"));
        String out = drive("-defs", new File(tmp.getRoot(), "nope.def").getPath());
        assertTrue(out.contains("Could not load sourcedefs file") && !out.contains("Status report"));
    }

    @Test
    public void parsesSourceDefinitions() throws Exception {
        DefgenMetaDataMock meta = new DefgenMetaDataMock(twoTables().getPath());
        assertEquals(List.of("HR.EMP", "HR.DEPT"), meta.getTableNames());
        DefgenMetaDataMock.Column ename = meta.getColumns("HR.EMP").get(1);
        assertEquals("ENAME 64 5", ename.name + " " + ename.type + " " + ename.length);
        // The built-in PETSTORE definitions hold three tables.
        assertEquals(3, new DefgenMetaDataMock(DefgenMetaDataMock.SourceDefs.PETSTORE).getTableNames().size());
        // Unlike the driver, the SampleData constructor lets FileNotFoundException escape.
        assertThrows(FileNotFoundException.class, () -> new SampleData(new File(tmp.getRoot(), "nope.def").getPath()));
    }

    @Test
    public void tablesRoundRobinTypesCycleAndRecordsAreReused() {
        SampleData data = new SampleData();
        data.setNumTransactions(2);
        data.setNumOperations(9);
        Recorder r = new Recorder();
        data.processSampleTransactions(r);
        assertEquals(2, r.commits);
        List<String> tables = data.getMeta().getTableNames();
        // Two transactions of nine give 18 operations. Operation i goes to table i%3 with type
        // index i/3%3 and rba i. For example, i=7 goes to table 1 with the third type. Its after
        // image equals that of operation i%3, so without unique records each table's record is
        // reused.
        for (int i = 0; i < 18; i++) {
            DsOperation op = r.ops.get(i);
            assertEquals(tables.get(i % 3), op.getTable());
            assertEquals(OpType.values()[i / 3 % 3], op.getType());
            assertEquals("seqno=0, rba=" + i, op.getPosition());
            assertNull(op.getBefore());
            assertEquals(r.ops.get(i % 3).getAfter(), op.getAfter());
        }
    }

    @Test
    public void uniqueRecordsBeforesAndFixedTimestamps() throws Exception {
        SampleData data = new SampleData(twoTables().getPath());
        data.setNumOperations(4);
        data.setUniqueRecords(true);
        data.setUseBefores(true);
        data.setUseFixedTimestamps(true);
        Recorder r = new Recorder();
        data.processSampleTransactions(r);
        // With two tables, operation 2 is the update of HR.EMP and operation 3 is the HR.DEPT row.
        DsOperation insert = r.ops.get(0), update = r.ops.get(2), dept = r.ops.get(3);
        assertNull(insert.getBefore());
        assertEquals(OpType.UPDATE, update.getType());
        // With befores on, the update's before image is the insert's after image; unique records
        // make its new after image differ.
        assertEquals(insert.getAfter(), update.getBefore());
        assertNotEquals(insert.getAfter(), update.getAfter());
        // ENAME has length 5 in the definitions, and its value 1-ENA is five characters.
        assertEquals("{EMPNO=1, ENAME=1-ENA}", insert.getAfter().toString());
        // Fixed timestamps start at FIXED_START and advance one second per operation, so operation
        // 3 is three seconds later. The HIRED column carries that timestamp's text.
        assertEquals(SampleData.FIXED_START.plusSeconds(3), dept.getTimestamp());
        assertEquals(dept.getTimestamp().toString(), dept.getAfter().get("HIRED"));
    }

    @Test
    public void hardCodedRecordsFollowGivenPositionAndLength() {
        Recorder r = new Recorder();
        // The array is read as seqno 4, starting rba 100, two transactions and a 30-character TEXT
        // value. Operation 1 therefore gets rba 100+1.
        DsTestUtils.generateSampleData(r, new long[] { 4, 100, 2, 30 });
        assertEquals(2, r.commits);
        assertEquals("seqno=4, rba=101", r.ops.get(1).getPosition());
        assertEquals(30, r.ops.get(1).getAfter().get("TEXT").length());
    }
}
