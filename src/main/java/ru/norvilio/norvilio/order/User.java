/*
 * Holds the signed-in user's name, phone, body and token, serialized by Gson as a request body and
 * stored as a single row in the local settings table. saveToBase and getFromBase copy the fields
 * to and from that row, and OrderFragment clears them before re-saving when the server rejects the
 * credentials.
 */
package ru.norvilio.norvilio.order;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class User {
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("body")
    @Expose
    private String body;
    @SerializedName("token")
    @Expose
    private String token;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Keeps exactly one settings row with _id 0: an existing row is deleted and the new values are
     * inserted in its place.
     */
    public void saveToBase(Context context) {
        SQLiteDatabase db;
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        db = databaseHelper.getWritableDatabase();

        //Ключ = 0
        ContentValues cv = new ContentValues();
        cv.put("_id", 0);
        cv.put("body", getBody());
        cv.put("name", getName());
        cv.put("phone", getPhone());
        // The token is stored in the column named code.
        cv.put("code", getToken());

        Cursor query = db.rawQuery("select * from settings where _id = 0", null);
        if (query.moveToFirst()) {
            db.delete("settings", "_id = 0", null);
        }
        db.insert("settings", null, cv);
        query.close();

        db.close();
    }

    /**
     * Reads the first settings row by column position, so the table's columns 1 to 4 must hold
     * name, phone, body and the token in that order. On an empty table the fields keep their
     * current values. Returns this so the call can follow a constructor.
     */
    public User getFromBase(Context context) {
        SQLiteDatabase db;
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        db = databaseHelper.getWritableDatabase();

        Cursor c = db.rawQuery("select * from settings", null);

        if (c.moveToFirst()) {
            setName(c.getString(1));
            setPhone(c.getString(2));
            setBody(c.getString(3));
            setToken(c.getString(4));
        }

        c.close();

        db.close();

        return this;
    }

}
