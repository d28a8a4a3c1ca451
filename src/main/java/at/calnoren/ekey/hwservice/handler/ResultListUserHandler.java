/*
 * A ResultHandler whose answer is a list of User objects.
 */
package at.calnoren.ekey.hwservice.handler;

import at.calnoren.ekey.data.User;

import java.util.List;

public class ResultListUserHandler extends ResultHandler<List<User>> {
}
