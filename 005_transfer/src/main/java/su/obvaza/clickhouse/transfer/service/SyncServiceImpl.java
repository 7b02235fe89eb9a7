/*
 * Reads and writes per-table sync bookkeeping in the ClickHouse table default.sync_info, and
 * counts rows changed since a given time in source tables. init must run before writeSyncDateTime,
 * because it registers TableExecutionState against the sync_info schema so that insert can
 * serialize it. SQL is built by string formatting, and string values go through escapeLiteral.
 * When a read in getLastSyncDateTime or needsSync fails, the error is logged and a default is used
 * instead: five years back at midnight, or true. Either default makes a failure lead to a sync
 * rather than a skip.
 */
package su.obvaza.clickhouse.transfer.service;

import com.clickhouse.client.api.Client;
import com.clickhouse.client.api.query.GenericRecord;

import jakarta.annotation.PostConstruct;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import su.obvaza.clickhouse.transfer.domain.TableStatus;

@Slf4j
public class SyncServiceImpl implements SyncService {

    private static final String SYNC_INFO_TABLE_NAME = "default.sync_info";

    /**
     * Only SUCCESS rows count. The if(count() = 0, NULL, …) makes a table with no such rows yield
     * NULL instead of MAX over an empty set.
     */
    private static final String LAST_SYNC_QUERY = """
            SELECT if(count() = 0, NULL, MAX(last_sync_time)) as last_sync FROM %s FINAL WHERE table_name = '%s' and status = 'SUCCESS'""";

    /**
     * status, retryCount and message come from the latest row by update_time. message is taken in
     * a tuple, as argMax would skip a NULL message of that row.
     */
    private static final String SYNC_INFO_QUERY = """
            SELECT table_name AS tableName, MAX(last_sync_time) AS lastSyncTime, argMax(status, update_time) AS status, argMax(retry_count, update_time) AS retryCount, argMax(tuple(message), update_time).1 AS message
            FROM %s FINAL WHERE table_name IN (%s) GROUP BY table_name
            """;

    /**
     * Both sides are cast to DateTime, so sub-second differences are ignored. The bound is
     * inclusive, as the transfer window's start is: a row updated later within the second of
     * lastSync has not been copied yet.
     */
    private static final String UPDATES_QUERY = """
           SELECT count(*) as cnt FROM %s WHERE toDateTime(update_time) >= toDateTime('%s')""";

    private final Client clickhouseClient;

    public SyncServiceImpl(Client clickhouseClient) {
        this.clickhouseClient = clickhouseClient;
    }

    @PostConstruct
    public void init() {
        // Binds the row layout of sync_info to TableExecutionState for later inserts.
        clickhouseClient.register(TableExecutionState.class, clickhouseClient.getTableSchema(SYNC_INFO_TABLE_NAME));
    }

    @Override
    public LocalDateTime getLastSyncDateTime(String tableName) {
        var sql = LAST_SYNC_QUERY.formatted(SYNC_INFO_TABLE_NAME, escapeLiteral(tableName));

        try (var queryResponse = clickhouseClient.query(sql).get();
            var reader = clickhouseClient.newBinaryFormatReader(queryResponse)) {
            if (reader.hasNext()) {
                reader.next();
                OffsetDateTime tzSyncDate = reader.getOffsetDateTime("last_sync");
                // Shifts the stored instant into the JVM's default zone and drops the offset, so
                // callers get local wall-clock time.
                return tzSyncDate.atZoneSameInstant(ZoneId.systemDefault())
                        .toLocalDateTime();
            }

        } catch (Exception e) {
            // Log error and fall through to default
            log.warn("Failed to read last sync data for table {}", tableName);
        }
        // The fallback is the start of the day five years before today in local time. For example,
        // a call at 14:30 gives 00:00 on the same calendar day five years earlier.
        return LocalDateTime.now().minusYears(5).with(LocalTime.MIN);
    }

    @Override
    public void writeSyncDateTime(TableExecutionState tableExecutionState) {
        // Awaited, so a failed insert reaches the caller, and the response is closed.
        clickhouseClient.insert(SYNC_INFO_TABLE_NAME, List.of(tableExecutionState)).join().close();
    }

    @Override
    public Set<TableExecutionState> getSyncInfos(Collection<String> tableNames) {
        // Each name is quoted and escaped. For example, [a, b] becomes 'a', 'b' inside the IN
        // list.
        final var sql = SYNC_INFO_QUERY.formatted(SYNC_INFO_TABLE_NAME, collectionToQuotedString(tableNames));
        final var records = clickhouseClient.queryAll(sql);
        if (records.isEmpty()) {
            return Collections.emptySet();
        }
        // GROUP BY table_name gives at most one row per table, so each element of the set is one
        // table's latest state.
        return records.stream()
                .map(SyncServiceImpl::toTableExecutionState)
                .collect(Collectors.toSet());
    }

    @Override
    public boolean needsSync(String dbName, String tableName, LocalDateTime lastSync) {
        String table = String.format("%s.%s", dbName, tableName);
        // ISO_LOCAL_DATE_TIME renders the time with a T between date and time and adds a fraction
        // only when nanos are non-zero.
        var formattedTime = lastSync.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);

        var sql = UPDATES_QUERY.formatted(table, formattedTime);

        try (var queryResponse = clickhouseClient.query(sql).get();
             var reader = clickhouseClient.newBinaryFormatReader(queryResponse)) {
            // count(*) without GROUP BY always returns exactly one row, so the single next()
            // reaches the result.
            reader.next();

            log.trace("[tst] found {} updates for table {}", reader.getLong("cnt"), table);
            return reader.getLong("cnt") > 0;
        } catch (Exception e) {
            // Log error and fall through to default
            log.warn("Failed to get updates count for table {}", tableName);
        }

        // Failing to count returns true, so an unreadable table is still scheduled for a sync.
        return true;
    }

    private static String collectionToQuotedString(Collection<String> strings) {
        return strings.stream()
                .map(s -> "'%s'".formatted(escapeLiteral(s)))
                .collect(Collectors.joining(", "));
    }

    // Escapes a value for use inside a single-quoted ClickHouse string literal
    private static String escapeLiteral(String value) {
        // A null value stays null; formatting it into '%s' then produces the text 'null'.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added before quotes are not doubled
        // again. For example, a'b\ becomes a\'b\\.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * The column aliases here must match those in SYNC_INFO_QUERY. TableStatus.valueOf throws on
     * an unknown status text, and that error propagates out of getSyncInfos. updateTime is left
     * null.
     */
    private static TableExecutionState toTableExecutionState(GenericRecord rawData) {
        return TableExecutionState.builder()
                .tableName(rawData.getString("tableName"))
                .status(TableStatus.valueOf(rawData.getString("status")))
                .message(rawData.getString("message"))
                .retryCount(rawData.getInteger("retryCount"))
                .lastSyncTime(rawData.getOffsetDateTime("lastSyncTime"))
                .build();
    }
}
