/*
 * Sets up transfer of the mysql_connectors failedmoneyitem table, handing database, table name,
 * client and executor to TableTransferProcessing without any overrides.
 */
package su.obvaza.clickhouse.transfer.processing.table;

import com.clickhouse.client.api.Client;

import java.util.concurrent.ExecutorService;

import su.obvaza.clickhouse.transfer.processing.TableTransferProcessing;

public class FailedMoneyItemTableTransferProcessing extends TableTransferProcessing {
    public FailedMoneyItemTableTransferProcessing(
            final Client client,
            final ExecutorService transferExecutor
    ) {
        super("mysql_connectors", "failedmoneyitem", client, transferExecutor);
    }
}
