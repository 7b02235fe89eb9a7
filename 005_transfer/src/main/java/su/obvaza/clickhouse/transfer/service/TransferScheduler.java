/*
 * Starts all table transfers on the cron from the configured property, by default daily at 02:00,
 * without waiting for them to finish.
 */
package su.obvaza.clickhouse.transfer.service;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.annotation.Scheduled;

@Slf4j
@RequiredArgsConstructor
public class TransferScheduler {

    private final TransferExecutor transferExecutor;

    @Scheduled(cron = "${su.obvaza.clickhouse.data-transfer.schedule:0 0 2 * * ?}")
    public void scheduledTransfer() {
        transferExecutor.runAll();
    }
}
