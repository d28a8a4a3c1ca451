/*
 * Named outcomes, each tied to an integer status code. getEnumByValue turns a received code into
 * its constant by scanning values() in declaration order. Codes must stay unique, because with a
 * duplicate the later constant could never be found by lookup.
 */
package at.calnoren.ekey.data.enums;

public enum HWExceptionEnum {

    NoConnection(0),
    ConnectionTimeout(1),

    Ok(200),
    Created(201),
    LastAccessDeleted(202),
    NotFound(401),
    AccessDenied(402),
    AccessBlocked(403),
    MaxReached(405),
    ScanTimeout(406),
    AccessProtected(407),
    PairControlUnitFirst(410),
    EnterCodeOnControlUnit(411),
    NotCompatibleFingerScanner(412),
    FunctionNotAllowed(413),
    CodeIdentical(414),
    DeserializationFailed(600),
    Unkown(666);

    private final int statusCode;

    private HWExceptionEnum(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * This does a linear search by code. Any code that is not listed maps to Unkown.
     */
    public static HWExceptionEnum getEnumByValue(int value) {
        for (HWExceptionEnum e : values()) {
            if (e.getStatusCode() == value) {
                return e;
            }
        }
        return Unkown;
    }

}
