package su.obvaza.clickhouse.statistic.rest.impl.mapper;

import java.util.ArrayList;
import java.util.List;

import su.obvaza.clickhouse.statistic.dao.DiscountDetailedStatisticsDao;
import su.obvaza.clickhouse.statistic.dao.DiscountStatisticsDao;
import su.obvaza.clickhouse.statistic.rest.dto.DiscountDetailedStatistics;
import su.obvaza.clickhouse.statistic.rest.dto.DiscountStatistics;

/**
 * Field-by-field copy. A property added to the DAO or DTO needs its own setter call here, or it
 * stays unset in the result.
 */
public class DiscountStatsMapperImpl implements DiscountStatsMapper {

    @Override
    public DiscountStatistics toDto(DiscountStatisticsDao discountShortStatsDomain) {
        // Null in, null out, so callers must check the result before using it.
        if ( discountShortStatsDomain == null ) {
            return null;
        }

        DiscountStatistics discountStatistics = new DiscountStatistics();

        discountStatistics.setDocumentAmount( discountShortStatsDomain.getDocumentAmount() );
        discountStatistics.setAverageDocumentAmount( discountShortStatsDomain.getAverageDocumentAmount() );
        discountStatistics.setAverageDocumentSum( discountShortStatsDomain.getAverageDocumentSum() );
        discountStatistics.setDocumentSharePercent( discountShortStatsDomain.getDocumentSharePercent() );
        discountStatistics.setTotalDiscountSum( discountShortStatsDomain.getTotalDiscountSum() );
        discountStatistics.setDocumentDiscountSum( discountShortStatsDomain.getDocumentDiscountSum() );
        discountStatistics.setDay( discountShortStatsDomain.getDay() );
        discountStatistics.setDailyDiscountDynamicPercent( discountShortStatsDomain.getDailyDiscountDynamicPercent() );

        return discountStatistics;
    }

    @Override
    public DiscountDetailedStatistics toDetailedDto(DiscountDetailedStatisticsDao discountCampaignSummaryStatisticDao) {
        if ( discountCampaignSummaryStatisticDao == null ) {
            return null;
        }

        DiscountDetailedStatistics discountDetailedStatistics = new DiscountDetailedStatistics();

        discountDetailedStatistics.setTotalAvgDocumentSum( discountCampaignSummaryStatisticDao.getTotalAvgDocumentSum() );
        discountDetailedStatistics.setTotalAvgDiscountedSalesPercent( discountCampaignSummaryStatisticDao.getTotalAvgDiscountedSalesPercent() );
        discountDetailedStatistics.setTotalDaysCount( discountCampaignSummaryStatisticDao.getTotalDaysCount() );
        discountDetailedStatistics.setPositiveDaysCount( discountCampaignSummaryStatisticDao.getPositiveDaysCount() );
        discountDetailedStatistics.setMaxDiscountDayDate( discountCampaignSummaryStatisticDao.getMaxDiscountDayDate() );
        discountDetailedStatistics.setMaxDiscountDayPercent( discountCampaignSummaryStatisticDao.getMaxDiscountDayPercent() );
        discountDetailedStatistics.setMaxDiscountIncreaseDate( discountCampaignSummaryStatisticDao.getMaxDiscountIncreaseDate() );
        discountDetailedStatistics.setMaxDiscountIncreasePercent( discountCampaignSummaryStatisticDao.getMaxDiscountIncreasePercent() );
        discountDetailedStatistics.setMaxDiscountDecreaseDate( discountCampaignSummaryStatisticDao.getMaxDiscountDecreaseDate() );
        discountDetailedStatistics.setMaxDiscountDecreasePercent( discountCampaignSummaryStatisticDao.getMaxDiscountDecreasePercent() );
        discountDetailedStatistics.setTotalDiscountSum( discountCampaignSummaryStatisticDao.getTotalDiscountSum() );
        discountDetailedStatistics.setTotalDocumentCount( discountCampaignSummaryStatisticDao.getTotalDocumentCount() );
        // Daily rows go through toDto one at a time, so a null element in the source list stays a
        // null entry in the result.
        discountDetailedStatistics.setDailyStatisticData( discountStatisticsDaoListToDiscountStatisticsList( discountCampaignSummaryStatisticDao.getDailyStatisticData() ) );

        return discountDetailedStatistics;
    }

    /**
     * A null list maps to null rather than an empty list. Element order is kept, and each element
     * becomes exactly one DTO entry.
     */
    protected List<DiscountStatistics> discountStatisticsDaoListToDiscountStatisticsList(List<DiscountStatisticsDao> list) {
        if ( list == null ) {
            return null;
        }

        List<DiscountStatistics> list1 = new ArrayList<DiscountStatistics>( list.size() );
        for ( DiscountStatisticsDao discountStatisticsDao : list ) {
            list1.add( toDto( discountStatisticsDao ) );
        }

        return list1;
    }
}
