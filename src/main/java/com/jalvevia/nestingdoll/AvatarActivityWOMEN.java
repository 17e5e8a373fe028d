package com.jalvevia.nestingdoll;

/**
 * The man avatar screen, showing the women lists.
 */
public class AvatarActivityWOMEN extends AvatarActivityMAN {
    {
        categoryWork = CategoryActivity.categoryWork_WOMEN_;
        subCategoryList = CategoryActivity.subCategory_WOMEN_SingletonList;
    }
}
