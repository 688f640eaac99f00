/*
 * Reports a chosen item state as a boxed Integer, so null can be passed.
 */
package cz.pritanex.pritanex.listener;

public interface BazzarStateSelectListener {
    void onSelectBazzarItemState(Integer bazzarItemState);
}
