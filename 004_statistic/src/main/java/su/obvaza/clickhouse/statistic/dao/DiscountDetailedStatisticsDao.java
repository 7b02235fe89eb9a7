/*
 * Mutable holder, with Lombok getters and setters, for period-wide discount figures plus the
 * per-day rows they cover. Every field is a boxed or reference type, so it stays null until a
 * setter fills it.
 */
package su.obvaza.clickhouse.statistic.dao;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DiscountDetailedStatisticsDao {
    private BigDecimal totalAvgDocumentSum;
    private Double totalAvgDiscountedSalesPercent;
    private Integer positiveDaysCount;
    private Integer totalDaysCount;
    private Double maxDiscountDayPercent;
    private Double maxDiscountIncreasePercent;
    private Double maxDiscountDecreasePercent;
    private LocalDate maxDiscountDayDate;
    private LocalDate maxDiscountIncreaseDate;
    private LocalDate maxDiscountDecreaseDate;
    private BigDecimal totalDiscountSum;
    private Integer totalDocumentCount;
    /**
     * Each element is one daily row of the same shape used for CSV and JSON export.
     */
    private List<DiscountStatisticsDao> dailyStatisticData;
}
