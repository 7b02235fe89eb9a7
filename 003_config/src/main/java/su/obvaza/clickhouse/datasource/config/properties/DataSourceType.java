/*
 * Lists the supported relational database kinds: MYSQL and POSTGRESQL.
 */
package su.obvaza.clickhouse.datasource.config.properties;

public enum DataSourceType {
    MYSQL,
    POSTGRESQL
}
