/*
 * Enum of four constants named after the HTTP methods GET, PUT, POST and DELETE.
 */
package at.calnoren.ekey.hwservice.bluetooth;

public enum BluetoothAction {
	GET,
	PUT,
	POST,
	DELETE;
}
