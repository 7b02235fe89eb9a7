/*
 * Holds a period summary of a discount campaign together with a list of per-day DiscountStatistics
 * entries, for exchange as JSON with field names fixed by the @JsonProperty getters and documented
 * through the Swagger @Schema annotations. Objects are filled either by chained fluent methods,
 * each of which returns this, or by plain setters, and read through getters. Every scalar field
 * may be null and none is marked required; only the daily list starts non-null. equals and
 * hashCode both use all thirteen fields, and toString prints them as an indented block, nesting
 * multi-line entries through toIndentedString.
 */
package su.obvaza.clickhouse.statistic.rest.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.lang.Nullable;

/**
 * Instances are mutable and keep whatever references they are given, including the daily list, so
 * a change made through any holder of that list is visible here as well.
 */
@Schema(name = "DiscountDetailedStatistics", description = "Детальная статистика по акции за период, детализация по дням")
public class DiscountDetailedStatistics   {
    /**
     * BigDecimal keeps amounts exact, but its equals is scale-sensitive, so 10.0 and 10.00 make
     * two otherwise identical objects unequal in equals below.
     */
    @Nullable
    private BigDecimal totalAvgDocumentSum;

    /**
     * No range is enforced on this or any other percent field; the value is stored exactly as the
     * producer computed it.
     */
    @Nullable
    private Double totalAvgDiscountedSalesPercent;

    @Nullable
    private Integer totalDaysCount;

    /**
     * Nothing here ties this count to totalDaysCount, so any rule such as positive days not
     * exceeding total days must be kept by the code that fills the object.
     */
    @Nullable
    private Integer positiveDaysCount;

    /**
     * ISO.DATE makes Spring's formatting and binding use the yyyy-MM-dd form; the JSON form of the
     * date is decided by the Jackson setup, not by this annotation.
     */
    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE)
    @Nullable
    private LocalDate maxDiscountDayDate;

    /**
     * Pairs with maxDiscountDayDate; the two are set independently, so one may be null while the
     * other is not.
     */
    @Nullable
    private Double maxDiscountDayPercent;

    /**
     * Pairs with maxDiscountIncreasePercent and, like the other dates, is not checked to fall
     * inside the reported period.
     */
    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE)
    @Nullable
    private LocalDate maxDiscountIncreaseDate;

    @Nullable
    private Double maxDiscountIncreasePercent;

    /**
     * Pairs with maxDiscountDecreasePercent; same date format rules as the other date fields.
     */
    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE)
    @Nullable
    private LocalDate maxDiscountDecreaseDate;

    @Nullable
    private Double maxDiscountDecreasePercent;

    @Nullable
    private BigDecimal totalDiscountSum;

    /**
     * Counted independently of the daily entries; no check matches it against the sum of the list.
     */
    @Nullable
    private Integer totalDocumentCount;

    /**
     * Starts as an empty list so a freshly built object reports no days rather than null, but the
     * setters below can still put null back.
     */
    @Valid
    private List<@Valid DiscountStatistics> dailyStatisticData = new ArrayList<>();

    /**
     * Fluent form of the setter: returning this lets calls chain, for example new
     * DiscountDetailedStatistics().totalDaysCount(7).positiveDaysCount(3) yields one object with
     * both counts set.
     */
    public DiscountDetailedStatistics totalAvgDocumentSum(BigDecimal totalAvgDocumentSum) {
        this.totalAvgDocumentSum = totalAvgDocumentSum;
        return this;
    }

    /**
     * средний чек за весь период
     * @return totalAvgDocumentSum
     */
    @Valid
    @Schema(name = "totalAvgDocumentSum", description = "Средний чек за весь период", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("totalAvgDocumentSum")
    public BigDecimal getTotalAvgDocumentSum() {
        return totalAvgDocumentSum;
    }

    /**
     * Plain bean setter with the same effect as the fluent method, for frameworks such as Jackson
     * that expect void setters.
     */
    public void setTotalAvgDocumentSum(BigDecimal totalAvgDocumentSum) {
        this.totalAvgDocumentSum = totalAvgDocumentSum;
    }

    /**
     * Each fluent method below follows the same pattern: assign the field, return this.
     */
    public DiscountDetailedStatistics totalAvgDiscountedSalesPercent(Double totalAvgDiscountedSalesPercent) {
        this.totalAvgDiscountedSalesPercent = totalAvgDiscountedSalesPercent;
        return this;
    }

    /**
     * Общая доля чеков со скидками за весь период
     * @return totalAvgDiscountedSalesPercent
     */
    @Schema(name = "totalAvgDiscountedSalesPercent", description = "Общая доля чеков со скидками за весь период", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("totalAvgDiscountedSalesPercent")
    public Double getTotalAvgDiscountedSalesPercent() {
        return totalAvgDiscountedSalesPercent;
    }

    /**
     * Accepts null, which clears the value and leaves the JSON property empty on output.
     */
    public void setTotalAvgDiscountedSalesPercent(Double totalAvgDiscountedSalesPercent) {
        this.totalAvgDiscountedSalesPercent = totalAvgDiscountedSalesPercent;
    }

    public DiscountDetailedStatistics totalDaysCount(Integer totalDaysCount) {
        this.totalDaysCount = totalDaysCount;
        return this;
    }

    /**
     * Общее кол-во дней в периоде
     * @return totalDaysCount
     */
    @Schema(name = "totalDaysCount", description = "Общее кол-во дней в периоде", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("totalDaysCount")
    public Integer getTotalDaysCount() {
        return totalDaysCount;
    }

    public void setTotalDaysCount(Integer totalDaysCount) {
        this.totalDaysCount = totalDaysCount;
    }

    public DiscountDetailedStatistics positiveDaysCount(Integer positiveDaysCount) {
        this.positiveDaysCount = positiveDaysCount;
        return this;
    }

    /**
     * Кол-во дней с приростом
     * @return positiveDaysCount
     */
    @Schema(name = "positiveDaysCount", description = "Кол-во дней с приростом", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("positiveDaysCount")
    public Integer getPositiveDaysCount() {
        return positiveDaysCount;
    }

    public void setPositiveDaysCount(Integer positiveDaysCount) {
        this.positiveDaysCount = positiveDaysCount;
    }

    /**
     * Stores the date as given; no check ties it to maxDiscountDayPercent.
     */
    public DiscountDetailedStatistics maxDiscountDayDate(LocalDate maxDiscountDayDate) {
        this.maxDiscountDayDate = maxDiscountDayDate;
        return this;
    }

    /**
     * День с самой высокой долей чеков со скидкой
     * @return maxDiscountDayDate
     */
    @Valid
    @Schema(name = "maxDiscountDayDate", description = "День с самой высокой долей чеков со скидкой", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("maxDiscountDayDate")
    public LocalDate getMaxDiscountDayDate() {
        return maxDiscountDayDate;
    }

    public void setMaxDiscountDayDate(LocalDate maxDiscountDayDate) {
        this.maxDiscountDayDate = maxDiscountDayDate;
    }

    public DiscountDetailedStatistics maxDiscountDayPercent(Double maxDiscountDayPercent) {
        this.maxDiscountDayPercent = maxDiscountDayPercent;
        return this;
    }

    /**
     * Процент скидки в рекордный день
     * @return maxDiscountDayPercent
     */
    @Schema(name = "maxDiscountDayPercent", description = "Процент скидки в рекордный день", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("maxDiscountDayPercent")
    public Double getMaxDiscountDayPercent() {
        return maxDiscountDayPercent;
    }

    public void setMaxDiscountDayPercent(Double maxDiscountDayPercent) {
        this.maxDiscountDayPercent = maxDiscountDayPercent;
    }

    public DiscountDetailedStatistics maxDiscountIncreaseDate(LocalDate maxDiscountIncreaseDate) {
        this.maxDiscountIncreaseDate = maxDiscountIncreaseDate;
        return this;
    }

    /**
     * День с самым большим скачком скидки
     * @return maxDiscountIncreaseDate
     */
    @Valid
    @Schema(name = "maxDiscountIncreaseDate", description = "День с самым большим скачком скидки", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("maxDiscountIncreaseDate")
    public LocalDate getMaxDiscountIncreaseDate() {
        return maxDiscountIncreaseDate;
    }

    public void setMaxDiscountIncreaseDate(LocalDate maxDiscountIncreaseDate) {
        this.maxDiscountIncreaseDate = maxDiscountIncreaseDate;
    }

    public DiscountDetailedStatistics maxDiscountIncreasePercent(Double maxDiscountIncreasePercent) {
        this.maxDiscountIncreasePercent = maxDiscountIncreasePercent;
        return this;
    }

    /**
     * Процент скидки в день максимального скачка
     * @return maxDiscountIncreasePercent
     */
    @Schema(name = "maxDiscountIncreasePercent", description = "Процент скидки в день максимального скачка", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("maxDiscountIncreasePercent")
    public Double getMaxDiscountIncreasePercent() {
        return maxDiscountIncreasePercent;
    }

    public void setMaxDiscountIncreasePercent(Double maxDiscountIncreasePercent) {
        this.maxDiscountIncreasePercent = maxDiscountIncreasePercent;
    }

    public DiscountDetailedStatistics maxDiscountDecreaseDate(LocalDate maxDiscountDecreaseDate) {
        this.maxDiscountDecreaseDate = maxDiscountDecreaseDate;
        return this;
    }

    /**
     * День с самым большим спадом скидки
     * @return maxDiscountDecreaseDate
     */
    @Valid
    @Schema(name = "maxDiscountDecreaseDate", description = "День с самым большим спадом скидки", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("maxDiscountDecreaseDate")
    public LocalDate getMaxDiscountDecreaseDate() {
        return maxDiscountDecreaseDate;
    }

    public void setMaxDiscountDecreaseDate(LocalDate maxDiscountDecreaseDate) {
        this.maxDiscountDecreaseDate = maxDiscountDecreaseDate;
    }

    public DiscountDetailedStatistics maxDiscountDecreasePercent(Double maxDiscountDecreasePercent) {
        this.maxDiscountDecreasePercent = maxDiscountDecreasePercent;
        return this;
    }

    /**
     * Процент скидки в день наибольшего спада
     * @return maxDiscountDecreasePercent
     */
    @Schema(name = "maxDiscountDecreasePercent", description = "Процент скидки в день наибольшего спада", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("maxDiscountDecreasePercent")
    public Double getMaxDiscountDecreasePercent() {
        return maxDiscountDecreasePercent;
    }

    public void setMaxDiscountDecreasePercent(Double maxDiscountDecreasePercent) {
        this.maxDiscountDecreasePercent = maxDiscountDecreasePercent;
    }

    /**
     * Stores the reference; BigDecimal is immutable, so sharing it with the caller cannot change
     * this object later.
     */
    public DiscountDetailedStatistics totalDiscountSum(BigDecimal totalDiscountSum) {
        this.totalDiscountSum = totalDiscountSum;
        return this;
    }

    /**
     * Общая сумма скидки
     * @return totalDiscountSum
     */
    @Valid
    @Schema(name = "totalDiscountSum", description = "Общая сумма скидки", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("totalDiscountSum")
    public BigDecimal getTotalDiscountSum() {
        return totalDiscountSum;
    }

    public void setTotalDiscountSum(BigDecimal totalDiscountSum) {
        this.totalDiscountSum = totalDiscountSum;
    }

    public DiscountDetailedStatistics totalDocumentCount(Integer totalDocumentCount) {
        this.totalDocumentCount = totalDocumentCount;
        return this;
    }

    /**
     * Общее кол-во чеков со скидкой
     * @return totalDocumentCount
     */
    @Schema(name = "totalDocumentCount", description = "Общее кол-во чеков со скидкой", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("totalDocumentCount")
    public Integer getTotalDocumentCount() {
        return totalDocumentCount;
    }

    public void setTotalDocumentCount(Integer totalDocumentCount) {
        this.totalDocumentCount = totalDocumentCount;
    }

    /**
     * Stores the caller's list itself, not a copy, and accepts null; later edits to that list
     * change this object, and a null here is repaired only by addDailyStatisticDataItem.
     */
    public DiscountDetailedStatistics dailyStatisticData(List<@Valid DiscountStatistics> dailyStatisticData) {
        this.dailyStatisticData = dailyStatisticData;
        return this;
    }

    /**
     * Appends one daily entry, first creating a new list when the field is null, so
     * setDailyStatisticData(null) followed by one add gives a list of size one. If the stored list
     * is unmodifiable, for example one from List.of, add throws UnsupportedOperationException.
     */
    public DiscountDetailedStatistics addDailyStatisticDataItem(DiscountStatistics dailyStatisticDataItem) {
        if (this.dailyStatisticData == null) {
            this.dailyStatisticData = new ArrayList<>();
        }

        this.dailyStatisticData.add(dailyStatisticDataItem);
        return this;
    }

    /**
     * Get dailyStatisticData
     * @return dailyStatisticData
     */
    @Valid
    @Schema(name = "dailyStatisticData", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("dailyStatisticData")
    public List<@Valid DiscountStatistics> getDailyStatisticData() {
        // Returns the internal list, not a copy, so callers that add or remove entries modify this
        // object directly.
        return dailyStatisticData;
    }

    /**
     * Same sharing rules as dailyStatisticData: the reference is kept and null is allowed.
     */
    public void setDailyStatisticData(List<@Valid DiscountStatistics> dailyStatisticData) {
        this.dailyStatisticData = dailyStatisticData;
    }


    /**
     * Value equality over all thirteen fields, with null equal only to null for each field.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass rather than using instanceof means an instance of a subclass is never
        // equal to a plain DiscountDetailedStatistics, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DiscountDetailedStatistics discountDetailedStatistics = (DiscountDetailedStatistics) o;
        // Objects.equals on Double uses Double.equals, so NaN matches NaN while 0.0 and -0.0
        // differ; the daily lists must hold equal entries in the same order, each compared with
        // DiscountStatistics' own equals.
        return Objects.equals(this.totalAvgDocumentSum, discountDetailedStatistics.totalAvgDocumentSum) &&
                Objects.equals(this.totalAvgDiscountedSalesPercent, discountDetailedStatistics.totalAvgDiscountedSalesPercent) &&
                Objects.equals(this.totalDaysCount, discountDetailedStatistics.totalDaysCount) &&
                Objects.equals(this.positiveDaysCount, discountDetailedStatistics.positiveDaysCount) &&
                Objects.equals(this.maxDiscountDayDate, discountDetailedStatistics.maxDiscountDayDate) &&
                Objects.equals(this.maxDiscountDayPercent, discountDetailedStatistics.maxDiscountDayPercent) &&
                Objects.equals(this.maxDiscountIncreaseDate, discountDetailedStatistics.maxDiscountIncreaseDate) &&
                Objects.equals(this.maxDiscountIncreasePercent, discountDetailedStatistics.maxDiscountIncreasePercent) &&
                Objects.equals(this.maxDiscountDecreaseDate, discountDetailedStatistics.maxDiscountDecreaseDate) &&
                Objects.equals(this.maxDiscountDecreasePercent, discountDetailedStatistics.maxDiscountDecreasePercent) &&
                Objects.equals(this.totalDiscountSum, discountDetailedStatistics.totalDiscountSum) &&
                Objects.equals(this.totalDocumentCount, discountDetailedStatistics.totalDocumentCount) &&
                Objects.equals(this.dailyStatisticData, discountDetailedStatistics.dailyStatisticData);
    }

    /**
     * Built from exactly the fields equals compares, so equal objects always hash alike; because
     * the fields are mutable, changing one after the object is put in a HashSet or used as a
     * HashMap key stops lookups from finding it.
     */
    @Override
    public int hashCode() {
        return Objects.hash(totalAvgDocumentSum, totalAvgDiscountedSalesPercent, totalDaysCount, positiveDaysCount, maxDiscountDayDate, maxDiscountDayPercent, maxDiscountIncreaseDate, maxDiscountIncreasePercent, maxDiscountDecreaseDate, maxDiscountDecreasePercent, totalDiscountSum, totalDocumentCount, dailyStatisticData);
    }

    /**
     * Produces a readable block, one field per line with four spaces before each name, ending in a
     * closing brace; nested values that span lines are shifted right by toIndentedString so they
     * stay inside the block.
     */
    @Override
    public String toString() {
        // A single builder collects all lines in the same order as the fields are declared.
        StringBuilder sb = new StringBuilder();
        sb.append("class DiscountDetailedStatistics {\n");
        sb.append("    totalAvgDocumentSum: ").append(toIndentedString(totalAvgDocumentSum)).append("\n");
        sb.append("    totalAvgDiscountedSalesPercent: ").append(toIndentedString(totalAvgDiscountedSalesPercent)).append("\n");
        sb.append("    totalDaysCount: ").append(toIndentedString(totalDaysCount)).append("\n");
        sb.append("    positiveDaysCount: ").append(toIndentedString(positiveDaysCount)).append("\n");
        sb.append("    maxDiscountDayDate: ").append(toIndentedString(maxDiscountDayDate)).append("\n");
        sb.append("    maxDiscountDayPercent: ").append(toIndentedString(maxDiscountDayPercent)).append("\n");
        sb.append("    maxDiscountIncreaseDate: ").append(toIndentedString(maxDiscountIncreaseDate)).append("\n");
        sb.append("    maxDiscountIncreasePercent: ").append(toIndentedString(maxDiscountIncreasePercent)).append("\n");
        sb.append("    maxDiscountDecreaseDate: ").append(toIndentedString(maxDiscountDecreaseDate)).append("\n");
        sb.append("    maxDiscountDecreasePercent: ").append(toIndentedString(maxDiscountDecreasePercent)).append("\n");
        sb.append("    totalDiscountSum: ").append(toIndentedString(totalDiscountSum)).append("\n");
        sb.append("    totalDocumentCount: ").append(toIndentedString(totalDocumentCount)).append("\n");
        // The list's own toString lays out the entries, and any line breaks inside them get the
        // extra indent.
        sb.append("    dailyStatisticData: ").append(toIndentedString(dailyStatisticData)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
