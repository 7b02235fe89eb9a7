/*
 * Operations to trigger one table's transfer and to read the transfer status of one or all tables.
 */
package su.obvaza.clickhouse.transfer.service;

import java.util.Collection;
import java.util.Optional;

public interface TransferStateService {
    void triggerTable(String table);

    Optional<TableExecutionState> getStatus(String table);

    Collection<TableExecutionState> getAllStatuses();

    boolean isNotExists(String table);
}
