package MisaRen;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the rows of a configuration: one property a line, tab-separated fields (0 name, 1 type,
 * 2 category, 3 default, 4 choices, 5 description, 6 required, 7 visible). Fields a line leaves
 * out read as "", up to the 18 fields of a row.
 */
public final class ConfigurationReader {
  public static final int FIELD_COUNT = 18;

  private final List<String[]> rows = new ArrayList<String[]>();
  private int position = -1;

  ConfigurationReader(InputStream in) {
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
      String line;
      while ((line = reader.readLine()) != null) {
        if (line.isEmpty() || line.startsWith("#")) {
          continue;
        }
        String[] fields = Arrays.copyOf(line.split("\t", -1), FIELD_COUNT);
        for (int i = 0; i < FIELD_COUNT; i++) {
          if (fields[i] == null) {
            fields[i] = "";
          }
        }
        rows.add(fields);
      }
    } catch (Exception ex) {
      throw new IllegalStateException("The configuration could not be read.", ex);
    }
  }

  public boolean next() {
    return ++position < rows.size();
  }

  public String getField(int index) {
    return rows.get(position)[index];
  }

  public boolean isVisible() {
    return "true".equalsIgnoreCase(getField(7));
  }
}
