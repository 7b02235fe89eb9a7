/*
 * Copies table cashierresponse from mysql_connectors into the warehouse database through the
 * parent's default column-matched insert-select over the update_time window; nothing is
 * overridden.
 */
package su.obvaza.clickhouse.transfer.processing.table;

import com.clickhouse.client.api.Client;

import java.util.concurrent.ExecutorService;

import su.obvaza.clickhouse.transfer.processing.TableTransferProcessing;

public class CashierResponseTableTransferProcessing extends TableTransferProcessing {

    public CashierResponseTableTransferProcessing(Client client, ExecutorService transferExecutor) {
        super("mysql_connectors", "cashierresponse", client, transferExecutor);
    }
}
