package MisaRen;

/**
 * The direction of a sort key.
 */
enum SortDirection {
  Asc,
  Desc
}
