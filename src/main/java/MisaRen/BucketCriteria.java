package MisaRen;

/**
 * The conditions of a query that a listing sends to the service: Bucket = value and
 * the fixed start of Key LIKE pattern, among those joined by AND.
 */
public class BucketCriteria {
  private final Expression where;
  private String bucketName;
  private String prefix;

  public BucketCriteria(Expression where) {
    this.where = where;
  }

  public void prepare() {
    bucketName = null;
    prefix = null;
    collect(where);
  }

  private void collect(Expression condition) {
    if (!(condition instanceof Condition)) {
      return;
    }
    Condition c = (Condition) condition;
    if ("AND".equals(c.getOperator())) {
      collect(c.getLeft());
      collect(c.getRight());
    } else if (c instanceof ComparisonCondition && c.getLeft() instanceof ColumnReference && c.getRight() instanceof Literal) {
      String column = ((ColumnReference) c.getLeft()).getColumn().getName();
      String value = ((Literal) c.getRight()).getText();
      if ("=".equals(c.getOperator()) && column.equalsIgnoreCase("Bucket")) {
        bucketName = value;
      } else if ("LIKE".equals(c.getOperator()) && column.equalsIgnoreCase("Key")) {
        // Only the text before the first wildcard is a prefix of every match
        String fixed = value.split("[%_]", 2)[0];
        prefix = fixed.isEmpty() ? null : fixed;
      }
    }
  }

  public String getBucketName() {
    return bucketName;
  }

  public String getPrefix() {
    return prefix;
  }
}
