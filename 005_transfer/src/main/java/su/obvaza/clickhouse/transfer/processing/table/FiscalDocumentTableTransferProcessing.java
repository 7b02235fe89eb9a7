/*
 * Sets up transfer of the mysql_connectors fiscaldocument table, handing database, table name,
 * client and executor to TableTransferProcessing without any overrides.
 */
package su.obvaza.clickhouse.transfer.processing.table;

import com.clickhouse.client.api.Client;

import java.util.concurrent.ExecutorService;

import su.obvaza.clickhouse.transfer.processing.TableTransferProcessing;

public class FiscalDocumentTableTransferProcessing extends TableTransferProcessing {
    public FiscalDocumentTableTransferProcessing(
            final Client client,
            final ExecutorService transferExecutor
    ) {
        super("mysql_connectors", "fiscaldocument", client, transferExecutor);
    }
}
