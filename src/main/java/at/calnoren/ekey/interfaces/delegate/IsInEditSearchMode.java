package at.calnoren.ekey.interfaces.delegate;

/**
 * Told when a search field starts or stops being edited.
 */
public interface IsInEditSearchMode {

    /**
     * Called when editing starts; isNotInEditSearchMode is called when it stops.
     */
    public void isInEditSearchMode();

    public void isNotInEditSearchMode();
}
