package MisaRen;

/**
 * Marker interface.
 */
public interface TaggedMarker {}
