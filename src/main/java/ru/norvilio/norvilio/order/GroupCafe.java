package ru.norvilio.norvilio.order;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A short cafe entry: a nearby cafe from the server, or a favorite read from the points table.
 */
public class GroupCafe {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("tip")
    @Expose
    private String tip;
    @SerializedName("rat")
    @Expose
    private Integer rat;
    @SerializedName("vot")
    @Expose
    private Integer vot;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTip() {
        return tip;
    }

    public Integer getRat() {
        return rat;
    }

    public Integer getVot() {
        return vot;
    }

    /**
     * Reads the favorite cafes (fav = "1") from the points table by column position. rat and vot
     * stay null. Returns an empty list when there are none.
     */
    public static ArrayList<GroupCafe> getCafes(Context context) {
        ArrayList<GroupCafe> list = new ArrayList<>();
        SQLiteDatabase db;
        DatabaseHelper dataBase = new DatabaseHelper(context);
        db = dataBase.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " + DatabaseHelper.POINT + " where "
                + DatabaseHelper.P_FAV + "=?", new String[]{"1"});
        if (cursor.moveToFirst()) {
            do {
                GroupCafe cafe = new GroupCafe();
                cafe.id = cursor.getString(1); // cid
                cafe.tip = cursor.getString(4);
                cafe.name = cursor.getString(7); // ncafe
                list.add(cafe);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return list;
    }
}
