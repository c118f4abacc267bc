/*
 * Holds one cafe as the server sends it, plus two things kept apart from that JSON. The menu is
 * attached later through setCafeMenus. The favorite flag is read and written by getInFav and
 * setInFav in the local SQLite points table, keyed by the cafe id. Each of those two methods opens
 * its own DatabaseHelper connection and closes it before returning, so they can be called
 * repeatedly in any order.
 */
package ru.norvilio.norvilio.order;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The full card of one cafe from shop/app/{id}. Its menu is loaded separately into cafeMenus, and
 * its favorite mark lives in the local points table.
 */
public class Cafe {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("cafe")
    @Expose
    private String cafe;
    @SerializedName("lat")
    @Expose
    private String lat;
    @SerializedName("lon")
    @Expose
    private String lon;
    /**
     * The name of the type's icon drawable.
     */
    @SerializedName("tip")
    @Expose
    private String tip;
    @SerializedName("ver")
    @Expose
    private String ver;
    @SerializedName("photo")
    @Expose
    private String photo;
    @SerializedName("opis")
    @Expose
    private String opis;
    @SerializedName("addr")
    @Expose
    private String addr;
    @SerializedName("tar")
    @Expose
    private String tar;
    @SerializedName("time2")
    @Expose
    private String time2;
    /**
     * A missing online key leaves this primitive false, while the String and list fields stay
     * null.
     */
    @SerializedName("online")
    @Expose
    private boolean online;
    @SerializedName("review")
    @Expose
    private ArrayList<Review> review;
    @SerializedName("phone")
    @Expose
    private ArrayList<Phone> phone;
    @SerializedName("email")
    @Expose
    private ArrayList<Email> email;
    @SerializedName("social")
    @Expose
    private ArrayList<Social> social;
    @SerializedName("groupCafe")
    @Expose
    private ArrayList<GroupCafe> groupCafe;

    /**
     * Not part of the JSON. MainActivity.getCafeMenu fills it from shop/appmenu/{id}.
     */
    private ArrayList<CafeMenu> cafeMenus;

    public String getId() {
        return id;
    }

    public String getCafe() {
        return cafe;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getTip() {
        return tip;
    }

    public String getVer() {
        return ver;
    }

    public String getPhoto() {
        return photo;
    }

    public String getOpis() {
        return opis;
    }

    public String getAddr() {
        return addr;
    }

    public String getTar() {
        return tar;
    }

    public String getTime2() {
        return time2;
    }

    public boolean getOnline() {
        return online;
    }

    public ArrayList<Review> getReview() {
        return review;
    }

    public ArrayList<Phone> getPhone() {
        return phone;
    }

    public ArrayList<Email> getEmail() {
        return email;
    }

    public ArrayList<Social> getSocial() {
        return social;
    }

    public ArrayList<GroupCafe> getGroupCafe() {
        return groupCafe;
    }

    public ArrayList<CafeMenu> getCafeMenus() {
        return cafeMenus;
    }

    public void setCafeMenus(ArrayList<CafeMenu> cafeMenus) {
        this.cafeMenus = cafeMenus;
    }

    /**
     * True when the points table has a row for this cafe with fav "1".
     */
    public boolean getInFav(Context context) {
        SQLiteDatabase db;
        DatabaseHelper dataBase = new DatabaseHelper(context);
        db = dataBase.getReadableDatabase();
        // The id and "1" are bound as parameters. A row with fav "0" and no row at all both give
        // false.
        Cursor cursor = db.rawQuery("select * from " + DatabaseHelper.POINT + " where "
                + DatabaseHelper.P_CID + "=? and " + DatabaseHelper.P_FAV + "=?",
                new String[]{id, "1"});
        // moveToFirst is true exactly when some row matched, so the cursor's columns are never
        // read.
        boolean inFav = cursor.moveToFirst();
        cursor.close();
        db.close();
        return inFav;
    }

    /**
     * Toggles fav of this cafe's points row between "1" and "0". With no row yet, inserts one
     * with fav "1" and pay "0".
     */
    public void setInFav(Context context) {
        SQLiteDatabase db;
        DatabaseHelper dataBase = new DatabaseHelper(context);
        db = dataBase.getWritableDatabase();
        ContentValues cv = new ContentValues();

        // This query matches on cid alone, so it finds this cafe's row whatever its fav value.
        Cursor query = db.rawQuery("select * from points where cid=?", new String[]{id});
        if (query.moveToFirst()) {
            // Column 5 is fav.
            cv.put("fav", "1".equals(query.getString(5)) ? "0" : "1");
            // With fav "1" the new value is "0". Any other value, null included, becomes "1".
            // Every row with this cid is updated.
            db.update("points", cv, "cid=?", new String[]{id});
        } else {
            // The first toggle creates the row as a favorite, copying the coordinates, type and
            // name that GroupCafe.getCafes later reads back. A null lat or lon is stored as null.
            cv.put("cid", id);
            cv.put("lat", lat);
            cv.put("lon", lon);
            cv.put("tip", tip);
            cv.put("ncafe", cafe);
            cv.put("fav", "1");
            cv.put("pay", "0");
            db.insert("points", null, cv);
        }
        query.close();

        db.close();
    }
}
