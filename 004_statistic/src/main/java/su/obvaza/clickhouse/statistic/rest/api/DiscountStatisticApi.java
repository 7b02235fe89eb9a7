/*
 * Declares the Spring MVC contract for discount statistics. The short summary reads the discount
 * code from the path and its dates from query parameters. The detailed and export operations read
 * a FilteredRequest body that is checked with bean validation. The annotations fix the paths,
 * parameter names and media types that implementations serve.
 */
package su.obvaza.clickhouse.statistic.rest.api;

import jakarta.validation.Valid;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

import su.obvaza.clickhouse.statistic.rest.dto.DiscountDetailedStatistics;
import su.obvaza.clickhouse.statistic.rest.dto.DiscountStatistics;
import su.obvaza.clickhouse.statistic.rest.dto.Export200Response;
import su.obvaza.clickhouse.statistic.rest.dto.ExportType;
import su.obvaza.clickhouse.statistic.rest.dto.FilteredRequest;

/**
 * dTime is required and dateStart is optional. The detailed and export endpoints share the same
 * FilteredRequest body. Export also takes an optional exportType query parameter, which Spring
 * binds to an ExportType constant by its name.
 */
public interface DiscountStatisticApi {

    /**
     * GET /discount-statistic/{discCode}/short : Краткая статистика по акции; dates are yyyy-MM-dd
     */
    @GetMapping(value = "/discount-statistic/{discCode}/short", produces = "application/json")
    ResponseEntity<DiscountStatistics> getDiscountShortStatistics(
            @PathVariable("discCode") String discCode,
            @RequestParam(value = "dTime") String dTime,
            @RequestParam(value = "dateStart", required = false) String dateStart);

    /**
     * POST /discount-statistic/detailed : Детальная статистика по дням
     */
    @PostMapping(value = "/discount-statistic/detailed", produces = "application/json", consumes = "application/json")
    ResponseEntity<DiscountDetailedStatistics> getDiscountDetailedStatistics(
            @Valid @RequestBody FilteredRequest filteredRequest);

    /**
     * POST /discount-statistic/export : Выгрузка статистики в CSV
     */
    @PostMapping(value = "/discount-statistic/export", produces = "application/json", consumes = "application/json")
    ResponseEntity<Export200Response> export(
            @RequestParam(value = "exportType", required = false) ExportType exportType,
            @Valid @RequestBody FilteredRequest filteredRequest);
}
