/*
 * Holds the export endpoint's JSON answer: one file field whose bytes Jackson writes as a base64
 * string for the client to decode into CSV.
 */
package su.obvaza.clickhouse.statistic.rest.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import org.springframework.lang.Nullable;

/**
 * Выгрузка статистики; JSON carries the file as base64.
 */
@Schema(name = "export_200_response", description = "Выгрузка статистики")
public class Export200Response {

    /**
     * It is null until set, and neither the getter nor the setter copies the array.
     */
    private @Nullable byte[] file;

    /**
     * CSV-файл выгрузки
     *
     * @return file
     */
    @Schema(name = "file", description = "CSV-файл выгрузки", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("file")
    public byte[] getFile() {
        return file;
    }

    public void setFile(byte[] file) {
        this.file = file;
    }
}
