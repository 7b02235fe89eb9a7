/*
 * Checks that TableProcessingRegistry.init lists only tables whose dependencies are all registered
 * and free of cycles.
 */
package su.obvaza.clickhouse.transfer.service;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import su.obvaza.clickhouse.transfer.processing.TableTransferProcessing;

class TableProcessingRegistryTest {

    /**
     * Builds a processing whose only behaviour is the given dependency set. Its other constructor
     * arguments are null, which is enough for the registry in this test.
     */
    private static TableTransferProcessing table(String name, String... dependencies) {
        return new TableTransferProcessing("mysql_connectors", name, null, null) {
            @Override
            public Set<String> getDependencies() {
                return Set.of(dependencies);
            }
        };
    }

    @Test
    void keepsTablesWhoseDependenciesAreRegisteredAndAcyclic() {
        var registry = new TableProcessingRegistry(List.of(table("document"), table("goodsitem", "document"),
                table("showcase", "goodsitem", "document"), table("a", "b"), table("b", "a"), table("c", "missing")));
        registry.init();

        // a and b depend on each other, and c depends on an unregistered table, so none of them is
        // listed.
        assertThat(registry.getAllTables()).containsExactlyInAnyOrder("document", "goodsitem", "showcase");
        assertThat(registry.getDependencies("showcase")).containsExactlyInAnyOrder("goodsitem", "document");
        assertThat(registry.getDependencies("a")).isEmpty();
        // Dropped tables are still reachable: get returns c, and the dependencies of a come back
        // empty.
        assertThat(registry.get("c")).isNotNull();
    }
}
