package cz.pritanex.pritanex.listener;

import cz.pritanex.pritanex.model.BazzarItem;

public interface BazzarItemClickListener {
    void onBazzarItemClick(BazzarItem bazzarItem, int position);

    /**
     * Both click overloads are abstract, so implementers must handle the call both with and
     * without the myBazzar flag.
     */
    void onBazzarItemClick(BazzarItem bazzarItem, int position, boolean myBazzar);

    void onBazzarEditClick(BazzarItem bazzarItem, int position);

    void onBazzarDeleteClick(BazzarItem bazzarItem, int position);

    void onActionUserClick(BazzarItem bazzarItem);

    void onBazzarActionClick(BazzarItem bazzarItem, int position);

    void onRemoveBazzarFromFav(BazzarItem bazzarItem, int position);
}
