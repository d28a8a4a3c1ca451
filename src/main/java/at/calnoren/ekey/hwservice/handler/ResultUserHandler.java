/*
 * A ResultHandler whose answer is one User, as createUser gives.
 */
package at.calnoren.ekey.hwservice.handler;

import at.calnoren.ekey.data.User;

public class ResultUserHandler extends ResultHandler<User> {
}
