package MisaRen;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows a plan node works on.
 */
class ExecutionState {
  final List<Row> rows = new ArrayList<Row>();
  final CoreConnection connection;

  ExecutionState(CoreConnection connection) {
    this.connection = connection;
  }
}
