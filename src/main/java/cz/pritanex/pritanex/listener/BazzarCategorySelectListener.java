/*
 * Receives category choices in three shapes: a list of BazzarCategory values, a single parent
 * category, or a single sub-category.
 */
package cz.pritanex.pritanex.listener;

import cz.pritanex.pritanex.model.BazzarCategory;

import java.util.List;

public interface BazzarCategorySelectListener {
    void onSelectBazzarCategories(List<BazzarCategory> bazzarCategories);

    void onSelectParentBazzarCategory(BazzarCategory parentCategory);

    void onSelectParentBazzarSubCategory(BazzarCategory subChildCategory);
}
