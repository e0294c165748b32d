package MisaRen;

import java.util.Map;

/**
 * Base of a table's fetch: it runs page by page while a handler leaves a continuation token in
 * the request parameter rows@next, mapping each row it reads onto the table's columns (values)
 * and pushing it to the context.
 */
public abstract class PagedRequestHandler {
  protected OperationContext context;
  protected TableInfo table;
  protected Map<String, Integer> settings;
  protected BucketCriteria criteria;
  protected FetchRequest request;
  protected String tableName;
  protected CoreConnection connection;
  protected String url;
  protected HttpConnection httpRequest;
  protected TableInfo metadata;
  protected Row values;

  void init(OperationContext context, TableInfo table, BucketCriteria criteria, FetchRequest request) {
    this.context = context;
    this.table = table;
    this.metadata = table;
    this.tableName = table.getName();
    this.criteria = criteria;
    this.request = request;
    this.connection = context.getConnection();
    this.httpRequest = new HttpConnection(context.getParameters(), ConnectionOptions.fromContext(context));
    this.values = context.getOutput();
    context.task = this;
  }

  /**
   * Fetches every page.
   */
  void fetch() throws DriverException {
    do {
      executeFetch();
    } while (!StringUtil.isEmpty(request.getParameter("rows@next")));
  }

  public abstract void executeFetch() throws DriverException;

  public abstract void runQuery() throws DriverException;

  public abstract void processRow(Row row) throws DriverException;

  /**
   * Sends the request set on httpRequest and hands the rows its handler reads to sink.
   */
  protected void dispatch(ResponseHandler handler, FetchRequest request, PagedRequestHandler sink, HttpConnection httpRequest) throws DriverException {
    for (Row row : handler.fetch(httpRequest, request)) {
      sink.processRow(row);
    }
  }
}
