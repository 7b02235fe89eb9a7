/*
 * Handles the discount statistics endpoints by turning each request into one DiscountStatService
 * call and wrapping the result in a ResponseEntity. The short-statistics call passes its three raw
 * string parameters straight to the service and maps the returned DAO to a DTO. The detailed and
 * export calls first map the FilteredRequest to a domain object, then build a
 * DiscountStatisticFilter from its filter. Both of those always answer 200.
 */
package su.obvaza.clickhouse.statistic.rest.impl;

import lombok.AllArgsConstructor;

import org.mapstruct.factory.Mappers;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RestController;

import su.obvaza.clickhouse.statistic.configuration.StatisticCondition;
import su.obvaza.clickhouse.statistic.dao.DiscountStatisticsDao;
import su.obvaza.clickhouse.statistic.domain.DiscountStatisticFilter;
import su.obvaza.clickhouse.statistic.domain.ExportTypeDomain;
import su.obvaza.clickhouse.statistic.rest.api.DiscountStatisticApi;
import su.obvaza.clickhouse.statistic.rest.dto.DiscountDetailedStatistics;
import su.obvaza.clickhouse.statistic.rest.dto.DiscountStatistics;
import su.obvaza.clickhouse.statistic.rest.dto.Export200Response;
import su.obvaza.clickhouse.statistic.rest.dto.ExportType;
import su.obvaza.clickhouse.statistic.rest.dto.FilteredRequest;
import su.obvaza.clickhouse.statistic.rest.impl.mapper.DiscountStatsMapper;
import su.obvaza.clickhouse.statistic.rest.impl.mapper.FilteredRequestMapper;
import su.obvaza.clickhouse.statistic.service.DiscountStatService;

@StatisticCondition
@RestController
@AllArgsConstructor
public class DiscountStatsApiImpl implements DiscountStatisticApi {
    /**
     * MapStruct mapper instances are fetched once and shared by every request. Because the fields
     * are static, Lombok's constructor takes only the service field, which Spring supplies.
     */
    private static final DiscountStatsMapper discountCampaignStatisticsMapper = Mappers.getMapper(DiscountStatsMapper.class);
    private static final FilteredRequestMapper filteredRequestMapper = Mappers.getMapper(FilteredRequestMapper.class);
    private final DiscountStatService discountCampaignService;

    @Override
    public ResponseEntity<DiscountStatistics> getDiscountShortStatistics(String discCode, String dTime, String dateStart) {
        DiscountStatisticsDao discountCampaignStatistics = discountCampaignService.getShortStats(discCode, dTime, dateStart);
        // The status depends only on whether the service returned null. The body is still whatever
        // the mapper produces from that value.
        HttpStatus status = discountCampaignStatistics == null ? HttpStatus.NOT_FOUND : HttpStatus.OK;
        return new ResponseEntity<>(
                discountCampaignStatisticsMapper.toDto(discountCampaignStatistics),
                status);
    }

    @Override
    public ResponseEntity<DiscountDetailedStatistics> getDiscountDetailedStatistics(FilteredRequest filteredRequest) {
        var domainFilter = filteredRequestMapper.toDomain(filteredRequest);
        // Only the filter part of the mapped domain request is used here. The export method
        // repeats the same two steps.
        var discountStatFilter = DiscountStatisticFilter.fromFilteredRequest(domainFilter.filter());
        var discountCampaignStatistics = discountCampaignService.getDetailedStats(discountStatFilter);
        var res = discountCampaignStatisticsMapper.toDetailedDto(discountCampaignStatistics);
        return new ResponseEntity<>(res,HttpStatus.OK);
    }

    @Override
    public ResponseEntity<Export200Response> export(ExportType exportType, FilteredRequest filteredRequest) {
        var domainFilter = filteredRequestMapper.toDomain(filteredRequest);
        var discountStatFilter = DiscountStatisticFilter.fromFilteredRequest(domainFilter.filter());
        // A missing export type falls back to SUMMARY. Otherwise the DTO constant is matched by
        // name, and Enum.valueOf throws IllegalArgumentException if ExportTypeDomain has no
        // constant with that exact name.
        ExportTypeDomain exportTypeDomain = exportType == null ? ExportTypeDomain.SUMMARY : ExportTypeDomain.valueOf(exportType.name());
        var csvData = discountCampaignService.export(discountStatFilter, exportTypeDomain);
        var res = new Export200Response();
        // The service result is returned as is in the response's file field, with no further
        // encoding here.
        res.setFile(csvData);
        return new ResponseEntity<>(res,HttpStatus.OK);
    }
}
