package MisaRen;

/**
 * Reads the rows of a custom table: the elements at its repeatelementxpath in the XML object.
 */
class CustomTableHandler extends ResponseHandler {
}
