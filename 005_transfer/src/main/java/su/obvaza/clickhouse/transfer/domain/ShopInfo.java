/*
 * Plain immutable record of a shop's id, name and monthsWithShifts string.
 */
package su.obvaza.clickhouse.transfer.domain;

public record ShopInfo(
        String id,
        String name,
        String monthsWithShifts
) {
}
