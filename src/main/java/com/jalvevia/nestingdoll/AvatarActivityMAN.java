/*
 * Shows the loaded man categories as text rows, each a name followed by its links one per line.
 * Both list references are read from CategoryActivity's static fields when the activity object is
 * constructed, so they must be set before it is started. onCreate builds the rows and shows them
 * in a ListView made in code, with no layout file.
 */
package com.jalvevia.nestingdoll;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalvevia.nestingdoll.subCategory.CategoryWork;
import com.jalvevia.nestingdoll.subCategory.SubCategorySingleton;

import java.util.ArrayList;

/**
 * Shows the man lists that CategoryActivity loaded: one row per category, its name and its links.
 */
public class AvatarActivityMAN extends Activity {
    CategoryWork categoryWork = CategoryActivity.categoryWork_MAN_;
    ArrayList<SubCategorySingleton> subCategoryList = CategoryActivity.subCategory_MAN_SingletonList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList<String> rows = new ArrayList<String>();
        // The loop is bounded by subCategoryList, so cateName must be at least as long. For
        // example, name Dress with links {link-b} gives the row "Dress\nlink-b", and a category
        // with no links gives "Dress\n".
        for (int i = 0; i < subCategoryList.size(); i++) {
            rows.add(categoryWork.cateName[i] + "\n" + TextUtils.join("\n", subCategoryList.get(i).subCateLink));
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(listView);
    }
}
