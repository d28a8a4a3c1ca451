package at.calnoren.ekey.hwservice.handler;

/**
 * onResult always receives null, the only value of Void.
 */
public class ResultVoidHandler extends ResultHandler<Void> {

    public ResultVoidHandler() {
        super();
    }

    /**
     * @param timeout milliseconds to wait for the answer, 0 waits without limit
     */
    public ResultVoidHandler(long timeout) {
        super(timeout);
    }
}
