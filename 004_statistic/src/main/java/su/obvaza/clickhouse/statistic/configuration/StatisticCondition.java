/*
 * Meta-annotation that enables a class or bean method through the property
 * clickhouse.discount-stats.enabled. Because matchIfMissing is true, anything it marks is active
 * unless the property is set to a different value.
 */
package su.obvaza.clickhouse.statistic.configuration;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.core.annotation.AliasFor;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
@ConditionalOnProperty(prefix = "clickhouse.discount-stats", value = "enabled", havingValue = "true", matchIfMissing = true)
public @interface StatisticCondition {
    // The value becomes havingValue, so @StatisticCondition("false") matches only when the
    // property is "false" or absent.
    @AliasFor(annotation = ConditionalOnProperty.class, attribute = "havingValue")
    String value() default "true";
}
