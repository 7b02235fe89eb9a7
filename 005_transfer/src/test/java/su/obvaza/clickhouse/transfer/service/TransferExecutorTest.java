/*
 * Runs TransferExecutor over fake tables and a mocked SyncService to check two rules. First, a
 * table starts only after its dependencies have finished. Second, every retry calls the transfer
 * again, and a failed state write counts as a failed attempt. The events list records the start
 * and end of each transfer call from whichever thread runs it, and the assertions compare
 * positions in it.
 */
package su.obvaza.clickhouse.transfer.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntFunction;

import org.junit.jupiter.api.Test;

import su.obvaza.clickhouse.transfer.configuration.ClickhouseTransferConfiguration;
import su.obvaza.clickhouse.transfer.domain.TableStatus;
import su.obvaza.clickhouse.transfer.processing.TableTransferProcessing;

/** Runs of tables whose transfers are given here, their state kept by a mocked SyncService. */
class TransferExecutorTest {

    /**
     * getLastSyncDateTime is stubbed in run(). Other calls, such as writeSyncDateTime, do nothing
     * unless a test stubs them.
     */
    private final SyncService syncService = mock(SyncService.class);

    /**
     * A thread-safe list is needed because end events are added on the threads that complete the
     * futures, such as the delayed executor's thread.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Test
    void aDependencyWaitsForItsOwnDependencies() throws Exception {
        // document completes only after 300 ms on a delayed executor, so starting goodsitem too
        // early would put "start goodsitem" before "end document".
        run(table("document", attempt -> CompletableFuture.runAsync(() -> { },
                        CompletableFuture.delayedExecutor(300, TimeUnit.MILLISECONDS))),
                table("goodsitem", attempt -> CompletableFuture.completedFuture(null), "document"),
                table("showcase", attempt -> CompletableFuture.completedFuture(null), "goodsitem")).get(10, TimeUnit.SECONDS);

        assertThat(events.indexOf("end document")).isLessThan(events.indexOf("start goodsitem"));
        // goodsitem, itself a dependency of showcase, must wait for document, and showcase must in
        // turn wait for goodsitem to end.
        assertThat(events.indexOf("end goodsitem")).isLessThan(events.indexOf("start showcase"));
    }

    /** The RUNNING state of the first retry cannot be written, as when ClickHouse is away a moment. */
    @Test
    void eachRetryTransfersAgainAndAFailedStartIsAFailedAttempt() {
        // Only the RUNNING write with retry count 1 throws, so the first retry of every table
        // fails before its state is recorded.
        doThrow(new IllegalStateException("sync_info is gone")).when(syncService)
                .writeSyncDateTime(argThat(state -> state.getStatus() == TableStatus.RUNNING && state.getRetryCount() == 1));

        // flaky fails on its first transfer call and succeeds afterwards. broken fails on every
        // call.
        CompletableFuture<Void> run = run(
                table("flaky", attempt -> attempt == 1 ? failed() : CompletableFuture.completedFuture(null)),
                table("broken", attempt -> failed()));

        // The combined future fails because broken never succeeds.
        assertThatThrownBy(() -> run.get(10, TimeUnit.SECONDS)).isInstanceOf(ExecutionException.class);
        // flaky's first call fails, the retry whose RUNNING write throws calls no transfer, and
        // the next retry succeeds. That gives two starts and one end. broken takes the same path
        // but ends with no end event.
        assertThat(events.stream().filter(e -> e.endsWith("flaky"))).containsExactly("start flaky", "start flaky", "end flaky");
        assertThat(events.stream().filter(e -> e.endsWith("broken"))).containsExactly("start broken", "start broken");
    }

    /**
     * Builds a fresh registry and executor for each call, and calls init on both before runAll.
     */
    private CompletableFuture<Void> run(TableTransferProcessing... tables) {
        // Every table gets the same last sync date, 1 January 2020.
        when(syncService.getLastSyncDateTime(any())).thenReturn(LocalDateTime.of(2020, 1, 1, 0, 0));
        var registry = new TableProcessingRegistry(List.of(tables));
        registry.init();
        var executor = new TransferExecutor(registry, new TransferStateRegistry(), syncService,
                new ClickhouseTransferConfiguration().retryRegistry(3));
        executor.init();
        return executor.runAll();
    }

    private static CompletableFuture<Void> failed() {
        return CompletableFuture.failedFuture(new IllegalStateException("source is gone"));
    }

    /** A table whose transfer, attempt 1, 2, … of this test, is the given one. */
    private TableTransferProcessing table(String name, IntFunction<CompletableFuture<Void>> transfer, String... dependencies) {
        // There is one counter per table, so attempt numbers start at 1 for each table
        // independently.
        AtomicInteger attempts = new AtomicInteger();
        return new TableTransferProcessing("mysql_connectors", name, null, null) {
            @Override
            public CompletableFuture<Void> runTransfer(LocalDateTime lastSync, LocalDateTime startOperationDateTime) {
                events.add("start " + name);
                // The end event is added only when the future succeeds, because thenRun is skipped
                // on failure.
                return transfer.apply(attempts.incrementAndGet()).thenRun(() -> events.add("end " + name));
            }

            @Override
            public Set<String> getDependencies() {
                return Set.of(dependencies);
            }
        };
    }
}
