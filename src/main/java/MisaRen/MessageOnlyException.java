/*
 * Driver exception built from a message alone, passing an empty first argument.
 */
package MisaRen;

public class MessageOnlyException extends DriverException {
	public MessageOnlyException(String message) {
		super("",message);
	}
}
