/*
 * Sets up transfer of the mysql_connectors document table by passing its database, table name,
 * client and executor to TableTransferProcessing, overriding nothing.
 */
package su.obvaza.clickhouse.transfer.processing.table;

import com.clickhouse.client.api.Client;

import java.util.concurrent.ExecutorService;

import su.obvaza.clickhouse.transfer.processing.TableTransferProcessing;

public class DocumentTableTransferProcessing extends TableTransferProcessing {
    public DocumentTableTransferProcessing(
            final Client client,
            final ExecutorService transferExecutor
    ) {
        super("mysql_connectors", "document", client, transferExecutor);
    }
}
