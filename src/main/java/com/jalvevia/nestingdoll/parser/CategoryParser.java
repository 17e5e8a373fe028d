/*
 * Downloads category/<tag>.json, an array of objects with cateName and subCateId, into a new
 * CategoryWork. The result is then published to CategoryActivity's static field for that tag.
 */
package com.jalvevia.nestingdoll.parser;

import android.content.Context;

import com.jalvevia.nestingdoll.CategoryActivity;
import com.jalvevia.nestingdoll.helper.NetworkOperating;
import com.jalvevia.nestingdoll.subCategory.CategoryWork;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryParser {
    /**
     * Fetches the categories of one tag into CategoryActivity.categoryWork_MAN_ (tag categoryManTAG)
     * or categoryWork_WOMEN_ (any other tag) and returns their count, or 0 when they can't be read.
     */
    public int getCategoryName(Context context, int categoryTAG) {
        try {
            JSONArray categories = new JSONArray(NetworkOperating.getContent(context, "category/" + categoryTAG + ".json"));
            // The object is filled completely before it is published, so a failure partway through
            // leaves the static field holding its previous value.
            CategoryWork categoryWork = new CategoryWork(new String[categories.length()], new String[categories.length()]);
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                categoryWork.cateName[i] = category.getString("cateName");
                categoryWork.subCateId[i] = category.getString("subCateId");
            }
            // Any tag other than categoryManTAG, even one with no meaning, goes to the women
            // field.
            if (categoryTAG == CategoryActivity.categoryManTAG) {
                CategoryActivity.categoryWork_MAN_ = categoryWork;
            } else {
                CategoryActivity.categoryWork_WOMEN_ = categoryWork;
            }
            // An empty array stores an empty CategoryWork and still returns 0, the same count a
            // failure gives.
            return categories.length();
        } catch (Exception e) {
            return 0;
        }
    }
}
