/*
 * Parses WHERE clauses with SqlParser and checks which bucket name and key prefix BucketCriteria
 * extracts after prepare().
 */
package MisaRen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

class CriteriaTest {
  private static BucketCriteria criteria(String where, Object... params) throws Exception {
    SqlStatement statement = (SqlStatement) new SqlParser("SELECT * FROM Objects WHERE " + where, List.of(params)).parse();
    BucketCriteria criteria = new BucketCriteria(statement.where);
    criteria.prepare();
    return criteria;
  }

  @Test
  void sendsTheBucketAndTheFixedStartOfKeyPatterns() throws Exception {
    // Under AND both nested conditions apply. The prefix stops at the first LIKE wildcard, so the
    // pattern with _ and % keeps only the text before the underscore.
    BucketCriteria and = criteria("Size > 1 AND (Bucket = ? AND Key LIKE ?)", "reports", "2026/j_n%");
    assertEquals("reports", and.getBucketName());
    assertEquals("2026/j", and.getPrefix());
    // A pattern that starts with a wildcard has no fixed start, so no prefix is extracted.
    assertNull(criteria("Key LIKE '%.csv'").getPrefix());
    // Under OR neither condition holds for every row, so neither a bucket nor a prefix is
    // extracted.
    BucketCriteria or = criteria("Bucket = 'a' OR Key LIKE 'x%'");
    assertNull(or.getBucketName());
    assertNull(or.getPrefix());
  }
}
