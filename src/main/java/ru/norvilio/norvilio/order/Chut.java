/*
 * Carries an order message both ways. The body and token setters prepare a request, while the
 * other fields come back from the server or from getFromBaseByOrder. name and date have no
 * setters, so only Gson or the database reader fills them. body and token have no getters and are
 * only written.
 */
package ru.norvilio.norvilio.order;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One order message. Serves as the Gson body and answer of order/chut/ and order/vote/, and as
 * one row of the local chut table.
 */
public class Chut {
    @SerializedName("body")
    @Expose
    private String body;
    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("order")
    @Expose
    private String order;
    @SerializedName("tip")
    @Expose
    private String tip;
    @SerializedName("text")
    @Expose
    private String text;
    @SerializedName("index")
    @Expose
    private String index;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("date")
    @Expose
    private String date;

    public void setBody(String body) {
        this.body = body;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    /**
     * Reads the chut rows whose ordid matches by column position, following the CHUT layout in
     * DatabaseHelper, in insertion order. Returns an empty list when there are none.
     */
    public static ArrayList<Chut> getFromBaseByOrder(String id, Context context) {
        ArrayList<Chut> list = new ArrayList<>();
        SQLiteDatabase db;
        DatabaseHelper dataBase = new DatabaseHelper(context);
        db = dataBase.getReadableDatabase();
        // The order id is bound as a parameter and matched as a plain value, and rows come sorted
        // by the C_ID column.
        Cursor cursor = db.rawQuery("select * from " + DatabaseHelper.CHUT + " where "
                + DatabaseHelper.C_ORD_ID + "=? order by " + DatabaseHelper.C_ID,
                new String[]{id});
        if (cursor.moveToFirst()) {
            do {
                Chut chut = new Chut();
                // Column 0 is skipped, and columns 1 to 7 go to index, order, name, tip, text,
                // date and status in that order. Any change to the column order in DatabaseHelper
                // must be mirrored here. body and token stay null in every returned Chut.
                chut.index = cursor.getString(1);
                chut.order = cursor.getString(2);
                chut.name = cursor.getString(3);
                chut.tip = cursor.getString(4);
                chut.text = cursor.getString(5);
                chut.date = cursor.getString(6);
                chut.status = cursor.getString(7);
                list.add(chut);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Cursor and database are both closed before returning, so the list holds plain strings
        // and no live cursor.
        db.close();
        return list;
    }
}
