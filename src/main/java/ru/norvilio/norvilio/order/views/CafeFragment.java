/*
 * Builds the detail screen for the cafe currently held in MainActivity.cafe, reading every field
 * from that shared object rather than from fragment arguments. onCreate caches the host activity
 * and its application context, and onCreateView, which the fragment lifecycle runs afterwards,
 * inflates the layout and appends rows to one vertical LinearLayout in a fixed order: an optional
 * price-list button, reviews, contacts with phone and route buttons, email and social icons, then
 * nearby cafes. Click handlers write back into the activity, either changing the favorite flag and
 * reloading MainActivity.cafes, or setting cafeId and asking the activity to load and show another
 * cafe.
 */
package ru.norvilio.norvilio.order.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import ru.norvilio.norvilio.order.GroupCafe;
import ru.norvilio.norvilio.order.MainActivity;
import ru.norvilio.norvilio.order.R;
import ru.norvilio.norvilio.order.Review;

public class CafeFragment extends Fragment {
    /**
     * Host activity, cast once in onCreate; onCreateView expects its toolbar, cafe and cafes
     * fields to be ready for use.
     */
    private MainActivity mainActivity;
    /**
     * Application context, used for the favorite store, for resource lookups by name and for
     * GroupCafe.getCafes.
     */
    private Context context;
    LinearLayout linearLayout;
    ImageView photoCafe, favCafe;
    TextView tvOpisan;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity=(MainActivity) getActivity();
        context=mainActivity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The toolbar belongs to the activity, so the title is replaced each time this view is
        // built and the subtitle is cleared of whatever the previous screen set.
        mainActivity.toolbar.setTitle(mainActivity.cafe.getCafe());
        mainActivity.toolbar.setSubtitle("");


        final View view= inflater.inflate(R.layout.fragment_cafe, container, false);

        linearLayout=view.findViewById(R.id.linLayoutCafe);
        photoCafe=view.findViewById(R.id.photoCafe);
        // The photo path is appended to the base URL (the norvilio.photos setting, by default the
        // fixed address), so getPhoto() must begin with the path part.
        Picasso.get().load(System.getProperty("norvilio.photos", "https://cafe-guide.example")+mainActivity.cafe.getPhoto()).into(photoCafe);

        favCafe = view.findViewById(R.id.favCafe);
        tvOpisan=view.findViewById(R.id.tvOpisan);
        tvOpisan.setText(mainActivity.cafe.getOpis());

        // The icon shows the stored favorite state at build time, and the button is made visible
        // only after its drawable is chosen.
        if(mainActivity.cafe.getInFav(context)){favCafe.setImageResource(R.drawable.fav_red); }
        else {favCafe.setImageResource(R.drawable.fav_white);}
        favCafe.setVisibility(View.VISIBLE);


        // Both branches call setInFav the same way and differ only in the icon, picked from the
        // state read before the call: a cafe already in favorites gets the white icon, any other
        // cafe gets the red. The activity's cafes list is then reloaded, and FavoritFragment
        // builds its rows from that list.
        favCafe.setOnClickListener(e->{
            if(mainActivity.cafe.getInFav(context)) {
                favCafe.setImageResource(R.drawable.fav_white);
                mainActivity.cafe.setInFav(context);
                mainActivity.cafes=GroupCafe.getCafes(context);
               }
            else{
                favCafe.setImageResource(R.drawable.fav_red);
                mainActivity.cafe.setInFav(context);
                mainActivity.cafes=GroupCafe.getCafes(context);
                }

        });

        // The price-list button is added only for cafes flagged online, and its click hands off to
        // the activity's getCafeMenu.
        if(mainActivity.cafe.getOnline()) {
            View menuButton = inflater.inflate(R.layout.menu_button, linearLayout, false);
            TextView btMenu = menuButton.findViewById(R.id.btMenu);
            btMenu.setText("  Прейскурант  ");
            btMenu.setOnClickListener(e -> {
                mainActivity.getCafeMenu();
            });
            linearLayout.addView(menuButton);
        }

        // The reviews header is added only when at least one review exists, so an empty list
        // leaves no heading behind.
        if(mainActivity.cafe.getReview().size()>0) {
            View viewMenuName = inflater.inflate(R.layout.menu_name, linearLayout, false);
            TextView tvMenuName = viewMenuName.findViewById(R.id.tvMenuName);
            tvMenuName.setText("Отзывы");
            linearLayout.addView(viewMenuName);

            for(Review review: mainActivity.cafe.getReview()) {
                View reviewItem = inflater.inflate(R.layout.review_item, linearLayout, false);
                TextView tvReName = reviewItem.findViewById(R.id.tvReName);
                tvReName.setText(review.getName());

                TextView tvReDate = reviewItem.findViewById(R.id.tvReDate);
                tvReDate.setText(review.getDate());

                TextView tvReText = reviewItem.findViewById(R.id.tvReText);
                tvReText.setText(review.getText());

                TextView tvReRat = reviewItem.findViewById(R.id.tvReRat);
                tvReRat.setText("оценка: " + review.getRat());
                linearLayout.addView(reviewItem);
            }
        }


        // Unlike the reviews header, the contacts header and the address row are always added.
        View viewMenuName = inflater.inflate(R.layout.menu_name, linearLayout, false);
        TextView tvMenuName = viewMenuName.findViewById(R.id.tvMenuName);
        tvMenuName.setText("Контакты");
        linearLayout.addView(viewMenuName);

        View addressItem = inflater.inflate(R.layout.cafe_address, linearLayout, false);
        TextView tvAddress = addressItem.findViewById(R.id.tvAddress);
        tvAddress.setText(mainActivity.cafe.getAddr());
        linearLayout.addView(addressItem);


        // Counts route buttons placed inside a phone row. It becomes 1 only when the phone count
        // is odd, and it decides below whether a standalone route button is needed.
        Integer btRout = 0;

        Integer phoneSize = mainActivity.cafe.getPhone().size();
        if(phoneSize>0) {
            // Phones are laid out two per row. When a partner exists it fills btTel2 and i gets an
            // extra increment, so the loop moves in twos. Example with 3 phones: i=0 shows phones
            // 0 and 1, i jumps to 2, and at i=2 there is no partner, so btTel2 becomes the route
            // button.
            for(int i = 0; i < phoneSize; i++){
                View phoneButton = inflater.inflate(R.layout.tel_button, linearLayout, false);
                TextView btTel1 = phoneButton.findViewById(R.id.btTel1);
                // tel1 is a new local in each iteration, so each listener dials its own number.
                String tel1 = mainActivity.cafe.getPhone().get(i).getTel();
                btTel1.setText("  "+tel1+"  ");
                btTel1.setOnClickListener(e->{
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel1));
                    startActivity(intent);
                });

                if((i+1)<phoneSize) {
                    TextView btTel2 = phoneButton.findViewById(R.id.btTel2);
                    String tel2 = mainActivity.cafe.getPhone().get(i+1).getTel();
                    btTel2.setText("  " + tel2 + "  ");
                    btTel2.setVisibility(View.VISIBLE);
                    btTel2.setOnClickListener(e -> {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel2));
                        startActivity(intent);
                    });
                    i++;
                }else {
                    // With an odd count, the empty second slot is reused as the route button with
                    // the route background, and btRout records that the route is already shown.
                    TextView btTel2 = phoneButton.findViewById(R.id.btTel2);
                    // Coordinates go into a navigation URI as lat,lon, and the intent is
                    // restricted to a single maps app package.
                    String coord = mainActivity.cafe.getLat() + "," + mainActivity.cafe.getLon();
                    Uri schemaGoogleMap = Uri.parse("google.navigation:q=" + coord);
                    btTel2.setText("  Маршрут  ");
                    btTel2.setBackground(getResources().getDrawable(R.drawable.rout_button_back));
                    btTel2.setVisibility(View.VISIBLE);
                    btTel2.setOnClickListener(e->{
                        Intent goToGoogleMap = new Intent(Intent.ACTION_VIEW, schemaGoogleMap);
                        goToGoogleMap.setPackage("com.google.android.apps.maps");
                        startActivity(goToGoogleMap);
                    });
                    btRout++;
                }
                linearLayout.addView(phoneButton);
            }
        }

        // An even phone count, zero included, leaves btRout at 0, so the route gets its own row.
        // Example: 2 phones fill one row completely, so this block adds the route button after it.
        if(btRout == 0) {
            View routButton = inflater.inflate(R.layout.rout_button, linearLayout, false);
            TextView btRout1 = routButton.findViewById(R.id.btRout);
            String coord = mainActivity.cafe.getLat() + "," + mainActivity.cafe.getLon();
            Uri schemaGoogleMap = Uri.parse("google.navigation:q=" + coord);
            btRout1.setText("  Маршрут  ");
            btRout1.setOnClickListener(e->{
                Intent goToGoogleMap = new Intent(Intent.ACTION_VIEW, schemaGoogleMap);
                goToGoogleMap.setPackage("com.google.android.apps.maps");
                startActivity(goToGoogleMap);
            });
            linearLayout.addView(routButton);
        }


        Integer emailSize = mainActivity.cafe.getEmail().size();
        Integer socialSize = mainActivity.cafe.getSocial().size();
        // The social container is added only when there is at least one email or social link, and
        // both kinds of button go into its socialLayout.
        if(emailSize>0 || socialSize>0){
            View socButton = inflater.inflate(R.layout.soc_button, linearLayout, false);
            linearLayout.addView(socButton);

            if(emailSize>0){
                LinearLayout socialLayout = socButton.findViewById(R.id.socialLayout);
                View emailButton=inflater.inflate(R.layout.image_button, socialLayout, false);
                ImageView btEmail = emailButton.findViewById(R.id.btSoc);
                // All addresses are joined into one comma-separated mailto target; for example,
                // addresses a and b give mailto:a,b. Index 0 exists because emailSize>0 was
                // checked.
                String email=mainActivity.cafe.getEmail().get(0).getEml();
                for (int i=1; i<emailSize; i++){
                    email = email + "," + mainActivity.cafe.getEmail().get(i).getEml();
                }
                btEmail.setImageResource(R.drawable.email);
                // email is reassigned in the loop, so the lambda captures this effectively final
                // copy.
                String emailFin = email;
                btEmail.setOnClickListener(e->{
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:"+ emailFin));
                    startActivity(intent);
                });
                socialLayout.addView(emailButton);
            }


            if(socialSize>0) {
                for (int i = 0; i < socialSize; i++) {
                    LinearLayout socialLayout = socButton.findViewById(R.id.socialLayout);
                    View imageButton=inflater.inflate(R.layout.image_button, socialLayout, false);
                    String url = mainActivity.cafe.getSocial().get(i).getUrl();
                    ImageView btSoc = imageButton.findViewById(R.id.btSoc);
                    // The icon is looked up by the drawable name from getImg(), and getIdentifier
                    // returns 0 for a name with no matching drawable.
                    int resId = context.getResources().getIdentifier(mainActivity.cafe.getSocial().get(i).getImg(), "drawable", "ru.norvilio.norvilio.order");
                    btSoc.setImageResource(resId);
                    btSoc.setOnClickListener(e->{
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    });
                    socialLayout.addView(imageButton);
                }
            }
        }



        // Nearby cafes, if any, come last under their own header, each as a clickable row.
        if(mainActivity.cafe.getGroupCafe().size()>0) {
            View viewGroupName = inflater.inflate(R.layout.menu_name, linearLayout, false);
            TextView tvGroupName = viewGroupName.findViewById(R.id.tvMenuName);
            tvGroupName.setText("Рядом расположены");
            linearLayout.addView(viewGroupName);

            for(GroupCafe groupCafe: mainActivity.cafe.getGroupCafe()) {
            View cafeItem = inflater.inflate(R.layout.cafe_item, linearLayout, false);

                // Set Name Cafe in View Cafe Item
                TextView tvNameCafe=cafeItem.findViewById(R.id.tvNameCafe);
                tvNameCafe.setText(groupCafe.getName());

                // Set Rating in View Cafe Item
                TextView tvRating=cafeItem.findViewById(R.id.tvRating);
                // Shown as getRat() and getVot() joined by a slash; for example, 4 and 12 display
                // as 4/12.
                tvRating.setText(groupCafe.getRat() + "/" + groupCafe.getVot());

                // Set Cafe icon in View Cafe Item
                ImageView ivCafe=cafeItem.findViewById(R.id.ivCafe);
                int resId = context.getResources().getIdentifier(groupCafe.getTip(), "drawable", "ru.norvilio.norvilio.order");
                ivCafe.setImageResource(resId);

                // Open the selected nearby cafe on click
                String CafeID=groupCafe.getId();
                // The id is handed over only through the activity's cafeId field, which is set
                // first; getCafeInfo and openFragmentCafe then run in that order.
                cafeItem.setOnClickListener(e->{
                    mainActivity.cafeId=CafeID;
                    mainActivity.getCafeInfo();
                    mainActivity.openFragmentCafe();
                });

                linearLayout.addView(cafeItem);
            }
        }
        return view;
    }
}
