/*
 * A SQL string paired with named parameters, passed together to the client's execute call.
 */
package su.obvaza.clickhouse.transfer.domain;

import java.util.Map;

public record ParametrizedQuery(String query, Map<String, Object> params) {
}
