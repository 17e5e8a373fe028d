/*
 * Downloads subcategory/<subCateId>.json, a JSON array of link strings, into one
 * SubCategorySingleton.
 */
package com.jalvevia.nestingdoll.parser;

import android.content.Context;

import com.jalvevia.nestingdoll.helper.NetworkOperating;
import com.jalvevia.nestingdoll.subCategory.SubCategorySingleton;

import org.json.JSONArray;

public class SubCategoryParser {
    /**
     * The links of one sub-category, or none when they can't be read.
     */
    public SubCategorySingleton getSubCategoryLink(Context context, String subCateId) {
        try {
            JSONArray links = new JSONArray(NetworkOperating.getContent(context, "subcategory/" + subCateId + ".json"));
            String[] subCateLink = new String[links.length()];
            for (int i = 0; i < links.length(); i++) {
                subCateLink[i] = links.getString(i);
            }
            return new SubCategorySingleton(subCateLink);
        } catch (Exception e) {
            // Returns an empty array rather than null, so callers can read subCateLink.length
            // directly; a failed fetch looks like a category with no links.
            return new SubCategorySingleton(new String[0]);
        }
    }
}
