/*
 * Copies the stornogoodsitem table into documents_warehouse with an explicit INSERT ... SELECT.
 * The constructor ties the inherited processing to schema mysql_connectors and table
 * stornogoodsitem. getTransferSql replaces the inherited statement so that the tags column can be
 * converted during the copy. Which rows are copied depends only on the inherited
 * getUpdateTimeFilter for the lastSync and startOperationDateTime window.
 */
package su.obvaza.clickhouse.transfer.processing.table;

import com.clickhouse.client.api.Client;

import java.time.LocalDateTime;
import java.util.concurrent.ExecutorService;

import su.obvaza.clickhouse.transfer.processing.TableTransferProcessing;

public class StornoGoodsItemTableTransferProcessing extends TableTransferProcessing {
    public StornoGoodsItemTableTransferProcessing(final Client client, final ExecutorService transferExecutor) {
        super("mysql_connectors", "stornogoodsitem", client, transferExecutor);
    }

    /**
     * Returns the statement as a single concatenated string. The date arguments reach the SQL only
     * through getUpdateTimeFilter, appended after the literal where, so its result must be a
     * complete boolean condition.
     */
    @Override
    protected String getTransferSql(final LocalDateTime lastSync, final LocalDateTime startOperationDateTime) {
        // Both column lists must keep the same order and count, because INSERT ... SELECT pairs
        // columns by position. The only changed value is tags. assumeNotNull strips its Nullable
        // wrapper, and splitByRegexp then splits the string into an array. The Java literal
        // '\\s*;\\s*' puts the SQL text \s*;\s* into the query, so the split is made at each
        // semicolon together with any whitespace around it.
        return "insert into documents_warehouse.stornogoodsitem (stornogoodsitemid, cashcode, documentid, deptcode, scode, tstime, timestorno, opcode, status,\n" +
                "bcode, name, articul, measure, bcode_mode, bcode_main, bquant, bquant_mode, ost_modif, cquant, pricetype, pricevcode, price, minprice, pricei,\n" +
                "price_mode, tsindex, disc_perc, disc_abs, sumi, sumb, sumn, sume, vatcode1, vatrate1, vatsum1, vatcode2, vatrate2, vatsum2, vatcode3, vatrate3,\n" +
                "vatsum3, vatcode4, vatrate4, vatsum4, vatcode5, vatrate5, vatsum5, c_link, code, posnum, frnum, extendetoptions, opid, buttonid, paymentitemid,\n" +
                "departmentid, taramode, taracapacity, extdocid, additionaldata, reverseoperation, update_time, aspectschemecode, aspectvaluesetcode, excisemark,\n" +
                "inn, kpp, alcoholpercent, consultantid, alctypecode, additionalexcisemark, packingprice, additionalbarcode, tags, paymentobject, paymentmethod,\n" +
                "minretailprice, customsdeclarationnumber, manufacturercountrycode, pricedoctype, excisetype, prepackaged, ntin, checkmarkresult, markingcode,\n" +
                "inputrawdata, ownertype, expirationdate, pricedocid, groupname, groupcode)\n" +
                "select stornogoodsitemid, cashcode, documentid, deptcode, scode, tstime, timestorno, opcode, status, bcode, name, articul, measure, bcode_mode,\n" +
                "bcode_main, bquant, bquant_mode, ost_modif, cquant, pricetype, pricevcode, price, minprice, pricei, price_mode, tsindex, disc_perc, disc_abs,\n" +
                "sumi, sumb, sumn, sume, vatcode1, vatrate1, vatsum1, vatcode2, vatrate2, vatsum2, vatcode3, vatrate3, vatsum3, vatcode4, vatrate4, vatsum4,\n" +
                "vatcode5, vatrate5, vatsum5, c_link, code, posnum, frnum, extendetoptions, opid, buttonid, paymentitemid, departmentid, taramode, taracapacity,\n" +
                "extdocid, additionaldata, reverseoperation, update_time, aspectschemecode, aspectvaluesetcode, excisemark, inn, kpp, alcoholpercent,\n" +
                "consultantid, alctypecode, additionalexcisemark, packingprice, additionalbarcode, splitByRegexp('\\s*;\\s*', assumeNotNull(tags)),paymentobject,\n" +
                "paymentmethod, minretailprice, customsdeclarationnumber, manufacturercountrycode, pricedoctype, excisetype, prepackaged, ntin, checkmarkresult,\n" +
                "markingcode, inputrawdata, ownertype, expirationdate, pricedocid, groupname, groupcode\n" +
                "from mysql_connectors.stornogoodsitem where\n" +
                getUpdateTimeFilter(lastSync, startOperationDateTime);
    }
}
