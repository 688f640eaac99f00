package cz.pritanex.pritanex.listener;

import cz.pritanex.pritanex.model.Fishing;

import java.util.List;

public interface FishingSelectListener {
    void onSelectFishing(Fishing fishing);

    /**
     * Same single and multiple pair as FishSelectListener, over Fishing items.
     */
    void onMultipleSelectFishing(List<Fishing> fishings);
}
