/*
 * Marks a field with the views it belongs to, read at runtime when choosing which columns a view
 * includes.
 */
package su.obvaza.clickhouse.csv;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CsvViewVersion {
    CsvViewStrategy[] value();
}
