/*
 * The instance initializer runs after the superclass field initializers, so it replaces the man
 * lists before onCreate builds rows from them.
 */
package com.jalvevia.nestingdoll;

/**
 * The avatar screen for the women lists: the man screen, pointed at the women lists.
 */
public class AvatarActivityWOMEN extends AvatarActivityMAN {
    {
        categoryWork = CategoryActivity.categoryWork_WOMEN_;
        subCategoryList = CategoryActivity.subCategory_WOMEN_SingletonList;
    }
}
