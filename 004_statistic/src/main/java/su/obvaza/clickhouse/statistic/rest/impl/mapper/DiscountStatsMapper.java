/*
 * Declares the conversion of discount statistics rows, single-day and detailed, into their REST
 * DTO form; DiscountStatsMapperImpl carries it out by copying each field across.
 */
package su.obvaza.clickhouse.statistic.rest.impl.mapper;

import org.mapstruct.Mapper;

import su.obvaza.clickhouse.statistic.dao.DiscountDetailedStatisticsDao;
import su.obvaza.clickhouse.statistic.dao.DiscountStatisticsDao;
import su.obvaza.clickhouse.statistic.rest.dto.DiscountDetailedStatistics;
import su.obvaza.clickhouse.statistic.rest.dto.DiscountStatistics;

@Mapper
public interface DiscountStatsMapper {
    DiscountStatistics toDto(DiscountStatisticsDao discountStatisticsDao);

    DiscountDetailedStatistics toDetailedDto(DiscountDetailedStatisticsDao discountDetailedStatisticsDao);
}
