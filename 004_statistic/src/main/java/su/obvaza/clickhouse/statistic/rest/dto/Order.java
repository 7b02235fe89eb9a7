/*
 * Describes one sort criterion of a FilteredRequest as a direction and a property name, both
 * optional and bound by Jackson under these JSON names.
 */
package su.obvaza.clickhouse.statistic.rest.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import org.springframework.lang.Nullable;

/**
 * Сортировка по одному полю
 */
@Schema(name = "Order", description = "Сортировка по одному полю")
public class Order {

    /**
     * Направление сортировки
     */
    public enum DirectionEnum {
        /**
         * Jackson maps the JSON strings ASC and DESC to these constants by name, and other
         * spellings fail to bind.
         */
        ASC,
        DESC
    }

    private @Nullable DirectionEnum direction;

    /**
     * This is a free-form field name, and this class does not check it against any column.
     */
    private @Nullable String property;

    @Schema(name = "direction", description = "Направление сортировки", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("direction")
    public DirectionEnum getDirection() {
        return direction;
    }

    public void setDirection(DirectionEnum direction) {
        this.direction = direction;
    }

    @Schema(name = "property", description = "Поле сортировки", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("property")
    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }
}
