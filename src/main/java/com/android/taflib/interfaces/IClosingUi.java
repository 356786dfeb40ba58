package com.android.taflib.interfaces;

/**
 * Lets components register to be told before the UI closes, for example to flush state.
 */
public interface IClosingUi {
    /**
     * This method allows add a listener to know when the Gtaf finish
     */
    void addClosingUiListener(ClosingUiListener listener);

    /**
     * This method allows remove a listener to know when the Gtaf finish
     */
    void removeClosingUiListener(ClosingUiListener listener);

    /**
     * Implementations are notified through onCloseQuery before the UI finishes.
     */
    interface ClosingUiListener{
        /**
         * This method is called before Gtaf ends
         */
        void onCloseQuery();
    }
}
