/*
 * Holds the query filter for discount statistics, built from a loosely typed request map and
 * turned back into a named-parameter map. Missing keys fall back to an empty code, no shops, or
 * the last month up to today. toMap uses Map.of, which rejects null values, so every component
 * must be non-null.
 */
package su.obvaza.clickhouse.statistic.domain;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Map;

public record DiscountStatisticFilter(String discCode,
                                      LocalDate startDate,
                                      LocalDate endDate,
                                      String[] storeIds) {

    /**
     * Requires millisecond precision and a numeric offset such as +0300, so strings ending in Z or
     * without milliseconds fail to parse.
     */
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    @SuppressWarnings("unchecked")
    public static DiscountStatisticFilter fromFilteredRequest(Map<String, Object> filteredRequest) {
        String discCode = filteredRequest.getOrDefault("discCode", "").toString();
        // The shopIds value must be a List; any other type throws ClassCastException at this cast.
        String[] storeIds = ((List<String>) filteredRequest.getOrDefault("shopIds", List.of())).toArray(new String[0]);

        LocalDate from;
        LocalDate to;
        try {
            Map<String, Object> timeFilter = (Map<String, Object>) filteredRequest.getOrDefault("timeEnd", Map.of());
            String dateStart = timeFilter.getOrDefault("from", "").toString();
            String dateEnd = timeFilter.getOrDefault("to", "").toString();
            // A missing "from" or "to" defaults to "", which fails parsing and takes the fallback
            // below.
            ZonedDateTime zonedDateTime = ZonedDateTime.parse(dateStart, DATE_FORMATTER);
            // toLocalDate keeps the date as written in the string's own offset and does not
            // convert it to the server zone.
            from = zonedDateTime.toLocalDate();

            ZonedDateTime zonedTime = ZonedDateTime.parse(dateEnd, DATE_FORMATTER);
            to = zonedTime.toLocalDate();
        } catch (DateTimeParseException e) {
            // A failure on either bound discards both. A valid "from" with a bad "to" still
            // becomes one month ago through today.
            from = LocalDate.now().minusMonths(1L);
            to = LocalDate.now();
        }
        return new DiscountStatisticFilter(discCode, from, to, storeIds);
    }

    public Map<String, Object> toMap() {
        return Map.of("discCode", discCode,
                "dateFrom", startDate,
                "dateTo", endDate,
                "storeIds", storeIds);
    }
}
