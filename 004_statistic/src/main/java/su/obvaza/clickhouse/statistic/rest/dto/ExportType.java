package su.obvaza.clickhouse.statistic.rest.dto;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * Вид выгрузки: сводная или по магазинам. Constant names match ExportTypeDomain.
 */
@Schema(name = "ExportType", description = "Вид выгрузки")
public enum ExportType {
    SUMMARY,
    SHOP
}
