/*
 * Transfers one table as many parametrized statements instead of the parent's single
 * insert-select. runTransfer hands off to a chain on the shared executor. The subclass's
 * loadBaseIds runs first, and its ids go to buildLargeInsertSqlFor. Every returned query then runs
 * concurrently, and OPTIMIZE ... FINAL on the destination table follows only once all of them
 * succeed. Subclasses supply just those two abstract steps, and the parent's getTransferSql is not
 * used on this path.
 */
package su.obvaza.clickhouse.transfer.processing;

import com.clickhouse.client.api.Client;

import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

import lombok.extern.slf4j.Slf4j;

import su.obvaza.clickhouse.transfer.domain.ParametrizedQuery;
import su.obvaza.clickhouse.transfer.util.LogExecutionTime;

/**
 * T is the element type of the id list handed from loadBaseIds to buildLargeInsertSqlFor.
 */
@Slf4j
public abstract class LargeDataTransferProcessing<T> extends TableTransferProcessing {

    protected LargeDataTransferProcessing(
            final String sourceDatabase,
            final String tableName,
            final Client client,
            final ExecutorService transferExecutor
    ) {
        super(sourceDatabase, tableName, client, transferExecutor);
    }

    @Override
    @LogExecutionTime
    public CompletableFuture<Void> runTransfer(final LocalDateTime lastSync, final LocalDateTime startOperationDateTime) {
        return runLargeDataTransfer(lastSync, startOperationDateTime);
    }

    private CompletableFuture<Void> runLargeDataTransfer(LocalDateTime lastSync, LocalDateTime startOperationDateTime) {
        log.info("Starting data transfer for large data, table {}", tableName);

        // Loading ids runs off the caller's thread; if it throws, every later stage is skipped and
        // the error reaches whenComplete.
        return CompletableFuture.supplyAsync(() -> loadBaseIds(lastSync, startOperationDateTime), transferExecutor)
                .thenCompose(ids -> {
                    log.info("Processing {} IDs for {}", ids.size(), tableName);
                    List<ParametrizedQuery> sqlTasks = buildLargeInsertSqlFor(ids, lastSync, startOperationDateTime);

                    // Each query becomes its own task on transferExecutor, so concurrency is
                    // limited only by that executor; an empty list makes allOf complete at once
                    // and the optimize step still runs.
                    CompletableFuture<?>[] futures = sqlTasks.stream()
                            .map(p -> CompletableFuture.runAsync(() -> client.execute(p.query(), p.params()), transferExecutor))
                            .toArray(CompletableFuture[]::new);

                    // allOf fails as soon as any insert fails, though inserts already submitted
                    // keep running.
                    return CompletableFuture.allOf(futures);
                })
                .thenRunAsync(() -> {
                    log.info("Optimizing table {}", tableName);
                    client.execute(String.format("OPTIMIZE TABLE %s.%s FINAL", getDestinationDatabase(), tableName));
                }, transferExecutor)
                .whenComplete((r, ex) -> {
                    if (ex != null) {
                        log.error("Large transfer failed for {}", tableName, ex);
                    } else {
                        log.info("Finished large transfer for {}", tableName);
                    }
                });
    }

    protected abstract List<T> loadBaseIds(LocalDateTime lastSync, LocalDateTime startOperationDateTime);

    protected abstract List<ParametrizedQuery> buildLargeInsertSqlFor(
            List<T> ids,
            LocalDateTime lastSync,
            LocalDateTime startOperationDateTime);
}
