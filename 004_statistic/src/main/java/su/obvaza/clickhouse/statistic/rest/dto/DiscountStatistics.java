/*
 * Carries one discount campaign's figures for a REST response: receipt counts, average and total
 * sums, percentage shares and a day-over-day change tied to a day. Each of the eight fields is
 * nullable and can be filled through a setter or through a same-named fluent method that returns
 * this for chaining. Getters fix the JSON names and OpenAPI schema, and equals, hashCode and
 * toString all cover the same eight fields in the same order.
 */
package su.obvaza.clickhouse.statistic.rest.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;

import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.lang.Nullable;

/**
 * Статистика по дисконтной акции
 */

@Schema(name = "DiscountStatistics", description = "Статистика по дисконтной акции")
public class DiscountStatistics {

    /**
     * Boxed Integer, so an unset count stays null instead of defaulting to 0.
     */
    private @Nullable Integer documentAmount;

    /**
     * BigDecimal keeps averages exact, but its scale takes part in equals, which matters in the
     * equals method below.
     */
    private @Nullable BigDecimal averageDocumentAmount;

    private @Nullable BigDecimal averageDocumentSum;

    /**
     * Double, so unlike the BigDecimal fields it carries binary floating-point rounding and
     * compares by Double.equals.
     */
    private @Nullable Double documentSharePercent;

    private @Nullable BigDecimal totalDiscountSum;

    private @Nullable BigDecimal documentDiscountSum;

    /**
     * ISO.DATE makes Spring's own string binding, such as request parameters, read and write the
     * yyyy-MM-dd form. Jackson serialization does not go through this annotation.
     */
    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE)
    private @Nullable LocalDate day;

    private @Nullable Double dailyDiscountDynamicPercent;

    /**
     * Assigns and returns this so calls chain, for example new
     * DiscountStatistics().documentAmount(10).totalDiscountSum(sum). A null argument is accepted
     * and clears the field.
     */
    public DiscountStatistics documentAmount(Integer documentAmount) {
        this.documentAmount = documentAmount;
        return this;
    }

    /**
     * Количество чеков
     *
     * @return documentAmount
     */

    @Schema(name = "documentAmount", description = "Количество чеков", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("documentAmount")
    public Integer getDocumentAmount() {
        return documentAmount;
    }

    /**
     * JavaBean form of the fluent method above: same assignment, but returns nothing, so it cannot
     * be chained.
     */
    public void setDocumentAmount(Integer documentAmount) {
        this.documentAmount = documentAmount;
    }

    /**
     * Each fluent method from here on follows the same pattern: assign the one field, return this,
     * take null as a value.
     */
    public DiscountStatistics averageDocumentAmount(BigDecimal averageDocumentAmount) {
        this.averageDocumentAmount = averageDocumentAmount;
        return this;
    }

    /**
     * Среднее кол-во чеков в день
     *
     * @return averageDocumentAmount
     */
    @Valid
    @Schema(name = "averageDocumentAmount", description = "Среднее кол-во чеков в день", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("averageDocumentAmount")
    public BigDecimal getAverageDocumentAmount() {
        return averageDocumentAmount;
    }

    public void setAverageDocumentAmount(BigDecimal averageDocumentAmount) {
        this.averageDocumentAmount = averageDocumentAmount;
    }

    public DiscountStatistics averageDocumentSum(BigDecimal averageDocumentSum) {
        this.averageDocumentSum = averageDocumentSum;
        return this;
    }

    /**
     * Средняя сумма чека
     *
     * @return averageDocumentSum
     */
    @Valid
    @Schema(name = "averageDocumentSum", description = "Средняя сумма чека", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("averageDocumentSum")
    public BigDecimal getAverageDocumentSum() {
        return averageDocumentSum;
    }

    public void setAverageDocumentSum(BigDecimal averageDocumentSum) {
        this.averageDocumentSum = averageDocumentSum;
    }

    public DiscountStatistics documentSharePercent(Double documentSharePercent) {
        this.documentSharePercent = documentSharePercent;
        return this;
    }

    /**
     * Процентная доля скидочных чеков от общего количества
     *
     * @return documentSharePercent
     */

    @Schema(name = "documentSharePercent", description = "Процентная доля скидочных чеков от общего количества", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("documentSharePercent")
    public Double getDocumentSharePercent() {
        return documentSharePercent;
    }

    public void setDocumentSharePercent(Double documentSharePercent) {
        this.documentSharePercent = documentSharePercent;
    }

    public DiscountStatistics totalDiscountSum(BigDecimal totalDiscountSum) {
        this.totalDiscountSum = totalDiscountSum;
        return this;
    }

    /**
     * Всего сумма скидки
     *
     * @return totalDiscountSum
     */
    @Valid
    @Schema(name = "totalDiscountSum", description = "Всего сумма скидки", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("totalDiscountSum")
    public BigDecimal getTotalDiscountSum() {
        return totalDiscountSum;
    }

    public void setTotalDiscountSum(BigDecimal totalDiscountSum) {
        this.totalDiscountSum = totalDiscountSum;
    }

    public DiscountStatistics documentDiscountSum(BigDecimal documentDiscountSum) {
        this.documentDiscountSum = documentDiscountSum;
        return this;
    }

    /**
     * Всего сумма скидки
     *
     * @return documentDiscountSum
     */
    @Valid
    @Schema(name = "documentDiscountSum", description = "Всего сумма скидки", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("documentDiscountSum")
    public BigDecimal getDocumentDiscountSum() {
        return documentDiscountSum;
    }

    public void setDocumentDiscountSum(BigDecimal documentDiscountSum) {
        this.documentDiscountSum = documentDiscountSum;
    }

    /**
     * Stores the date the figures belong to. The day-over-day percent further down is reported
     * alongside this value.
     */
    public DiscountStatistics day(LocalDate day) {
        this.day = day;
        return this;
    }

    /**
     * Дата
     *
     * @return day
     */
    @Valid
    @Schema(name = "day", description = "Дата", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("day")
    public LocalDate getDay() {
        return day;
    }

    public void setDay(LocalDate day) {
        this.day = day;
    }

    /**
     * Only stores the value it is given; no percent is computed here from other fields.
     */
    public DiscountStatistics dailyDiscountDynamicPercent(Double dailyDiscountDynamicPercent) {
        this.dailyDiscountDynamicPercent = dailyDiscountDynamicPercent;
        return this;
    }

    /**
     * Динамика по сравнению с предыдущим днем
     *
     * @return dailyDiscountDynamicPercent
     */

    @Schema(name = "dailyDiscountDynamicPercent", description = "Динамика по сравнению с предыдущим днем", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("dailyDiscountDynamicPercent")
    public Double getDailyDiscountDynamicPercent() {
        return dailyDiscountDynamicPercent;
    }

    public void setDailyDiscountDynamicPercent(Double dailyDiscountDynamicPercent) {
        this.dailyDiscountDynamicPercent = dailyDiscountDynamicPercent;
    }

    /**
     * The getClass comparison means an instance of a subclass is never equal to a plain
     * DiscountStatistics. Fields go through Objects.equals, so two nulls match. For BigDecimal
     * fields, 1.0 and 1.00 are not equal, because BigDecimal.equals also compares scale.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DiscountStatistics discountStatistics = (DiscountStatistics) o;
        return Objects.equals(this.documentAmount, discountStatistics.documentAmount) &&
                Objects.equals(this.averageDocumentAmount, discountStatistics.averageDocumentAmount) &&
                Objects.equals(this.averageDocumentSum, discountStatistics.averageDocumentSum) &&
                Objects.equals(this.documentSharePercent, discountStatistics.documentSharePercent) &&
                Objects.equals(this.totalDiscountSum, discountStatistics.totalDiscountSum) &&
                Objects.equals(this.documentDiscountSum, discountStatistics.documentDiscountSum) &&
                Objects.equals(this.day, discountStatistics.day) &&
                Objects.equals(this.dailyDiscountDynamicPercent, discountStatistics.dailyDiscountDynamicPercent);
    }

    /**
     * Hashes exactly the fields that equals compares, so equal objects get equal hashes. A field
     * added to one method must also be added to the other.
     */
    @Override
    public int hashCode() {
        return Objects.hash(documentAmount, averageDocumentAmount, averageDocumentSum, documentSharePercent, totalDiscountSum, documentDiscountSum, day, dailyDiscountDynamicPercent);
    }

    /**
     * Prints one line per field inside a class block. Each value goes through toIndentedString, so
     * a value that spans several lines stays indented under its field name.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class DiscountStatistics {\n");
        sb.append("    documentAmount: ").append(toIndentedString(documentAmount)).append("\n");
        sb.append("    averageDocumentAmount: ").append(toIndentedString(averageDocumentAmount)).append("\n");
        sb.append("    averageDocumentSum: ").append(toIndentedString(averageDocumentSum)).append("\n");
        sb.append("    documentSharePercent: ").append(toIndentedString(documentSharePercent)).append("\n");
        sb.append("    totalDiscountSum: ").append(toIndentedString(totalDiscountSum)).append("\n");
        sb.append("    documentDiscountSum: ").append(toIndentedString(documentDiscountSum)).append("\n");
        sb.append("    day: ").append(toIndentedString(day)).append("\n");
        sb.append("    dailyDiscountDynamicPercent: ").append(toIndentedString(dailyDiscountDynamicPercent)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // Prints the literal text null instead of calling toString on a null reference, which
        // would throw.
        if (o == null) {
            return "null";
        }
        // Every line break gains four spaces, so "a\nb" becomes "a\n    b". The first line is left
        // as it is, because the caller already put it after the field label.
        return o.toString().replace("\n", "\n    ");
    }
}
