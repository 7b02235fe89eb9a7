/*
 * Holds the in-memory execution state of each table by name; the executor and the manual trigger
 * use the same state objects.
 */
package su.obvaza.clickhouse.transfer.service;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import su.obvaza.clickhouse.transfer.processing.TableTransferProcessing;

public class TransferStateRegistry {

    private final Map<String, TableExecutionState> stateMap = new ConcurrentHashMap<>();

    /**
     * Replaces each given table's state with a fresh one; tables not given keep theirs.
     */
    public void init(Collection<TableTransferProcessing> processors) {
        processors.forEach(
                p -> stateMap.put(p.getTableName(), new TableExecutionState(p.getTableName())));
    }

    public TableExecutionState get(String table) {
        // An unknown table gets a new state that is never stored, so changes made to it are not
        // kept.
        return stateMap.getOrDefault(table, new TableExecutionState(table));
    }

    public Collection<TableExecutionState> getAll() {
        return stateMap.values();
    }
}
