package su.obvaza.clickhouse.statistic.service;

import su.obvaza.clickhouse.statistic.dao.DiscountDetailedStatisticsDao;
import su.obvaza.clickhouse.statistic.dao.DiscountStatisticsDao;
import su.obvaza.clickhouse.statistic.domain.DiscountStatisticFilter;
import su.obvaza.clickhouse.statistic.domain.ExportTypeDomain;

public interface DiscountStatService {
    /**
     * Short statistics for one discount code from dateStart to dTime, both ISO dates passed as
     * strings.
     */
    DiscountStatisticsDao getShortStats(String discCode, String dTime, String dateStart);

    DiscountDetailedStatisticsDao getDetailedStats(DiscountStatisticFilter filter);

    /**
     * Returns the export as raw bytes in the format selected by exportType.
     */
    byte[] export(DiscountStatisticFilter filter, ExportTypeDomain exportType);
}
