package su.obvaza.clickhouse.statistic.dao;

/**
 * Immutable pair of a shop identifier and its name, both strings.
 */
public record ShopDao(String id, String name) {}
