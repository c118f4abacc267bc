/*
 * Shows either the registration steps or the stored registration details, depending on whether the
 * user has a phone number. checkAutorisation makes that choice: without a phone it shows a form
 * whose first button opens an external link carrying the user's body value and whose second calls
 * sendRegistration. sendRegistration posts that body to the server; a successful answer fills in
 * name, phone and token, saves them and switches to infoRegistration, while any other answer
 * redraws the form through checkAutorisation.
 */
package ru.norvilio.norvilio.order.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.norvilio.norvilio.order.CodeSend;
import ru.norvilio.norvilio.order.Controller;
import ru.norvilio.norvilio.order.MainActivity;
import ru.norvilio.norvilio.order.R;
import ru.norvilio.norvilio.order.RegAnswer;
import ru.norvilio.norvilio.order.NorvilioApi;

public class ToolsFragment extends Fragment {
    /**
     * Last successful server answer; null until sendRegistration succeeds.
     */
    private RegAnswer regAnswer;
    /**
     * Static and reassigned from Controller.getApi() in each onCreate.
     */
    private static NorvilioApi norvilioApi;

    private LinearLayout linLayout;
    private Context context;
    private LayoutInflater ltInflater;
    private Button btReg;
    private Button btRegNext;
    private Button btSms;
    private TextView tvMenuName;
    private TextView note1;

    private MainActivity mainActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
        context = mainActivity.getApplicationContext();
        regAnswer = null;
        norvilioApi = Controller.getApi();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tools, container, false);
        linLayout = v.findViewById(R.id.linLayoutTools);
        tvMenuName = v.findViewById(R.id.tvMenuName);
        ltInflater = inflater;
        checkAutorisation();
        return v;
    }

    /**
     * Проверка наличия авторизации пользователя в системе
     */
    private void checkAutorisation() {
        // An empty phone means not registered; both branches rebuild the same container from
        // scratch, so this can run again after a rejected reply without stacking views.
        if (mainActivity.userInfo.getPhone().length() == 0) {
            linLayout.removeAllViews();
            tvMenuName.setText("Регистрация");
            tvMenuName.setVisibility(View.VISIBLE);
            View view = ltInflater.inflate(R.layout.registration, linLayout, false);
            TextView mnote1 = view.findViewById(R.id.regNote);
            mnote1.setText("Пожалуйста пройдите регистрацию с помощью Telegram \n" +
                    "После регистрации нажмите 'Далее'");
            TextView mnote2 = view.findViewById(R.id.regNote2);
            mnote2.setText("Нажимая кнопку «Регистрация», Вы даете своё согласие cервису Cafe-service.example на обработку Ваших персональных данных, в соответствии с Федеральным законом от 27.07.2006 года №152-ФЗ «О персональных данных», на условиях и для целей, определенных Политикой конфиденциальности, размещенной по адресу https://cafe-service.example/politika/\n");
            btReg = view.findViewById(R.id.regForw);
            btRegNext = view.findViewById(R.id.regNext);
            btReg.setOnClickListener(v -> {
                // The user's body value is appended as the start parameter of the link, and the
                // same value is later sent to the server by sendRegistration.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/CafeServiceBot?start=" + mainActivity.userInfo.getBody()));
                startActivity(intent);
            });
            // The form stays on screen until the server gives a successful answer.
            btRegNext.setOnClickListener(v -> sendRegistration());
            linLayout.addView(view);
        } else {
            infoRegistration();
        }
    }

    /**
     * Отрисовка и информация о
     * регистрации пользователя
     * в системе
     */
    private void infoRegistration() {
        linLayout.removeAllViews();
        tvMenuName.setText("Регистрационные данные");
        View view = ltInflater.inflate(R.layout.information, linLayout, false);
        TextView mnote1 = view.findViewById(R.id.infoText1);
        mnote1.setText("Имя: " + mainActivity.userInfo.getName());
        TextView mnote2 = view.findViewById(R.id.infoText2);
        mnote2.setText("Номер: " + mainActivity.userInfo.getPhone());
        TextView mnote3 = view.findViewById(R.id.infoText3);
        note1 = mnote3;
        // The token sets the status line: more than three characters means registered, exactly
        // "ban" means blocked, anything else means still waiting. "ban" has three characters, so
        // it never passes the first test.
        if (mainActivity.userInfo.getToken().length() > 3) {
            mnote3.setText("Зарегистрирован");
        } else if (mainActivity.userInfo.getToken().equals("ban")) {
            mnote3.setText("Аккаунт заблокирован.  Для разблокировки Вам необходимо связаться с администрацией сервиса Кафе России по email:admin@cafe-service.example. Укажите Ваш номер телефона.\"");

        } else {
            mnote3.setText("Ожидается регистрация.");
        }


        linLayout.addView(view);
    }

    /**
     * Регистрация пользователя
     * на сервере
     */
    private void sendRegistration() {
        final CodeSend body = new CodeSend();
        body.setBody(mainActivity.userInfo.getBody());
        Call<RegAnswer> call = norvilioApi.sendCode(body);
        call.enqueue(new Callback<RegAnswer>() {
            @Override
            public void onResponse(Call<RegAnswer> call, Response<RegAnswer> response) {
                // Only a successful HTTP status is accepted; the fields are saved before the view
                // switches, so the stored data matches what infoRegistration shows.
                if (response.isSuccessful()) {
                    regAnswer = response.body();
                    mainActivity.userInfo.setName(regAnswer.getName());
                    mainActivity.userInfo.setPhone(regAnswer.getPhone());
                    mainActivity.userInfo.setToken(regAnswer.getToken());
                    mainActivity.userInfo.saveToBase(context);
                    infoRegistration();
                } else {
                    // Any unsuccessful reply redraws the registration form, keeping the user on
                    // the same step while the phone is still empty.
                    checkAutorisation();
                }
            }

            @Override
            public void onFailure(Call<RegAnswer> call, Throwable t) {
                // A network failure only shows a message; the form stays as it was.
                mainActivity.showMessage("Ошибка связи","");
            }
        });
    }
}
