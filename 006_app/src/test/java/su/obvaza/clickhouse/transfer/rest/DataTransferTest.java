/*
 * Integration tests that drive the transfer end to end: they seed MySQL rows, start runs through
 * the scheduler bean or the REST trigger endpoint, and then check ClickHouse tables and the REST
 * status answers. A run counts as finished once default.sync_info records a SUCCESS for
 * discount_statistic, which is the last table of a run. runScheduled and awaitDiscountStatistic
 * return that success time, and a later call passes it back as since to wait for a newer run. Some
 * tests rename a table to force a failure and rename it back in a finally block.
 */
package su.obvaza.clickhouse.transfer.rest;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.scheduling.config.CronTask;
import org.springframework.scheduling.config.ScheduledTaskHolder;

import su.obvaza.clickhouse.ServiceTest;
import su.obvaza.clickhouse.transfer.processing.table.ButtonTableTransferProcessing;
import su.obvaza.clickhouse.transfer.service.SyncService;
import su.obvaza.clickhouse.transfer.service.TableProcessingRegistry;
import su.obvaza.clickhouse.transfer.service.TransferScheduler;
import su.obvaza.clickhouse.transfer.service.TransferStateRegistry;

/**
 * Lets the first test take a CapturedOutput and check for the logged timing line.
 */
@ExtendWith(OutputCaptureExtension.class)
class DataTransferTest extends ServiceTest {

    /**
     * Each name is emptied under both the documents and documents_warehouse schemas before every
     * test.
     */
    private static final List<String> SOURCES = List.of("workshift", "document", "goodsitem", "discitem", "button");

    @Autowired
    private TransferScheduler transferScheduler;

    @Autowired
    private ScheduledTaskHolder scheduledTaskHolder;

    @Autowired
    private TableProcessingRegistry tableProcessingRegistry;

    @Autowired
    private TransferStateRegistry transferStateRegistry;

    @Autowired
    private ButtonTableTransferProcessing buttonTableTransferProcessing;

    @Autowired
    private SyncService syncService;

    @BeforeEach
    void empty() {
        // Emptying sync_info means awaitDiscountStatistic and failed() see only rows written by
        // the current test.
        truncate("default.sync_info", "showcase.discount_statistic");
        for (String table : SOURCES) {
            truncate("documents." + table, "documents_warehouse." + table);
        }
    }

    @Test
    void scheduledRunCopiesEveryTableThenOnlyNewerRows(CapturedOutput output) throws InterruptedException {
        // Spring cron fields run from seconds, so "0 0 2 * * ?" means 02:00:00 every day, bound to
        // TransferScheduler.scheduledTransfer.
        assertThat(scheduledTaskHolder.getScheduledTasks()).anyMatch(task -> task.getTask() instanceof CronTask cron
                && cron.getExpression().equals("0 0 2 * * ?") && cron.toString().contains("TransferScheduler.scheduledTransfer"));
        shops("A", "Shop A", "B", "Shop B");
        mysql.update("INSERT INTO workshift (workshiftid, storeId, shiftnum, cashcode, time_end) VALUES"
                + " (1, 'A', 1, 1, '2025-02-10 20:00:00'), (2, 'B', 1, 2, '2025-03-05 20:00:00')");
        mysql.update("INSERT INTO document (documentid, workshiftid, doctype, closed, sumb, time_end) VALUES"
                + " (11, 1, 1, 1, 100, '2025-02-10 10:00:00'), (12, 2, 1, 1, 300, '2025-03-05 12:00:00'),"
                + " (13, 2, 1, 1, 50, '2025-03-05 13:00:00')");
        mysql.update("INSERT INTO goodsitem (goodsitemid, documentid, ttime, name, sumb, tags) VALUES"
                + " (111, 11, '2025-02-10 10:00:00', 'Milk', 100, 'a ; b;c'), (121, 12, '2025-03-05 12:00:00', 'Tea', 300, 'x'),"
                + " (131, 13, '2025-03-05 13:00:00', 'Salt', 50, NULL)");
        mysql.update("INSERT INTO discitem (discitemid, goodsitemid, disccode, discsum, dtime) VALUES"
                + " (1111, 111, '7', 10, '2025-02-10 10:00:00'), (1211, 121, '7', 30, '2025-03-05 12:00:00')");

        // With since null, this waits for any successful discount_statistic sync and keeps its
        // time for the second run.
        LocalDateTime first = runScheduled(null);

        // The tags text 'a ; b;c' becomes three trimmed elements, and NULL becomes a one-element
        // array holding an empty string.
        assertThat(clickhouse().queryForList("SELECT toString(tags) FROM documents_warehouse.goodsitem FINAL ORDER BY goodsitemid", String.class))
                .containsExactly("['a','b','c']", "['x']", "['']");
        // Only documents 11 and 12 have discount items, so document 13 gets no statistic row;
        // store names come from the shops mapping.
        assertThat(clickhouse().queryForList("SELECT storeName || ' ' || toString(documentid) FROM showcase.discount_statistic ORDER BY documentid", String.class))
                .containsExactly("Shop A 11", "Shop B 12");
        JsonNode statuses = rest.getForObject("/data-transfer/status", JsonNode.class);
        assertThat(statuses.findValuesAsText("status")).hasSize(tableProcessingRegistry.getAllTables().size()).containsOnly("SUCCESS");
        // The window from 2025-02-01 to 2025-03-05 covers both code-7 discounts: 2 documents, 10 +
        // 30 = 40.
        JsonNode stats = rest.getForObject("/discount-statistic/7/short?dTime=2025-03-05&dateStart=2025-02-01", JsonNode.class);
        assertThat(stats.get("documentAmount").asInt()).isEqualTo(2);
        assertThat(stats.get("totalDiscountSum").asDouble()).isEqualTo(40.0);
        assertThat(output).contains("LargeDataTransferProcessing.runTransfer(..) executed in");

        // These rows are stamped NOW(), after the first run's cutoff, so only the second run can
        // pick them up.
        mysql.update("INSERT INTO document (documentid, workshiftid, doctype, closed, sumb, time_end) VALUES (14, 2, 1, 1, 70, NOW())");
        mysql.update("INSERT INTO goodsitem (goodsitemid, documentid, ttime, name, sumb) VALUES (141, 14, NOW(), 'Jam', 70)");
        mysql.update("INSERT INTO discitem (discitemid, goodsitemid, disccode, discsum, dtime) VALUES (1411, 141, '7', 7, NOW())");

        runScheduled(first);

        assertThat(clickhouse().queryForObject("SELECT count() FROM documents_warehouse.document", Long.class)).isEqualTo(4);
        // FINAL collapses duplicate row versions, so 11 and 12 each appear once next to the new
        // 14.
        assertThat(clickhouse().queryForList("SELECT documentid FROM showcase.discount_statistic FINAL ORDER BY documentid", Long.class))
                .containsExactly(11L, 12L, 14L);
        // No button rows were inserted, so the button table reports that nothing changed.
        assertThat(rest.getForObject("/data-transfer/status/button", JsonNode.class).get("message").asText()).isEqualTo("No changes");
    }

    @Test
    void aFailingTableIsTheOnlyOneMarkedFailed() throws InterruptedException {
        // Without its MySQL source table, gift's transfer fails, and the message names
        // mysql_connectors.gift.
        mysql.update("RENAME TABLE gift TO gift_gone");
        try {
            runScheduled(null);
            // runScheduled waits only for discount_statistic, so gift's FAILED row is polled for
            // separately.
            await().atMost(Duration.ofSeconds(30)).until(() -> !failed().isEmpty());
        } finally {
            // Renamed back in finally so later tests find the gift table even if the wait times
            // out.
            mysql.update("RENAME TABLE gift_gone TO gift");
        }

        assertThat(failed()).containsExactly("gift");
        JsonNode gift = rest.getForObject("/data-transfer/status/gift", JsonNode.class);
        assertThat(gift.get("status").asText()).isEqualTo("FAILED");
        assertThat(gift.get("message").asText()).contains("mysql_connectors.gift");
        assertThat(rest.getForObject("/data-transfer/status/button", JsonNode.class).get("status").asText()).isEqualTo("SUCCESS");
    }

    private List<String> failed() {
        // FINAL collapses row versions so each table is judged by its merged state.
        return clickhouse().queryForList("SELECT table_name FROM default.sync_info FINAL WHERE status = 'FAILED'", String.class);
    }

    @Test
    void triggerRunsOneTableAndRefusesItWhileQueued() {
        // Registers a state for every known table so trigger can report it as queued; an unknown
        // name like "nope" is answered with 500.
        transferStateRegistry.init(tableProcessingRegistry.getAll());
        // The update time is one minute in the past, so it falls before the run's truncated start
        // and is copied.
        mysql.update("INSERT INTO button (buttonid, update_time) VALUES (1, NOW(3) - INTERVAL 1 MINUTE)");
        assertThat(trigger("nope").join()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);

        // Both requests run at once; sorting puts OK before UNPROCESSABLE_ENTITY, so the check
        // does not depend on which request wins.
        List<HttpStatus> answers = List.of(trigger("button"), trigger("button")).stream()
                .map(CompletableFuture::join).sorted().toList();

        assertThat(answers).containsExactly(HttpStatus.OK, HttpStatus.UNPROCESSABLE_ENTITY);
        // Waiting for SUCCESS ensures the row is in ClickHouse before it is read.
        await().atMost(Duration.ofSeconds(30)).until(() -> "SUCCESS".equals(transferStateRegistry.get("button").getStatus().name()));
        assertThat(clickhouse().queryForList("SELECT buttonid FROM documents_warehouse.button", Long.class)).containsExactly(1L);

        // A start whose RUNNING state cannot be written is refused, and does not refuse the next one.
        clickhouse().execute("RENAME TABLE default.sync_info TO default.sync_info_gone");
        try {
            assertThat(trigger("button").join()).isEqualTo(HttpStatus.UNPROCESSABLE_ENTITY);
        } finally {
            clickhouse().execute("RENAME TABLE default.sync_info_gone TO default.sync_info");
        }
        assertThat(trigger("button").join()).isEqualTo(HttpStatus.OK);
        // Waits so this run has finished before the test ends.
        await().atMost(Duration.ofSeconds(30)).until(() -> "SUCCESS".equals(transferStateRegistry.get("button").getStatus().name()));
    }

    @Test
    void statusAnswersForRunKnownAndUnknownTables() throws InterruptedException {
        // Triggers only discount_statistic, so sync_info ends up holding just that table's rows.
        rest.put("/data-transfer/trigger/discount_statistic", null);
        LocalDateTime first = awaitDiscountStatistic(null);
        // Sync times are truncated to the second, so without this pause the second run could
        // record the same time and never count as later.
        Thread.sleep(1000);
        rest.put("/data-transfer/trigger/discount_statistic", null);
        awaitDiscountStatistic(first);

        assertThat(failed()).isEmpty();
        JsonNode status = rest.getForObject("/data-transfer/status/discount_statistic", JsonNode.class);
        assertThat(status.get("status").asText()).isEqualTo("SUCCESS");
        assertThat(status.get("message").asText()).isEqualTo("run manually");
        // Only tables that have run are listed, so gift, known but never run, gives 404 while the
        // unknown name gives 422.
        assertThat(rest.getForObject("/data-transfer/status", JsonNode.class).findValuesAsText("tableName")).containsExactly("discount_statistic");
        assertThat(rest.getForEntity("/data-transfer/status/gift", String.class).getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
        assertThat(rest.getForEntity("/data-transfer/status/nope", String.class).getStatusCode()).isEqualTo(HttpStatus.UNPROCESSABLE_ENTITY);
    }

    @Test
    void updateTimeWindowTakesItsStartAndLeavesItsEndAndSoDoesTheChangeCheck() {
        // The four rows sit just before, at, just before the end of, and at the end of the window
        // 10:00 to 11:00.
        mysql.update("INSERT INTO button (buttonid, update_time) VALUES (1, '2025-01-01 09:59:59.999'),"
                + " (2, '2025-01-01 10:00:00.000'), (3, '2025-01-01 10:59:59.999'), (4, '2025-01-01 11:00:00.000')");

        // join blocks until the asynchronous transfer completes.
        buttonTableTransferProcessing.runTransfer(LocalDateTime.of(2025, 1, 1, 10, 0), LocalDateTime.of(2025, 1, 1, 11, 0)).join();

        // The window includes its start and excludes its end: row 1 (09:59:59.999) and row 4
        // (11:00:00.000) are left out.
        assertThat(clickhouse().queryForList("SELECT buttonid FROM documents_warehouse.button ORDER BY buttonid", Long.class))
                .containsExactly(2L, 3L);
        // Row 4, at exactly 11:00:00.000, counts for a check from 11:00, but no row is at or after
        // 11:00:01.
        assertThat(syncService.needsSync("mysql_connectors", "button", LocalDateTime.of(2025, 1, 1, 11, 0))).isTrue();
        assertThat(syncService.needsSync("mysql_connectors", "button", LocalDateTime.of(2025, 1, 1, 11, 0, 1))).isFalse();
    }

    /** Runs the scheduled job; a run takes rows updated before its start, truncated to the second. */
    private LocalDateTime runScheduled(LocalDateTime since) throws InterruptedException {
        // For example, a row inserted at 12:00:00.400 with a run starting at 12:00:00.700 gives a
        // cutoff of 12:00:00, so the row would be missed. After the pause the cutoff is at least
        // 12:00:01.
        Thread.sleep(1000);
        transferScheduler.scheduledTransfer();
        return awaitDiscountStatistic(since);
    }

    /** Waits for the discount statistic, the last table of a run, to succeed after since. */
    private LocalDateTime awaitDiscountStatistic(LocalDateTime since) {
        // Takes the newest successful sync time for discount_statistic among the collapsed rows.
        String sql = "SELECT max(last_sync_time) FROM default.sync_info FINAL WHERE table_name = 'discount_statistic' AND status = 'SUCCESS'";
        await().atMost(Duration.ofSeconds(60)).pollInterval(Duration.ofMillis(200)).until(() -> {
            LocalDateTime last = clickhouse().queryForObject(sql, LocalDateTime.class);
            // A time in 1970 or earlier is treated as not yet synced. When since is given, only a
            // strictly later success ends the wait.
            return last != null && last.getYear() > 1970 && (since == null || last.isAfter(since));
        });
        // Queries again after the wait to hand the caller the time it should pass as since next.
        return clickhouse().queryForObject(sql, LocalDateTime.class);
    }

    private CompletableFuture<HttpStatus> trigger(String table) {
        // Uses exchange so the response status can be returned. supplyAsync lets two triggers be
        // in flight together.
        return CompletableFuture.supplyAsync(() -> HttpStatus.valueOf(rest.exchange("/data-transfer/trigger/" + table,
                HttpMethod.PUT, HttpEntity.EMPTY, String.class).getStatusCode().value()));
    }
}
