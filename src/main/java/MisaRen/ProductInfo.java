package MisaRen;

import java.io.InputStream;
import java.util.Properties;

/**
 * The product information, read from the resource product.properties beside this class.
 */
public final class ProductInfo {
  private static final ProductInfo DEFAULT = new ProductInfo();

  private final Properties values = new Properties();

  private ProductInfo() {
    try (InputStream in = ProductInfo.class.getResourceAsStream("product.properties")) {
      values.load(in);
    } catch (Exception ex) {
      throw new IllegalStateException("The product information could not be read.", ex);
    }
  }

  public static ProductInfo getDefault() {
    return DEFAULT;
  }

  /**
   * Returns the named value, by its name in any case; a name the file does not hold gives "".
   */
  public static String get(String name) {
    for (String key : DEFAULT.values.stringPropertyNames()) {
      if (key.equalsIgnoreCase(name)) {
        return DEFAULT.values.getProperty(key);
      }
    }
    return "";
  }
}
