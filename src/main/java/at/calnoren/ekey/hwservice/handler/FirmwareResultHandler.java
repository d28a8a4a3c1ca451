package at.calnoren.ekey.hwservice.handler;

/**
 * The result carries no value, only success or an error.
 */
public class FirmwareResultHandler extends ResultHandler<Void> {

    /**
     * A firmware transfer takes as long as it takes, so it waits without limit.
     */
    public FirmwareResultHandler() {
        super(0);
    }

    /**
     * @param total    number of blocks to transfer
     * @param progress blocks transferred so far
     */
    protected void onProgress(int total, int progress) {
    }
}
