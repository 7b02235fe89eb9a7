package su.obvaza.clickhouse.statistic.rest.impl.domain;

/**
 * One sort order in domain form; the constants match Order.DirectionEnum by name.
 */
public record OrderDomain(DirectionEnum direction, String property) {
    public enum DirectionEnum {
        ASC,
        DESC
    }
}
