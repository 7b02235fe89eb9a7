/*
 * Exposes HTTP endpoints under /data-transfer that read the transfer status of each table and
 * start a table's transfer by hand, passing all work to TransferStateService. The status endpoint
 * for one table answers 422 for an empty or unknown name before any lookup. The trigger endpoint
 * throws IllegalArgumentException for those same cases, and turns any exception from the trigger
 * itself into a 422 whose body is that exception's message.
 */
package su.obvaza.clickhouse.transfer.rest;

import java.util.Collection;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import su.obvaza.clickhouse.transfer.configuration.TransferCondition;
import su.obvaza.clickhouse.transfer.service.TableExecutionState;
import su.obvaza.clickhouse.transfer.service.TransferStateService;

@TransferCondition
@RestController
@RequestMapping("/data-transfer")
@RequiredArgsConstructor
@Slf4j
public class TableTransferController {

    private final TransferStateService transferStateService;

    @GetMapping("/status")
    public Collection<TableExecutionState> getAll() {
        return transferStateService.getAllStatuses();
    }

    @GetMapping("/status/{table}")
    public ResponseEntity<TableExecutionState> getOne(@PathVariable String table) {
        // The empty check runs first, so isNotExists is never called with an empty name.
        if (StringUtils.isEmpty(table) || transferStateService.isNotExists(table)) {
            return ResponseEntity.unprocessableEntity().build();
        }
        // A 404 is returned only when the table is known but no status is present for it.
        return  transferStateService.getStatus(table)
                .map(ResponseEntity::ok)
                .orElse(ResponseEntity.notFound().build());
    }

    @PutMapping("/trigger/{table}")
    public ResponseEntity<String> trigger(@PathVariable String table) {
        if (StringUtils.isEmpty(table)) {
            throw new IllegalArgumentException("Table name is required");
        }

        if (transferStateService.isNotExists(table)) {
            throw new IllegalArgumentException("Unknown table %s".formatted(table));
        }

        ResponseEntity<String> response;
        // Any exception is caught, including runtime ones, so a failed trigger becomes a 422
        // response with the error text rather than a propagated error.
        try {
            transferStateService.triggerTable(table);
            log.info("Transfer for table {} was manually triggered", table);
            response = ResponseEntity.ok("Transfer for table %s was manually triggered".formatted(table));
        } catch (Exception e) {
            log.error("Error when starting transfer manually for table {}: {}", table, e.getMessage());
            response = ResponseEntity.unprocessableEntity().body(e.getMessage());
        }

        return response;
    }
}
