/*
 * Defines the local SQLite schema for the ordering app: six tables for points, basket, orders,
 * order products, settings and chut messages, with each column name kept as a constant.
 * SQLiteOpenHelper calls onCreate when the database file is first created and onUpgrade when
 * SCHEMA rises above the stored version. Other classes such as Order open their own helper per
 * call and read columns by position, so the column order in onCreate is part of the contract.
 */
package ru.norvilio.norvilio.order;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "order.db";
    /**
     * Raising this number makes the next open run onUpgrade, which drops every table and recreates
     * them empty, so all stored orders and basket rows are lost.
     */
    private static final int SCHEMA = 1; // версия базы данных
    static final String POINT = "points"; // название таблицы в бд точек
    public static final String P_ID = "_id";
    public static final String P_CID = "cid"; // cafe_Id
    static final String PRODUCTS = "product"; // название таблицы в бд продуктов заказа
    public static final String R_ORD_ID = "ordid";
    public static final String R_ID = "_id";
    public static final String R_PRODUCT = "pid";
    public static final String R_NAME = "name";
    public static final String R_OPTION_ID = "optid";
    public static final String R_OPTION = "opt";
    public static final String R_PORTION = "port";
    public static final String R_PRICE = "price";
    public static final String R_AMOUNT = "col";
    public static final String O_DATE = "date";
    public static final String O_SUMM = "summa";
    public static final String P_LAT = "lat";
    public static final String P_LON = "lon";
    /**
     * P_TIP and C_TIP both hold "tip"; the points table is built with C_TIP, which yields the same
     * column name.
     */
    public static final String P_TIP = "tip";
    public static final String P_PAY = "pay";
    public static final String P_NAME = "ncafe";
    public static final String P_FAV = "fav";
    public static final String C_TIP = "tip";
    static final String CHUT = "chut";
    public static final String C_NAME = "name";
    public static final String C_INDEX = "ind";
    public static final String C_ORD_ID = "ordid";
    public static final String C_ID = "_id";
    public static final String C_TEXT = "text";
    public static final String C_DATE = "date";
    public static final String C_STATUS = "status";

    static final String BASKET = "basket"; // название таблицы в бд корзины
    public static final String B_ID = "_id";
    public static final String B_PRODUCT = "pid";
    public static final String B_NAME = "name";
    public static final String B_OPTION_ID = "optid";
    public static final String B_OPTION = "opt";
    public static final String B_PORTION = "port";
    /**
     * B_PRICE, B_AMOUNT and B_TIME are declared INTEGER; the other basket columns are TEXT, so ids
     * and portions come back as strings.
     */
    public static final String B_PRICE = "price";
    public static final String B_AMOUNT = "col";
    public static final String B_TIME = "time";

    static final String SETTINGS = "settings";
    public static final String S_ID = "_id";
    public static final String S_NAME = "name";
    public static final String S_BODY = "body";
    public static final String S_CODE = "code";
    public static final String S_PHONE = "phone";

    static final String ORDERS = "orders"; // название таблицы в бд заказов
    public static final String O_ID = "_id";
    public static final String O_STATE = "state";
    public static final String O_TIME = "time";
    public static final String O_VOTE = "vote";
    public static final String O_CAFE = "cid";
    public static final String O_CAFENAME = "cname";
    public static final String O_CODE = "code";
    public static final String O_ORDER = "ordnum";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, SCHEMA);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table starts with an autoincrement "_id" written literally, matching the P_ID,
        // B_ID, O_ID, R_ID, S_ID and C_ID constants; renaming one of those constants would not
        // rename the column.
        db.execSQL("CREATE TABLE " + POINT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                P_CID + " TEXT, " +
                P_LAT + " TEXT, " +
                P_LON + " TEXT, " +
                C_TIP + " TEXT, " +
                P_FAV + " TEXT, " +
                P_PAY + " TEXT, " +
                P_NAME + " TEXT);");
        db.execSQL("CREATE TABLE " + BASKET + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                B_PRODUCT + " TEXT, " +
                B_NAME + " TEXT, " +
                B_OPTION_ID + " TEXT, " +
                B_OPTION + " TEXT, " +
                B_PORTION + " TEXT, " +
                B_PRICE + " INTEGER, " +
                B_AMOUNT + " INTEGER," +
                B_TIME + " INTEGER); ");
        // Column positions here are read by index in Order: 1 cid, 2 cname, 3 code, 4 date, 5
        // summa, 6 state, 7 vote, 8 time, 9 ordnum; inserting or reordering a column shifts every
        // read after it.
        db.execSQL("CREATE TABLE " + ORDERS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                O_CAFE + " TEXT, " +
                O_CAFENAME + " TEXT, " +
                O_CODE + " TEXT, " +
                O_DATE + " TEXT, " +
                O_SUMM + " INTEGER, " +
                O_STATE + " TEXT, " +
                O_VOTE + " TEXT, " +
                O_TIME + " INTEGER, " +
                O_ORDER + " TEXT); ");
        // Product lines of saved orders; ordid links each row to an order and is the key
        // Order.deleteOrder uses to remove them.
        db.execSQL("CREATE TABLE " + PRODUCTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                R_ORD_ID + " TEXT, " +
                R_PRODUCT + " TEXT, " +
                R_NAME + " TEXT, " +
                R_OPTION_ID + " TEXT, " +
                R_OPTION + " TEXT, " +
                R_PORTION + " TEXT, " +
                R_PRICE + " INTEGER, " +
                R_AMOUNT + " INTEGER); ");
        db.execSQL("CREATE TABLE " + SETTINGS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                S_NAME + " TEXT, " +
                S_PHONE + " TEXT, " +
                S_BODY + " TEXT, " +
                S_CODE + " TEXT);");
        // Chut rows are also linked by ordid and removed together with their order in
        // Order.deleteOrder.
        db.execSQL("CREATE TABLE " + CHUT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                C_INDEX + " TEXT, " +
                C_ORD_ID + " TEXT, " +
                C_NAME + " TEXT, " +
                C_TIP + " TEXT, " +
                C_TEXT + " TEXT, " +
                C_DATE + " TEXT, " +
                C_STATUS + " TEXT); ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int
            newVersion) {
        // Drops every table whatever oldVersion and newVersion are, so an upgrade is a full reset
        // rather than a migration; IF EXISTS keeps it from failing when a table is absent.
        db.execSQL("DROP TABLE IF EXISTS " + POINT);
        db.execSQL("DROP TABLE IF EXISTS " + BASKET);
        db.execSQL("DROP TABLE IF EXISTS " + ORDERS);
        db.execSQL("DROP TABLE IF EXISTS " + PRODUCTS);
        db.execSQL("DROP TABLE IF EXISTS " + SETTINGS);
        db.execSQL("DROP TABLE IF EXISTS " + CHUT);

        // Recreating through onCreate keeps one schema definition for both fresh installs and
        // upgrades.
        onCreate(db);
    }
}
