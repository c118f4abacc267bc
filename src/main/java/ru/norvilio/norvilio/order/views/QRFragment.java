/*
 * Shows the user's name and phone as a QR code sized to the screen. onCreateView builds the text
 * "fio:" followed by name and phone separated by colons, encodes it with QRGEncoder in black on
 * white, and puts the bitmap in the layout's image view.
 */
package ru.norvilio.norvilio.order.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidmads.library.qrgenearator.QRGContents;
import androidmads.library.qrgenearator.QRGEncoder;

import androidx.fragment.app.Fragment;

import ru.norvilio.norvilio.order.MainActivity;
import ru.norvilio.norvilio.order.R;

public class QRFragment extends Fragment {

    private MainActivity mainActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_qr, container, false);
        mainActivity.toolbar.setTitle("Кафе России");
        mainActivity.toolbar.setSubtitle("QR клиента");

        ImageView qrImage = view.findViewById(R.id.imageView);

        // Fields are joined with ":" in a fixed order: prefix, name, phone.
        String inputValue = "fio:"+mainActivity.userInfo.getName()+":"+mainActivity.userInfo.getPhone();
        WindowManager manager = (WindowManager) mainActivity.getSystemService(Activity.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        int width = point.x;
        int height = point.y;
        // The code takes three quarters of the shorter screen side so it fits in either
        // orientation; a 1080 by 2340 display gives 1080 * 3 / 4 = 810 pixels.
        int smallerDimension = width < height ? width : height;
        smallerDimension = smallerDimension * 3 / 4;

        QRGEncoder qrgEncoder = new QRGEncoder(
                inputValue, null,
                QRGContents.Type.TEXT,
                smallerDimension);
        qrgEncoder.setColorBlack(Color.BLACK);
        qrgEncoder.setColorWhite(Color.WHITE);
        Bitmap bitmap = qrgEncoder.getBitmap();
        qrImage.setImageBitmap(bitmap);

        return view;
    }

}
