/*
 * Carries the body of the detailed and export requests: a loosely typed filter map and an optional
 * list of sort orders, both filled by Jackson through the setters.
 */
package su.obvaza.clickhouse.statistic.rest.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.List;
import java.util.Map;

import org.springframework.lang.Nullable;

/**
 * Запрос с фильтром и сортировкой
 */
@Schema(name = "FilteredRequest", description = "Запрос с фильтром и сортировкой")
public class FilteredRequest {

    /**
     * Values stay as plain Jackson output, so a nested object such as timeEnd arrives as a Map and
     * the discount code may arrive as a number or a string.
     */
    private @Nullable Map<String, Object> filter;

    private @Nullable List<@Valid Order> sort;

    /**
     * Фильтр: discCode, shopIds, timeEnd {from, to}
     *
     * @return filter
     */
    @Schema(name = "filter", description = "Фильтр", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("filter")
    public Map<String, Object> getFilter() {
        return filter;
    }

    public void setFilter(Map<String, Object> filter) {
        this.filter = filter;
    }

    @Valid
    @Schema(name = "sort", description = "Сортировка", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("sort")
    public List<Order> getSort() {
        return sort;
    }

    public void setSort(List<Order> sort) {
        this.sort = sort;
    }
}
