/*
 * A ResultHandler whose answer is a list of Access rights.
 */
package at.calnoren.ekey.hwservice.handler;

import at.calnoren.ekey.data.Access;

import java.util.List;

public class ResultListAccessHandler extends ResultHandler<List<Access>> {
}
