/*
 * Drives the /shops and discount-statistic endpoints over HTTP against ClickHouse tables seeded
 * before each test. Shifts tie documents to a shop and a day, documents give receipt sums and
 * whether they count, and discount_statistic rows tie documents to discount codes and discount
 * amounts. Every expected figure below is derived from these rows, so changing one row changes
 * several assertions.
 */
package su.obvaza.clickhouse.statistic.rest;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

import su.obvaza.clickhouse.ServiceTest;

/**
 * Two shops, two days, codes 7 and 8. On 2024-06-10 four closed sale documents, three with code 7
 * (d1 with two discounted items); on 2024-06-11 two, one with code 7, plus one open and one not a
 * sale, which count nowhere.
 */
class DiscountStatisticApiTest extends ServiceTest {

    @BeforeEach
    void data() {
        // Truncating first keeps each test independent of rows left by other tests. shops()
        // refills the dictionary in the same way.
        truncate("documents_warehouse.workshift", "documents_warehouse.document", "showcase.discount_statistic");
        shops("S1", "Shop One", "S2", "Shop Two");
        // Shift 1 is S1 on day 10, shift 2 is S2 on day 10, and shift 3 is S1 on day 11. Documents
        // take their shop and day from these shifts.
        insert("documents_warehouse.workshift", "workshiftid, storeId, time_end",
                row(1, "S1", at(10, 20)), row(2, "S2", at(10, 21)), row(3, "S1", at(11, 20)));
        // The columns are id, shift, closed, doctype and sum. Document 7 is open and document 8
        // has doctype 2, so only documents 1 to 6 count: four on day 10 and two on day 11.
        insert("documents_warehouse.document", "documentid, workshiftid, closed, doctype, sumb",
                row(1, 1, 1, 1, 100), row(2, 1, 1, 1, 200), row(3, 2, 1, 1, 300), row(4, 2, 1, 1, 50),
                row(5, 3, 1, 1, 80), row(6, 3, 1, 1, 120), row(7, 3, 0, 1, 999), row(8, 3, 1, 2, 999));
        // Document 1 has two code-7 items of 10 and 5, and document 3 has one item under both code
        // 7 and code 8. Code 7 therefore totals 10 + 5 + 20 + 50 = 85 on day 10 and 10 on day 11.
        insert("showcase.discount_statistic", "storeId, documentid, goodsitemid, doc_sumb, disccode, discsum, dtime",
                row("S1", 1, 11, 100, "7", 10, at(10, 10)), row("S1", 1, 12, 100, "7", 5, at(10, 10)),
                row("S1", 2, 21, 200, "7", 20, at(10, 11)), row("S2", 3, 31, 300, "7", 50, at(10, 12)),
                row("S2", 3, 31, 300, "8", 5, at(10, 12)), row("S1", 5, 51, 80, "7", 10, at(11, 10)));
    }

    @Test
    void shopsAreTheDictionaryWithoutAll() {
        // shops() keeps the shop All in the source table, and the endpoint must leave it out.
        JsonNode shops = rest.getForObject("/shops", JsonNode.class);

        assertThat(shops.findValuesAsText("id")).containsExactlyInAnyOrder("S1", "S2");
        assertThat(shops.findValuesAsText("name")).containsExactlyInAnyOrder("Shop One", "Shop Two");

        // Renaming the dictionary makes the shops query fail. The finally block renames it back so
        // later tests still find it.
        clickhouse().execute("RENAME DICTIONARY dictionaries.shops TO dictionaries.shops_gone");
        try {
            assertThat(rest.getForEntity("/shops", String.class).getStatusCode()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
        } finally {
            clickhouse().execute("RENAME DICTIONARY dictionaries.shops_gone TO dictionaries.shops");
        }
    }

    @Test
    void shortStatisticsCoverThirtyDaysOrFromDateStart() {
        // With only dTime, the period is the thirty days before 2024-06-11, which includes both
        // seeded days.
        JsonNode month = rest.getForObject("/discount-statistic/7/short?dTime=2024-06-11", JsonNode.class);

        // The code-7 documents are 1, 2 and 3 on day 10 and 5 on day 11. That is four documents,
        // with a discount of 85 + 10 = 95.
        assertThat(month.get("documentAmount").asInt()).isEqualTo(4);
        assertThat(month.get("totalDiscountSum").decimalValue()).isEqualByComparingTo("95");
        // The average receipt is (100 + 200 + 300 + 80) / 4 = 170.
        assertThat(month.get("averageDocumentSum").asDouble()).isEqualTo(170.0);
        // Four of the six counted documents carry code 7. That is 66.666…, cut to 66.66.
        assertThat(month.get("documentSharePercent").asDouble()).isEqualTo(66.66);
        // 95 / 4 = 23.75 of discount per document.
        assertThat(month.get("documentDiscountSum").decimalValue()).isEqualByComparingTo("23.75");
        // Four documents spread over 31 days, so the thirty-day period is counted inclusive of
        // both ends.
        assertThat(month.get("averageDocumentAmount").asDouble()).isEqualTo(4.0 / 31);

        // With dateStart equal to dTime, only day 11 counts: document 5 with a discount of 10,
        // which is one of that day's two counted documents, or 50%.
        JsonNode day = rest.getForObject("/discount-statistic/7/short?dTime=2024-06-11&dateStart=2024-06-11", JsonNode.class);

        assertThat(day.get("documentAmount").asInt()).isEqualTo(1);
        assertThat(day.get("totalDiscountSum").decimalValue()).isEqualByComparingTo("10");
        assertThat(day.get("documentSharePercent").asDouble()).isEqualTo(50.0);
    }

    @Test
    void detailedStatisticsTotalAndPerDay() {
        // An empty shopIds list applies no shop restriction, and the period covers days 10 and 11.
        JsonNode all = rest.postForObject("/discount-statistic/detailed", request(List.of()), JsonNode.class);

        assertThat(all.get("totalDocumentCount").asInt()).isEqualTo(4);
        assertThat(all.get("totalDiscountSum").decimalValue()).isEqualByComparingTo("95");
        assertThat(all.get("totalAvgDocumentSum").decimalValue()).isEqualByComparingTo("170");
        assertThat(all.get("totalAvgDiscountedSalesPercent").asDouble()).isEqualTo(66.66);
        // No day has a positive dynamic: day 10 is 0 and day 11 is −25.
        assertThat(all.get("totalDaysCount").asInt()).isEqualTo(2);
        assertThat(all.get("positiveDaysCount").asInt()).isZero();
        assertThat(all.get("maxDiscountDayDate").asText()).isEqualTo("2024-06-10");
        // Day 10 penetration is 3 of 4 documents, or 75%. Day 11 is 1 of 2, or 50%. The drop is 25
        // percentage points, and it is the largest decrease.
        assertThat(all.get("maxDiscountDayPercent").asDouble()).isEqualTo(75.0);
        assertThat(all.get("maxDiscountDecreaseDate").asText()).isEqualTo("2024-06-11");
        assertThat(all.get("maxDiscountDecreasePercent").asDouble()).isEqualTo(-25.0);
        JsonNode days = all.get("dailyStatisticData");
        assertThat(days.findValuesAsText("day")).containsExactly("2024-06-10", "2024-06-11");
        assertThat(days.findValuesAsText("documentAmount")).containsExactly("3", "1");
        assertThat(days.findValuesAsText("totalDiscountSum")).containsExactly("85", "10");
        // The daily average receipts are (100 + 200 + 300) / 3 = 200 and 80.
        assertThat(days.findValuesAsText("averageDocumentSum")).containsExactly("200", "80");
        assertThat(days.findValuesAsText("documentSharePercent")).containsExactly("75.0", "50.0");
        // The first day has no previous day, so its dynamic is 0.0.
        assertThat(days.findValuesAsText("dailyDiscountDynamicPercent")).containsExactly("0.0", "-25.0");

        // Limited to S2, only document 3 counts, with 50 from its code-7 item. S2's counted
        // documents are 3 and 4, so penetration is 1 of 2, or 50%.
        JsonNode shop = rest.postForObject("/discount-statistic/detailed", request(List.of("S2")), JsonNode.class);

        assertThat(shop.get("totalDocumentCount").asInt()).isEqualTo(1);
        assertThat(shop.get("totalDiscountSum").decimalValue()).isEqualByComparingTo("50");
        assertThat(shop.get("totalAvgDiscountedSalesPercent").asDouble()).isEqualTo(50.0);
    }

    @Test
    void exportWritesTheViewOfItsType() {
        // The summary view has no shop column. Discount sums are written with two decimals and
        // averages as doubles.
        assertThat(export("SUMMARY", "7")).isEqualTo("""
                Дата;Количество чеков;Средний чек;Сумма скидки;Проникновение (%);Динамика (%)
                2024-06-10;3;200.0;85.00;75.0;0.0
                2024-06-11;1;80.0;10.00;50.0;-25.0
                """);
        // Rows split by day and shop. S1 on day 10 has documents 1 and 2, both code 7: average
        // 150, discount 35, 100%. S2 has documents 3 and 4, with one at code 7. S2 has no day-11
        // row because no S2 shift falls on day 11.
        assertThat(export("SHOP", "7")).isEqualTo("""
                Дата;Магазин;Количество чеков;Средний чек;Сумма скидки;Проникновение (%)
                2024-06-10;Shop One;2;150.0;35.00;100.0
                2024-06-10;Shop Two;1;300.0;50.00;50.0
                2024-06-11;Shop One;1;80.0;10.00;50.0
                """);
        // Code 9 has no rows, so the file is empty, without even a header.
        assertThat(export("SHOP", "9")).isEmpty();
    }

    private String export(String type, String discCode) {
        Map<String, Object> request = Map.of("filter", Map.of("discCode", discCode, "timeEnd", period()));
        // exportType travels as a query parameter, while the filter is the JSON body.
        JsonNode answer = rest.postForObject("/discount-statistic/export?exportType=" + type, request, JsonNode.class);
        // The file field is base64 text in the JSON, decoded here back into UTF-8 CSV.
        return new String(Base64.getDecoder().decode(answer.get("file").asText()), StandardCharsets.UTF_8);
    }

    private static Map<String, Object> request(List<String> shopIds) {
        return Map.of("filter", Map.of("discCode", "7", "shopIds", shopIds, "timeEnd", period()));
    }

    private static Map<String, String> period() {
        // The to bound is midnight at the start of day 11, yet day-11 rows are counted, so only
        // the calendar dates of the bounds matter.
        return Map.of("from", "2024-06-10T00:00:00.000+0300", "to", "2024-06-11T00:00:00.000+0300");
    }

    private static LocalDateTime at(int day, int hour) {
        return LocalDateTime.of(2024, 6, day, hour, 0);
    }

    /**
     * A varargs helper, so each seeded row reads as a list of column values.
     */
    private static Object[] row(Object... values) {
        return values;
    }
}
