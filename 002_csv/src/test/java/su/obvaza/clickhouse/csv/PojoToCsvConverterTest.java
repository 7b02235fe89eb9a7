/*
 * Checks that PojoToCsvConverter writes semicolon-separated CSV whose columns come from a
 * CsvViewStrategy view, are ordered by CsvBindByPosition and are headed by CsvBindByName. Row
 * declares its fields out of position order, so the expected output shows that order comes from
 * positions, not from field order.
 */
package su.obvaza.clickhouse.csv;

import static org.assertj.core.api.Assertions.assertThat;

import com.opencsv.bean.CsvBindByName;
import com.opencsv.bean.CsvBindByPosition;

import java.util.List;

import org.junit.jupiter.api.Test;

class PojoToCsvConverterTest {

    /** Declared out of position order; sum has no view, so it is in every one. */
    public static class Row {
        /**
         * Integer.MAX_VALUE as the position puts this column last in every view that includes it.
         */
        @CsvBindByName(column = "Динамика")
        @CsvBindByPosition(position = Integer.MAX_VALUE)
        @CsvViewVersion(CsvViewStrategy.GENERAL)
        private final Double dynamics;

        @CsvBindByName(column = "Сумма")
        @CsvBindByPosition(position = 2)
        private final String sum;

        @CsvBindByName(column = "shopName")
        @CsvBindByPosition(position = 1)
        @CsvViewVersion(CsvViewStrategy.BY_SHOP)
        private final String shop;

        @CsvBindByName(column = "Дата")
        @CsvBindByPosition(position = 0)
        @CsvViewVersion({CsvViewStrategy.GENERAL, CsvViewStrategy.BY_SHOP})
        private final String day;

        /**
         * It has no binding annotation, and no expected header contains it, so unannotated fields
         * are not written.
         */
        private final String notExported = "x";

        Row(String day, String shop, String sum, Double dynamics) {
            this.day = day;
            this.shop = shop;
            this.sum = sum;
            this.dynamics = dynamics;
        }
    }

    /**
     * The first row's shop contains the separator, so BY_SHOP must quote it. The second row has a
     * null shop and an empty sum, and both are written as empty fields.
     */
    private static final List<Row> ROWS = List.of(new Row("2024-06-10", "Shop; One", "85.00", 0.0), new Row("2024-06-11", null, "", -25.0));

    @Test
    void viewsPickTheirColumnsInPositionOrderWithDeclaredHeaders() {
        assertThat(PojoToCsvConverter.convertToCsv(ROWS, Row.class, CsvViewStrategy.GENERAL)).isEqualTo("""
                Дата;Сумма;Динамика
                2024-06-10;85.00;0.0
                2024-06-11;;-25.0
                """);
        assertThat(PojoToCsvConverter.convertToCsv(ROWS, Row.class, CsvViewStrategy.BY_SHOP)).isEqualTo("""
                Дата;shopName;Сумма
                2024-06-10;"Shop; One";85.00
                2024-06-11;;
                """);
        // With no view given, every bound column is written, still in position order.
        assertThat(PojoToCsvConverter.convertToCsv(ROWS, Row.class)).startsWith("Дата;shopName;Сумма;Динамика\n");
    }

    @Test
    void noRowsGiveAnEmptyFile() {
        assertThat(PojoToCsvConverter.convertToCsv(List.of(), Row.class, CsvViewStrategy.GENERAL)).isEmpty();
        // Both an empty list and null give an empty string, with no header line.
        assertThat(PojoToCsvConverter.convertToCsv(null, Row.class)).isEmpty();
    }
}
