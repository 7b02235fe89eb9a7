/*
 * Tests how DiscountStatisticFilter.fromFilteredRequest turns a request's raw filter map into a
 * discount code, store ids and a date range, and when it falls back to a default period.
 */
package su.obvaza.clickhouse.statistic.domain;

import static org.assertj.core.api.Assertions.assertThat;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DiscountStatisticFilterTest {

    @Test
    void readsCodeShopsAndTheDatesInTheirOwnOffset() {
        // The two bounds carry different offsets. 00:30 at +0300 and 23:30 at -0500 keep their own
        // days, 1 and 31 March, so the date is taken in each string's own offset. Converting to
        // UTC would give 28 February and 1 April.
        var filter = DiscountStatisticFilter.fromFilteredRequest(Map.of("discCode", 7, "shopIds", List.of("S1", "S2"),
                "timeEnd", Map.of("from", "2025-03-01T00:30:00.000+0300", "to", "2025-03-31T23:30:00.000-0500")));

        // An integer code of 7 comes back as the string "7".
        assertThat(filter.discCode()).isEqualTo("7");
        assertThat(filter.storeIds()).containsExactly("S1", "S2");
        assertThat(filter.startDate()).isEqualTo(LocalDate.of(2025, 3, 1));
        assertThat(filter.endDate()).isEqualTo(LocalDate.of(2025, 3, 31));
        assertThat(filter.toMap()).containsKeys("discCode", "dateFrom", "dateTo", "storeIds");
    }

    @Test
    void missingOrUnparsablePeriodFallsBackToTheLastMonth() {
        LocalDate today = LocalDate.now();
        var missing = DiscountStatisticFilter.fromFilteredRequest(Map.of());
        // Only the to value is malformed, yet the whole period falls back, not just its end.
        var unparsable = DiscountStatisticFilter.fromFilteredRequest(Map.of("timeEnd",
                Map.of("from", "2025-03-01T00:00:00.000+0300", "to", "2025-03-31")));

        for (var filter : List.of(missing, unparsable)) {
            // The fallback runs from one calendar month before today through today.
            assertThat(filter.startDate()).isEqualTo(today.minusMonths(1));
            assertThat(filter.endDate()).isEqualTo(today);
        }
        // Missing keys give empty values rather than null.
        assertThat(missing.discCode()).isEmpty();
        assertThat(missing.storeIds()).isEmpty();
    }
}
