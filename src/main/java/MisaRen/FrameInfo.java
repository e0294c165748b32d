package MisaRen;

/**
 * The frame of a window: how many rows and children it spans.
 */
class FrameInfo {
  final int cardinality;
  final int children;

  FrameInfo(int cardinality, int children) {
    this.cardinality = cardinality;
    this.children = children;
  }
}
