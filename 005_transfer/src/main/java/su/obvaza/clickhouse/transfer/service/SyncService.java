package su.obvaza.clickhouse.transfer.service;

import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Set;

public interface SyncService {

    /**
     * Latest time the table was synced with status SUCCESS.
     */
    LocalDateTime getLastSyncDateTime(String tableName);

    void writeSyncDateTime(TableExecutionState tableExecutionState);

    Set<TableExecutionState> getSyncInfos(Collection<String> tableNames);

    /**
     * True when dbName.tableName has rows updated at or after lastSync.
     */
    boolean needsSync(String dbName, String tableName, LocalDateTime lastSync);
}
