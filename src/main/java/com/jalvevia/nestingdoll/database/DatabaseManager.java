/*
 * Keeps one helper for the whole process: the application calls initializeInstance at start, and
 * callers then pass getInstance().openDatabase() into the other methods. A list is stored by
 * insertCate_SubCateData and read back by retrieveCategoryData and then retrieveSubCategoryData,
 * which needs the categories to know which ids to look up. Inserting only appends rows, so a list
 * must be cleared with dropTableMan or dropTableWomen before it is stored again, or its rows are
 * doubled. Rows keep the order of the list indexes, which the avatar screens pair up by index.
 */
package com.jalvevia.nestingdoll.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvevia.nestingdoll.subCategory.CategoryWork;
import com.jalvevia.nestingdoll.subCategory.SubCategorySingleton;

import java.util.ArrayList;

/**
 * The app's SQLite cache of the category lists: a category table (cateName, subCateId) and a
 * sub-category table (subCateId, link) for each of man and women.
 */
public class DatabaseManager extends SQLiteOpenHelper {
    /**
     * Null until initializeInstance runs; getInstance returns whatever was last set.
     */
    private static DatabaseManager instance;

    private DatabaseManager(Context context) {
        super(context, "nestingdoll.db", null, 1);
    }

    /**
     * Called by the application when it starts, so the manager always serves that application.
     */
    public static synchronized void initializeInstance(Context context) {
        // Each call builds a new helper and replaces the old one. Taking the application context
        // means an activity passed in is not kept alive by this static field.
        instance = new DatabaseManager(context.getApplicationContext());
    }

    public static synchronized DatabaseManager getInstance() {
        return instance;
    }

    /**
     * On the first open of a new file, SQLiteOpenHelper runs onCreate to make the tables; later
     * calls return the database it already holds open.
     */
    public SQLiteDatabase openDatabase() {
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Makes four tables, ManCategory, ManSubCategory, WomenCategory and WomenSubCategory,
        // whose names callers pass in as strings. No column has a key or constraint, so duplicate
        // rows are accepted.
        for (String prefix : new String[]{"Man", "Women"}) {
            db.execSQL("CREATE TABLE " + prefix + "Category (cateName TEXT, subCateId TEXT)");
            db.execSQL("CREATE TABLE " + prefix + "SubCategory (subCateId TEXT, link TEXT)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores each category and, under its subCateId, the links of subCategoryList at its index.
     */
    public void insertCate_SubCateData(SQLiteDatabase db, CategoryWork categoryWork, String categoryTable,
                                       ArrayList<SubCategorySingleton> subCategoryList, String subCategoryTable) {
        // All rows go in one transaction: an exception before setTransactionSuccessful makes
        // endTransaction roll back, so a list that throws partway is not committed.
        db.beginTransaction();
        try {
            // Index i of subCategoryList must belong to category i, and each link row repeats that
            // category's subCateId. For example, category Cached with id c1 and links
            // {cached-link} gives one category row and the link row (c1, cached-link).
            for (int i = 0; i < subCategoryList.size(); i++) {
                ContentValues category = new ContentValues();
                category.put("cateName", categoryWork.cateName[i]);
                category.put("subCateId", categoryWork.subCateId[i]);
                db.insert(categoryTable, null, category);
                for (String link : subCategoryList.get(i).subCateLink) {
                    ContentValues subCategory = new ContentValues();
                    subCategory.put("subCateId", categoryWork.subCateId[i]);
                    subCategory.put("link", link);
                    db.insert(subCategoryTable, null, subCategory);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public CategoryWork retrieveCategoryData(SQLiteDatabase db, String categoryTable) {
        // Ordered by rowid, which follows insertion order, so index i here is the index the
        // category was stored at.
        Cursor cursor = db.query(categoryTable, new String[]{"cateName", "subCateId"}, null, null, null, null, "rowid");
        try {
            // Both arrays are sized from the row count and filled by cursor position, so an empty
            // table gives two empty arrays, not null.
            CategoryWork categoryWork = new CategoryWork(new String[cursor.getCount()], new String[cursor.getCount()]);
            while (cursor.moveToNext()) {
                categoryWork.cateName[cursor.getPosition()] = cursor.getString(0);
                categoryWork.subCateId[cursor.getPosition()] = cursor.getString(1);
            }
            return categoryWork;
        } finally {
            // Closed in finally so the cursor is released even when a read throws.
            cursor.close();
        }
    }

    /**
     * One entry per category of categoryWork, in its order.
     */
    public ArrayList<SubCategorySingleton> retrieveSubCategoryData(SQLiteDatabase db, String subCategoryTable,
                                                                  CategoryWork categoryWork) {
        ArrayList<SubCategorySingleton> subCategoryList = new ArrayList<SubCategorySingleton>();
        // Runs one query per category, in categoryWork's order. A category without link rows gets
        // an empty array, and two categories sharing a subCateId both get every link stored under
        // it.
        for (String subCateId : categoryWork.subCateId) {
            Cursor cursor = db.query(subCategoryTable, new String[]{"link"}, "subCateId = ?",
                    new String[]{subCateId}, null, null, "rowid");
            try {
                String[] subCateLink = new String[cursor.getCount()];
                while (cursor.moveToNext()) {
                    subCateLink[cursor.getPosition()] = cursor.getString(0);
                }
                subCategoryList.add(new SubCategorySingleton(subCateLink));
            } finally {
                cursor.close();
            }
        }
        return subCategoryList;
    }

    /**
     * Deletes the rows but keeps the tables, so the next insert can write to them without onCreate
     * running again.
     */
    public void dropTableMan(SQLiteDatabase db) {
        db.delete("ManCategory", null, null);
        db.delete("ManSubCategory", null, null);
    }

    public void dropTableWomen(SQLiteDatabase db) {
        db.delete("WomenCategory", null, null);
        db.delete("WomenSubCategory", null, null);
    }
}
