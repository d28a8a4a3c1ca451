/*
 * A ResultHandler whose answer is a list of Relay objects.
 */
package at.calnoren.ekey.hwservice.handler;

import at.calnoren.ekey.data.Relay;

import java.util.List;

public class ResultListRelayHandler extends ResultHandler<List<Relay>> {
}
