package MisaRen;

import java.util.ArrayList;
import java.util.List;

/**
 * Warnings collected while a metadata function runs.
 */
final class WarningList {
  final List<String> messages = new ArrayList<String>();

  void add(int code, int position, String message) {
    messages.add(message);
  }
}
