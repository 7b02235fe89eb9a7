/*
 * Creates one fixed-size thread pool and one processing object per transfer table, and hands each
 * of them the same ClickHouse Client and that same pool. Spring injects both dependencies by type
 * through the method parameters, so no bean method calls another and the container decides the
 * creation order. The class comes in through the @Import on ClickhouseTransferConfiguration, and
 * that class collects beans of type TableTransferProcessing into its registry. A processing class
 * takes part in the transfer only if it has a bean method here and is of that type.
 */
package su.obvaza.clickhouse.transfer.configuration;

import com.clickhouse.client.api.Client;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;

import su.obvaza.clickhouse.transfer.processing.table.AdditionalPriceTableTransferProcessing;
import su.obvaza.clickhouse.transfer.processing.table.AlcoSetItemTableTransferProcessing;
import su.obvaza.clickhouse.transfer.processing.table.AspectItemTableTransferProcessing;
import su.obvaza.clickhouse.transfer.processing.table.BonusItemTableTransferProcessing;
import su.obvaza.clickhouse.transfer.processing.table.ButtonTableTransferProcessing;
import su.obvaza.clickhouse.transfer.processing.table.CardItemTableTransferProcessing;
import su.obvaza.clickhouse.transfer.processing.table.CashierResponseTableTransferProcessing;
import su.obvaza.clickhouse.transfer.processing.table.CertificateTableTransferProcessing;
import su.obvaza.clickhouse.transfer.processing.table.ClientTableTransferProcessing;
import su.obvaza.clickhouse.transfer.processing.table.ConsultantTableTransferProcessing;
import su.obvaza.clickhouse.transfer.processing.table.CouponItemTableTransferProcessing;
import su.obvaza.clickhouse.transfer.processing.table.CrightsTableTransferProcessing;
import su.obvaza.clickhouse.transfer.processing.table.DepartmentTableTransferProcessing;
import su.obvaza.clickhouse.transfer.processing.table.DiscItemTableTransferProcessing;
import su.obvaza.clickhouse.transfer.processing.table.DiscountStatisticTableTransferProcessing;
import su.obvaza.clickhouse.transfer.processing.table.DocumentTableTransferProcessing;
import su.obvaza.clickhouse.transfer.processing.table.ExciseMarksTableTransferProcessing;
import su.obvaza.clickhouse.transfer.processing.table.FailedInputTableTransferProcessing;
import su.obvaza.clickhouse.transfer.processing.table.FailedMoneyItemTableTransferProcessing;
import su.obvaza.clickhouse.transfer.processing.table.FiscalDocumentTableTransferProcessing;
import su.obvaza.clickhouse.transfer.processing.table.GiftTableTransferProcessing;
import su.obvaza.clickhouse.transfer.processing.table.GoodsItemTableTransferProcessing;
import su.obvaza.clickhouse.transfer.processing.table.KKMTableTransferProcessing;
import su.obvaza.clickhouse.transfer.processing.table.MedicineTableTransferProcessing;
import su.obvaza.clickhouse.transfer.processing.table.MoneyItemTableTransferProcessing;
import su.obvaza.clickhouse.transfer.processing.table.NoteItemTableTransferProcessing;
import su.obvaza.clickhouse.transfer.processing.table.OrganizationTableTransferProcessing;
import su.obvaza.clickhouse.transfer.processing.table.PartialMarkTableTransferProcessing;
import su.obvaza.clickhouse.transfer.processing.table.PaymentItemTableTransferProcessing;
import su.obvaza.clickhouse.transfer.processing.table.ReportTableTransferProcessing;
import su.obvaza.clickhouse.transfer.processing.table.SecurityLogTableTransferProcessing;
import su.obvaza.clickhouse.transfer.processing.table.SoftCheckStatusTableTransferProcessing;
import su.obvaza.clickhouse.transfer.processing.table.StornoGoodsItemTableTransferProcessing;
import su.obvaza.clickhouse.transfer.processing.table.SupplierTableTransferProcessing;
import su.obvaza.clickhouse.transfer.processing.table.UsersTableTransferProcessing;
import su.obvaza.clickhouse.transfer.processing.table.WorkshiftTableTransferProcessing;

public class TableTransferProcessingConfiguration {

  /**
   * Every processing bean below asks for an ExecutorService by type, and this is the only one
   * defined here. If another ExecutorService bean joins the context, the lookup becomes ambiguous
   * and startup fails unless one candidate is primary, qualified, or named executorService to
   * match the parameter. Spring's inferred destroy method shuts the pool down when the context
   * closes.
   */
  @Bean
  public ExecutorService transferExecutorService(
      @Value("${su.obvaza.clickhouse.data-transfer.pool.size:8}") final int threadPoolSize) {
    // The thread count is fixed at the configured size (default 8), threads are started as tasks
    // arrive, and the work queue is unbounded. With 8 threads and 20 submitted tasks, 8 run and 12
    // wait. A size of zero or less makes newFixedThreadPool throw IllegalArgumentException, and
    // the context fails to start.
    return Executors.newFixedThreadPool(threadPoolSize);
  }

  /**
   * Each bean below has the same shape: one shared Client and one shared pool, passed in that
   * order. Because the pool is shared, tasks submitted for any table compete with every other
   * table's tasks for the same threads, so one long-running table can hold back the rest.
   */
  @Bean
  public AdditionalPriceTableTransferProcessing additionalPriceTableTransferProcessing(
      final Client clickhouseClient, final ExecutorService executorService) {
    return new AdditionalPriceTableTransferProcessing(clickhouseClient, executorService);
  }

  @Bean
  public AlcoSetItemTableTransferProcessing alcoSetItemTableTransferProcessing(
      final Client clickhouseClient, final ExecutorService executorService) {
    return new AlcoSetItemTableTransferProcessing(clickhouseClient, executorService);
  }

  @Bean
  public AspectItemTableTransferProcessing aspectItemTableTransferProcessing(
      final Client clickhouseClient, final ExecutorService executorService) {
    return new AspectItemTableTransferProcessing(clickhouseClient, executorService);
  }

  @Bean
  public BonusItemTableTransferProcessing bonusItemTableTransferProcessing(
      final Client clickhouseClient, final ExecutorService executorService) {
    return new BonusItemTableTransferProcessing(clickhouseClient, executorService);
  }

  @Bean
  public ButtonTableTransferProcessing buttonTableTransferProcessing(
      final Client clickhouseClient, final ExecutorService executorService) {
    return new ButtonTableTransferProcessing(clickhouseClient, executorService);
  }

  @Bean
  public CardItemTableTransferProcessing cardItemTableTransferProcessing(
      final Client clickhouseClient, final ExecutorService executorService) {
    return new CardItemTableTransferProcessing(clickhouseClient, executorService);
  }

  @Bean
  public CashierResponseTableTransferProcessing cashierResponseTableTransferProcessing(
      final Client clickhouseClient, final ExecutorService executorService) {
    return new CashierResponseTableTransferProcessing(clickhouseClient, executorService);
  }

  @Bean
  public CertificateTableTransferProcessing certificateTableTransferProcessing(
      final Client clickhouseClient, final ExecutorService executorService) {
    return new CertificateTableTransferProcessing(clickhouseClient, executorService);
  }

  /**
   * Parameter names such as clickhouseClient play no part in injection while exactly one Client
   * bean exists, because the Client is resolved by type.
   */
  @Bean
  public ClientTableTransferProcessing clientTableTransferProcessing(final Client clickhouseClient,
      final ExecutorService executorService) {
    return new ClientTableTransferProcessing(clickhouseClient, executorService);
  }

  @Bean
  public ConsultantTableTransferProcessing consultantTableTransferProcessing(
      final Client clickhouseClient, final ExecutorService executorService) {
    return new ConsultantTableTransferProcessing(clickhouseClient, executorService);
  }

  @Bean
  public CouponItemTableTransferProcessing couponItemTableTransferProcessing(
      final Client clickhouseClient, final ExecutorService executorService) {
    return new CouponItemTableTransferProcessing(clickhouseClient, executorService);
  }

  @Bean
  public CrightsTableTransferProcessing crightsTableTransferProcessing(final Client clickhouseClient,
      final ExecutorService executorService) {
    return new CrightsTableTransferProcessing(clickhouseClient, executorService);
  }

  @Bean
  public DepartmentTableTransferProcessing departmentTableTransferProcessing(
      final Client clickhouseClient, final ExecutorService executorService) {
    return new DepartmentTableTransferProcessing(clickhouseClient, executorService);
  }

  @Bean
  public DiscItemTableTransferProcessing discItemTableTransferProcessing(
      final Client clickhouseClient, final ExecutorService executorService) {
    return new DiscItemTableTransferProcessing(clickhouseClient, executorService);
  }

  /**
   * To add a table, add a method like this one that returns the new processing class. Without a
   * bean method here, this configuration never creates the class and the registry never sees it.
   */
  @Bean
  public DocumentTableTransferProcessing documentTableTransferProcessing(
      final Client clickhouseClient, final ExecutorService executorService) {
    return new DocumentTableTransferProcessing(clickhouseClient, executorService);
  }

  @Bean
  public ExciseMarksTableTransferProcessing exciseMarksTableTransferProcessing(
      final Client clickhouseClient, final ExecutorService executorService) {
    return new ExciseMarksTableTransferProcessing(clickhouseClient, executorService);
  }

  @Bean
  public FailedInputTableTransferProcessing failedInputTableTransferProcessing(
      final Client clickhouseClient, final ExecutorService executorService) {
    return new FailedInputTableTransferProcessing(clickhouseClient, executorService);
  }

  @Bean
  public FailedMoneyItemTableTransferProcessing failedMoneyItemTableTransferProcessing(
      final Client clickhouseClient, final ExecutorService executorService) {
    return new FailedMoneyItemTableTransferProcessing(clickhouseClient, executorService);
  }

  @Bean
  public FiscalDocumentTableTransferProcessing fiscalDocumentTableTransferProcessing(
      final Client clickhouseClient, final ExecutorService executorService) {
    return new FiscalDocumentTableTransferProcessing(clickhouseClient, executorService);
  }

  @Bean
  public GiftTableTransferProcessing giftTableTransferProcessing(final Client clickhouseClient,
      final ExecutorService executorService) {
    return new GiftTableTransferProcessing(clickhouseClient, executorService);
  }

  @Bean
  public GoodsItemTableTransferProcessing goodsItemTableTransferProcessing(
      final Client clickhouseClient, final ExecutorService executorService) {
    return new GoodsItemTableTransferProcessing(clickhouseClient, executorService);
  }

  /**
   * The bean name comes from the method name, kkmTableTransferProcessing, not from the class name,
   * so any lookup by name must use this spelling.
   */
  @Bean
  public KKMTableTransferProcessing kkmTableTransferProcessing(final Client clickhouseClient,
      final ExecutorService executorService) {
    return new KKMTableTransferProcessing(clickhouseClient, executorService);
  }

  @Bean
  public MedicineTableTransferProcessing medicineTableTransferProcessing(
      final Client clickhouseClient, final ExecutorService executorService) {
    return new MedicineTableTransferProcessing(clickhouseClient, executorService);
  }

  @Bean
  public MoneyItemTableTransferProcessing moneyItemTableTransferProcessing(
      final Client clickhouseClient, final ExecutorService executorService) {
    return new MoneyItemTableTransferProcessing(clickhouseClient, executorService);
  }

  @Bean
  public NoteItemTableTransferProcessing noteItemTableTransferProcessing(
      final Client clickhouseClient, final ExecutorService executorService) {
    return new NoteItemTableTransferProcessing(clickhouseClient, executorService);
  }

  @Bean
  public OrganizationTableTransferProcessing organizationTableTransferProcessing(
      final Client clickhouseClient, final ExecutorService executorService) {
    return new OrganizationTableTransferProcessing(clickhouseClient, executorService);
  }

  @Bean
  public PartialMarkTableTransferProcessing partialMarkTableTransferProcessing(
      final Client clickhouseClient, final ExecutorService executorService) {
    return new PartialMarkTableTransferProcessing(clickhouseClient, executorService);
  }

  @Bean
  public PaymentItemTableTransferProcessing paymentItemTableTransferProcessing(
      final Client clickhouseClient, final ExecutorService executorService) {
    return new PaymentItemTableTransferProcessing(clickhouseClient, executorService);
  }

  @Bean
  public ReportTableTransferProcessing reportTableTransferProcessing(final Client clickhouseClient,
      final ExecutorService executorService) {
    return new ReportTableTransferProcessing(clickhouseClient, executorService);
  }

  /**
   * Two methods returning the same type would give two beans of that type, and both would land in
   * the registry's list.
   */
  @Bean
  public SecurityLogTableTransferProcessing securityLogTableTransferProcessing(
      final Client clickhouseClient, final ExecutorService executorService) {
    return new SecurityLogTableTransferProcessing(clickhouseClient, executorService);
  }

  @Bean
  public SoftCheckStatusTableTransferProcessing softCheckStatusTableTransferProcessing(
      final Client clickhouseClient, final ExecutorService executorService) {
    return new SoftCheckStatusTableTransferProcessing(clickhouseClient, executorService);
  }

  @Bean
  public StornoGoodsItemTableTransferProcessing stornoGoodsItemTableTransferProcessing(
      final Client clickhouseClient, final ExecutorService executorService) {
    return new StornoGoodsItemTableTransferProcessing(clickhouseClient, executorService);
  }

  @Bean
  public SupplierTableTransferProcessing supplierTableTransferProcessing(
      final Client clickhouseClient, final ExecutorService executorService) {
    return new SupplierTableTransferProcessing(clickhouseClient, executorService);
  }

  @Bean
  public UsersTableTransferProcessing usersTableTransferProcessing(final Client clickhouseClient,
      final ExecutorService executorService) {
    // Each method returns the concrete class rather than an interface, so the bean can be injected
    // elsewhere by its own type as well as collected by any interface it implements.
    return new UsersTableTransferProcessing(clickhouseClient, executorService);
  }

  @Bean
  public WorkshiftTableTransferProcessing workshiftTableTransferProcessing(
      final Client clickhouseClient, final ExecutorService executorService) {
    return new WorkshiftTableTransferProcessing(clickhouseClient, executorService);
  }

  /**
   * Listed last and out of alphabetical order. A List injection of these beans follows
   * registration order unless the beans declare an order, so moving methods in this class can
   * change the order in which the registry receives them.
   */
  @Bean
  public DiscountStatisticTableTransferProcessing discountStatisticTableTransferProcessing(
    final Client clickhouseClient, final ExecutorService executorService) {
    return new DiscountStatisticTableTransferProcessing(clickhouseClient, executorService);
  }

}
