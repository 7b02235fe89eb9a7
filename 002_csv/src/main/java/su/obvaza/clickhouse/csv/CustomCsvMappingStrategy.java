/*
 * Extends opencsv's header-name mapping so that only the columns of a chosen view are written, in
 * the order given by their position annotations, under their original spelling. The constructor
 * scans the type's declared fields once and fills two maps keyed by the upper-cased column name:
 * one to the field, one to the name as written. generateHeader drops headers not in the view, and
 * transmuteBean reads the included fields reflectively in position order. Both rely on those maps,
 * which never change after construction.
 */
package su.obvaza.clickhouse.csv;

import com.opencsv.bean.CsvBindByName;
import com.opencsv.bean.CsvBindByPosition;
import com.opencsv.bean.HeaderColumnNameMappingStrategy;
import com.opencsv.exceptions.CsvRequiredFieldEmptyException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class CustomCsvMappingStrategy<T> extends HeaderColumnNameMappingStrategy<T> {

    private final Map<String, String> originalColumnNames = new HashMap<>();
    private final Map<String, Field> includedFields = new HashMap<>();
    private final CsvViewStrategy viewStrategy;

    public CustomCsvMappingStrategy(Class<? extends T> type) {
        // The view is assigned before extractTypeInfo because the field filtering reads it, and
        // setType must come first because the scan walks the inherited type.
        this.viewStrategy = CsvViewStrategy.DEFAULT;
        setType(type);
        extractTypeInfo();
    }

    public CustomCsvMappingStrategy(Class<? extends T> type, CsvViewStrategy viewStrategy) {
        this.viewStrategy = viewStrategy;
        setType(type);
        extractTypeInfo();
    }

    @Override
    public String[] generateHeader(T bean) throws CsvRequiredFieldEmptyException {
        var headers = super.generateHeader(bean);
        var filtered = new ArrayList<String>();

        for (var header : headers) {
            if (includedFields.containsKey(header)) {
                var name = originalColumnNames.getOrDefault(header, header);
                filtered.add(name);
            }
        }

        return filtered.toArray(new String[0]);
    }

    /**
     * Values come out sorted by position, and null or empty values become "". Ties between fields
     * without a position keep HashMap iteration order, which is unspecified.
     */
    public String[] transmuteBean(T bean) throws CsvRequiredFieldEmptyException {
        var values = new ArrayList<String>();

        try {
            for (var field : includedFields.values().stream().sorted(Comparator.comparingInt(this::extractColumnOrder)).toList()) {
                field.setAccessible(true);
                var value = field.get(bean);

                values.add(StringUtils.defaultIfEmpty(value != null ? value.toString() : null, ""));
            }
        } catch (IllegalAccessException e) {
            // Reflection access failures are rethrown as the checked opencsv exception this
            // signature declares.
            throw new CsvRequiredFieldEmptyException(e.getMessage());
        }

        return values.toArray(new String[0]);
    }

    private void extractTypeInfo() {
        Map<String, Integer> columnOrder = new HashMap<>();

        for (var field : type.getDeclaredFields()) {
            if (field.isAnnotationPresent(CsvBindByName.class)) {
                // With DEFAULT or null, every @CsvBindByName field is included. With BY_SHOP, a
                // field tagged only GENERAL is skipped, while an untagged one is kept.
                boolean validViewStrategy = (viewStrategy != null && !CsvViewStrategy.DEFAULT.equals(viewStrategy));

                if (!validViewStrategy || isFieldInView(field)) {
                    var columnName = extractColumnName(field);
                    var order = extractColumnOrder(field);

                    columnOrder.put(columnName, order);
                    includedFields.put(columnName, field);
                }
            }
        }

        // Columns without a recorded position, or unknown to this map, sort last via
        // Integer.MAX_VALUE.
        setColumnOrderOnWrite(Comparator.comparingInt(col ->
                columnOrder.getOrDefault(col, Integer.MAX_VALUE)
        ));
    }

    private String extractColumnName(Field field) {
        CsvBindByName byName = field.getAnnotation(CsvBindByName.class);

        // An annotation without an explicit column falls back to the field name
        var name = Optional.ofNullable(byName)
                .map(CsvBindByName::column)
                .filter(column -> !column.isEmpty())
                .orElse(field.getName());
        // Locale.ROOT keeps upper-casing independent of the default locale, so keys match
        // regardless of the JVM's language settings.
        var upper = name.toUpperCase(Locale.ROOT);

        // The original spelling is stored so the header can be written as declared rather than
        // upper-cased.
        originalColumnNames.put(upper, name);

        return upper;
    }

    private int extractColumnOrder(Field field) {
        CsvBindByPosition position = field.getAnnotation(CsvBindByPosition.class);

        return Optional.ofNullable(position)
                .map(CsvBindByPosition::position)
                .orElse(Integer.MAX_VALUE);
    }

    private boolean isFieldInView(Field field) {
        CsvViewVersion annotation = field.getAnnotation(CsvViewVersion.class);
        if (annotation == null) {
            return true;
        }

        return Arrays.asList(annotation.value()).contains(viewStrategy);
    }
}
