/*
 * Hosts the ordering app's single screen: a navigation drawer, a toolbar and one container
 * (frame1) into which every section fragment is swapped under a fixed tag. Fragments reach back
 * into the activity's public fields (cafes, cafe, cafeId, orderList, userInfo) and call its
 * Retrofit helpers. A cafe selected on the map sets cafeId and triggers getCafeInfo; the catalog
 * needs getCafeMenu, which fills that loaded cafe. Sending an order persists the server's answer
 * into the local SQLite tables. The activity also tracks the device location, asks for runtime
 * permissions and can download and launch an app update.
 */
package ru.norvilio.norvilio.order;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.norvilio.norvilio.order.views.CafeFragment;
import ru.norvilio.norvilio.order.views.FavoritFragment;
import ru.norvilio.norvilio.order.views.KatalogFragment;
import ru.norvilio.norvilio.order.views.MapFragment;
import ru.norvilio.norvilio.order.views.OrdersFragment;
import ru.norvilio.norvilio.order.views.QRFragment;
import ru.norvilio.norvilio.order.views.ToolsFragment;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, MapFragment.OnFragmentInteractionListener {

    /**
     * Read from the "norvilio.server" system property, falling back to a built-in default; it is
     * the base for both API-independent downloads and urlIcon.
     */
    public static final String SERVERADDRESS = System.getProperty("norvilio.server", "https://orders.example");
    public static final double AVERAGE_RADIUS_OF_EARTH = 6371.0;

    public String openOrder;
    public String urlIcon = SERVERADDRESS;

    public ArrayList<GroupCafe> cafes;
    public List<Order> orderList;

    /**
     * Static, so it outlives a single activity instance; onCreate resets it to 0 so the
     * double-press exit window starts fresh.
     */
    private static long back_pressed;
    /**
     * At most one wait dialog exists at a time; showAlertWait creates it only while this is null,
     * and closeAlertWait clears it.
     */
    public AlertDialog alertWait;
    /**
     * Starts true in onCreate and becomes false once the user declines an update, so getCafeInfo
     * stops offering updates for the rest of this activity's life.
     */
    private Boolean yesUpdate;
    public String cafeId;
    /**
     * Filled by getCafeInfo and then extended with menus by getCafeMenu; confirmOrder reads it
     * when saving an order.
     */
    public Cafe cafe;
    public Location bestLocation=null;

    public User userInfo;

    public NorvilioApi norvilioApi;
    private Context context;
    private LocationManager mLocationManager;

    FragmentManager manager;
    FragmentTransaction transaction;
    public Toolbar toolbar;

    DatabaseHelper databaseHelper;
    SQLiteDatabase db;
    Cursor query;
    /**
     * Set by a successful sendOrder response and read immediately by confirmOrder.
     */
    private OrderAnswer orderAnswer;
    private int colorStatus;
    private String textStatus;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Кафе России");
        getSupportActionBar().setSubtitle("");
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        norvilioApi = Controller.getApi();
        context = this;
        manager = getSupportFragmentManager();
        back_pressed = 0;
        openOrder = "";
        yesUpdate = true;
        // A user record without a body is treated as first launch: a random UUID becomes its body
        // and empty token, name and phone are stored so later code can call length() on them.
        userInfo = new User().getFromBase(context);
        if (userInfo.getBody() == null) {
            userInfo.setBody(UUID.randomUUID().toString());
            userInfo.setToken("");
            userInfo.setName("");
            userInfo.setPhone("");
            userInfo.saveToBase(context);
        }
        checkPermissionSDcard();
        // Location is read before the database opens and again after the GPS permission check; the
        // result is null when no location permission has been granted yet.
        bestLocation = getLastKnownLocation();
        databaseHelper = new DatabaseHelper(context);
        db = databaseHelper.getWritableDatabase();
        cafes = GroupCafe.getCafes(context);
        orderList = Order.getFromBaseList(context);
        checkPermissionGPS();
        bestLocation = getLastKnownLocation();

        // Start screen: saved orders take priority, then the favorites list when any cafe groups
        // are stored, otherwise the map.
        if (orderList.size() > 0) {
            openFragmentOrders();
        } else if (cafes.size() > 0) {
            openFragmentFavorit();
        } else {
            openFragmentMap();
        }
    }

    /**
     * Walks every enabled provider and keeps the fix with the smallest accuracy radius; for
     * example, a GPS fix at 10 m beats a network fix at 50 m. Providers with no last fix are
     * skipped, and if neither fine nor coarse permission is held the loop stops and null is
     * returned. The result is also written to bestLocation as a side effect.
     */
    public Location getLastKnownLocation() {
        checkPermissionGPS();
        mLocationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
        List<String> providers = mLocationManager.getProviders(true);
        bestLocation = null;
        for (String provider : providers) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                bestLocation = null;
                break;
            }
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null
                    || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    /**
     * Each update replaces bestLocation outright, without the accuracy comparison that
     * getLastKnownLocation applies.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            bestLocation = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_map) {
            openFragmentMap();
        } else if (id == R.id.nav_orders) {
            openFragmentOrders();
        } else if (id == R.id.nav_tools) {
            openFragmentTools();
        } else if (id == R.id.nav_fav) {
            openFragmentFavorit();
        } else if (id == R.id.nav_qr && userInfo.getPhone().length()!=0) {
            openFragmentQR();
        }

        // The drawer is closed for every item, including an ignored QR tap.
        DrawerLayout drawer = this.findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Back navigation is resolved by finding which tagged fragment is currently visible and
     * opening its parent screen; an open drawer is closed first and nothing else happens. Screens
     * without a rule fall through to the double-press exit.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = this.findViewById(R.id.drawer_layout);
        Fragment cafeFragment = manager.findFragmentByTag("cafe");
        Fragment mapFragment = manager.findFragmentByTag("map");
        KatalogFragment katalogFragment = (KatalogFragment) manager.findFragmentByTag("katalog");
        Fragment orderFragment = manager.findFragmentByTag("order");
        Fragment ordersFragment = manager.findFragmentByTag("orders");
        Fragment toolsFragment = manager.findFragmentByTag("tools");
        Fragment qrFragment = manager.findFragmentByTag("qr");
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (cafeFragment != null && cafeFragment.isVisible()) {
            if (cafes.size() > 0) {
                openFragmentFavorit();
            } else {
                openFragmentMap();
            }
        } else if (mapFragment != null && mapFragment.isVisible()) {
            openFragmentFavorit();
        } else if (orderFragment != null && orderFragment.isVisible()) {
            openFragmentOrders();
        } else if (ordersFragment != null && ordersFragment.isVisible()) {
            if (cafes.size() > 0) {
                openFragmentFavorit();
            } else {
                openFragmentMap();
            }
        } else if (toolsFragment != null && toolsFragment.isVisible()) {
            openFragmentMap();
        } else if (qrFragment != null && qrFragment.isVisible()) {
            if (cafes.size() > 0) {
                openFragmentFavorit();
            } else {
                openFragmentMap();
            }
        } else if (katalogFragment != null && katalogFragment.isVisible()) {
            // In the catalog, back first steps up through categories while categoryIndex is above
            // zero; only at the top level does it return to the cafe screen.
            if (katalogFragment.categoryIndex > 0) {
                katalogFragment.createCategory();
            } else {
                openFragmentCafe();
            }
        } else {
            // Exit needs two presses within 2000 ms: a press at t shows the toast and records t,
            // and a second press at t+1500 satisfies t+2000 > t+1500 and finishes the activity.
            if (back_pressed + 2000 > System.currentTimeMillis()) super.onBackPressed();
            else
                Toast.makeText(getBaseContext(), "Нажмите еще раз для выхода!", Toast.LENGTH_SHORT).show();
            back_pressed = System.currentTimeMillis();
        }
    }

    /**
     * Haversine great-circle distance in kilometres on a 6371 km sphere, rounded to a whole
     * kilometre and returned as float. Example: two points one degree of latitude apart on the
     * same meridian give c ≈ 0.017453 rad, 6371 × 0.017453 ≈ 111.19, which rounds to 111.
     */
    public float calculateDistance(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude) {

        double latDistance = Math.toRadians(fromLatitude - toLatitude);
        double lngDistance = Math.toRadians(fromLongitude - toLongitude);

        double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
                + Math.cos(Math.toRadians(fromLatitude)) * Math.cos(Math.toRadians(toLatitude))
                * Math.sin(lngDistance / 2) * Math.sin(lngDistance / 2);

        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        return (float) (Math.round(AVERAGE_RADIUS_OF_EARTH * c));
    }

    /**
     * Each openFragment method reuses the fragment already registered under its tag or creates
     * one, then replaces frame1's content under that same tag, which is what onBackPressed and the
     * dialogs look up later.
     */
    public void openFragmentFavorit() {
        Fragment fragment = manager.findFragmentByTag("favorit");
        if (fragment == null) fragment = new FavoritFragment();
        transaction = manager.beginTransaction();
        transaction.replace(R.id.frame1, fragment, "favorit");
        transaction.commit();
    }

    public void openFragmentQR() {
        Fragment fragment = manager.findFragmentByTag("qr");
        if (fragment == null) fragment = new QRFragment();
        transaction = manager.beginTransaction();
        transaction.replace(R.id.frame1, fragment, "qr");
        transaction.commit();
    }

    /**
     * Unlike the other screens, a new CafeFragment is always built here, even when one is tagged,
     * so it is created against the cafe currently held in the cafe field.
     */
    public void openFragmentCafe() {
        Fragment cafeFragment = manager.findFragmentByTag("cafe");
        if (cafeFragment == null) {
            cafeFragment = new CafeFragment();
        } else {
            cafeFragment.onDetach();
            cafeFragment = new CafeFragment();
        }
        transaction = manager.beginTransaction();
        transaction.replace(R.id.frame1, cafeFragment, "cafe");
        transaction.commit();
    }

    public void openFragmentKatalog() {
        Fragment fragment = manager.findFragmentByTag("katalog");
        if (fragment == null) fragment = new KatalogFragment();
        transaction = manager.beginTransaction();
        transaction.replace(R.id.frame1, fragment, "katalog");
        transaction.commit();
    }

    public void openFragmentMap() {
        Fragment mapFragment = manager.findFragmentByTag("map");
        if (mapFragment == null) mapFragment = new MapFragment();
        transaction = manager.beginTransaction();
        transaction.replace(R.id.frame1, mapFragment, "map");
        transaction.commit();
    }

    public void openFragmentOrder() {
        Fragment orderFragment = manager.findFragmentByTag("order");
        if (orderFragment == null) orderFragment = new OrderFragment();
        transaction = manager.beginTransaction();
        transaction.replace(R.id.frame1, orderFragment, "order");
        transaction.commit();
    }

    public void openFragmentOrders() {
        Fragment ordersFragment = manager.findFragmentByTag("orders");
        if (ordersFragment == null) ordersFragment = new OrdersFragment();
        transaction = manager.beginTransaction();
        transaction.replace(R.id.frame1, ordersFragment, "orders");
        transaction.commit();
    }

    public void openFragmentTools() {
        Fragment toolsFragment = manager.findFragmentByTag("tools");
        if (toolsFragment == null) toolsFragment = new ToolsFragment();
        transaction = manager.beginTransaction();
        transaction.replace(R.id.frame1, toolsFragment, "tools");
        transaction.commit();
    }

    /**
     * Needs cafeId set beforehand (onFragmentInteraction does this). The wait dialog closes on
     * every outcome; a non-successful HTTP response leaves the current screen without a message,
     * while a network failure shows a toast.
     */
    public void getCafeInfo() {
        showAlertWait("загрузка");
        Call<Cafe> callCafe = norvilioApi.getCafe(cafeId);
        callCafe.enqueue(new Callback<Cafe>() {
                             @Override
                             public void onResponse(Call<Cafe> call, Response<Cafe> response) {
                                 closeAlertWait();
                                 if (response.isSuccessful()) {
                                     cafe = response.body();
                                     // The cafe screen opens before the version check, so an
                                     // update prompt appears on top of it.
                                     openFragmentCafe();
                                     try {
                                         PackageManager manager = getPackageManager();
                                         PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
                                         // Any difference between the cafe's reported version
                                         // string and the installed versionName triggers the
                                         // prompt, not only a newer one, unless the user already
                                         // declined.
                                         if (!cafe.getVer().equals(info.versionName) && yesUpdate) {
                                             showUpdate();
                                         }
                                     } catch (PackageManager.NameNotFoundException e) {
                                         e.printStackTrace();
                                     }
                                 }
                             }

                             @Override
                             public void onFailure(Call<Cafe> call, Throwable t) {
                                 closeAlertWait();
                                 Toast.makeText(context, "Ошибка получения данных", Toast.LENGTH_SHORT).show();
                             }
                         }
        );
    }

    /**
     * Needs cafe already loaded by getCafeInfo, because the returned menus are stored into that
     * object before the catalog opens.
     */
    public void getCafeMenu() {
        showAlertWait("загрузка");
        Call<ArrayList<CafeMenu>> callMenu = norvilioApi.getMenu(cafeId);
        callMenu.enqueue(new Callback<ArrayList<CafeMenu>>() {
                             @Override
                             public void onResponse(Call<ArrayList<CafeMenu>> call, Response<ArrayList<CafeMenu>> response) {
                                 closeAlertWait();
                                 if (response.isSuccessful()) {
                                     cafe.setCafeMenus(response.body());
                                     openFragmentKatalog();
                                 }
                             }

                             @Override
                             public void onFailure(Call<ArrayList<CafeMenu>> call, Throwable t) {
                                 closeAlertWait();
                                 Toast.makeText(context, "Ошибка получения данных", Toast.LENGTH_SHORT).show();
                             }
                         }
        );
    }

    @Override
    public void onFragmentInteraction(String fragment, String id) {
        if (fragment.equals("cafe")) {
            cafeId = id;
            KatalogFragment katalogFragment = (KatalogFragment) manager.findFragmentByTag("katalog");
            if (katalogFragment != null) {
                katalogFragment.clearBasket();
            }
            getCafeInfo();
        }
    }

    public void showMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton("Да", (dialog, id) -> {
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * On success the server's answer is kept and the basket is written locally by confirmOrder; a
     * non-successful HTTP response only closes the wait dialog, while a network failure shows an
     * error dialog.
     */
    public void sendOrder(OrderSend orderSend, ArrayList<Basket> basketCafe) {
        showAlertWait("отправляю");
        Call<OrderAnswer> callSend = norvilioApi.sendOrder(orderSend);
        callSend.enqueue(new Callback<OrderAnswer>() {
                             @Override
                             public void onResponse(Call<OrderAnswer> call, Response<OrderAnswer> response) {
                                 closeAlertWait();
                                 if (response.isSuccessful()) {
                                     orderAnswer = response.body();
                                     confirmOrder(basketCafe);
                                 }
                             }

                             @Override
                             public void onFailure(Call<OrderAnswer> call, Throwable t) {
                                 closeAlertWait();
                                 showMessage("Ошибка", "Заказ не отправлен! Ошибка связи.");
                             }
                         }
        );
    }

    /**
     * Persists a confirmed order in three steps: upsert the cafe into points with fav and pay set
     * to "1", insert one orders row keyed by the server's order id, then insert one product row
     * per basket item linked through ordid. Afterwards the database is closed, the catalog basket
     * emptied and the orders list shown.
     */
    private void confirmOrder(ArrayList<Basket> basketCafe) {

        db = databaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put("cid", cafe.getId());
        cv.put("lat", cafe.getLat());
        cv.put("lon", cafe.getLon());
        cv.put("tip", cafe.getTip());
        cv.put("ncafe", cafe.getCafe());
        cv.put("fav", "1");
        cv.put("pay", "1");

        // The lookup decides between update and insert, so a cafe appears in points at most once,
        // no matter how many orders are placed there.
        query = db.rawQuery("select * from points where cid=?", new String[]{cafe.getId()});
        if (query.moveToFirst()) {
            db.update("points", cv, "cid=?", new String[]{cafe.getId()});
        } else {
            db.insert("points", null, cv);
        }
        query.close();

        cv.clear();
        cv.put("cid", cafe.getId());
        cv.put("cname", cafe.getCafe());
        cv.put("code", orderAnswer.getId());
        cv.put("date", orderAnswer.getTime());
        cv.put("summa", orderAnswer.getSum());
        cv.put("state", orderAnswer.getStat());
        cv.put("vote", "0");
        cv.put("time", orderAnswer.getLine());
        cv.put("ordnum", orderAnswer.getOrdnum());

        db.insert("orders", null, cv);

        for (Basket basket : basketCafe) {
            cv.clear();
            cv.put("ordid", orderAnswer.getId());
            cv.put("pid", basket.getId());
            cv.put("name", basket.getName());
            cv.put("opt", basket.getOption());
            cv.put("optid", basket.getOptionId());
            cv.put("port", basket.getPortion());
            cv.put("price", basket.getPrice());
            cv.put("col", basket.getAmount());

            db.insert("product", null, cv);
        }

        db.close();

        KatalogFragment katalogFragment = (KatalogFragment) manager.findFragmentByTag("katalog");
        if (katalogFragment != null) {
            katalogFragment.clearBasket();
        }

        openFragmentOrders();
    }

    /**
     * Maps status codes "0" to "9" to their color resources; the result goes through the
     * colorStatus field, which getColorChut also writes.
     */
    public int getColorStatus(String status) {
        switch (status) {
            case "0":
                colorStatus = getResources().getColor(R.color.status0);
                break;
            case "1":
                colorStatus = getResources().getColor(R.color.status1);
                break;
            case "2":
                colorStatus = getResources().getColor(R.color.status2);
                break;
            case "3":
                colorStatus = getResources().getColor(R.color.status3);
                break;
            case "4":
                colorStatus = getResources().getColor(R.color.status4);
                break;
            case "5":
                colorStatus = getResources().getColor(R.color.status5);
                break;
            case "6":
                colorStatus = getResources().getColor(R.color.status6);
                break;
            case "7":
                colorStatus = getResources().getColor(R.color.status7);
                break;
            case "8":
                colorStatus = getResources().getColor(R.color.status8);
                break;
            case "9":
                colorStatus = getResources().getColor(R.color.status9);
                break;
        }
        return colorStatus;
    }

    /**
     * Chat author codes: "0" service, "1" buyer, "2" seller, each with its own color resource.
     */
    public int getColorChut(String chut) {
        switch (chut) {
            case "0":
                colorStatus = getResources().getColor(R.color.chutService);
                break;
            case "1":
                colorStatus = getResources().getColor(R.color.chutBuyer);
                break;
            case "2":
                colorStatus = getResources().getColor(R.color.chutSeller);
                break;
        }
        return colorStatus;
    }

    /**
     * Turns the same "0" to "9" status codes used by getColorStatus into the Russian labels shown
     * to the user.
     */
    public String getTextStatus(String status) {
        switch (status) {
            case "0":
                textStatus = "новый";
                break;
            case "1":
                textStatus = "принят";
                break;
            case "2":
                textStatus = "коррекция";
                break;
            case "3":
                textStatus = "приготовление";
                break;
            case "4":
                textStatus = "готов к выдаче/доставка";
                break;
            case "5":
                textStatus = "выдан/доставлен";
                break;
            case "6":
                textStatus = "завершен";
                break;
            case "7":
                textStatus = "возврат";
                break;
            case "8":
                textStatus = "отменен покупателем";
                break;
            case "9":
                textStatus = "отменен продавцом";
                break;
        }
        return textStatus;
    }

    /**
     * The dialog cannot be dismissed by touching outside it. "Да" downloads the APK from the
     * server's media path into the Download folder on external storage; "Нет" turns off further
     * prompts through yesUpdate.
     */
    public void showUpdate() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Обновление программы")
                .setMessage("Обнаружена новая версия программы. Обновить?")
                .setCancelable(false)
                .setPositiveButton("Да", (dialog, id) -> {

                    String updateFile = Environment.getExternalStorageDirectory() + "/Download/update_zakaz.apk";
                    // The download runs on its own thread because Android forbids network I/O on
                    // the main thread; UrlDownloader reports failures back on the UI thread.
                    new Thread(new UrlDownloader(this, updateFile, SERVERADDRESS + "/media/app/zakaz.apk")).start();
                })
                .setNegativeButton("Нет", (dialog, id) -> yesUpdate = false);
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Streams the URL to the file in 1024-byte chunks, then starts the installer; any IOException
     * reaches the caller, and both streams are closed in finally whether or not the copy
     * succeeded.
     */
    public void saveUrl(final String filename, final String urlString) throws IOException {
        BufferedInputStream in = null;
        FileOutputStream fout = null;
        try {
            in = new BufferedInputStream(new URL(urlString).openStream());
            fout = new FileOutputStream(filename);
            final byte data[] = new byte[1024];
            int count;
            while ((count = in.read(data, 0, 1024)) != -1) {
                fout.write(data, 0, count);
            }

            startUpdate(filename);

        } finally {
            if (in != null) in.close();
            if (fout != null) fout.close();
        }
    }

    /**
     * The authority is the package name plus ".fileprovider", which has to match a provider
     * declared for the app; the read-permission flag lets the package installer open the content
     * URI.
     */
    private void startUpdate(String filename) {
        Intent promptInstall = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(filename)),
                        "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(promptInstall);
    }

    public void checkPermissionSDcard() {
        // Below API 23 permissions are granted at install time, so no request is made; request
        // code 1 identifies this storage request in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23) {
            int permissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
    }

    public void checkPermissionGPS() {
        if (Build.VERSION.SDK_INT >= 23) {
            int permissionCheck = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
            int permissionCheck2 = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
            // A request is made only when neither fine nor coarse location is held; request code 2
            // identifies it in the result callback.
            if (permissionCheck != PackageManager.PERMISSION_GRANTED &&
                    permissionCheck2 != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    bestLocation = getLastKnownLocation();
                }
                break;
            }
            case 2: {
                // Only the first result is checked, which for code 2 is fine location. Once it is
                // granted the location is refreshed and the storage request follows, so the two
                // permission dialogs appear one after the other.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    bestLocation = getLastKnownLocation();
                    checkPermissionSDcard();
                }
                break;
            }

        }
    }

    /**
     * After confirmation the order is deleted locally and the orders list rebuilds itself if that
     * fragment is registered.
     */
    public void showDeleteOrder(Order order) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Удалить заказ?")
                .setMessage("Подтвердите удаление заказа.")
                .setCancelable(false)
                .setPositiveButton("Да", (dialog, id) -> {
                    order.deleteOrder(this.context);
                    OrdersFragment ordersFragment = (OrdersFragment) manager.findFragmentByTag("orders");
                    if (ordersFragment != null) ordersFragment.createOrders();
                })
                .setNegativeButton("Нет", (dialog, id) -> {
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Confirming hands the cancellation message to the open order screen's addPost; nothing
     * happens if no order fragment is registered.
     */
    public void showCancelOrder(Chut chut) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Отмена заказа")
                .setMessage("Подтвердите отмену заказа.")
                .setCancelable(false)
                .setPositiveButton("Да", (dialog, id) -> {
                    OrderFragment orderFragment = (OrderFragment) manager.findFragmentByTag("order");
                    if (orderFragment != null) orderFragment.addPost(chut);
                })
                .setNegativeButton("Нет", (dialog, id) -> {
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Posted to the UI thread so network callbacks and background threads can call it. When a wait
     * dialog is already showing, the new message is built but never shown.
     */
    public void showAlertWait(String message) {
        runOnUiThread(() -> {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                    dialogBuilder.setCancelable(false);
                    LinearLayout linlaHeaderProgress = (LinearLayout) getLayoutInflater().inflate(R.layout.loading, null);
                    dialogBuilder.setView(linlaHeaderProgress);
                    TextView tvMessage = linlaHeaderProgress.findViewById(R.id.tvMessage);
                    tvMessage.setText(message);
                    if (alertWait == null) {
                        alertWait = dialogBuilder.create();
                        alertWait.show();
                    }
                }
        );
    }

    /**
     * Posted to the UI thread; clearing the field lets the next showAlertWait create a fresh
     * dialog.
     */
    public void closeAlertWait() {
        runOnUiThread(() -> {
                    if (alertWait != null) {
                        alertWait.dismiss();
                        alertWait = null;
                    }
                }
        );
    }

}
