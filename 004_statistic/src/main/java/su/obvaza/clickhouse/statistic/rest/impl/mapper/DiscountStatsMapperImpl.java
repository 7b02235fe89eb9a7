/*
 * Converts discount statistics DAO objects into REST DTOs by copying getter values into the
 * setters of fresh DTOs. A detailed conversion copies its summary fields, then runs its nested
 * list of daily rows through the same toDto used for single rows, so single-day and nested-day
 * output come out identical. Null input at each level comes back as null rather than as an empty
 * object.
 */
package su.obvaza.clickhouse.statistic.rest.impl.mapper;

import java.util.ArrayList;
import java.util.List;

import su.obvaza.clickhouse.statistic.dao.DiscountDetailedStatisticsDao;
import su.obvaza.clickhouse.statistic.dao.DiscountStatisticsDao;
import su.obvaza.clickhouse.statistic.rest.dto.DiscountDetailedStatistics;
import su.obvaza.clickhouse.statistic.rest.dto.DiscountStatistics;

public class DiscountStatsMapperImpl implements DiscountStatsMapper {

    @Override
    public DiscountStatistics toDto(DiscountStatisticsDao discountStatisticsDao) {
        // A null DAO maps to null, so a null entry in a daily list stays a null entry in the
        // output list.
        if ( discountStatisticsDao == null ) {
            return null;
        }

        // Values are handed over as the getters return them, with no explicit conversion, so DTO
        // and DAO field types have to stay compatible.
        DiscountStatistics discountStatistics = new DiscountStatistics();

        discountStatistics.setDocumentAmount( discountStatisticsDao.getDocumentAmount() );
        discountStatistics.setAverageDocumentAmount( discountStatisticsDao.getAverageDocumentAmount() );
        discountStatistics.setAverageDocumentSum( discountStatisticsDao.getAverageDocumentSum() );
        discountStatistics.setDocumentSharePercent( discountStatisticsDao.getDocumentSharePercent() );
        discountStatistics.setTotalDiscountSum( discountStatisticsDao.getTotalDiscountSum() );
        discountStatistics.setDocumentDiscountSum( discountStatisticsDao.getDocumentDiscountSum() );
        discountStatistics.setDay( discountStatisticsDao.getDay() );
        discountStatistics.setDailyDiscountDynamicPercent( discountStatisticsDao.getDailyDiscountDynamicPercent() );

        return discountStatistics;
    }

    @Override
    public DiscountDetailedStatistics toDetailedDto(DiscountDetailedStatisticsDao discountDetailedStatisticsDao) {
        // Same null rule as toDto: no detailed DTO is built without a source.
        if ( discountDetailedStatisticsDao == null ) {
            return null;
        }

        DiscountDetailedStatistics discountDetailedStatistics = new DiscountDetailedStatistics();

        discountDetailedStatistics.setTotalAvgDocumentSum( discountDetailedStatisticsDao.getTotalAvgDocumentSum() );
        discountDetailedStatistics.setTotalAvgDiscountedSalesPercent( discountDetailedStatisticsDao.getTotalAvgDiscountedSalesPercent() );
        discountDetailedStatistics.setTotalDaysCount( discountDetailedStatisticsDao.getTotalDaysCount() );
        discountDetailedStatistics.setPositiveDaysCount( discountDetailedStatisticsDao.getPositiveDaysCount() );
        discountDetailedStatistics.setMaxDiscountDayDate( discountDetailedStatisticsDao.getMaxDiscountDayDate() );
        discountDetailedStatistics.setMaxDiscountDayPercent( discountDetailedStatisticsDao.getMaxDiscountDayPercent() );
        discountDetailedStatistics.setMaxDiscountIncreaseDate( discountDetailedStatisticsDao.getMaxDiscountIncreaseDate() );
        discountDetailedStatistics.setMaxDiscountIncreasePercent( discountDetailedStatisticsDao.getMaxDiscountIncreasePercent() );
        discountDetailedStatistics.setMaxDiscountDecreaseDate( discountDetailedStatisticsDao.getMaxDiscountDecreaseDate() );
        discountDetailedStatistics.setMaxDiscountDecreasePercent( discountDetailedStatisticsDao.getMaxDiscountDecreasePercent() );
        discountDetailedStatistics.setTotalDiscountSum( discountDetailedStatisticsDao.getTotalDiscountSum() );
        discountDetailedStatistics.setTotalDocumentCount( discountDetailedStatisticsDao.getTotalDocumentCount() );
        // The daily list is copied into a new list rather than shared, and each element becomes a
        // new DTO built by toDto.
        discountDetailedStatistics.setDailyStatisticData( discountStatisticsDaoListToDiscountStatisticsList( discountDetailedStatisticsDao.getDailyStatisticData() ) );

        return discountDetailedStatistics;
    }

    /**
     * A null list gives null, not an empty list; an empty list gives a new empty list. Output
     * keeps input order, e.g. days [d1, d2] become [toDto(d1), toDto(d2)].
     */
    protected List<DiscountStatistics> discountStatisticsDaoListToDiscountStatisticsList(List<DiscountStatisticsDao> list) {
        if ( list == null ) {
            return null;
        }

        // Sized to the input so adding every element needs no regrowth.
        List<DiscountStatistics> list1 = new ArrayList<DiscountStatistics>( list.size() );
        for ( DiscountStatisticsDao discountStatisticsDao : list ) {
            list1.add( toDto( discountStatisticsDao ) );
        }

        return list1;
    }
}
