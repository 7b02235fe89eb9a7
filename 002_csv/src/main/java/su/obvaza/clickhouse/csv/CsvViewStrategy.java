/*
 * Lists the views that a CSV export can be restricted to.
 */
package su.obvaza.clickhouse.csv;

public enum CsvViewStrategy {
    BY_SHOP,
    GENERAL,
    DEFAULT
}
