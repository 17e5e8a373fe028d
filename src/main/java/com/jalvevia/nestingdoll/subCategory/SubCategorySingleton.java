/*
 * Holds the links of one category; lists of these line up by index with a CategoryWork.
 */
package com.jalvevia.nestingdoll.subCategory;

/**
 * The sub-category links of one category.
 */
public class SubCategorySingleton {
    public String[] subCateLink;

    public SubCategorySingleton(String[] subCateLink) {
        this.subCateLink = subCateLink;
    }
}
