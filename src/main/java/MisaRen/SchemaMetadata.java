package MisaRen;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The tables and procedures of the schema: the built-in definitions in schema.txt beside this
 * class, then every *.txt schema file in the Location folder. A definition file holds lines
 * "table NAME" or "procedure NAME", each followed by its lines "column NAME TYPE [attr=value]",
 * "input NAME TYPE", "output NAME TYPE" and "set NAME VALUE" (a setting of its request).
 */
public class SchemaMetadata {
  private final Map<String, TableInfo> tables = new TreeMap<String, TableInfo>(String.CASE_INSENSITIVE_ORDER);

  public SchemaMetadata(String location) {
    try {
      load(new InputStreamReader(SchemaMetadata.class.getResourceAsStream("schema.txt"), StandardCharsets.UTF_8));
      File[] files = StringUtil.isEmpty(location) ? null : new File(location).listFiles((dir, name) -> name.toLowerCase().endsWith(".txt"));
      if (files != null) {
        for (File file : files) {
          load(Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8));
        }
      }
    } catch (Exception ex) {
      throw new IllegalStateException("The schema definitions could not be read: " + StringUtil.messageOf(ex), ex);
    }
  }

  private void load(Reader source) throws Exception {
    try (BufferedReader reader = new BufferedReader(source)) {
      TableInfo current = null;
      String line;
      while ((line = reader.readLine()) != null) {
        String[] words = line.trim().split("\\s+");
        if (words[0].isEmpty() || words[0].startsWith("#")) {
          continue;
        }
        switch (words[0]) {
          case "table":
            current = new TableInfo(words[1]);
            tables.put(words[1], current);
            break;
          case "procedure":
            current = new ProcedureInfo(words[1]);
            tables.put(words[1], current);
            break;
          case "set":
            current.getSettings().put(words[1], line.trim().substring(line.trim().indexOf(words[1]) + words[1].length()).trim());
            break;
          case "input":
          case "output":
            current.getColumns().add(new ProcedureParameter(current.getName(), current.getColumns().size() + 1,
                words[0].equals("input") ? DatabaseMetaData.procedureColumnIn : DatabaseMetaData.procedureColumnOut, words[1], words[2]));
            break;
          default:
            ColumnInfo column = new ColumnInfo(words[1], words[2]);
            for (int i = 3; i < words.length; i++) {
              int eq = words[i].indexOf('=');
              column.setAttribute(words[i].substring(0, eq), words[i].substring(eq + 1));
            }
            current.getColumns().add(column);
            break;
        }
      }
    }
  }

  /**
   * Returns the table or procedure of that name in any case, or null.
   */
  public TableInfo getTable(String name) {
    return tables.get(name);
  }

  public ProcedureInfo[] getProcedures(String catalog, String schema) {
    List<ProcedureInfo> procedures = new ArrayList<ProcedureInfo>();
    for (TableInfo table : tables.values()) {
      if (table instanceof ProcedureInfo) {
        procedures.add((ProcedureInfo) table);
      }
    }
    return procedures.toArray(new ProcedureInfo[0]);
  }

  public ProcedureParameter[] getProcedureParameters(String catalog, String schema, String procedure) throws DriverException {
    TableInfo table = tables.get(procedure);
    if (!(table instanceof ProcedureInfo)) {
      throw ErrorFactory.create("404", "The procedure {0} does not exist.", procedure);
    }
    return table.getColumns().toArray(new ProcedureParameter[0]);
  }
}
