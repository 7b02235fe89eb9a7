/*
 * Registers the workshift table from schema mysql_connectors with the inherited transfer
 * processing, adding no override, so the base class's transfer statement is used unchanged.
 */
package su.obvaza.clickhouse.transfer.processing.table;

import com.clickhouse.client.api.Client;

import java.util.concurrent.ExecutorService;

import su.obvaza.clickhouse.transfer.processing.TableTransferProcessing;

public class WorkshiftTableTransferProcessing extends TableTransferProcessing {
    public WorkshiftTableTransferProcessing(final Client client, final ExecutorService transferExecutor) {
        super("mysql_connectors", "workshift", client, transferExecutor);
    }
}
