package cz.pritanex.pritanex.listener;

/**
 * Single-method callback that passes a search String to its implementer.
 */
public interface ChatSearchChangeListener {
    void onSearchChange(String search);
}
