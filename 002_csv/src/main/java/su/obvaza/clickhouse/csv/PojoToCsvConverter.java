/*
 * Turns a list of beans into semicolon-separated CSV text, using CustomCsvMappingStrategy to
 * choose and order the columns of a view. The two-argument overload uses the DEFAULT view, which
 * includes every bound field.
 */
package su.obvaza.clickhouse.csv;

import com.opencsv.bean.StatefulBeanToCsv;
import com.opencsv.bean.StatefulBeanToCsvBuilder;

import java.io.StringWriter;
import java.util.List;

import lombok.experimental.UtilityClass;

import org.apache.commons.collections4.CollectionUtils;

@UtilityClass
public class PojoToCsvConverter {
    public static <T> String convertToCsv(List<T> data, Class<T> clazz, CsvViewStrategy viewStrategy) {
        return convert(data, clazz, viewStrategy);
    }

    public static <T> String convertToCsv(List<T> data, Class<T> clazz) {
        return convert(data, clazz, CsvViewStrategy.DEFAULT);
    }

    private static <T> String convert(List<T> data, Class<T> clazz, CsvViewStrategy viewStrategy) {

        // A null or empty list yields an empty string, with no header row.
        if (CollectionUtils.isEmpty(data)) {
            return "";
        }

        final CustomCsvMappingStrategy<T> strategy = new CustomCsvMappingStrategy<>(clazz, viewStrategy);

        try (final StringWriter writer = new StringWriter()) {
            final StatefulBeanToCsv<T> beanToCsv = new StatefulBeanToCsvBuilder<T>(writer)
                    .withSeparator(';')
                    .withMappingStrategy(strategy)
                    .withApplyQuotesToAll(false)
                    .build();

            beanToCsv.write(data);
            return writer.toString();
        } catch (Exception e) {
            // Any failure, including a write error from opencsv, is wrapped as an unchecked
            // exception.
            throw new RuntimeException("Failed to convert to CSV", e);
        }
    }
}
