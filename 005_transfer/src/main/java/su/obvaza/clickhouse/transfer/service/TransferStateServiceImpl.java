/*
 * Starts a single table's transfer on request and reports statuses read back through the sync
 * service. triggerTable refuses unknown tables and tables already RUNNING or QUEUED. It then runs
 * the transfer once over the window from the last sync time to now, with none of the executor's
 * change check, retries or shared cache. It records RUNNING, then SUCCESS or FAILED.
 */
package su.obvaza.clickhouse.transfer.service;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import su.obvaza.clickhouse.transfer.domain.TableStatus;
import su.obvaza.clickhouse.transfer.processing.TableTransferProcessing;

@Slf4j
@RequiredArgsConstructor
public class TransferStateServiceImpl implements TransferStateService {

    private final TableProcessingRegistry registry;

    private final TransferStateRegistry stateRegistry;

    private final SyncService syncService;

    /**
     * Statuses come from the sync service, not from the in-memory state registry.
     */
    @Override
    public Collection<TableExecutionState> getAllStatuses() {
        return syncService.getSyncInfos(registry.getAllTables());
    }

    /**
     * Empty when the sync service returns nothing for the table.
     */
    @Override
    public Optional<TableExecutionState> getStatus(String table) {
        return syncService.getSyncInfos(List.of(table)).stream().findFirst();
    }

    @Override
    public boolean isNotExists(String table) {
        return registry.get(table) == null;
    }

    @Override
    public void triggerTable(String table) {
        TableTransferProcessing task = registry.get(table);
        TableExecutionState state = stateRegistry.get(table);

        if (task == null) {
            log.info("Table {} not found", table);
            throw new IllegalArgumentException("Unknown table: " + table);
        }

        // The lock makes the status check and the QUEUED set one step for callers holding the same
        // state object. Only RUNNING and QUEUED block; any other status, such as RETRYING during a
        // scheduled run, lets a new transfer start.
        synchronized (state) {
            if (EnumSet.of(TableStatus.RUNNING, TableStatus.QUEUED)
                    .contains(state.getStatus())) {
                log.info("Transfer for table {} is already in progress", table);
                throw new IllegalStateException(
                        "Transfer for table %s is already in progress".formatted(table));
            }
            state.setStatus(TableStatus.QUEUED);
        }

        // Started outside the lock; QUEUED already blocks a second trigger. If the start throws,
        // the table is marked FAILED so that a later trigger is not refused.
        try {
            runAsync(task, state);
        } catch (RuntimeException e) {
            state.setStatus(TableStatus.FAILED);
            state.setMessage(String.format("run manually: %s", e.getMessage()));
            throw e;
        }
    }

    /**
     * Writes RUNNING before starting, so the stored status shows the run. If runTransfer throws
     * before returning a future, triggerTable's catch handles it.
     */
    private void runAsync(TableTransferProcessing task, TableExecutionState state) {
        String table = task.getTableName();
        log.info("Running table transfer processing for {}", table);
        LocalDateTime lastSync = syncService.getLastSyncDateTime(table);
        // Truncated to seconds as in the scheduled path: the discount statistic binds the window
        // bounds as DateTime, which takes no fraction.
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
        state.setStatus(TableStatus.RUNNING);
        syncService.writeSyncDateTime(state);
        // exceptionally turns a failure into a normal null result, so e in the whenComplete below
        // is always null and the status must be read instead.
        task.runTransfer(lastSync, now)
                .exceptionally(
                        ex -> {
                            log.error("Transfer for table {} failed", table, ex);
                            state.setStatus(TableStatus.FAILED);
                            state.setMessage(String.format("run manually: %s", ex.getMessage()));
                            return null;
                        })
                .whenComplete(
                        (r, e) -> {
                            // A failure was already recorded above; keep it instead of reporting success
                            if (state.getStatus() == TableStatus.FAILED) {
                                syncService.writeSyncDateTime(state);
                                return;
                            }
                            log.info("Transfer for table {} successfully finished", table);
                            state.setStatus(TableStatus.SUCCESS);
                            // Only a success sets the state's last sync time to the window end.
                            state.setLastSyncTime(
                                    now.atZone(ZoneId.systemDefault()).toOffsetDateTime());
                            state.setMessage("run manually");
                            syncService.writeSyncDateTime(state);
                        });
    }
}
