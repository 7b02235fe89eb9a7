/*
 * Mutable holder pairing a table name with its last sync time; Lombok generates the builder, both
 * constructors, getters and setters.
 */
package su.obvaza.clickhouse.transfer.domain;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
public class SyncInfo {
    private String tableName;
    private LocalDateTime lastSync;
}
