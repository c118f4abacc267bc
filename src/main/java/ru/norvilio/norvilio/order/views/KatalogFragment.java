/*
 * Builds a cafe ordering screen that switches one fragment among three views: a grid of menu
 * categories, the product list of one category, and the basket. Tapping a category tile fills the
 * product list. Tapping a product's photo or cart icon adds the chosen option to the in-memory
 * basket list, and updateCart then recomputes the total and shows or hides the basket bar. The
 * basket view rebuilds itself after every plus, minus or delete tap and tracks the longest cook
 * time. The order button checks the cafe settings and the user's phone, estimates a ready time,
 * and hands an OrderSend plus the basket list to the host activity. All state lives in fields
 * shared by these methods, and onCreate must run before onCreateView because the host activity and
 * the grid row count come from it.
 */
package ru.norvilio.norvilio.order.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import ru.norvilio.norvilio.order.Basket;
import ru.norvilio.norvilio.order.CafeMenu;
import ru.norvilio.norvilio.order.Item;
import ru.norvilio.norvilio.order.ItemSend;
import ru.norvilio.norvilio.order.MainActivity;
import ru.norvilio.norvilio.order.Option;
import ru.norvilio.norvilio.order.OrderSend;
import ru.norvilio.norvilio.order.R;

/**
 * The host must be a MainActivity, since onCreate casts getActivity() to it and the methods read
 * cafe, toolbar, urlIcon and userInfo from it.
 */
public class KatalogFragment extends Fragment {
    private MainActivity mainActivity;
    private Context context;
    private LinearLayout linearLayout;
    private TableLayout tabLayout;
    /**
     * 0 while the category grid is showing, 1 after a category tile is tapped; onCreateView builds
     * the grid only when it is 0.
     */
    public int categoryIndex=0;
    private float distance;

    /**
     * Number of category tiles per grid row; it also divides the screen width into tile widths.
     */
    int COLUMNS=3;
    private Integer widthview, widthtab;
    /**
     * rowCategory is the number of grid rows and numCategory the number of categories; both are
     * set once in onCreate.
     */
    private int rowCategory,numCategory;
    /**
     * Largest cook time among the basket lines, recomputed by createBasket and read when the order
     * is built.
     */
    private Integer timeCook;
    /**
     * updateCart sets countBasket to the number of distinct basket lines, not to the total
     * quantity.
     */
    private Integer countBasket, bsItogoSumma; //количество позиций в корзине, суммарная цена
    /**
     * One entry per product and option pair; adding the same pair again raises that entry's
     * amount.
     */
    private ArrayList<Basket> basketList; // корзина
    private String[] dataArray ;
    private LayoutInflater ltInflater;

    private View root;
    private LinearLayout linBasket;
    private TextView btBasket, btOrder,tvMenuName,tvSumma;
    private ScrollView scrollLin,scrollTab;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryIndex=0;
        mainActivity = (MainActivity) getActivity();
        context=mainActivity.getApplicationContext();
        countBasket=0;
        timeCook=0;
        basketList = new ArrayList<Basket>();
        widthview=0;
        widthtab=0;
        distance=0;
        numCategory=mainActivity.cafe.getCafeMenus().size();
        if (numCategory>0) {
            // Ceiling division: 7 categories with 3 columns give 7/3 = 2 full rows plus 1 for the
            // remainder, so 3 rows. With no categories rowCategory keeps its default 0 and the
            // grid stays empty.
            rowCategory=numCategory/COLUMNS;
            if (numCategory % COLUMNS > 0) {
                rowCategory++;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_katalog, container, false);
        scrollTab=root.findViewById(R.id.myScrollTab);
        scrollLin=root.findViewById(R.id.myScrollLin);
        widthview=getResources().getDisplayMetrics().widthPixels; // the root fills the screen's width
        // For example, a screen 1080 px wide gives tiles 360 px wide.
        widthtab=widthview/COLUMNS;
        mainActivity.toolbar.setSubtitle("Меню");
        tabLayout = root.findViewById(R.id.tableMenu);
        linearLayout = root.findViewById(R.id.linLayoutKatalog);
        linBasket=root.findViewById(R.id.linBasket);

        // Kept so later methods can inflate tiles and rows after onCreateView returns.
        ltInflater=inflater;
        btBasket=root.findViewById(R.id.btBasket);

        btOrder=root.findViewById(R.id.btOrder);
        // The order button appears only in the basket view, and the basket button only in the
        // other two.
        btOrder.setVisibility(View.GONE);
        btBasket.setVisibility(View.VISIBLE);
        tvMenuName=root.findViewById(R.id.tvMenuName);
        tvSumma=root.findViewById(R.id.tvSumma);

        btBasket.setOnClickListener(v -> {
            createBasket();
        });

        btOrder.setOnClickListener(v -> {
            orderOrRegister();
        });
        // заполняем категории
        if (categoryIndex==0) {
            createCategory();
        }
        return root;
    }
    // показываем категории
    public void createCategory() {
        categoryIndex = 0;
        tvMenuName.setVisibility(View.GONE);
        scrollLin.setVisibility(View.GONE);
        scrollTab.setVisibility(View.VISIBLE);
        btOrder.setVisibility(View.GONE);
        btBasket.setVisibility(View.VISIBLE);
        // Clearing first lets the grid be rebuilt each time the user returns to categories without
        // duplicating rows.
        tabLayout.removeAllViews();
        tabLayout.setShrinkAllColumns(true);
        tabLayout.setStretchAllColumns(true);
        for (int i = 0; i < rowCategory; i++) {
            // row
            TableRow row = new TableRow(tabLayout.getContext());
            ViewGroup.LayoutParams lp_row = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, //width
                    ViewGroup.LayoutParams.WRAP_CONTENT//height
            );
            row.setLayoutParams(lp_row);
            for (int j = 0; j < COLUMNS; j++) {
                // Index into the category list: row 1, column 2 gives 1*3+2 = 5. The last row
                // stops adding tiles once k reaches numCategory, so it may hold fewer than three.
                int k = i * COLUMNS + j;
                if (k < numCategory) {
                    CafeMenu cafeMenu = this.mainActivity.cafe.getCafeMenus().get(k);
                    View categoryView = ltInflater.inflate(R.layout.menu_item, row, false);
                    categoryView.getLayoutParams().width = widthtab;
                    TextView tvName = categoryView.findViewById(R.id.tvName);
                    tvName.setText(cafeMenu.getCategory());
                    TextView tvCol = categoryView.findViewById(R.id.tvCol);
                    int kol = cafeMenu.getItems().size();
                    tvCol.setText(String.valueOf(kol));
                    ImageView ivMenu = categoryView.findViewById(R.id.ivCategory);
                    String urlPhoto = cafeMenu.getPhoto();
                    // An empty photo name leaves the tile's image from the layout; otherwise the
                    // name is appended to the activity's icon base URL.
                    if (urlPhoto.length()>0) {
                        urlPhoto = this.mainActivity.urlIcon + urlPhoto;
                        Picasso.get().load(urlPhoto).into(ivMenu);
                    }
                    // The lambda captures this tile's cafeMenu, so each tile opens its own
                    // category.
                    categoryView.setOnClickListener(view -> {
                        createMenuItem(cafeMenu);
                        categoryIndex = 1;
                    });
                    row.addView(categoryView, j);
                }
            }
            tabLayout.addView(row, i);
        }
    }

    // показываем продукцию по категории
    private void createMenuItem(CafeMenu category) {
        scrollLin.setVisibility(View.VISIBLE);
        scrollTab.setVisibility(View.GONE);
        btOrder.setVisibility(View.GONE);
        btBasket.setVisibility(View.VISIBLE);
        // Products go in the linear scroll area, so the grid area is hidden and the list is
        // emptied before it is refilled.
        linearLayout.removeAllViews();
        tvMenuName.setText(category.getCategory());
        tvMenuName.setVisibility(View.VISIBLE);
        // Tapping the category title goes back to the grid.
        tvMenuName.setOnClickListener(v -> {
            createCategory();}
        );

        for (Item item : category.getItems()) {
            View product = ltInflater.inflate(R.layout.product_item, linearLayout, false);
            String itemId = item.getId().toString();
            TextView tvProduct = product.findViewById(R.id.tvProductName);
            tvProduct.setText(item.getName());
            String time=item.getTime();
            // A time of "0" leaves the time label as the layout defines it; any other value is
            // shown in minutes.
            if (!time.equals("0")) {
                TextView tvTime = product.findViewById(R.id.tvTime);
                tvTime.setText(time + " мин.");
                tvTime.setVisibility(View.VISIBLE);
            }
            TextView tvOpisan = product.findViewById(R.id.tvOpisan);
            tvOpisan.setText(item.getSpec());
            String urlPhoto=item.getPhoto();
            urlPhoto =  this.mainActivity.urlIcon + urlPhoto;
            ImageView ivProd=product.findViewById(R.id.ivProduct);
            ImageView basc=product.findViewById(R.id.imCart);
            Picasso.get().load(urlPhoto).into(ivProd);

            // Заполняем Spinner
            List<Option> option = item.getOption();
            TextView tvPortion=product.findViewById(R.id.tvPortion);
            // The first option fills the portion and price labels before any choice is made, so
            // each item needs at least one option.
            tvPortion.setText(option.get(0).getPort()+" "+item.getUnit());
            TextView tvPrice=product.findViewById(R.id.tvPrice);
            // The option id label is written only by the spinner listener below, and the
            // add-to-basket click reads it back from this label.
            TextView tvOptId =product.findViewById(R.id.tvOptId);
            tvPrice.setText(option.get(0).getPrice()+"р");
            // Spinner entries are the option names in list order, so spinner position i maps to
            // option.get(i).
            dataArray = new String[option.size()];
            for (int i=0; i< option.size(); i++) {
                dataArray[i]=option.get(i).getOpt();
            }
            Spinner spSpec = product.findViewById(R.id.spSpec);
            // adapter
            ArrayAdapter<String> adapter = new ArrayAdapter<>(product.getContext(),
                    android.R.layout.simple_spinner_item, dataArray);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spSpec.setAdapter(adapter);
            // Выбрали значение
            spSpec.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
                    // Keeping portion, price and option id in the labels lets the add-to-basket
                    // click read the current choice straight from the views.
                    tvPortion.setText(option.get(selectedItemPosition).getPort() + " " + item.getUnit());
                    tvPrice.setText(option.get(selectedItemPosition).getPrice() + "р");
                    tvOptId.setText(option.get(selectedItemPosition).getOptid());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            setAddToBasket(itemId,tvProduct,tvPortion,tvPrice,tvOptId,spSpec,time,ivProd,basc);
            linearLayout.addView(product);
        }
    }

    // нажатие на фото или на корзину добавляет продукцию в корзину
    private void setAddToBasket(String itemId, TextView tvProduct, TextView tvPortion, TextView tvPrice,
                                TextView tvOptId, Spinner spSpec, String time, ImageView ivProd, ImageView basc) {
        // One listener is shared by the photo and the cart icon, so both add the same selection.
        View.OnClickListener addToBasket = v -> {
            String optionName = spSpec.getSelectedItem().toString();
            String priceText = tvPrice.getText().toString();
            String optId = tvOptId.getText().toString();
            // цена без последнего символа "р"
            Integer price = Integer.parseInt(priceText.substring(0, priceText.length() - 1));
            // Linear search for a line with the same product id and option id; the loop does not
            // stop early, so the last match is the one used.
            int index = -1;
            for (int i = 0; i < basketList.size(); i++) {
                if (basketList.get(i).getId().equals(itemId) && basketList.get(i).getOptionId().equals(optId)) {
                    index = i;
                }
            }
            // A new line starts with amount 1 and turns the item's time string into an integer
            // cook time.
            if (index == -1) {
                Basket basket = new Basket(itemId, tvProduct.getText().toString(), optId, optionName, price,
                        tvPortion.getText().toString(), 1, Integer.valueOf(time));
                basketList.add(basket);
            } else {
                int amount = basketList.get(index).getAmount() + 1;
                basketList.get(index).setAmount(amount);
            }
            // Refreshes the total bar after every add.
            updateCart();
        };
        ivProd.setOnClickListener(addToBasket);
        basc.setOnClickListener(addToBasket);
    }

    // пересчитываем корзину
    private void updateCart() {
        Integer itogSumma,countPoz = 0;
        // Totals are rebuilt from scratch on each call, so they always follow basketList.
        bsItogoSumma=0;
        countBasket=0;

        int j = basketList.size();
        for (int i = 0; i < j; i++) {
            Basket element = basketList.get(i);
            itogSumma=element.getPrice()*element.getAmount(); //цена * количество
            bsItogoSumma += itogSumma; //общая сумма
            countPoz += 1; // количество позиций
            countBasket +=1;
        }
        // For lines of 250 × 2 and 100 × 1 the sum is 500 + 100 = 600, shown as "600р".
        if (countPoz>0) {
            linBasket.setVisibility(View.VISIBLE);
            tvSumma.setText(bsItogoSumma + "р");
        }
        else {
            // An empty basket hides the total bar and forces the category grid back on screen,
            // even when this is called from the basket view.
            linBasket.setVisibility(View.GONE);
            createCategory();
        }
    }

    public void clearBasket() {
        // With the list empty, updateCart hides the bar and returns to the category grid.
        basketList.clear();
        updateCart();
    }

    // показываем выбранное
    private void createBasket() {
        scrollLin.setVisibility(View.VISIBLE);
        scrollTab.setVisibility(View.GONE);
        // The basket reuses the product list container, so it is cleared and refilled with one row
        // per basket line.
        linearLayout.removeAllViews();
        tvMenuName.setText("Корзина");
        tvMenuName.setVisibility(View.VISIBLE);
        btOrder.setVisibility(View.VISIBLE);
        btBasket.setVisibility(View.GONE);
        // Reset before the loop so the maximum covers only the lines now in the basket.
        timeCook=0;
        int j = basketList.size();
        for (int i = 0; i < j; i++) {
            Basket element = basketList.get(i);
            View miniProduct = ltInflater.inflate(R.layout.basket_item, linearLayout, false);
            TextView bsProductName = miniProduct.findViewById(R.id.bsProductName);
            bsProductName.setText(element.getName());
            TextView bsOption = miniProduct.findViewById(R.id.bsOption);
            bsOption.setText(element.getOption());
            TextView bsPortion = miniProduct.findViewById(R.id.bsPortion);
            bsPortion.setText(element.getPortion()+"  --");
            TextView bsPrice = miniProduct.findViewById(R.id.bsPrice);
            Integer price = element.getPrice();
            bsPrice.setText(price.toString() + "р. х ");
            Integer amount = element.getAmount();
            TextView bsAmount = miniProduct.findViewById(R.id.bsAmount);
            bsAmount.setText(amount.toString());
            TextView bsSumma = miniProduct.findViewById(R.id.bsSumma);
            // Line total: a price of 150 with amount 3 shows "450р".
            bsSumma.setText(amount*price+"р");
            Integer timeCookBasket = element.getTimeCook();
            // Cook time is the largest over the lines that the basket now holds, not their sum.
            if (timeCookBasket > timeCook) timeCook=timeCookBasket; // время готовки, используем максимальное время
            // index and amount are captured when the row is built. Every button handler rebuilds
            // the whole view through createBasket, so the next tap sees fresh values.
            int index = i;
            ImageButton bsMinus = miniProduct.findViewById(R.id.bsMinus);
            // updateCart, called after each rebuild, overwrites the countBasket changes made in
            // these handlers by recounting the lines.
            bsMinus.setOnClickListener(v -> {
                // At amount 1 the minus button removes the line instead of leaving a zero
                // quantity.
                if (amount==1) {
                    countBasket -=1;
                    basketList.remove(index);
                    createBasket();
                    updateCart();
                }
                else {
                    countBasket -=1;
                    element.setAmount(amount-1);
                    createBasket();
                    updateCart();
                }
            });
            ImageButton bsPlus = miniProduct.findViewById(R.id.bsPlus);
            bsPlus.setOnClickListener(v -> {
                countBasket +=1;
                element.setAmount(amount+1);
                createBasket();
                updateCart();
            });

            ImageButton bsDel = miniProduct.findViewById(R.id.bsDel);
            bsDel.setOnClickListener(v -> {
                countBasket -=amount;
                basketList.remove(index);
                createBasket();
                updateCart();
            });
            linearLayout.addView(miniProduct);
        }
        // Shows the current total; if the basket is empty, this also switches the screen back to
        // the category grid.
        updateCart();
    }

    //Если нет логина, то переходим в меню "Помощь", для регистрации
    //Если логин есть, то формируем заказ
    private void orderOrRegister() {
        // Orders are refused when the cafe's tar value, parsed as an integer, is below 3 or its
        // time2 is "0".
        Integer tar=Integer.valueOf(this.mainActivity.cafe.getTar());
        String time2=this.mainActivity.cafe.getTime2();
        if (tar<3 || time2.equals("0")) {
            this.mainActivity.showMessage("Внимание", "Извините, мы не принимаем заказы через интернет в настоящее время. Будем рады обслужить Вас при посещении.");
        }
        else if (this.mainActivity.userInfo.getPhone().length()==0) {
            this.mainActivity.openFragmentTools();
            this.mainActivity.showMessage("Внимание","Вы не зарегистрированы. Для оформления заказов через интернет необходимо пройти регистрацию.");
        }
        else {
            // With no last known location the distance is 0, so the travel estimate is 0 and cook
            // time plus line count decides the result.
            this.mainActivity.bestLocation = this.mainActivity.getLastKnownLocation();
            if (this.mainActivity.bestLocation !=null) {
                distance=this.mainActivity.calculateDistance(this.mainActivity.bestLocation.getLatitude(), this.mainActivity.bestLocation.getLongitude(), Double.valueOf(this.mainActivity.cafe.getLat()), Double.valueOf(this.mainActivity.cafe.getLon()));
            }
            else {
                distance=0;
            }
            // Время до вашей точки
            int timeLine=Math.round((distance/40*60));
            // Время готовки + количество позиций
            int timeTotal=timeCook+countBasket;
            // The line sent is the larger of the travel estimate and cook time plus basket lines.
            // A distance of 10 gives round(10/40*60) = 15, while timeCook 20 with 3 lines gives
            // 23, so "23" is sent. timeCook is the value left by the last createBasket run, the
            // view that shows the order button.
            if (timeTotal > timeLine) {
                timeLine=timeTotal;
            }
            // Формируем заказ
            OrderSend orderSend=new OrderSend();
            orderSend.setLine(String.valueOf(timeLine));
            orderSend.setBody(this.mainActivity.userInfo.getBody());
            orderSend.setCafe(this.mainActivity.cafe.getId());
            orderSend.setToken(this.mainActivity.userInfo.getToken());
            ItemSend item;
            List<ItemSend> itemSendList=new ArrayList<>();
            for (Basket el: basketList) {
                item=new ItemSend();
                item.setProdid(el.getId());
                item.setOptid(el.getOptionId());
                item.setCount(String.valueOf(el.getAmount()));
                itemSendList.add(item);
            }
            orderSend.setItems(itemSendList);
            this.mainActivity.sendOrder(orderSend,basketList);
        }
    }

}
