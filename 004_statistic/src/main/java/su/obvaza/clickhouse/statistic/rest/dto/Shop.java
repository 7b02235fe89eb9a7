/*
 * Represents one shop in the /shops response as a textual id and a display name, both nullable and
 * exposed through JSON-named getters.
 */
package su.obvaza.clickhouse.statistic.rest.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import org.springframework.lang.Nullable;

/**
 * Магазин
 */
@Schema(name = "Shop", description = "Магазин")
public class Shop {

    private @Nullable String id;

    private @Nullable String name;

    @Schema(name = "id", description = "Идентификатор магазина", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("id")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Schema(name = "name", description = "Название магазина", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("name")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
