/*
 * Six status constants, declared in order from PENDING to RETRYING.
 */
package su.obvaza.clickhouse.transfer.domain;

public enum TableStatus {
    PENDING, QUEUED, RUNNING, SUCCESS, FAILED, RETRYING
}
