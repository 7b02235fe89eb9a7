/*
 * Indexes TableTransferProcessing beans by table name, then keeps only the tables whose
 * dependencies are registered and free of cycles. getAll, getAllTables and getDependencies see
 * only validated tables, while get returns any registered processor. Validation is a depth-first
 * walk: visiting holds the current path and validated records tables already proven valid.
 */
package su.obvaza.clickhouse.transfer.service;

import jakarta.annotation.PostConstruct;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import su.obvaza.clickhouse.transfer.processing.TableTransferProcessing;

@Slf4j
public class TableProcessingRegistry {

    private final Map<String, TableTransferProcessing> processors;

    @Getter
    private final Map<String, Set<String>> dependencies = new HashMap<>();

    public TableProcessingRegistry(List<TableTransferProcessing> processingList) {
        // Collectors.toMap throws IllegalStateException if two processors report the same table
        // name.
        processors = processingList.stream()
                .collect(Collectors.toMap(TableTransferProcessing::getTableName, p -> p));
    }

    @PostConstruct
    public void init() {
        // Collectors.toMap rejects a null dependency set with a NullPointerException, so
        // getDependencies must return a non-null set.
        final var dependenciesTmp = processors.values().stream()
                .collect(Collectors.toMap(
                        TableTransferProcessing::getTableName,
                        TableTransferProcessing::getDependencies
                ));

        final var validDeps = validateDependencies(dependenciesTmp);
        dependencies.putAll(validDeps);
    }

    public Collection<TableTransferProcessing> getAll() {
        // Drops processors that failed validation in init.
        return processors.values().stream()
                .filter(t -> dependencies.containsKey(t.getTableName()))
                .toList();
    }

    public Set<String> getAllTables() {
        return getAll().stream()
                .map(TableTransferProcessing::getTableName)
                .collect(Collectors.toSet());
    }

    public TableTransferProcessing get(String table) {
        return processors.get(table);
    }

    public Set<String> getDependencies(String table) {
        // Tables that failed validation, or are unknown, yield an empty set.
        return dependencies.getOrDefault(table, Set.of());
    }

    private Map<String, Set<String>> validateDependencies(final Map<String, Set<String>> dependencies) {
        Set<String> visiting = new HashSet<>();
        Set<String> validated = new HashSet<>();
        Map<String, Set<String>> validDeps = new HashMap<>();

        // visiting and validated are shared across iterations, so a table validated earlier is
        // accepted here without being walked again.
        for (String t : dependencies.keySet()) {
            var isValidDependencies = validateCycleDeps(t, dependencies, visiting, validated);
            if (isValidDependencies) {
                validDeps.put(t, dependencies.getOrDefault(t, Set.of()));
            }
        }
        return validDeps;
    }

    private boolean validateCycleDeps(final String table,
                                          final Map<String, Set<String>> deps,
                                          Set<String> visiting,
                                          Set<String> validated) {
        if (validated.contains(table)) {
            return true;
        }
        // A table already on the current path closes a cycle. For A→B and B→A, checking A adds A,
        // then B, then meets A again and returns false. Both tables stay in visiting, so checking
        // B later also fails.
        if (!visiting.add(table)) {
            log.warn("Cycle detected at " + table);
            return false;
        }

        for (String d : deps.getOrDefault(table, Set.of())) {
            // A dependency with no registered processor makes this table, and every table
            // depending on it, invalid.
            if (!processors.containsKey(d)) {
                log.info("Non existing dependency {} for {}", d, table);
                return false;
            }
            if (!validateCycleDeps(d, deps, visiting, validated)) {
                return false;
            }
        }
        // Leaving the path before marking the table valid lets shared dependencies be reached
        // along several paths without being taken for a cycle. For example, with A→B, A→C and B→C,
        // C is reached twice.
        visiting.remove(table);
        validated.add(table);
        return true;
    }
}
