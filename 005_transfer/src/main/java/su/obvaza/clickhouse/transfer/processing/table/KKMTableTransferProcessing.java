/*
 * Copies the kkm table into documents_warehouse with an explicit INSERT ... SELECT. The
 * constructor ties the inherited processing to schema mysql_connectors and table kkm.
 * getTransferSql replaces the inherited statement and reads rows from mysql_connectors.kkm,
 * restricted by the inherited getUpdateTimeFilter for the window between lastSync and
 * startOperationDateTime.
 */
package su.obvaza.clickhouse.transfer.processing.table;

import com.clickhouse.client.api.Client;

import java.time.LocalDateTime;
import java.util.concurrent.ExecutorService;

import su.obvaza.clickhouse.transfer.processing.TableTransferProcessing;

public class KKMTableTransferProcessing extends TableTransferProcessing {
    public KKMTableTransferProcessing(final Client client, final ExecutorService transferExecutor) {
        // The client and executor are passed on unchanged; the two literals name the source schema
        // and the table this subclass stands for, so renaming either changes which source is read.
        super("mysql_connectors", "kkm", client, transferExecutor);
    }

    /**
     * Builds the statement by plain string concatenation. Neither date argument is used directly;
     * both reach the SQL only through getUpdateTimeFilter, whose text is appended right after the
     * literal where, so it must form a complete boolean condition.
     */
    @Override
    protected String getTransferSql(final LocalDateTime lastSync, final LocalDateTime startOperationDateTime) {
        // INSERT ... SELECT matches columns by position, so the insert list and the select list
        // name the same columns in the same order; a column added to one must go in at the same
        // place in the other. The only computed value is reinterpretAsUInt8(crashed), which
        // reinterprets the bytes of crashed as an unsigned 8-bit number instead of copying the
        // source value as is.
        return "insert into documents_warehouse.kkm\n" +
                "(kkmid, kkmnum, producercode, producername, modelnum, modelname, serialnum, sumprotectedbeg, sumprotectedend, sumcashbeg, sumcashend, sumgain,\n" +
                "countsale, sumsale, sumsaleeklz, sumsalebypayment1, sumsalebypayment2, sumsalebypayment3, sumsalebypayment4, sumsalebypayment5,\n" +
                "sumsalebypayment6, countback, sumback, sumbackeklz, sumbackbypayment1, sumbackbypayment2, sumbackbypayment3, sumbackbypayment4,\n" +
                "sumbackbypayment5, sumbackbypayment6, paymentname1, paymentname2, paymentname3, paymentname4, paymentname5, paymentname6, summoneyin,\n" +
                "countmoneyin, summoneyout, countmoneyout, crashed, sumsaledept1, sumsaledept2, sumsaledept3, sumsaledept4, sumsaledept5, sumsaledept6,\n" +
                "sumsaledept7, sumsaledept8, sumsaledept9, sumsaledept10, sumsaledept11, sumsaledept12, sumsaledept13, sumsaledept14, sumsaledept15,\n" +
                "sumsaledept16, sumbackdept1, sumbackdept2, sumbackdept3, sumbackdept4, sumbackdept5, sumbackdept6, sumbackdept7, sumbackdept8, sumbackdept9,\n" +
                "sumbackdept10, sumbackdept11, sumbackdept12, sumbackdept13, sumbackdept14, sumbackdept15, sumbackdept16, update_time, workshiftid, shiftnumkkm,\n" +
                "unsenddoccount, unsenddocdate, fnnumber)\n" +
                "select kkmid, kkmnum, producercode, producername, modelnum, modelname, serialnum, sumprotectedbeg, sumprotectedend, sumcashbeg, sumcashend,\n" +
                "sumgain, countsale, sumsale, sumsaleeklz, sumsalebypayment1, sumsalebypayment2, sumsalebypayment3, sumsalebypayment4, sumsalebypayment5,\n" +
                "sumsalebypayment6, countback, sumback, sumbackeklz, sumbackbypayment1, sumbackbypayment2, sumbackbypayment3, sumbackbypayment4,\n" +
                "sumbackbypayment5, sumbackbypayment6, paymentname1, paymentname2, paymentname3, paymentname4, paymentname5, paymentname6, summoneyin,\n" +
                "countmoneyin, summoneyout, countmoneyout, reinterpretAsUInt8(crashed), sumsaledept1, sumsaledept2, sumsaledept3, sumsaledept4, sumsaledept5, sumsaledept6,\n" +
                "sumsaledept7, sumsaledept8, sumsaledept9, sumsaledept10, sumsaledept11, sumsaledept12, sumsaledept13, sumsaledept14, sumsaledept15,\n" +
                "sumsaledept16, sumbackdept1, sumbackdept2, sumbackdept3, sumbackdept4, sumbackdept5, sumbackdept6, sumbackdept7, sumbackdept8, sumbackdept9,\n" +
                "sumbackdept10, sumbackdept11, sumbackdept12, sumbackdept13, sumbackdept14, sumbackdept15, sumbackdept16, update_time, workshiftid, shiftnumkkm,\n" +
                "unsenddoccount, unsenddocdate, fnnumber from mysql_connectors.kkm where\n" +
                getUpdateTimeFilter(lastSync, startOperationDateTime);
    }
}
