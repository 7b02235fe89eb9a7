/*
 * Copies discount lines, joined with their goods items, closed documents and shifts, into
 * showcase.discount_statistic as ParametrizedQuery insert tasks. When lastSync is less than 60
 * days old, one task covers the whole window [lastSync, startOperationDateTime) for all stores.
 * Otherwise loadBaseIds reads each store with the months in which it had shifts. getDateRange and
 * countDiscItemPerMonth then find the months that hold discount rows, and buildLargeInsertSqlFor
 * emits one task for each store and month found in both lists. The mode is decided by
 * isTimeToLargeTransfer, which is evaluated separately in loadBaseIds and in
 * buildLargeInsertSqlFor against the current clock.
 */
package su.obvaza.clickhouse.transfer.processing.table;

import com.clickhouse.client.api.Client;
import com.clickhouse.client.api.query.GenericRecord;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.tuple.Pair;

import su.obvaza.clickhouse.transfer.domain.ParametrizedQuery;
import su.obvaza.clickhouse.transfer.domain.ShopInfo;
import su.obvaza.clickhouse.transfer.processing.LargeDataTransferProcessing;

@Slf4j
public class DiscountStatisticTableTransferProcessing extends LargeDataTransferProcessing<ShopInfo> {

    /**
     * Returned by getDestinationDatabase; the insert statements below name showcase literally in
     * their text rather than through this constant.
     */
    private static final String DESTINATION_DATABASE = "showcase";

    /**
     * Source tables that the queries below read, all in documents_warehouse; returned as they are
     * by getDependencies.
     */
    private static final Set<String> dependencies = Set.of(
        "workshift",
        "document",
        "goodsitem",
        "discitem"
    );

    /**
     * Age in days that lastSync must exceed before the per-store, per-month mode is chosen.
     */
    private static final int START_LARGE_TRANSFER_AFTER_DAYS = 60;

    /**
     * Formats the DateTime bounds of the per-month tasks with a space between date and time.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * Matches the six digits that toYYYYMM yields; used both to parse count rows into YearMonth
     * and to compare against a store's month list.
     */
    private static final DateTimeFormatter CLICKHOUSE_MONTH_FORMATTER = DateTimeFormatter.ofPattern("yyyyMM");

    /**
     * Filled by String.formatted with two LocalDate values. Adding one day makes the end date
     * inclusive, so an end date D counts rows up to D+1 at 00:00. Returns one row per month number
     * that has a nonzero count.
     */
    private static final String COUNT_QUERY = """
            SELECT toYYYYMM(dtime) AS ym, count(*) AS cnt FROM documents_warehouse.discitem WHERE dtime >= toDateTime('%s') AND dtime < toDateTime('%s') + INTERVAL 1 DAY GROUP BY ym HAVING cnt > 0""";

    /**
     * One row per store; monthsWithShifts joins the distinct toYYYYMM values of its shift end
     * times with commas, in no set order, which suffices for the contains check in
     * getLargeInsertTasks.
     */
    private static final String LOAD_SHOPS_QUERY = """
            SELECT w.storeId as storeId, dictGetOrDefault(dictionaries.shops, 'name', storeId, 'shopnname') as shopName, arrayStringConcat(groupUniqArray(toYYYYMM(w.time_end)), ',') AS monthsWithShifts FROM documents_warehouse.workshift w GROUP BY w.storeId""";

    /**
     * Normal mode, one statement for all stores. Discitem, goodsitem and document are each cut to
     * [startDate, endDate) on their own time column, so a row is inserted only when all three fall
     * in the window. Only documents with doctype 1 and closed 1 count, and the store name comes
     * from the shops dictionary.
     */
    private static final String MAIN_QUERY = """
            INSERT INTO showcase.discount_statistic
            WITH
            di AS (
                SELECT d.goodsitemid, d.disccode, d.discsum, d.discname, d.dtime
                FROM documents_warehouse.discitem d
                WHERE toDateTime(d.dtime) >= {startDate:DateTime} AND toDateTime(d.dtime) < {endDate:DateTime}
            ),
            gi AS (
                SELECT g.documentid, g.goodsitemid, g.bcode, g.name, g.price, g.cquant, g.sumi, g.sumb, g.ttime
                FROM documents_warehouse.goodsitem g
                WHERE toDateTime(g.ttime) >= {startDate:DateTime} AND toDateTime(g.ttime) < {endDate:DateTime}
            ),
            stores AS (
                SELECT DISTINCT toString(w.storeId) AS storeId FROM documents_warehouse.workshift w
            ),
            stores_dict AS (
                SELECT storeId, dictGetOrDefault('dictionaries.shops', 'name', storeId, 'shopqnname') AS storeName FROM stores
            ),
            ws AS (
                SELECT w.storeId as storeId, sd.storeName, w.shiftnum, w.cashcode as cashcode, doc.documentid, doc.sumb AS doc_sumb
                FROM documents_warehouse.document doc
                INNER JOIN documents_warehouse.workshift w ON doc.workshiftid = w.workshiftid
                LEFT JOIN stores_dict sd ON sd.storeId = toString(w.storeId)
                WHERE doc.time_end >= {startDate:DateTime}
                AND doc.time_end < {endDate:DateTime}
                AND doc.doctype = 1 AND doc.closed = 1
            )
            SELECT ws.storeId, ws.storeName, ws.shiftnum, ws.cashcode, gi.documentid, ws.doc_sumb,
                gi.goodsitemid, gi.bcode, gi.name, gi.price, gi.cquant, gi.sumi, gi.sumb, gi.ttime,
                di.disccode, di.discsum, di.discname, di.dtime
            FROM gi
            INNER JOIN di USING (goodsitemid)
            INNER JOIN ws USING (documentid);
            """;

    /**
     * Large mode: the same join as MAIN_QUERY, but limited to one store by shopId, with the store
     * name taken from the shopName parameter instead of the dictionary; startDate and endDate are
     * one month slice from getMonthRange.
     */
    private static final String LARGE_DATA_QUERY = """
            INSERT INTO showcase.discount_statistic
            WITH
            di AS (SELECT d.goodsitemid, d.disccode, d.discsum, d.discname, d.dtime FROM documents_warehouse.discitem d WHERE d.dtime >= {startDate:DateTime} AND d.dtime < {endDate:DateTime}),
            gi AS (SELECT g.documentid, g.goodsitemid, g.bcode, g.name, g.price, g.cquant, g.sumi, g.sumb, g.ttime FROM documents_warehouse.goodsitem g WHERE g.ttime >= {startDate:DateTime} AND g.ttime < {endDate:DateTime}),
            ws AS (
                SELECT storeId, shiftnum, cashcode, documentid, sumb as doc_sumb
                FROM documents_warehouse.document doc
                INNER JOIN documents_warehouse.workshift w USING(workshiftid)
                WHERE w.storeId = {shopId:String} AND doc.time_end >= {startDate:DateTime} AND doc.time_end < {endDate:DateTime} AND doc.doctype=1 AND doc.closed=1
            )
            SELECT ws.storeId, {shopName:String} AS storeName, ws.shiftnum, ws.cashcode, gi.documentid, ws.doc_sumb, gi.goodsitemid, gi.bcode, gi.name, gi.price, gi.cquant,
                   gi.sumi, gi.sumb, gi.ttime, di.disccode, di.discsum, di.discname, di.dtime
            FROM gi INNER JOIN di using(goodsitemid) INNER JOIN ws using(documentid)
            """;

    /**
     * Earliest and latest discount time in the whole discitem table, with no window applied.
     */
    private static final String DATES_QUERY = """
            SELECT min(dtime) AS min_dt, max(dtime) AS max_dt FROM documents_warehouse.discitem""";

    public DiscountStatisticTableTransferProcessing(
        final Client client,
        ExecutorService transferExecutor
    ) {
        // Passes the same table name that getTableName returns.
        super("documents_warehouse", "discount_statistic", client, transferExecutor);
    }

    @Override
    public String getTableName() {
        return "discount_statistic";
    }

    @Override
    public String getDestinationDatabase() {
        return DESTINATION_DATABASE;
    }

    @Override
    public Set<String> getDependencies() {
        return dependencies;
    }

    /**
     * In normal mode, returns no stores so that the shop query is not run. In large mode, maps
     * each row of LOAD_SHOPS_QUERY to a ShopInfo of id, name and month list; a null result from
     * queryAll gives an empty list.
     */
    @Override
    protected List<ShopInfo> loadBaseIds(
        final LocalDateTime lastSync,
        final LocalDateTime startOperationDateTime
    ) {
        // Если рано полную выгрузку, то пусть льется все в основном режиме
        if (! isTimeToLargeTransfer(lastSync)) {
            return List.of();
        }
        Optional<List<GenericRecord>> recordsOpt = Optional.ofNullable(client.queryAll(LOAD_SHOPS_QUERY));
        return recordsOpt.orElse(Collections.emptyList()).stream()
                .map(item -> new ShopInfo(item.getString("storeId"), item.getString("shopName"), item.getString("monthsWithShifts")))
                .toList();
    }

    /**
     * Picks the mode again from lastSync. In normal mode the shops list is ignored and a single
     * MAIN_QUERY task is returned.
     */
    @Override
    protected List<ParametrizedQuery> buildLargeInsertSqlFor(
            List<ShopInfo> shops,
            LocalDateTime lastSync,
            LocalDateTime startOperationDateTime
    ) {
        List<ParametrizedQuery> insertTasks;
        if (isTimeToLargeTransfer(lastSync)) {
            insertTasks = getLargeInsertTasks(shops, lastSync, startOperationDateTime);
        } else {
            insertTasks = getInsertTasks(lastSync, startOperationDateTime);
        }
        return insertTasks;
    }

    /**
     * True when lastSync is earlier than now minus 60 days: a lastSync 61 days ago selects large
     * mode, one 59 days ago does not. The current clock is used, not startOperationDateTime.
     */
    private static boolean isTimeToLargeTransfer(LocalDateTime lastSync) {
        return lastSync.isBefore(LocalDateTime.now().minusDays(START_LARGE_TRANSFER_AFTER_DAYS));
    }

    private static List<ParametrizedQuery> getInsertTasks(
            final LocalDateTime lastSync,
            final LocalDateTime startOperationDateTime
    ) {
        // Both bounds use ISO_LOCAL_DATE_TIME, with a T between date and time, unlike the space
        // form used by the per-month tasks.
        Map<String, Object> params = Map.of(
                "startDate", lastSync.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME),
                "endDate", startOperationDateTime.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
        );
        return List.of(new ParametrizedQuery(MAIN_QUERY, params));
    }

    /**
     * Yields one task per store and month, keeping only months that both hold discount rows in the
     * probed range and appear in the store's monthsWithShifts. With months A and B from the count
     * and a store listing B and C, only B gives a task. A store with an empty list splits to one
     * empty string and gets none.
     */
    private List<ParametrizedQuery> getLargeInsertTasks(
            List<ShopInfo> shops,
            LocalDateTime lastSync,
            LocalDateTime startOperationDateTime
    ) {
        List<ParametrizedQuery> insertSql = new ArrayList<>();
        Pair<LocalDate, LocalDate> dateRange = getDateRange(lastSync, startOperationDateTime);
        // The months come out of a map in countDiscItemPerMonth, so the tasks are not ordered by
        // month.
        List<YearMonth> yearMonths = countDiscItemPerMonth(dateRange.getLeft(), dateRange.getRight());

        // Each task covers a calendar month cut to the sync window, so a lastSync partway into a
        // month or discounts after startOperationDateTime are not copied again.
        for (ShopInfo shop: shops) {
            List<String> monthsWithShifts = Arrays.stream(shop.monthsWithShifts().split(",")).toList();

            // Проверяем есть ли смены в конкретных месяцах
            insertSql.addAll(
                    yearMonths.stream()
                            .filter(ym -> monthsWithShifts.contains(ym.format(CLICKHOUSE_MONTH_FORMATTER)))
                            .map(ym -> processStoreByMonth(shop.id(), shop.name(), getMonthRange(ym, lastSync, startOperationDateTime)))
                            .toList()
            );
        }
        return insertSql;
    }

    private static ParametrizedQuery processStoreByMonth(
            String shopId,
            String shopName,
            Pair<String, String> dateRange
    ) {
        // Map.of rejects null keys and values, so a store whose id or name is null throws here.
        Map<String, Object> params = Map.of("shopId", shopId,
                "shopName", shopName,
                "startDate", dateRange.getLeft(),
                "endDate", dateRange.getRight()
        );
        log.trace("[tst] processStoreByMonth: {}, from  {} to {}", shopName, dateRange.getLeft(), dateRange.getRight());

        return new ParametrizedQuery(LARGE_DATA_QUERY, params);
    }

    /**
     * The range is half-open and within [lastSync, startOperationDateTime). For example, 2024-12
     * gives "2024-12-01 00:00:00" to "2025-01-01 00:00:00", or from "2024-12-10 08:00:00" with that
     * lastSync.
     */
    private static Pair<String, String> getMonthRange(YearMonth yearMonth, LocalDateTime lastSync, LocalDateTime startOperationDateTime) {
        // Later of the month start and lastSync, so the first month begins at lastSync rather than
        // at day 1.
        LocalDateTime from = Collections.max(List.of(yearMonth.atDay(1).atStartOfDay(), lastSync));
        // Earlier of the next month's start and startOperationDateTime: for a month in which
        // startOperationDateTime falls at 12:00 on day 15, the slice ends at that moment.
        LocalDateTime to   = Collections.min(List.of(yearMonth.plusMonths(1).atDay(1).atStartOfDay(), startOperationDateTime));

        String fromStr = from.format(DATE_TIME_FORMATTER);
        String toStr   = to.format(DATE_TIME_FORMATTER);

        return Pair.of(fromStr, toStr);
    }

    /**
     * Narrows the range to probe. Start is the later of the table's earliest discount date and
     * lastSync's date, and end is the table's latest discount date. With no rows it falls back to
     * the dates of lastSync and startOperationDateTime. Times are dropped, so a lastSync at 08:00
     * still probes from the start of that day; getMonthRange restores the exact bound later.
     */
    private Pair<LocalDate, LocalDate> getDateRange(
            final LocalDateTime lastSync,
            final LocalDateTime startOperationDateTime
    ) {
        List<GenericRecord> recordList = Optional.ofNullable(client.queryAll(DATES_QUERY)).orElse(List.of());

        LocalDate lastSyncDate = lastSync.toLocalDate();
        LocalDate startDate, endDate;
        if (recordList.isEmpty()) {
            startDate = lastSyncDate;
            endDate = startOperationDateTime.toLocalDate();
        } else {
            LocalDate minDate = recordList.getFirst().getLocalDate("min_dt");
            LocalDate maxDate = recordList.getFirst().getLocalDate("max_dt");

            startDate = minDate.isBefore(lastSyncDate) ? lastSyncDate : minDate;
            endDate = maxDate;
        }
        return Pair.of(startDate, endDate);
    }

    private List<YearMonth> countDiscItemPerMonth(
            LocalDate startDate,
            LocalDate endDate
    ) {
        // LocalDate.toString gives yyyy-MM-dd, which fills the two %s slots inside toDateTime.
        String countQuery = COUNT_QUERY.formatted(startDate, endDate);

        List<GenericRecord> cntRec = Optional.ofNullable(client.queryAll(countQuery)).orElse(List.of());


        // toMap throws on a duplicate ym, and GROUP BY ym keeps the keys unique.
        Map<Long, Long> map = cntRec.stream().collect(Collectors.toMap(r -> r.getLong("ym"), r -> r.getLong("cnt")));

        // ym arrives as a number of six digits; String.valueOf and the yyyyMM formatter turn it
        // back into a YearMonth. Collectors.toMap promises no order, so the months leave in no set
        // order.
        return map.entrySet().stream()
                .filter(entry -> entry.getValue() > 0)
                .map(k -> YearMonth.parse(String.valueOf(k.getKey()), CLICKHOUSE_MONTH_FORMATTER))
                .toList();
    }

}
