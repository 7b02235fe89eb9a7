/*
 * Checks how DiscountStatisticTableTransferProcessing plans a transfer. loadBaseIds finds the
 * stores for a sync window, and buildLargeInsertSqlFor turns them into parameterised queries, one
 * per store and calendar month, clipped to the window. The test reads only the shopId, startDate
 * and endDate parameters of the planned queries.
 */
package su.obvaza.clickhouse.transfer.processing.table;

import static org.assertj.core.api.Assertions.assertThat;

import com.clickhouse.client.api.Client;

import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import su.obvaza.clickhouse.ServiceTest;
import su.obvaza.clickhouse.transfer.domain.ParametrizedQuery;
import su.obvaza.clickhouse.transfer.domain.ShopInfo;

class DiscountStatisticTableTransferProcessingTest extends ServiceTest {

    @Autowired
    private Client client;

    @Autowired
    private ExecutorService executorService;

    /** Store A has shifts in January and February 2024, B in February; discounts fall in January to March. */
    @Test
    void oldLastSyncSplitsByStoreAndMonthWithShiftsAndDiscountsRecentOneInsertsOnce() {
        // March has a discount but no shift, and no task is planned for it.
        truncate("documents_warehouse.workshift", "documents_warehouse.discitem");
        insert("documents_warehouse.workshift", "workshiftid, storeId, time_end", new Object[] {1, "A", "2024-01-15 20:00:00"},
                new Object[] {2, "A", "2024-02-15 20:00:00"}, new Object[] {3, "B", "2024-02-16 20:00:00"});
        insert("documents_warehouse.discitem", "discitemid, dtime", new Object[] {1, "2024-01-15 10:00:00"},
                new Object[] {2, "2024-02-15 10:00:00"}, new Object[] {3, "2024-03-15 10:00:00"});
        var processing = new DiscountStatisticTableTransferProcessing(client, executorService);
        LocalDateTime now = LocalDateTime.now();

        // A lastSync before all data and an end of now give whole months for each store and month
        // that holds shifts, so B gets only February. In the second case, lastSync at 8:00 on 10
        // January starts A's January task at that moment, and an end of 20 February ends both
        // February tasks early.
        assertThat(tasks(processing, LocalDateTime.of(2023, 12, 1, 0, 0), now)).containsExactlyInAnyOrder(
                "A 2024-01-01 00:00:00 2024-02-01 00:00:00",
                "A 2024-02-01 00:00:00 2024-03-01 00:00:00",
                "B 2024-02-01 00:00:00 2024-03-01 00:00:00");
        // A window inside months is kept: nothing before lastSync or after its end is copied again.
        assertThat(tasks(processing, LocalDateTime.of(2024, 1, 10, 8, 0), LocalDateTime.of(2024, 2, 20, 0, 0))).containsExactlyInAnyOrder(
                "A 2024-01-10 08:00:00 2024-02-01 00:00:00",
                "A 2024-02-01 00:00:00 2024-02-20 00:00:00",
                "B 2024-02-01 00:00:00 2024-02-20 00:00:00");

        // lastSync is one day back with seconds set to 30 and no nanos, so its toString has a
        // fixed form that the startDate parameter must equal.
        LocalDateTime lastSync = now.minusDays(1).withSecond(30).withNano(0);
        // No shift lies in the last day, so no store is found.
        assertThat(processing.loadBaseIds(lastSync, now)).isEmpty();
        // Even with no stores, exactly one query is planned, and it starts at lastSync as given.
        assertThat(processing.buildLargeInsertSqlFor(List.of(), lastSync, now.withNano(0)))
                .singleElement()
                .satisfies(q -> assertThat(q.params()).containsEntry("startDate", lastSync.toString()).containsKey("endDate"));
    }

    /**
     * Turns each query into "store start end" from its parameters, so the tasks compare as plain
     * strings.
     */
    private static List<String> tasks(DiscountStatisticTableTransferProcessing processing, LocalDateTime lastSync, LocalDateTime end) {
        List<ShopInfo> shops = processing.loadBaseIds(lastSync, end);
        return processing.buildLargeInsertSqlFor(shops, lastSync, end).stream()
                .map(ParametrizedQuery::params)
                .map(p -> p.get("shopId") + " " + p.get("startDate") + " " + p.get("endDate"))
                .toList();
    }
}
