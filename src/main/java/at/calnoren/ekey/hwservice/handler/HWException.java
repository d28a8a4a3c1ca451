package at.calnoren.ekey.hwservice.handler;

import at.calnoren.ekey.data.enums.HWExceptionEnum;

/**
 * Error answered by the device, or a failed connection to it.
 */
public class HWException extends Exception {

    private final HWExceptionEnum errorType;

    public HWException(HWExceptionEnum errorType) {
        // The message is the enum constant's name, so a log shows which error it was.
        super(errorType.name());
        this.errorType = errorType;
    }

    public HWExceptionEnum getErrorType() {
        return errorType;
    }
}
