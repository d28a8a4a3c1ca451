/*
 * A ResultHandler whose answer is one BtDevice, as login gives.
 */
package at.calnoren.ekey.hwservice.handler;

import at.calnoren.ekey.data.BtDevice;

public class ResultDeviceHandler extends ResultHandler<BtDevice> {
}
