/*
 * Base for copying one table's rows, updated within a time window, from a source database into the
 * warehouse database through a ClickHouse client, with work run on the injected executor.
 * runTransfer builds the statement with getTransferSql, which reads the destination schema for the
 * column list and appends getUpdateTimeFilter. It executes that statement and then issues OPTIMIZE
 * ... FINAL on the destination table whether or not the insert succeeded. The subclasses shown
 * pass only a source database and table name; getDestinationDatabase, getDependencies and
 * getTransferSql can be overridden.
 */
package su.obvaza.clickhouse.transfer.processing;

import com.clickhouse.client.api.Client;
import com.clickhouse.client.api.ServerException;
import com.clickhouse.data.ClickHouseColumn;

import jakarta.annotation.PreDestroy;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import su.obvaza.clickhouse.transfer.util.LogExecutionTime;

@Slf4j
@RequiredArgsConstructor
public abstract class TableTransferProcessing {

    /**
     * Target database for every subclass unless getDestinationDatabase is overridden.
     */
    private static final String WAREHOUSE_DATABASE = "documents_warehouse";

    @Getter
    protected final String sourceDatabase;

    @Getter
    protected final String tableName;

    protected final Client client;

    /**
     * Shut down in shutdownExecutor, so it must not be an executor that other code still needs
     * after this bean is destroyed.
     */
    protected final ExecutorService transferExecutor;

    @LogExecutionTime
    public CompletableFuture<Void> runTransfer(
            final LocalDateTime utcLastSync,
            final LocalDateTime utcStartOperationDateTime
    ) {
        return CompletableFuture.runAsync(() -> {
                    log.trace("start insert data for table {}", tableName);
                    try {
                        String sql = getTransferSql(utcLastSync, utcStartOperationDateTime);
                        client.execute(sql);
                    } catch (ServerException e) {
                        // Only ServerException is rewrapped with the table name; other runtime
                        // exceptions reach the future without it.
                        throw new CompletionException("ClickHouse error inserting data for table " + tableName, e);
                    }
                }, transferExecutor)
                .whenComplete((r, e) -> {
                    if (e != null) {
                        log.error("error inserting data for table {}", tableName, e);
                    }

                    log.trace("inserting for table {} completed", tableName);

                    log.trace("run optimize table for table {}", tableName);
                    client.execute(String.format("OPTIMIZE TABLE %s FINAL", getDestinationDatabase() + "." + tableName));
                });
    }

    @PreDestroy
    public void shutdownExecutor() {
        try {
            transferExecutor.shutdown();
            // Waits at most one second for running tasks before interrupting them with
            // shutdownNow.
            if (!transferExecutor.awaitTermination(1000, TimeUnit.MILLISECONDS)) {
                transferExecutor.shutdownNow();
            }
        } catch (SecurityException e) {
            transferExecutor.shutdownNow();
        } catch (InterruptedException e) {
            transferExecutor.shutdownNow();
            // Restores the interrupt flag so the caller still sees the interruption.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Returns an empty immutable set unless a subclass overrides it.
     */
    public Set<String> getDependencies() {
        return Set.of();
    }

    /**
     * Read by both getTransferSql and the OPTIMIZE step, so overriding it moves both the insert
     * target and the optimized table.
     */
    public String getDestinationDatabase() {
        return WAREHOUSE_DATABASE;
    }

    /**
     * Example: with source mysql_connectors, table button and destination columns id and name, the
     * result is "insert into documents_warehouse.button (id, name) select id, name from
     * mysql_connectors.button where " followed by the time filter. Column names come from the
     * destination schema, so each of them must also exist in the source table.
     */
    protected String getTransferSql(final LocalDateTime lastSync, final LocalDateTime startOperationDateTime) {
        String destinationDatabase = getDestinationDatabase();

        //noinspection resource
        String columns = client.getTableSchema(tableName, destinationDatabase).getColumns().stream()
                .map(ClickHouseColumn::getColumnName)
                .collect(Collectors.joining(", "));

        // copies the destination table's columns from the same-named source table, limited to the update window
        return String.format("insert into %2$s.%3$s (%4$s) select %4$s from %1$s.%3$s where ",
                sourceDatabase, destinationDatabase, tableName, columns
        ).concat(getUpdateTimeFilter(lastSync, startOperationDateTime));
    }

    /**
     * Half-open window, with lastSync included and startOperationDateTime excluded, so two runs
     * sharing a boundary never both copy a row whose update_time equals it. Both bounds are
     * formatted as ISO local date-times without an offset and read by toDateTime64 at precision 3.
     */
    protected static String getUpdateTimeFilter(final LocalDateTime lastSync, final LocalDateTime startOperationDateTime) {
        return String.format(
                "update_time >= toDateTime64('%s', 3) and update_time < toDateTime64('%s', 3)",
                DateTimeFormatter.ISO_DATE_TIME.format(lastSync),
                DateTimeFormatter.ISO_DATE_TIME.format(startOperationDateTime)
        );
    }
}
