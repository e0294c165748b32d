package MisaRen;

import java.util.ArrayList;

/**
 * A list of nodes of a statement.
 */
class NodeList<T> extends ArrayList<T> {
}
