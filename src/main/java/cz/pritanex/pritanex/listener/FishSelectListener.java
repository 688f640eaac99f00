/*
 * Receives either one chosen Fish or a list of them.
 */
package cz.pritanex.pritanex.listener;

import cz.pritanex.pritanex.model.Fish;

import java.util.List;

/**
 * Receives either one chosen Fishing value or a list of them.
 */
public interface FishSelectListener {
    void onSelectFish(Fish fish);

    void onMultipleSelectFishes(List<Fish> fishes);
}
