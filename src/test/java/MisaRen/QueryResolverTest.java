/*
 * Resolves a four-table join chain against empty schema metadata through an
 * ErrorCollectingVisitor. It checks that each missing table is reported exactly once, in the order
 * in which the tables appear in the join.
 */
package MisaRen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class QueryResolverTest {
  @Test
  void resolvesEachTableOfAJoinChainOnce() throws Exception {
    SqlStatement statement = (SqlStatement) new SqlParser("SELECT * FROM A JOIN B ON B.x = A.x JOIN C ON C.x = B.x JOIN D ON D.x = C.x", List.of()).parse();
    List<Exception> errors = new ArrayList<Exception>();
    // Errors go into the list instead of ending the walk, so all four tables are reached and
    // compared.
    new ErrorCollectingVisitor(new QueryResolver(), errors, new ResolveContext(new SchemaMetadata(null))).visitStatement(statement);
    List<String> messages = new ArrayList<String>();
    for (Exception error : errors) {
      messages.add(error.getMessage());
    }
    assertEquals(List.of("The table A does not exist.", "The table B does not exist.", "The table C does not exist.", "The table D does not exist."), messages);
  }
}
