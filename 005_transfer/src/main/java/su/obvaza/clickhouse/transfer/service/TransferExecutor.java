/*
 * Runs the transfer of every registered table after the tables it depends on, and records progress
 * in each table's execution state through the sync service. runAll builds one future chain per
 * table. A chain first completes its dependencies' chains, then gets the table's own transfer from
 * createFutureTask. That method shares a running transfer through a static map keyed by table
 * name, so a table reached both directly and as a dependency does not run twice at once. Each
 * attempt checks for changes since the last sync, transfers the window up to now, and is retried
 * under the "taskRetry" config. init must run before any transfer.
 */
package su.obvaza.clickhouse.transfer.service;

import io.github.resilience4j.retry.Retry;
import io.github.resilience4j.retry.RetryRegistry;
import io.github.resilience4j.retry.event.RetryOnErrorEvent;
import io.github.resilience4j.retry.event.RetryOnRetryEvent;

import jakarta.annotation.PostConstruct;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.util.CollectionUtils;

import su.obvaza.clickhouse.transfer.domain.TableStatus;
import su.obvaza.clickhouse.transfer.processing.TableTransferProcessing;

@Slf4j
@RequiredArgsConstructor
public class TransferExecutor {

    /**
     * Running transfers keyed by table name. It is static, so every executor instance shares it,
     * and an entry is removed when its own future completes.
     */
    private static final ConcurrentHashMap<String, CompletableFuture<Void>> cache = new ConcurrentHashMap<>();

    private final TableProcessingRegistry tableProcessingRegistry;

    private final TransferStateRegistry tableStateRegistry;

    private final SyncService syncService;

    private final RetryRegistry retryRegistry;

    /**
     * Set by init from the registry entry "taskRetry". Only its config is used; each task builds
     * its own Retry from it.
     */
    private Retry retry;

    @PostConstruct
    public void init() {
        retry = retryRegistry.retry("taskRetry");
    }

    /**
     * Resets every table's state, then starts all chains. Sorting on whether a table has no
     * dependencies puts tables with dependencies first, since false sorts before true. The
     * returned future completes only once every chain has ended, and it fails if any chain fails.
     */
    public CompletableFuture<Void> runAll() {

        Collection<TableTransferProcessing> allTasks = tableProcessingRegistry.getAll();
        tableStateRegistry.init(allTasks);

        List<CompletableFuture<Void>> futures = allTasks.stream()
                .sorted(Comparator.comparing(t -> t.getDependencies().isEmpty()))
                .map(this::buildFutureChain)
                .toList();

        return CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]))
                .whenComplete((r, t) -> {
                    if (t != null) {
                        log.error("error occurred while processing tables ", t);
                    } else {
                        log.info("All tasks executed successfully");
                    }
                });
    }

    /**
     * Returns the table's transfer, starting one unless a pending one is cached. compute runs
     * atomically per key, so two callers cannot both start one. On success the state becomes
     * SUCCESS and is written; on failure only a log line is added here, because the retry's error
     * handler marks the table FAILED.
     */
    private CompletableFuture<Void> createFutureTask(final TableTransferProcessing task) {
        String tableName = task.getTableName();
        TableExecutionState state = tableStateRegistry.get(tableName);
        log.trace("[tst] cache size: {}", cache.size());
        // A running transfer for the same table is shared instead of being started twice
        return cache.compute(
                tableName,
                (table, existing) -> {
                    // An entry can still be present after its future finished, before its removal
                    // callback has run; it is replaced by a new transfer.
                    if (existing != null && existing.isDone()) {
                        log.info("Table {} is already done. Starting new transfer", tableName);
                    } else if (existing != null
                            && !existing.isCompletedExceptionally()
                            && !existing.isDone()) {
                        log.info("Table {} already in process", tableName);
                        return existing;
                    }
                    log.info("Creating new task for table {}", tableName);
                    CompletableFuture<Void> futureChain = executeWithRetry(task, state);
                    futureChain.whenComplete((res, ex) -> {
                        if (ex == null) {
                            state.setStatus(TableStatus.SUCCESS);
                            // For a skipped table this write also carries the last sync time and
                            // message set in getWork, which writes nothing on that path.
                            syncService.writeSyncDateTime(state);
                        } else {
                            log.error("Error on task for table {}", tableName, ex);
                        }
                        log.trace("[tst] remove task {} from cache", tableName);
                        // Only this future: a newer transfer cached meanwhile stays.
                        cache.remove(tableName, futureChain);
                    });
                    return futureChain;
                });
    }

    /**
     * Builds a table's chain recursively: the chains of all its dependencies, then its own
     * transfer. Example: if A depends on B, A's chain builds B's chain and starts A only after B's
     * transfer completes. When runAll later reaches B, createFutureTask returns B's cached
     * transfer if it is still pending. If any dependency's chain fails, thenCompose never starts
     * this table's transfer and the failure passes on.
     */
    private CompletableFuture<Void> buildFutureChain(final TableTransferProcessing task) {
        Set<String> dependencies = task.getDependencies();
        // Only tables with dependencies show QUEUED while they wait.
        if (!CollectionUtils.isEmpty(dependencies)) {
            TableExecutionState state = tableStateRegistry.get(task.getTableName());
            state.setStatus(TableStatus.QUEUED);
            syncService.writeSyncDateTime(state);
        }
        // A dependency's own chain, so it waits for its own dependencies too.
        List<CompletableFuture<Void>> deps = dependencies.stream()
                .map(t -> buildFutureChain(tableProcessingRegistry.get(t)))
                .toList();
        // With no dependencies the future is already complete, so thenCompose starts the transfer
        // at once on the calling thread.
        CompletableFuture<Void> depsFuture =
                deps.isEmpty()
                        ? CompletableFuture.completedFuture(null)
                        : CompletableFuture.allOf(deps.toArray(new CompletableFuture[0]));

        return depsFuture
                .thenCompose(v -> createFutureTask(task))
                .thenRun(() -> log.info("Transfer completed for table: {}", task.getTableName()));
    }

    private CompletableFuture<Void> executeWithRetry(
            final TableTransferProcessing tableTransferProcessing,
            final TableExecutionState tableExecutionState) {

        String tableName = tableExecutionState.getTableName();

        // Every attempt runs getWork anew, the first one here on the calling thread. thenCompose
        // turns an exception that getWork throws into a failed attempt.
        Supplier<CompletionStage<Void>> task = () -> CompletableFuture.completedFuture(null)
                .thenCompose(v -> getWork(tableTransferProcessing, tableExecutionState));
        BiConsumer<Integer, Throwable> retryCallback =
                (attempt, ex) -> onRetry(attempt, tableExecutionState, ex);
        Consumer<Throwable> errorCallback =
                ex -> handleFailure(tableTransferProcessing, tableExecutionState, ex);
        return toRetryableTask(tableName, task, retryCallback, errorCallback);
    }

    /**
     * One attempt. It skips the table when syncNeeded finds no change. Otherwise it marks the
     * table RUNNING and starts the transfer over the window from the stored last sync time to now,
     * truncated to whole seconds.
     */
    private CompletableFuture<Void> getWork(
            final TableTransferProcessing task, final TableExecutionState state) {
        String tableName = task.getTableName();

        log.debug("Prepare transfer for table {}", tableName);

        LocalDateTime lastKnownSyncDate = syncService.getLastSyncDateTime(tableName);
        LocalDateTime currentDate = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
        OffsetDateTime currentZonedDate =
                currentDate.atZone(ZoneId.systemDefault()).toOffsetDateTime();
        if (!syncNeeded(task.getSourceDatabase(), tableName, lastKnownSyncDate)) {
            log.info("Skipping {} \u2014 no changes", tableName);
            state.setStatus(TableStatus.SUCCESS);
            state.setLastSyncTime(currentZonedDate);
            state.setMessage("No changes");
            return CompletableFuture.completedFuture(null);
        }

        log.info(
                "run transfer for table {} from {} to {}",
                tableName,
                lastKnownSyncDate,
                currentDate);

        // Each retry attempt runs getWork again, so the window end is recomputed from a fresh now.
        state.setLastSyncTime(currentZonedDate);
        state.setStatus(TableStatus.RUNNING);
        syncService.writeSyncDateTime(state);
        return task.runTransfer(lastKnownSyncDate, currentDate);
    }

    /**
     * Uses the table's own last sync time in every check. A table with dependencies is checked
     * only through its dependencies' source tables, not through its own; a table without
     * dependencies asks the sync service about itself.
     */
    private boolean syncNeeded(
            final String databaseName, final String table, final LocalDateTime lastSync) {
        // Tables not synced for over a month are always transferred
        if (lastSync.isBefore(LocalDate.now().minusMonths(1L).atStartOfDay())) {
            return true;
        }

        Set<String> dependencies = tableProcessingRegistry.getDependencies(table);
        if (CollectionUtils.isEmpty(dependencies)) {
            return syncService.needsSync(databaseName, table, lastSync);
        }

        return dependencies.stream()
                .map(tableProcessingRegistry::get)
                .anyMatch(
                        t ->
                                syncService.needsSync(
                                        t.getSourceDatabase(), t.getTableName(), lastSync));
    }

    /**
     * Wraps the work in a per-table Retry, wires the retry events to the callbacks, and starts the
     * first attempt. The consumers are registered before supplier.get(), so they already listen
     * when the first attempt fails. The returned future completes with the work's result or, once
     * retrying ends, with the last failure.
     */
    private CompletableFuture<Void> toRetryableTask(
            final String tableName,
            final Supplier<CompletionStage<Void>> work,
            final BiConsumer<Integer, Throwable> retryCallback,
            final Consumer<Throwable> errorCallback) {
        int maxAttempts = retry.getRetryConfig().getMaxAttempts();
        // A Retry of this task's own, with the shared config, so the consumers below hear only
        // this table's events, not those of every table registered before.
        Retry taskRetry = Retry.of(tableName, retry.getRetryConfig());
        // A new single-thread scheduler per call times the delays between attempts. It is shut down
        // once the task has ended.
        ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
        Supplier<CompletionStage<Void>> supplier =
                Retry.decorateCompletionStage(
                        taskRetry, scheduler, work);

        // onRetry fires before each repeated attempt with the number of retries so far. onError
        // fires once when the task fails for good, either because attempts ran out or because the
        // config does not retry that error.
        taskRetry.getEventPublisher()
                .onRetry(
                        (RetryOnRetryEvent event) -> {
                            int attempts = event.getNumberOfRetryAttempts();
                            log.info(
                                    "Retry attempt {}/{} for task: {}",
                                    attempts,
                                    maxAttempts,
                                    tableName);
                            retryCallback.accept(attempts, event.getLastThrowable());
                        })
                .onError(
                        (RetryOnErrorEvent event) -> {
                            Throwable ex =
                                    Optional.ofNullable(event.getLastThrowable())
                                            .orElse(
                                                    new RuntimeException(
                                                            "Something went wrong with table "
                                                                    + tableName));
                            log.error("Retry error: {}", ex.getMessage());
                            if (Objects.equals(
                                    maxAttempts, event.getNumberOfRetryAttempts())) {
                                log.error("Retry max attempts reached for task : {}", tableName);
                            }
                            errorCallback.accept(ex);
                        });

        // Shutting down in whenComplete ends the scheduler's thread after success and after final
        // failure alike.
        return supplier.get().toCompletableFuture().whenComplete((r, e) -> scheduler.shutdown());
    }

    /**
     * Writes RETRYING with the event's retry count and the last error's message, so the stored
     * status is current while the next attempt waits.
     */
    private void onRetry(final int attempt, TableExecutionState state, Throwable ex) {
        state.setStatus(TableStatus.RETRYING);
        state.setRetryCount(attempt);
        state.setMessage(ex.getMessage());
        syncService.writeSyncDateTime(state);
    }

    /**
     * Final failure: FAILED with the last error's message. The retry count is raised by one on top
     * of the value onRetry last set.
     */
    private void handleFailure(
            final TableTransferProcessing task, TableExecutionState state, Throwable ex) {
        state.setMessage(ex.getMessage());
        state.setStatus(TableStatus.FAILED);
        state.setRetryCount(state.getRetryCount() + 1);

        log.error("Table {} failed permanently", task.getTableName(), ex);
        syncService.writeSyncDateTime(state);
    }
}
