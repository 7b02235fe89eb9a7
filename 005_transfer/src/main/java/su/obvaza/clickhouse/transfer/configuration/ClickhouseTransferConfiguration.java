/*
 * Builds the transfer services as singletons and wires them to one another through constructor
 * parameters. Every TableTransferProcessing bean in the context is gathered into a
 * TableProcessingRegistry. That registry, one TransferStateRegistry and one SyncService over the
 * ClickHouse Client are shared by both TransferStateServiceImpl and TransferExecutor. The executor
 * also takes the RetryRegistry built from the retry-count property, and the scheduler wraps the
 * executor. No method here creates a Client, so one has to exist in the context for startup to
 * succeed.
 */
package su.obvaza.clickhouse.transfer.configuration;

import com.clickhouse.client.api.Client;

import io.github.resilience4j.retry.RetryConfig;
import io.github.resilience4j.retry.RetryRegistry;

import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;

import su.obvaza.clickhouse.transfer.processing.TableTransferProcessing;
import su.obvaza.clickhouse.transfer.service.SyncService;
import su.obvaza.clickhouse.transfer.service.SyncServiceImpl;
import su.obvaza.clickhouse.transfer.service.TableProcessingRegistry;
import su.obvaza.clickhouse.transfer.service.TransferExecutor;
import su.obvaza.clickhouse.transfer.service.TransferScheduler;
import su.obvaza.clickhouse.transfer.service.TransferStateRegistry;
import su.obvaza.clickhouse.transfer.service.TransferStateService;
import su.obvaza.clickhouse.transfer.service.TransferStateServiceImpl;
import su.obvaza.clickhouse.transfer.util.ExecutionTimeAspect;

/**
 * Loaded as auto-configuration only when su.obvaza.clickhouse.data-transfer.enabled is "true". The
 * imported processing beans come in through this class, so they share the same gate.
 */
@AutoConfiguration
@TransferCondition
@Import(TableTransferProcessingConfiguration.class)
public class ClickhouseTransferConfiguration {

  /**
   * Receives every TableTransferProcessing bean in the context, the ones from the imported
   * configuration included.
   */
  @Bean
  public TableProcessingRegistry tableProcessingRegistry(
      final List<TableTransferProcessing> tableTransferProcessings) {
    return new TableProcessingRegistry(tableTransferProcessings);
  }

  @Bean
  public TransferStateRegistry tableStateRegistry() {
    return new TransferStateRegistry();
  }

  @Bean
  public SyncService syncService(final Client client) {
    return new SyncServiceImpl(client);
  }

  @Bean
  public TransferScheduler transferScheduler(final TransferExecutor transferExecutor) {
    return new TransferScheduler(transferExecutor);
  }

  @Bean
  public TransferStateService transferStateService(
      final TableProcessingRegistry tableProcessingRegistry,
      final TransferStateRegistry tableStateRegistry,
      final SyncService syncService) {
    return new TransferStateServiceImpl(
        tableProcessingRegistry,
        tableStateRegistry,
        syncService);
  }

  @Bean
  public ExecutionTimeAspect executionTimeAspect() {
    return new ExecutionTimeAspect();
  }

  @Bean
  public RetryRegistry retryRegistry(
      @Value("${su.obvaza.clickhouse.data-transfer.max-retry-count:3}") final int maxRetryCount) {
    // maxAttempts counts the first call, so the default 3 means one call plus up to two retries,
    // and a value below 1 makes build() throw. failAfterMaxAttempts makes an exhausted
    // result-based retry throw instead of returning the last result.
    final RetryConfig config = RetryConfig.custom()
        .maxAttempts(maxRetryCount)
        .failAfterMaxAttempts(true)
        .build();
    // The config becomes the registry default, used by each Retry the registry creates by name
    // without a config of its own.
    return RetryRegistry.of(config);
  }

  @Bean
  public TransferExecutor transferExecutor(
      final TableProcessingRegistry tableProcessingRegistry,
      final TransferStateRegistry tableStateRegistry,
      final SyncService syncService,
      final RetryRegistry retryRegistry) {
    return new TransferExecutor(
        tableProcessingRegistry,
        tableStateRegistry,
        syncService,
        retryRegistry);
  }

}
