/*
 * Represents an order both as a Gson-mapped JSON object and as a row of the local orders table.
 * getFromBaseList and getFromBase copy columns into Order fields by position, and deleteOrder
 * removes an order together with its product and chut rows. Each of these methods opens its own
 * DatabaseHelper and closes the database before returning, so no connection is shared between
 * calls.
 */
package ru.norvilio.norvilio.order;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Order {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("cafeId")
    @Expose
    private String cafeId;
    @SerializedName("cafeName")
    @Expose
    private String cafeName;
    @SerializedName("create")
    @Expose
    private String create;
    @SerializedName("deadline")
    @Expose
    private String deadline;
    @SerializedName("summa")
    @Expose
    private String summa;
    @SerializedName("status")
    @Expose
    private String status;
    /**
     * Products and chut stay null unless Gson fills them or a setter is called; the database
     * readers never set them.
     */
    @SerializedName("products")
    @Expose
    private List<Basket> products = null;
    @SerializedName("chut")
    @Expose
    private List<Chut> chut = null;
    @SerializedName("ordnum")
    @Expose
    private String ordnum;

    /**
     * Vote has no Gson annotations and is filled only from the vote column of the local table.
     */
    private String vote = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCafeId() {
        return cafeId;
    }

    public void setCafeId(String cafeId) {
        this.cafeId = cafeId;
    }

    public String getCafeName() {
        return cafeName;
    }

    public void setCafeName(String cafeName) {
        this.cafeName = cafeName;
    }

    public String getCreate() {
        return create;
    }

    public void setCreate(String create) {
        this.create = create;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public String getSumma() {
        return summa;
    }

    public void setSumma(String summa) {
        this.summa = summa;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<Basket> getProducts() {
        return products;
    }

    public void setProducts(List<Basket> products) {
        this.products = products;
    }

    public List<Chut> getChut() {
        return chut;
    }

    public void setChut(List<Chut> chut) {
        this.chut = chut;
    }

    public String getVote() {
        return vote;
    }

    public void setVote(String vote) {
        this.vote = vote;
    }

    public String getOrdnum() {
        return ordnum;
    }

    public void setOrdnum(String ordnum) {
        this.ordnum = ordnum;
    }

    /**
     * Returns one Order per row of the orders table, in the order SQLite returns them, or an empty
     * list when the table is empty.
     */
    public static ArrayList<Order> getFromBaseList(Context context) {
        ArrayList<Order> list = new ArrayList<>();
        SQLiteDatabase db;
        DatabaseHelper dataBase = new DatabaseHelper(context);
        db = dataBase.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " + DatabaseHelper.ORDERS, null);
        if (cursor.moveToFirst()) {
            do {
                Order order = new Order();
                // Columns are read by position, skipping _id at 0; index 3 is the code column,
                // stored as id, and index 8 is the time column, stored as deadline.
                order.setCafeId(cursor.getString(1));
                order.setCafeName(cursor.getString(2));
                order.setId(cursor.getString(3)); //код
                order.setCreate(cursor.getString(4)); // дата
                order.setSumma(cursor.getString(5)); //сумма
                order.setStatus(cursor.getString(6)); // доп состояние
                order.setVote(cursor.getString(7)); // оценка
                order.setDeadline(cursor.getString(8)); //таймаут
                order.setOrdnum(cursor.getString(9));
                list.add(order);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Looks up the row whose code equals the argument and copies it into this instance, then
     * returns this for chaining. When no row matches, the fields keep whatever values they had;
     * when several match, only the first is used.
     */
    public Order getFromBase(String code, Context context) {
        SQLiteDatabase db;
        DatabaseHelper dataBase = new DatabaseHelper(context);
        db = dataBase.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " + DatabaseHelper.ORDERS + " where code =?",
                new String[] {code});
        if (cursor.moveToFirst()) {
            setCafeId(cursor.getString(1));
            setCafeName(cursor.getString(2));
            setId(cursor.getString(3)); //код
            setCreate(cursor.getString(4)); // дата
            setSumma(cursor.getString(5)); //сумма
            setStatus(cursor.getString(6)); // доп состояние
            setVote(cursor.getString(7)); // оценка
            setDeadline(cursor.getString(8)); //таймаут
            setOrdnum(cursor.getString(9));
        }
        cursor.close();
        db.close();
        return this;
    }

    /**
     * Deletes in three steps sharing one key: product and chut rows whose ordid equals id, then
     * the orders row whose code equals id, so id must hold the order code as getFromBase and
     * getFromBaseList set it. A null id is passed as the text "null".
     */
    public void deleteOrder(Context context) {
        SQLiteDatabase db;
        DatabaseHelper dataBase = new DatabaseHelper(context);
        db = dataBase.getWritableDatabase();
        db.delete(DatabaseHelper.PRODUCTS, DatabaseHelper.R_ORD_ID + "=?",
                new String[]{String.valueOf(id)});
        db.delete(DatabaseHelper.CHUT, DatabaseHelper.C_ORD_ID + "=?",
                new String[]{String.valueOf(id)});
        db.delete(DatabaseHelper.ORDERS, DatabaseHelper.O_CODE + "=?",
                new String[]{String.valueOf(id)});
        db.close();
    }
}
