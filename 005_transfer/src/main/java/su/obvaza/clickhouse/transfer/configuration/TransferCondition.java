/*
 * Packs the on/off property check into one reusable annotation for classes or bean methods.
 */
package su.obvaza.clickhouse.transfer.configuration;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.core.annotation.AliasFor;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
@ConditionalOnProperty(prefix = "su.obvaza.clickhouse.data-transfer", value = "enabled",
    havingValue = "true")
public @interface TransferCondition {

  // Overrides havingValue of the meta-annotation. The default "true" matches it, so a bare use
  // needs su.obvaza.clickhouse.data-transfer.enabled=true, and an absent property never matches.
  @AliasFor(annotation = ConditionalOnProperty.class, attribute = "havingValue")
  String value() default "true";

}
