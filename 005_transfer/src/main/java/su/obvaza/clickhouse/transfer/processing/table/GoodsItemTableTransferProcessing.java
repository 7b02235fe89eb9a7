/*
 * Transfers the mysql_connectors goodsitem table through TableTransferProcessing. Its transfer SQL
 * is replaced with an explicit INSERT ... SELECT into documents_warehouse.goodsitem, so that the
 * tags column can be converted on the way.
 */
package su.obvaza.clickhouse.transfer.processing.table;

import com.clickhouse.client.api.Client;

import java.time.LocalDateTime;
import java.util.concurrent.ExecutorService;

import su.obvaza.clickhouse.transfer.processing.TableTransferProcessing;

public class GoodsItemTableTransferProcessing extends TableTransferProcessing {
    public GoodsItemTableTransferProcessing(
            final Client client,
            final ExecutorService transferExecutor
    ) {
        super("mysql_connectors", "goodsitem", client, transferExecutor);
    }

    /**
     * The target column list and the select list must stay in the same order and the same count,
     * because INSERT ... SELECT matches columns by position; adding a column means adding it at
     * the same place in both lists. The tags column passes through assumeNotNull and then
     * splitByRegexp on a semicolon pattern, so the target receives an array of strings instead of
     * the source text. The text block ends with where and a newline, so the inherited
     * getUpdateTimeFilter must supply the whole condition, built from lastSync and
     * startOperationDateTime.
     */
    @Override
    protected String getTransferSql(final LocalDateTime lastSync, final LocalDateTime startOperationDateTime) {
        return """
                insert into documents_warehouse.goodsitem (goodsitemid, cashcode, documentid, deptcode, scode, ttime, opcode, status, bcode, name, articul,
                measure, bcode_mode, bcode_main, bquant, bquant_mode, ost_modif, cquant, pricetype, pricevcode, price, minprice, pricei, price_mode, tindex,
                disc_perc, disc_abs, sumi, sumb, sumn, sume, vatcode1, vatrate1, vatsum1, vatcode2, vatrate2, vatsum2, vatcode3, vatrate3, vatsum3, vatcode4,
                vatrate4, vatsum4, vatcode5, vatrate5, vatsum5, c_link, code, posnum, frnum, extendetoptions, opid, buttonid, paymentitemid, departmentid,
                taramode, taracapacity, extdocid, additionaldata, reverseoperation, update_time, aspectschemecode, aspectvaluesetcode, excisemark, inn, kpp,
                alcoholpercent, tags, consultantid, alctypecode, alcocode, additionalexcisemark, packingprice, additionalbarcode, paymentobject, paymentmethod,
                minretailprice, customsdeclarationnumber, manufacturercountrycode, pricedoctype, excisetype, prepackaged, ntin, checkmarkresult, markingcode,
                inputrawdata, ownertype, groupcode, groupname, expirationdate, pricedocid)
                select goodsitemid, cashcode, documentid, deptcode, scode, ttime, opcode, status, bcode, name, articul, measure, bcode_mode, bcode_main, bquant,
                bquant_mode, ost_modif, cquant, pricetype, pricevcode, price, minprice, pricei, price_mode, tindex, disc_perc, disc_abs, sumi, sumb, sumn, sume,
                vatcode1, vatrate1, vatsum1, vatcode2, vatrate2, vatsum2, vatcode3, vatrate3, vatsum3, vatcode4, vatrate4, vatsum4, vatcode5, vatrate5, vatsum5,
                c_link, code, posnum, frnum, extendetoptions, opid, buttonid, paymentitemid, departmentid, taramode, taracapacity, extdocid, additionaldata,
                reverseoperation, update_time, aspectschemecode, aspectvaluesetcode, excisemark, inn, kpp, alcoholpercent,
                splitByRegexp('\\s*;\\s*', assumeNotNull(tags)), consultantid, alctypecode, alcocode, additionalexcisemark, packingprice, additionalbarcode,
                paymentobject, paymentmethod, minretailprice, customsdeclarationnumber, manufacturercountrycode, pricedoctype, excisetype, prepackaged, ntin,
                checkmarkresult, markingcode, inputrawdata, ownertype, groupcode, groupname, expirationdate, pricedocid
                from mysql_connectors.goodsitem where
                """ + getUpdateTimeFilter(lastSync, startOperationDateTime);
    }
}
