/*
 * Holds the mutable transfer state of one table. It is the row type inserted into and read from
 * sync_info, and the JSON body of the status endpoints, which omit null fields.
 */
package su.obvaza.clickhouse.transfer.service;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import su.obvaza.clickhouse.transfer.domain.TableStatus;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TableExecutionState {
    private String tableName;
    /**
     * These initializers apply to the no-argument and single-name constructors. Lombok's builder
     * does not use field initializers, so builder-made instances keep null and 0 unless these
     * fields are set.
     */
    private TableStatus status = TableStatus.PENDING;
    private int retryCount = 0;
    private String message;

    private OffsetDateTime lastSyncTime;

    private OffsetDateTime updateTime;

    public TableExecutionState(String tableName) {
        this.tableName = tableName;
        // The default uses today's local date five years back at 00:00, then labels that time UTC.
        this.lastSyncTime = LocalDateTime.now().minusYears(5).with(LocalTime.MIN).atOffset(ZoneOffset.UTC);
    }
}
