/*
 * Lists the cafes held in MainActivity.cafes, the list that CafeFragment reloads after each
 * favorite change, as one inflated row per cafe with its name and an icon looked up by getTip().
 * onCreate caches the activity and application context before onCreateView builds the rows, and
 * tapping a row stores its id in the activity and calls getCafeInfo.
 */
package ru.norvilio.norvilio.order.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ru.norvilio.norvilio.order.GroupCafe;
import ru.norvilio.norvilio.order.MainActivity;
import ru.norvilio.norvilio.order.R;

public class FavoritFragment extends Fragment {
    private MainActivity mainActivity;
    private Context context;
    private LinearLayout linLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity=(MainActivity) getActivity();
        context=mainActivity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view= inflater.inflate(R.layout.fragment_favorit, container, false) ;
        // Title and subtitle are set on the activity's shared toolbar each time this view is
        // built.
        mainActivity.toolbar.setTitle("Кафе России");
        mainActivity.toolbar.setSubtitle("Избранное");

        linLayout=view.findViewById(R.id.linLayout);
        // An empty list adds no rows, leaving the layout as inflated.
        if(mainActivity.cafes.size()>0){

            for(GroupCafe cafe: mainActivity.cafes) {
                View cafeItem = inflater.inflate(R.layout.favorit_item, linLayout, false);
                TextView tvName=cafeItem.findViewById(R.id.tvNameCafe);
                tvName.setText(cafe.getName());
                ImageView ivCafe=cafeItem.findViewById(R.id.ivCafe);
                // getTip() is used as a drawable name, and getIdentifier returns 0 for a name with
                // no matching drawable.
                int resId = context.getResources().getIdentifier(cafe.getTip(), "drawable", "ru.norvilio.norvilio.order");
                ivCafe.setImageResource(resId);

                String CafeID=cafe.getId();
                // Unlike the nearby rows in CafeFragment, this click only sets cafeId and calls
                // getCafeInfo, with no openFragmentCafe call here.
                cafeItem.setOnClickListener(e->{
                    mainActivity.cafeId=CafeID;
                    mainActivity.getCafeInfo();
                });

                linLayout.addView(cafeItem);

            }
        }


        return view;
    }



}
