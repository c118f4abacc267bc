/*
 * Lists the user's saved orders as cards in a scrolling column and hands clicks back to
 * MainActivity. onCreateView keeps the inflater, then createOrders reloads the activity's shared
 * order list from local storage and builds one card per order. A click stores the order id in the
 * activity and opens it; a long click asks the activity to confirm deletion.
 */
package ru.norvilio.norvilio.order.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.norvilio.norvilio.order.MainActivity;
import ru.norvilio.norvilio.order.Order;
import ru.norvilio.norvilio.order.R;

public class OrdersFragment extends Fragment {
    private LayoutInflater ltInflater;
    private LinearLayout linLayout;
    private ScrollView myScroll;
    private Context context;
    /**
     * Host activity; its orderList, openOrder field and status helpers are shared with this
     * fragment.
     */
    private MainActivity mainActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
        context = mainActivity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_orders, container, false);
        mainActivity.toolbar.setSubtitle("Заказы");
        // Kept because createOrders inflates cards after onCreateView and can be called again
        // while the view exists.
        ltInflater = inflater;
        linLayout = v.findViewById(R.id.linLayoutOrder);
        myScroll=v.findViewById(R.id.myScroll);
        createOrders();
        return v;
    }

    /**
     * Replaces the activity's orderList with a fresh list read from local storage, so the activity
     * and this fragment see the same data afterwards.
     */
    public void updateOrders() {
        mainActivity.orderList.clear();
        mainActivity.orderList=Order.getFromBaseList(context);
    }

    public void createOrders() {
        // Old cards are removed first, so calling this again redraws the list without duplicates;
        // an empty store leaves the column blank.
        linLayout.removeAllViews();
        updateOrders();
        for (int i = 0; i < mainActivity.orderList.size(); i++) {
            Order order = mainActivity.orderList.get(i);
            View view = ltInflater.inflate(R.layout.order_item, linLayout, false);
            TextView tvId = view.findViewById(R.id.tvOrderId);
            tvId.setText("заказ № " + order.getOrdnum());
            TextView tvData = view.findViewById(R.id.tvOrderData);
            tvData.setText(order.getCreate());
            TextView tvCafe = view.findViewById(R.id.tvOrderCafe);
            tvCafe.setText(order.getCafeName());
            TextView tvSumma = view.findViewById(R.id.tvOrderSumma);
            // The amount gets a "р" suffix, so 350 is shown as "350р".
            tvSumma.setText(order.getSumma() + "р");
            TextView tvLine = view.findViewById(R.id.tvOrderLine);
            tvLine.setText(order.getDeadline());
            TextView tvState = view.findViewById(R.id.tvOrderStatus);
            tvState.setText(mainActivity.getTextStatus(order.getStatus()));
            TextView tvColor = view.findViewById(R.id.tvStatus);
            tvColor.setBackgroundColor(mainActivity.getColorStatus(order.getStatus()));
            // Each lambda captures its own order, so every card acts on the order it displays.
            view.setOnClickListener(v -> {
                mainActivity.openOrder=order.getId();
                mainActivity.openFragmentOrder();
            });
            view.setOnLongClickListener(v -> {
                mainActivity.showDeleteOrder(order);
                // Returning true consumes the long click, so no ordinary click follows it.
                return true;
            });
            linLayout.addView(view);
        }
    }
}
