/*
 * One statistics row, exported through OpenCSV by column header or by position and serialised to
 * JSON by Jackson. Each exported field lists the view strategies that include it. The shop column
 * belongs only to BY_SHOP, and the dynamics column only to GENERAL.
 */
package su.obvaza.clickhouse.statistic.dao;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.opencsv.bean.CsvBindByName;
import com.opencsv.bean.CsvBindByPosition;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Getter;
import lombok.Setter;

import su.obvaza.clickhouse.csv.CsvViewStrategy;
import su.obvaza.clickhouse.csv.CsvViewVersion;

@Getter
@Setter
public class DiscountStatisticsDao {
    @CsvBindByName(column = "Дата")
    @CsvBindByPosition(position = 0)
    @CsvViewVersion({CsvViewStrategy.GENERAL, CsvViewStrategy.BY_SHOP})
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
    private LocalDate day;

    @CsvBindByName(column = "Магазин")
    @CsvBindByPosition(position = 1)
    @CsvViewVersion(CsvViewStrategy.BY_SHOP)
    private String shop;

    @CsvBindByName(column = "Количество чеков")
    @CsvBindByPosition(position = 2)
    @CsvViewVersion({CsvViewStrategy.GENERAL, CsvViewStrategy.BY_SHOP})
    private Integer documentAmount;

    @CsvBindByName(column = "Средний чек")
    @CsvBindByPosition(position = 3)
    @CsvViewVersion({CsvViewStrategy.GENERAL, CsvViewStrategy.BY_SHOP})
    private BigDecimal averageDocumentSum;

    @CsvBindByName(column = "Сумма скидки")
    @CsvBindByPosition(position = 4)
    @CsvViewVersion({CsvViewStrategy.GENERAL, CsvViewStrategy.BY_SHOP})
    private BigDecimal totalDiscountSum;

    @CsvBindByName(column = "Проникновение (%)")
    @CsvBindByPosition(position = 5)
    @CsvViewVersion({CsvViewStrategy.GENERAL, CsvViewStrategy.BY_SHOP})
    private Double documentSharePercent;

    /**
     * These two fields carry no CSV annotations, so they appear only in JSON output and Java code.
     */
    private BigDecimal averageDocumentAmount;
    private BigDecimal documentDiscountSum;

    @CsvBindByName(column = "Динамика (%)")
    @CsvBindByPosition(position = Integer.MAX_VALUE) //Всегда в конце
    @CsvViewVersion(CsvViewStrategy.GENERAL)
    private Double dailyDiscountDynamicPercent;
}
