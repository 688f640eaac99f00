package cz.pritanex.pritanex.listener;

/**
 * Passes a chosen date as a String rather than as a date type.
 */
public interface DateSelectListener {
    void onDateSelect(String date);
}
