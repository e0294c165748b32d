/*
 * Turns SQL text into a statement tree in two passes: the constructor cuts the whole text into
 * tokens, then parse() reads them by recursive descent with pos as the cursor. Conditions nest OR
 * over AND over NOT over comparisons, and operands cover literals, parameters, scalar subqueries,
 * function calls with an optional OVER clause and column references. The cursor and the parameter
 * counter only move forward, and each ? takes the next entry of the parameters list in the order
 * the marks appear in the text.
 */
package MisaRen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Parses the SQL that the driver runs:
 * SELECT columns [FROM table [alias] [JOIN table ON condition] [WHERE condition] [GROUP BY ...]
 * [ORDER BY ...]] [UNION [ALL] SELECT ...], EXEC procedure [name = value, ...]
 * and the empty statement. Each ? takes the next parameter's value.
 */
final class SqlParser {
  /**
   * A bare word in this set is never taken as a column label or table alias, and a word token in
   * it is never read as an operand.
   */
  private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList(
      "SELECT", "FROM", "WHERE", "AND", "OR", "NOT", "LIKE", "AS", "ORDER", "GROUP", "BY", "JOIN", "ON", "UNION", "IN", "EXISTS",
      "ASC", "DESC", "NULLS", "OVER", "PARTITION"));

  /**
   * Each token is {kind, text}, where kind is string, name, number, variable, word or op; string
   * and name texts have their quotes or brackets removed.
   */
  private final List<String[]> tokens = new ArrayList<String[]>();
  private final List<Object> parameters;
  private int pos;
  /**
   * Index into parameters of the value the next ? takes.
   */
  private int nextParameter;

  SqlParser(String sql, List<Object> parameters) throws DriverException {
    this.parameters = parameters;
    // Tokenizing here means a lexical error, such as an unterminated string, throws from the
    // constructor before parse runs.
    tokenize(sql);
  }

  private void tokenize(String sql) throws DriverException {
    int i = 0;
    while (i < sql.length()) {
      char c = sql.charAt(i);
      int start = i;
      if (Character.isWhitespace(c)) {
        i++;
        continue;
      }
      // Inside a quoted string a doubled quote stands for one quote: for 'it''s', the first of the
      // pair moves i onto the second, which is appended, giving it's.
      if (c == '\'') {
        StringBuilder text = new StringBuilder();
        for (i++; ; i++) {
          if (i >= sql.length()) {
            throw ErrorFactory.create("400", "Unterminated string in the SQL.");
          }
          if (sql.charAt(i) == '\'') {
            if (i + 1 < sql.length() && sql.charAt(i + 1) == '\'') {
              i++;
            } else {
              break;
            }
          }
          text.append(sql.charAt(i));
        }
        // Steps past the closing quote.
        i++;
        tokens.add(new String[] {"string", text.toString()});
      } else if (c == '[' || c == '"') {
        int end = sql.indexOf(c == '[' ? ']' : '"', i + 1);
        if (end < 0) {
          throw ErrorFactory.create("400", "Unterminated identifier in the SQL.");
        }
        tokens.add(new String[] {"name", sql.substring(i + 1, end)});
        i = end + 1;
      } else if (Character.isDigit(c)) {
        // Digits and dots are taken in any mix, so 12.50 is one number token; a sign is never part
        // of it.
        while (i < sql.length() && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.')) {
          i++;
        }
        tokens.add(new String[] {"number", sql.substring(start, i)});
      } else if (Character.isLetter(c) || c == '_' || c == '@') {
        while (i < sql.length() && (Character.isLetterOrDigit(sql.charAt(i)) || "_@$#".indexOf(sql.charAt(i)) >= 0)) {
          i++;
        }
        String word = sql.substring(start, i);
        tokens.add(new String[] {word.startsWith("@@") ? "variable" : "word", word});
      } else {
        // Two-character operators are tried first, and != is stored as <>, so the parser only ever
        // checks for <>.
        String two = i + 1 < sql.length() ? sql.substring(i, i + 2) : "";
        String op = (two.equals("<>") || two.equals("!=") || two.equals("<=") || two.equals(">=")) ? two : String.valueOf(c);
        // Only the first character is tested, which admits <=, >= and <> because <, > and = are
        // allowed.
        if ("=<>(),.*?;".indexOf(c) < 0) {
          throw ErrorFactory.create("400", "Unexpected character ''{0}'' in the SQL.", String.valueOf(c));
        }
        tokens.add(new String[] {"op", op.equals("!=") ? "<>" : op});
        i += op.length();
      }
    }
  }

  /**
   * Returns the statement: a SqlStatement, or a StatementPair for a UNION.
   */
  Object parse() throws DriverException {
    // A leading semicolon is skipped, so text of only whitespace and ; gives an EmptyStatement.
    accept(";");
    if (pos >= tokens.size()) {
      return new EmptyStatement();
    }
    // peekWordAt compares without case, so exec and Execute are accepted too.
    Object statement = (acceptWord("EXEC") || acceptWord("EXECUTE")) ? parseExec() : parseSelect();
    // Only one UNION is read; a second one is left over and rejected below.
    if (acceptWord("UNION")) {
      boolean all = acceptWord("ALL");
      statement = new StatementPair((SqlStatement) statement, parseSelect(), all);
    }
    accept(";");
    // Any leftover token becomes a syntax error naming that token.
    if (pos < tokens.size()) {
      throw error();
    }
    return statement;
  }

  private SqlStatement parseExec() throws DriverException {
    SqlStatement statement = new SqlStatement();
    statement.procedure = parseName();
    // EXEC with nothing, or only ;, after the procedure name has no arguments.
    if (pos < tokens.size() && !peek(";")) {
      do {
        String name = parseName();
        expect("=");
        Expression value = parseOperand();
        // parseOperand returns a Literal only for a quoted string, a number, an @@ variable, NULL
        // or ?, so these are the accepted argument forms.
        if (!(value instanceof Literal)) {
          throw ErrorFactory.create("400", "The value of {0} must be a literal or a parameter.", name);
        }
        statement.arguments.set(name, ((Literal) value).getValue());
      } while (accept(","));
    }
    return statement;
  }

  private SqlStatement parseSelect() throws DriverException {
    expectWord("SELECT");
    SqlStatement statement = new SqlStatement();
    // SELECT * leaves columns empty.
    if (!accept("*")) {
      do {
        Expression item = parseOperand();
        String label = null;
        // A label follows AS, or is a bare non-keyword word: SELECT name n gives label n; a
        // bracketed label needs AS.
        if (acceptWord("AS") || (isWord() && !KEYWORDS.contains(text().toUpperCase()))) {
          label = parseName();
        }
        statement.columns.add(item instanceof SubqueryExpression ? new SubqueryOperand((SubqueryExpression) item, label) : new SimpleExpression(item, label));
      } while (accept(","));
    }
    if (acceptWord("FROM")) {
      statement.table = parseName();
      // Dotted parts are joined back, so FROM a.b.c sets table to a.b.c.
      while (accept(".")) {
        statement.table += "." + parseName();
      }
      statement.alias = parseAlias();
      // Each JOIN hangs off the previously joined statement, so t1 JOIN t2 ON x JOIN t3 ON y gives
      // the chain t1, t2, t3.
      for (SqlStatement last = statement; acceptWord("JOIN") || (acceptWord("INNER") && acceptWord("JOIN")); ) {
        SqlStatement joined = new SqlStatement();
        joined.table = parseName();
        joined.alias = parseAlias();
        expectWord("ON");
        last.setJoin(new Join(joined, parseOr()));
        last = joined;
      }
      // WHERE, GROUP BY and ORDER BY are read only after FROM; without FROM they stay unread and
      // parse() rejects them.
      if (acceptWord("WHERE")) {
        statement.where = parseOr();
      }
      if (acceptWord("GROUP")) {
        expectWord("BY");
        statement.groupBy = new NodeList<Expression>();
        do {
          statement.groupBy.add(parseOperand());
        } while (accept(","));
      }
      statement.orderBy = parseOrderBy();
    }
    return statement;
  }

  // ORDER BY expr [ASC|DESC] [NULLS FIRST|LAST], ...; null when there is none
  private NodeList<SortSpec> parseOrderBy() throws DriverException {
    if (!acceptWord("ORDER")) {
      return null;
    }
    expectWord("BY");
    NodeList<SortSpec> specs = new NodeList<SortSpec>();
    do {
      Expression expression = parseOperand();
      // DESC is checked first; otherwise an optional ASC is consumed.
      SortDirection direction = acceptWord("DESC") ? SortDirection.Desc : SortDirection.Asc;
      if (direction == SortDirection.Asc) {
        acceptWord("ASC");
      }
      // NULLs sort low unless NULLS FIRST or LAST says otherwise
      boolean nullsHigh = false;
      if (acceptWord("NULLS")) {
        boolean last = acceptWord("LAST");
        if (!last) {
          expectWord("FIRST");
        }
        // nullsHigh is true when NULLs must rank highest to land where asked: ASC NULLS LAST gives
        // true == true, DESC NULLS FIRST gives false == false, both true; the other two pairs give
        // false.
        nullsHigh = last == (direction == SortDirection.Asc);
      }
      specs.add(new SortSpec(expression, direction, nullsHigh));
    } while (accept(","));
    return specs;
  }

  private String parseAlias() throws DriverException {
    // Same rule as a column label: AS, or a bare word outside KEYWORDS.
    return (acceptWord("AS") || (isWord() && !KEYWORDS.contains(text().toUpperCase()))) ? parseName() : null;
  }

  private Expression parseOr() throws DriverException {
    // OR binds loosest and groups left, so a OR b OR c becomes OR(OR(a, b), c).
    Expression left = parseAnd();
    while (acceptWord("OR")) {
      left = new Condition("OR", left, parseAnd());
    }
    return left;
  }

  private Expression parseAnd() throws DriverException {
    Expression left = parseNot();
    while (acceptWord("AND")) {
      left = new Condition("AND", left, parseNot());
    }
    return left;
  }

  private Expression parseNot() throws DriverException {
    if (acceptWord("NOT")) {
      // NOT recurses into itself, so NOT NOT x nests two NOT nodes.
      return new Condition("NOT", parseNot(), null);
    }
    // An opening parenthesis groups a condition unless SELECT follows, in which case it is a
    // scalar subquery left to parseOperand, as in (SELECT ...) = 1.
    if (peek("(") && !peekWordAt(pos + 1, "SELECT")) {
      pos++;
      Expression condition = parseOr();
      expect(")");
      return condition;
    }
    if (acceptWord("EXISTS")) {
      expect("(");
      SqlStatement query = parseSelect();
      expect(")");
      return new ExistsCondition(query);
    }
    Expression left = parseOperand();
    // A NOT after the left operand applies only to LIKE and IN; x NOT = 1 reaches the error below.
    boolean not = acceptWord("NOT");
    Expression condition = null;
    if (acceptWord("LIKE")) {
      condition = new ComparisonCondition("LIKE", left, parseOperand());
    } else if (acceptWord("IN")) {
      expect("(");
      if (peekWordAt(pos, "SELECT")) {
        condition = new InSubqueryCondition(left, parseSelect());
      } else {
        // The targets are built before the Condition exists, so their parent link is set once the
        // Condition is made.
        InTargetsExpression targets = new InTargetsExpression(null);
        do {
          targets.add(parseOperand());
        } while (accept(","));
        condition = new Condition("IN", left, targets);
        targets.parent = (Condition) condition;
      }
      expect(")");
    }
    if (condition != null) {
      return not ? new Condition("NOT", condition, null) : condition;
    }
    for (String op : new String[] {"=", "<>", "<=", ">=", "<", ">"}) {
      if (!not && accept(op)) {
        return new ComparisonCondition(op, left, parseOperand());
      }
    }
    throw error();
  }

  private Expression parseOperand() throws DriverException {
    if (pos >= tokens.size()) {
      throw error();
    }
    // The token is consumed up front; the fall-through at the end steps back so the error names
    // it.
    String[] token = tokens.get(pos++);
    switch (token[0]) {
      case "string":
        return new Literal(LiteralType.STRING, token[1]);
      case "number":
        return new Literal(LiteralType.NUMBER, token[1]);
      case "variable":
        return new Literal(LiteralType.VARIABLE, token[1]);
      case "op":
        if (token[1].equals("?")) {
          // Parameters are counted from 1 in the message: a third ? with two values set reports
          // parameter 3.
          if (nextParameter >= parameters.size()) {
            throw ErrorFactory.create("400", "No value is set for parameter {0}.", nextParameter + 1);
          }
          return Literal.of(parameters.get(nextParameter++));
        }
        // A parenthesis not followed by SELECT is not an operand and falls through to the error.
        if (token[1].equals("(") && peekWordAt(pos, "SELECT")) {
          SqlStatement query = parseSelect();
          expect(")");
          return new SubqueryExpression(query);
        }
        break;
      default:
        // Word and name tokens reach here; NULL is matched without case, so [null] is also the
        // null literal.
        if (token[1].equalsIgnoreCase("NULL")) {
          return Literal.of(null);
        }
        // Only word tokens are blocked as keywords, so a bracketed [ORDER] is still an operand.
        if (KEYWORDS.contains(token[1].toUpperCase()) && token[0].equals("word")) {
          break;
        }
        // A word or name followed by ( is a function call; a bare * argument, as in COUNT(*), is
        // passed as the literal "*".
        if (accept("(")) {
          NodeList<Expression> arguments = new NodeList<Expression>();
          if (!accept(")")) {
            do {
              arguments.add(accept("*") ? Literal.of("*") : parseOperand());
            } while (accept(","));
            expect(")");
          }
          FunctionCall call = new FunctionCall(token[1], arguments);
          // OVER ( [PARTITION BY ...] [ORDER BY ...] ), where both parts may be left out.
          if (acceptWord("OVER")) {
            expect("(");
            NodeList<Expression> partition = null;
            if (acceptWord("PARTITION")) {
              expectWord("BY");
              partition = new NodeList<Expression>();
              do {
                partition.add(parseOperand());
              } while (accept(","));
            }
            call.over = new WindowOrderClause(partition, parseOrderBy(), call);
            expect(")");
          }
          return call;
        }
        // A qualified reference t.col takes exactly one dot.
        if (accept(".")) {
          return new ColumnReference(new TargetColumn(token[1], parseName()));
        }
        return new ColumnReference(new TargetColumn(null, token[1]));
    }
    pos--;
    throw error();
  }

  private String parseName() throws DriverException {
    // Accepts a word, keywords included, or a bracketed or double-quoted name.
    if (!isWord() && !(pos < tokens.size() && tokens.get(pos)[0].equals("name"))) {
      throw error();
    }
    return tokens.get(pos++)[1];
  }

  private boolean isWord() {
    return pos < tokens.size() && tokens.get(pos)[0].equals("word");
  }

  private String text() {
    return tokens.get(pos)[1];
  }

  private boolean peek(String op) {
    return pos < tokens.size() && tokens.get(pos)[0].equals("op") && text().equals(op);
  }

  private boolean peekWordAt(int at, String word) {
    return at < tokens.size() && tokens.get(at)[0].equals("word") && tokens.get(at)[1].equalsIgnoreCase(word);
  }

  private boolean accept(String op) {
    if (peek(op)) {
      pos++;
      return true;
    }
    return false;
  }

  private boolean acceptWord(String word) {
    if (peekWordAt(pos, word)) {
      pos++;
      return true;
    }
    return false;
  }

  private void expect(String op) throws DriverException {
    if (!accept(op)) {
      throw error();
    }
  }

  private void expectWord(String word) throws DriverException {
    if (!acceptWord(word)) {
      throw error();
    }
  }

  /**
   * The message names the current token's text, or reports the end of the SQL when none is left.
   */
  private DriverException error() {
    return pos < tokens.size()
        ? ErrorFactory.create("400", "Syntax error near ''{0}''.", tokens.get(pos)[1])
        : ErrorFactory.create("400", "Unexpected end of the SQL.");
  }
}
