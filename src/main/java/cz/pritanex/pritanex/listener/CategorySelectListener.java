/*
 * Receives either one chosen Category or a list of them for multiple selection.
 */
package cz.pritanex.pritanex.listener;

import cz.pritanex.pritanex.model.Category;

import java.util.List;

public interface CategorySelectListener {
    void onSelectCategory(Category category);

    void onMultipleSelectCategories(List<Category> categories);
}
