/*
 * Shows one stored order with its header, product rows and message thread, plus a form that sends
 * a message, a vote, a cancel or a delete. Data is read from the local database in onCreate.
 * createOrderItem rebuilds the whole layout and ends in operChut, which adds the message form.
 * Every addPost response writes the server's reply into the database and then calls
 * updateOrderInfo, which re-reads the database and rebuilds the screen. The isFirst flag lets only
 * the first render fetch from the server, so these rebuilds do not loop.
 */
package ru.norvilio.norvilio.order;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderFragment extends Fragment {

    private LinearLayout linLayout;
    private ScrollView myScroll;
    private LayoutInflater ltInflater;
    private Context context;
    /**
     * Supplies shared state used here: openOrder, userInfo, toolbar, cafeId and the status and
     * colour helpers.
     */
    private MainActivity mainActivity;
    private Order order;
    private ArrayList<OrderItem> orderItems;
    private ArrayList<Chut> chuts;

    DatabaseHelper databaseHelper;
    /**
     * The db and query fields are reassigned inside network callbacks and closed before each
     * callback ends.
     */
    SQLiteDatabase db;
    Cursor query;

    /**
     * Static, so every instance of this fragment shares the last instance assigned in onCreate.
     */
    private static NorvilioApi norvilioApi;
    /**
     * True until the first operChut call, which sends the silent fetch; later rebuilds skip it.
     */
    private Boolean isFirst;


    /**
     * The order id comes from mainActivity.openOrder, so that field must be set before this
     * fragment is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = ((MainActivity)getActivity());
        context = mainActivity.getApplicationContext();
        //заказ
        order = new Order().getFromBase(mainActivity.openOrder, context);
        //состав заказа
        orderItems = OrderItem.getByOrder(order.getId(), context);
        //сообщения по этому заказу
        chuts = Chut.getFromBaseByOrder(order.getId(), context);

        databaseHelper = new DatabaseHelper(context);

        norvilioApi = Controller.getApi();
        isFirst = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity.toolbar.setSubtitle("заказ");

        //заполняем шаблон
        View rootView = inflater.inflate(R.layout.fragment_orders, container, false);
        // Kept because callbacks rebuild the layout long after onCreateView returns.
        ltInflater = inflater;
        linLayout = rootView.findViewById(R.id.linLayoutOrder);
        myScroll = rootView.findViewById(R.id.myScroll);

        createOrderItem();
        return rootView;
    }

    //обновление данных при новом сообщении
    private void updateOrderInfo() {
        // Re-reads what the addPost callback has just written, so the rebuilt screen shows the
        // server's data.
        order = new Order().getFromBase(mainActivity.openOrder, context);
        //состав заказа
        orderItems = OrderItem.getByOrder(order.getId(), context);
        //сообщения по этому заказу
        chuts = Chut.getFromBaseByOrder(order.getId(), context);
        createOrderItem();
    }

    /**
     * Removes every child first, so repeated calls replace the screen instead of appending to it.
     */
    public void createOrderItem() {
        //очищаем шаблон
        linLayout.removeAllViews();

        ///////////////////////////// общая информация о заказе /////////////////////////////////////

        View view = ltInflater.inflate(R.layout.order_item, linLayout, false);

        TextView tvOrderId = view.findViewById(R.id.tvOrderId);
        tvOrderId.setText("заказ № " + order.getOrdnum());

        TextView tvOrderData = view.findViewById(R.id.tvOrderData);
        tvOrderData.setText(order.getCreate());

        TextView tvOrderCafe = view.findViewById(R.id.tvOrderCafe);
        tvOrderCafe.setText(order.getCafeName());
        // Copies the order's cafe id into the activity before asking it to show that cafe.
        tvOrderCafe.setOnClickListener(v -> {
            mainActivity.cafeId = order.getCafeId();
            mainActivity.getCafeInfo();
        });

        TextView tvOrderSumma = view.findViewById(R.id.tvOrderSumma);
        tvOrderSumma.setText(order.getSumma()+"р");

        TextView tvOrderLine = view.findViewById(R.id.tvOrderLine);
        tvOrderLine.setText(order.getDeadline());

        TextView tvOrderStatus = view.findViewById(R.id.tvOrderStatus);
        tvOrderStatus.setText(mainActivity.getTextStatus(order.getStatus()));

        TextView tvStatus = view.findViewById(R.id.tvStatus);
        //цвет по статусу
        tvStatus.setBackgroundColor(mainActivity.getColorStatus(order.getStatus()));

        linLayout.addView(view);


        // Adds one row per product in the order; an empty list leaves only the header.
        for(int i = 0; i < orderItems .size(); i++) {
            OrderItem item = orderItems.get(i);

            view = ltInflater.inflate(R.layout.order_item_product, linLayout, false);

            TextView tvOrdName = view.findViewById(R.id.tvOrdName);
            tvOrdName.setText(item.getName());

            TextView tvOrdOption = view.findViewById(R.id.tvOrdOption);
            tvOrdOption.setText(item.getOption());

            TextView tvOrdPortion = view.findViewById(R.id.tvOrdPortion);
            tvOrdPortion.setText(item.getPortion());

            TextView tvOrdPrice = view.findViewById(R.id.tvOrdPrice);
            tvOrdPrice.setText(item.getPrice() + " x ");

            TextView tvOrdCount = view.findViewById(R.id.tvOrdCount);
            tvOrdCount.setText(item.getCount());

            // Line total in whole units: price "150" and count "2" give 300, shown as "300р"; both
            // strings must parse as integers.
            Integer itog = Integer.valueOf(item.getPrice()) * Integer.valueOf(item.getCount());
            TextView tvOrdItog = view.findViewById(R.id.tvOrdItog);
            tvOrdItog.setText(itog + "р");

            linLayout.addView(view);
        }

        //форма для отправки сообщений
        operChut();
    }

    /**
     * Builds a fresh Chut on each rebuild with the user's credentials and this order's id. The
     * same object is then shared by the first fetch, the cancel button and the send or vote
     * buttons.
     */
    public void operChut() {
        //определяем чат
        Chut chut = new Chut();

        chut.setBody(mainActivity.userInfo.getBody());
        chut.setToken(mainActivity.userInfo.getToken());
        chut.setOrder(order.getId());
        chut.setTip("1");
        chut.setText("");

        View view = ltInflater.inflate(R.layout.menu_name, linLayout, false);
        TextView tvMenuName = view.findViewById(R.id.tvMenuName);
        tvMenuName.setText("Сообщения");
        linLayout.addView(view);

        // Starts at "0" and is overwritten by each listed message, so it ends as the index of the
        // last message in the list.
        chut.setIndex("0");
        if (chuts.size() > 0) {
            for (Chut item : chuts) {
                view = ltInflater.inflate(R.layout.chut_item, linLayout, false);

                TextView tvChutName = view.findViewById(R.id.tvChutName);
                tvChutName.setText(item.getName());

                TextView tvChutData = view.findViewById(R.id.tvChutData);
                tvChutData.setText(item.getDate());

                TextView tvChutText = view.findViewById(R.id.tvChutText);
                tvChutText.setText(item.getText());

                RelativeLayout rlChutItem = view.findViewById(R.id.layoutChut);
                //цвет по типу сообщения
                rlChutItem.setBackgroundColor(mainActivity.getColorChut(item.getTip()));

                linLayout.addView(view);

                //со следующим индексом
                chut.setIndex(item.getIndex());
            }
        }

        // On the first render an empty-text post is sent only to pull messages. Its response calls
        // updateOrderInfo, which returns here with isFirst already false.
        if (isFirst) {
            isFirst = false;
            chut.setStatus("");
            addPost(chut);
        }

        // The vote form replaces the message form only when the status is exactly "6" and the vote
        // is still "0".
        if (order.getStatus().equals("6") && order.getVote().equals("0")) {
            createVote(chut);
        } else {
            createPost(chut);
        }
    }

    /**
     * Adds a text box, a send button and an action button whose label and handler depend on the
     * order's status and vote.
     */
    private void createPost(Chut chut) {
        View view = ltInflater.inflate(R.layout.chut, linLayout, false);

        final EditText mEtChut = view.findViewById(R.id.etChut);
        mEtChut.setHint("введите текст сообщения");
        Button btChut =  view.findViewById(R.id.btChut);
        // Text that RegExp.checkText flags is not sent; other text goes through addPost with an
        // empty status.
        btChut.setOnClickListener(v -> {
            String sText = String.valueOf(mEtChut.getText());

            //цензура
            if (RegExp.checkText(sText)) {
                mainActivity.showMessage("Цензура!", "");
            } else {
                //отправляем сообщение
                chut.setText(sText);
                chut.setStatus("");
                addPost(chut);
            }
        });

        Button btOrderDo = view.findViewById(R.id.btOrderDo);

        // Both values must be numeric strings, since Integer.valueOf parses them.
        int vote = Integer.valueOf(order.getVote());
        int istatus = Integer.valueOf(order.getStatus());

        //новые заказы
        if (istatus < 3) {
            btOrderDo.setText("Отменить");
            btOrderDo.setOnClickListener(v -> {
                // Status "8" is set on the shared Chut before the activity's cancel dialog
                // receives it.
                chut.setStatus("8");
                mainActivity.showCancelOrder(chut);
            });
        }

        //архив
        if (vote == 1 || istatus > 7) {
            // Checked after the cancel branch, so when both hold (for example status 2 and vote 1)
            // the button becomes Delete. When neither holds, the button keeps its layout text and
            // gets no handler.
            mEtChut.setVisibility(View.GONE);
            btChut.setVisibility(View.GONE);
            btOrderDo.setText("Удалить");
            btOrderDo.setOnClickListener(v -> {
                // Removes the order from the local database before returning to the order list.
                order.deleteOrder(context);
                //вернутся к списку
                mainActivity.openFragmentOrders();
            });
        }

        linLayout.addView(view);
    }

    /**
     * Adds a rating spinner and a review box; the send button posts both through addVote.
     */
    public void createVote(Chut chut) {
        View view = ltInflater.inflate(R.layout.vote, linLayout, false);

        String[] data = {"Отлично", "Хорошо", "Удовлетворительно", "Плохо", "Очень плохо"};

        final EditText etVote = view.findViewById(R.id.etVote);
        etVote.setHint("оставьте отзыв");
        final Spinner spVotes =  view.findViewById(R.id.votes);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_spinner_item, data);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spVotes.setAdapter(adapter);

        // The spinner position is turned into a score: position 0, "Отлично", gives 5 - 0 = 5, and
        // position 4, "Очень плохо", gives 1.
        spVotes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //передаем значение оценки
                chut.setStatus(String.valueOf(5 - position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {            }
        });

        Button btChut =  view.findViewById(R.id.btChut);
        // Whatever status the spinner last set is sent together with the typed review.
        btChut.setOnClickListener(v -> {
            chut.setText(String.valueOf(etVote.getText()));
            addVote(chut);
        });

        linLayout.addView(view);
    }

    /**
     * Posts the Chut, then stores the reply in the local database according to its summa field and
     * rebuilds the screen. An error reply, or a null summa, stores nothing but still rebuilds.
     */
    public void addPost(Chut chut) {
        Call<ChutAnswer> call = norvilioApi.sendPost(chut);
        call.enqueue(new Callback<ChutAnswer>() {
            @Override
            public void onResponse(Call<ChutAnswer> call, Response<ChutAnswer> response) {
                if (response.body() != null && response.isSuccessful()) {
                    ChutAnswer answer = response.body();

                    String summa = answer.getSumma();
                    ArrayList<Chut> chuts = answer.getChuts();
                    ArrayList<Basket> baskets = answer.getBaskets();
                    if (summa != null) {
                        if (summa.equals("BAD")) {
                            // "BAD" clears the stored user name, phone, body and token and then
                            // relaunches the app's launch activity.
                            mainActivity.userInfo.setBody(null);
                            mainActivity.userInfo.setToken("");
                            mainActivity.userInfo.setName("");
                            mainActivity.userInfo.setPhone("");
                            mainActivity.userInfo.saveToBase(context);
                            Intent mStartActivity = mainActivity.getBaseContext().getPackageManager()
                                    .getLaunchIntentForPackage(mainActivity.getBaseContext().getPackageName());
                            // CLEAR_TOP removes activities above an existing instance of the
                            // launch activity in the task.
                            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(mStartActivity);
                        } else {

                            // Opened only for replies other than "BAD", and closed in both of the
                            // branches below.
                            db = databaseHelper.getWritableDatabase();
                            ContentValues cv = new ContentValues();

                            // "DEL" writes a local administrator message with status "9" and sets
                            // the order's state to "9"; the reply's messages and products are
                            // ignored.
                            if (summa.equals("DEL")) {
                                cv.clear();
                                cv.put("ind", chut.getIndex() + "1");
                                cv.put("date", chut.getDate());
                                cv.put("name", "Администратор");
                                cv.put("text", "заказ удален продавцом");
                                cv.put("tip", "2");
                                cv.put("ordid", chut.getOrder());
                                cv.put("status", "9");
                                db.insert("chut", null, cv);

                                cv.clear();
                                cv.put("state", "9");
                                // The update runs only when a row with this code exists.
                                query = db.rawQuery("select * from orders where code=?", new String[]{chut.getOrder()});
                                if (query.moveToFirst()) {
                                    db.update("orders", cv, "code = ? ", new String[]{chut.getOrder()});
                                }
                                query.close();

                                db.close();
                            } else {
                                // The reply is written only when it carries new messages; with an
                                // empty list the sum and products stay unchanged.
                                if (chuts.size() > 0) {
                                    for (Chut item : chuts) {
                                        cv.clear();
                                        cv.put("ind", item.getIndex());
                                        cv.put("date", item.getDate());
                                        cv.put("name", item.getName());
                                        cv.put("text", item.getText());
                                        cv.put("tip", item.getTip());
                                        cv.put("ordid", item.getOrder());
                                        cv.put("status", item.getStatus());
                                        db.insert("chut", null, cv);


                                        // Each message sets the order's state to its own status,
                                        // so the last one in the list decides the final state.
                                        cv.clear();
                                        cv.put("state", item.getStatus());
                                        query = db.rawQuery("select * from orders where code=?", new String[]{item.getOrder()});
                                        if (query.moveToFirst()) {
                                            db.update("orders", cv, "code = ? ", new String[]{item.getOrder()});
                                        }
                                        query.close();
                                    }

                                    // summa must be an integer string here, because it is parsed
                                    // before being stored.
                                    Integer newsumma = Integer.valueOf(summa);
                                    cv.clear();
                                    cv.put("summa", newsumma);
                                    query = db.rawQuery("select * from orders where code=?", new String[]{chut.getOrder()});
                                    //обновляем заказ
                                    if (query.moveToFirst()) {
                                        db.update("orders", cv, "code = ? ", new String[]{chut.getOrder()});
                                    }
                                    query.close();

                                    //состав заказа если вдруг изменения
                                    db.delete("product", "ordid=?", new String[]{String.valueOf(chut.getOrder())});
                                    // The old product rows for this order are deleted just above,
                                    // so the reply's baskets replace them entirely.
                                    for (Basket item : baskets) {
                                        cv.clear();
                                        cv.put("ordid", chut.getOrder());
                                        cv.put("pid", item.getId());
                                        cv.put("name", item.getName());
                                        cv.put("opt", item.getOption());
                                        cv.put("optid", item.getOptionId());
                                        cv.put("port", item.getPortion());
                                        cv.put("price", item.getPrice());
                                        cv.put("col", item.getAmount());
                                        db.insert("product", null, cv);
                                    }
                                }
                                db.close();
                            }
                        }
                    }
                }
                // Runs for every response, successful or not, and rebuilds the screen from the
                // database.
                updateOrderInfo();
            }

            @Override
            public void onFailure(Call<ChutAnswer> call, Throwable t) {
                // On a network failure nothing is stored and the screen is not rebuilt.
                mainActivity.showMessage("Ошибка связи",  "");
            }
        });

    }

    /**
     * Sends the rating; after any response it goes back to the order list, and only a network
     * failure stays here.
     */
    public void addVote(Chut chut) {
        Call<Chut> call = norvilioApi.sendVote(chut);
        call.enqueue(new Callback<Chut>() {
            @Override
            public void onResponse(Call<Chut> call, Response<Chut> response) {
                // Only a successful reply marks the order as voted; the order code is taken from
                // the returned Chut.
                if (response.isSuccessful()) {
                    Chut answer = response.body();

                    db = databaseHelper.getWritableDatabase();
                    ContentValues cv = new ContentValues();
                    cv.put("vote", "1");

                    query = db.rawQuery("select * from orders where code=?", new String[]{answer.getOrder()});
                    if (query.moveToFirst()) {
                        db.update("orders", cv, "code = ? ", new String[]{answer.getOrder()});
                    }
                    query.close();
                    db.close();
                }
                // Runs even for an unsuccessful response, so the user leaves this screen either
                // way.
                mainActivity.openFragmentOrders();
            }

            @Override
            public void onFailure(Call<Chut> call, Throwable t) {
                mainActivity.showMessage("Ошибка связи",  "");
            }
        });
    }
}
