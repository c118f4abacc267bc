package ru.norvilio.norvilio.order;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * One row of the local product table, with price and count read back as text.
 */
public class OrderItem {
    private String name;
    private String option;
    private String portion;
    private String price;
    private String count;

    public String getName() {
        return name;
    }

    public String getOption() {
        return option;
    }

    public String getPortion() {
        return portion;
    }

    public String getPrice() {
        return price;
    }

    public String getCount() {
        return count;
    }

    /**
     * Reads the product rows whose ordid matches by column position, following the PRODUCTS
     * layout in DatabaseHelper. Returns an empty list when there are none.
     */
    public static ArrayList<OrderItem> getByOrder(String id, Context context) {
        ArrayList<OrderItem> list = new ArrayList<>();
        SQLiteDatabase db;
        DatabaseHelper dataBase = new DatabaseHelper(context);
        db = dataBase.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " + DatabaseHelper.PRODUCTS + " where "
                + DatabaseHelper.R_ORD_ID + "=?", new String[]{id});
        if (cursor.moveToFirst()) {
            do {
                OrderItem item = new OrderItem();
                item.name = cursor.getString(3);
                item.option = cursor.getString(5);
                item.portion = cursor.getString(6);
                item.price = cursor.getString(7);
                item.count = cursor.getString(8);
                list.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return list;
    }
}
