package su.obvaza.clickhouse.statistic.domain;

/**
 * Two export kinds, SUMMARY and SHOP, with no extra state.
 */
public enum ExportTypeDomain {
    SUMMARY,
    SHOP;
}
