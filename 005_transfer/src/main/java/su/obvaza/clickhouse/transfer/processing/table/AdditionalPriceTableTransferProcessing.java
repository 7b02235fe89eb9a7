/*
 * Transfers table additionalprice from mysql_connectors into the warehouse database using the
 * parent's default column-matched insert-select over the update_time window, then optimize;
 * nothing is overridden.
 */
package su.obvaza.clickhouse.transfer.processing.table;

import com.clickhouse.client.api.Client;

import java.util.concurrent.ExecutorService;

import su.obvaza.clickhouse.transfer.processing.TableTransferProcessing;

public class AdditionalPriceTableTransferProcessing extends TableTransferProcessing {

    public AdditionalPriceTableTransferProcessing(
            final Client client,
            final ExecutorService transferExecutorService
    ) {
        super("mysql_connectors", "additionalprice", client, transferExecutorService);
    }
}
