/*
 * Holds one list's categories as two parallel arrays, kept by reference. Both arrays must have the
 * same length, and lists of SubCategorySingleton line up with them by index.
 */
package com.jalvevia.nestingdoll.subCategory;

/**
 * The categories of one list: cateName[i] and subCateId[i] belong to the same category.
 */
public class CategoryWork {
    public String[] cateName;
    public String[] subCateId;

    public CategoryWork(String[] cateName, String[] subCateId) {
        this.cateName = cateName;
        this.subCateId = subCateId;
    }
}
