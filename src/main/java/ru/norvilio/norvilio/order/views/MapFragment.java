/*
 * Shows a MapKit map of cafes around the user and reports a tapped cafe to the host activity.
 * onCreate picks a start position from the last known location, falling back to fixed coordinates,
 * and initialises MapKit. onCreateView centres the camera there and loads cafes for the first
 * time. getMapPoints turns the visible region into a bounding box, asks the server for cafes
 * inside it and, when the answer arrives, adds one placemark per cafe through createMapObjects. A
 * long tap on the map reloads the cafes, and a tap on a placemark passes its cafe id to the
 * listener attached in onAttach.
 */
package ru.norvilio.norvilio.order.views;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.yandex.mapkit.MapKitFactory;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.map.InputListener;
import com.yandex.mapkit.map.MapObjectCollection;
import com.yandex.mapkit.map.MapObjectTapListener;
import com.yandex.mapkit.map.PlacemarkMapObject;
import com.yandex.mapkit.map.VisibleRegion;
import com.yandex.mapkit.mapview.MapView;
import com.yandex.runtime.image.ImageProvider;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.norvilio.norvilio.order.Controller;
import ru.norvilio.norvilio.order.MainActivity;
import ru.norvilio.norvilio.order.MapPoint;
import ru.norvilio.norvilio.order.R;
import ru.norvilio.norvilio.order.NorvilioApi;

public class MapFragment extends Fragment {
    /**
     * Static, so it is shared by all instances; it is reassigned from Controller.getApi() in each
     * onCreate and must not be used before the first onCreate.
     */
    private static NorvilioApi norvilioApi;

    private String bbox;
    /**
     * Start coordinates as decimal strings, set in onCreate and parsed back to doubles in
     * onCreateView.
     */
    private String lat, lon;
    /**
     * Bounding box from the last getMapPoints call: lat1 and lon1 hold the minima, lat2 and lon2
     * the maxima.
     */
    private String lat1, lon1, lat2, lon2;

    private LocationManager mLocationManager;
    private OnFragmentInteractionListener mListener;

    private Context context;
    private MainActivity mainActivity;
    private MapView mapView;
    private MapObjectCollection mapObjects;
    private Point leftTop, leftBottom, rightTop, rightBottom;
    private VisibleRegion mapRegion;

    /**
     * Cafes from the latest server answer; emptied before each request and filled in the response
     * callback.
     */
    ArrayList<MapPoint> points;

    final private String MAPKIT_API_KEY = "YOUR_MAPKIT_API_KEY";
    /**
     * A long tap reloads cafes for the region now in view; a plain tap does nothing.
     */
    final private InputListener inputListener = new InputListener() {
        public void onMapTap(com.yandex.mapkit.map.Map map, Point point) {
        }

        public void onMapLongTap(com.yandex.mapkit.map.Map map, Point point) {
            getMapPoints();
        }
    };

    /**
     * The user data of each placemark is the cafe id set in createMapObjects, so the listener
     * sends the key "cafe" with that id; returning true marks the tap as handled.
     */
    final private MapObjectTapListener tapListener = (mapObject, point) -> {
        String cafeId = mapObject.getUserData().toString();
        onButtonPressed("cafe",cafeId);
        return true;
    };

    /**
     * Загрузка кафе в видимой области карты
     */
    private void getMapPoints() {
        // The wait dialog stays up until one of the two callbacks closes it.
        mainActivity.showAlertWait("запрос данных");
        // Old placemarks are removed at once, so the map shows none until the answer arrives, and
        // none at all if the request fails.
        mapObjects.clear();

        // The focus region may be rotated or tilted, so its corners need not line up with latitude
        // and longitude; the box is taken from the extreme values of all four corners.
        mapRegion = mapView.getFocusRegion();
        leftTop = mapRegion.getTopLeft();
        leftBottom = mapRegion.getBottomLeft();
        rightTop = mapRegion.getTopRight();
        rightBottom = mapRegion.getBottomRight();
        Double [] latitudes = {leftTop.getLatitude(),
                leftBottom.getLatitude(),
                rightTop.getLatitude(),
                rightBottom.getLatitude()};
        Double [] longitudes = {leftTop.getLongitude(),
                leftBottom.getLongitude(),
                rightTop.getLongitude(),
                rightBottom.getLongitude()};
        // After sorting, index 0 holds the minimum and index 3 the maximum. Example: corner
        // latitudes 55.70, 55.80, 55.71 and 55.79 give lat1 55.70 and lat2 55.80.
        Arrays.sort(latitudes);
        Arrays.sort(longitudes);
        lat1 = String.valueOf(latitudes[0]);
        lat2 = String.valueOf(latitudes[3]);
        lon1 = String.valueOf(longitudes[0]);
        lon2 = String.valueOf(longitudes[3]);
        // The box is sent as "minLat,minLon,maxLat,maxLon".
        bbox=lat1+","+lon1+","+lat2+","+lon2;

        if (points.size() > 0) {
            points.clear();
        }
        Call<ArrayList<MapPoint>> call = norvilioApi.getCafeList(bbox);
        call.enqueue(new Callback<ArrayList<MapPoint>>() {
            @Override
            public void onResponse(Call<ArrayList<MapPoint>> call, Response<ArrayList<MapPoint>> response) {
                // With an empty body nothing is added, so no placemarks are drawn but the wait
                // dialog still closes.
                if (response.body() != null) {
                    points.addAll(response.body());
                }
                for (MapPoint point : points) {
                    createMapObjects(point.getLat(), point.getLon(), point.getTip(),point.getId());
                }
                mainActivity.closeAlertWait();
            }

            @Override
            public void onFailure(Call<ArrayList<MapPoint>> call, Throwable t) {
                mainActivity.closeAlertWait();
                Toast.makeText(context,"Ошибка получения данных",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Создание метки кафе на карте по координатам
     */
    private void createMapObjects(String latitude, String longitude, String tip, String cafeId) {
        // The cafe type selects both the icon and the drawing order: type "2" uses the drawable
        // named "p2" and z-index 2, so higher types are drawn over lower ones.
        String iconName = "p" + tip;
        // Coordinates arrive as strings; a value that is not a number makes parseFloat throw
        // NumberFormatException.
        Point position = new Point(Float.parseFloat(latitude), Float.parseFloat(longitude));
        PlacemarkMapObject mapMark = mapObjects.addPlacemark(position);
        mapMark.setOpacity(1f);
        mapMark.setZIndex(Float.parseFloat(tip));
        mapMark.setUserData(cafeId);
        // getIdentifier returns 0 when the package has no drawable of that name.
        mapMark.setIcon(ImageProvider.fromResource(context,
                mainActivity.getResources().getIdentifier(iconName, "drawable", "ru.norvilio.norvilio.order")));
        mapMark.addTapListener(tapListener);
    }

    public MapFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment expects MainActivity as its host; any other activity makes this cast throw.
        mainActivity = (MainActivity) getActivity();
        context = mainActivity.getApplicationContext();
        points = new ArrayList<>();
        norvilioApi = Controller.getApi();

        // Without a known location the map starts at fixed coordinates and the user is told the
        // position could not be found.
        Location location = mainActivity.getLastKnownLocation();
        if (location == null) {
            lat="45.035470";
            lon="38.975313";
            Toast toast = Toast.makeText(mainActivity, "Ошибка получения местоположения", Toast.LENGTH_LONG);
            toast.show();
        } else {
            lat = String.valueOf(location.getLatitude());
            lon = String.valueOf(location.getLongitude());
        }

        // MapKit needs its key and initialisation before a MapView is used, so this runs here,
        // ahead of onCreateView inflating the map.
        MapKitFactory.setApiKey(MAPKIT_API_KEY);
        MapKitFactory.initialize(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainActivity.toolbar.setTitle("Кафе России");
        mainActivity.toolbar.setSubtitle("Карта");
        View v = inflater.inflate(R.layout.fragment_map, container, false);
        mapView = v.findViewById(R.id.mapview);

        Point startPoint = new Point(Double.valueOf(lat), Double.valueOf(lon));
        // Zoom 14 with zero azimuth and tilt, so the first view is north-up and flat.
        CameraPosition mCameraPosition = new CameraPosition(startPoint, 14.0f, 0, 0);
        mapView.getMap().move(mCameraPosition);

        mapView.getMap().addInputListener(inputListener);

        // Placemarks live in a collection of their own, so clearing it in getMapPoints removes
        // only the cafe marks.
        mapObjects = mapView.getMap().getMapObjects().addCollection();
        // The collection must exist before this first load, because getMapPoints clears it and
        // adds to it.
        getMapPoints();

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other host makes attaching fail with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " должен реализовывать интерфейс OnFragmentInteractionListener");
        }
    }

    // Started here, each time the screen comes back, and stopped in onStop, in reverse order there.
    @Override
    public void onStart() {
        super.onStart();
        MapKitFactory.getInstance().onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        mapView.onStop();
        MapKitFactory.getInstance().onStop();
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that placemark taps after detaching are dropped by onButtonPressed instead of
        // reaching the old host.
        mListener = null;
    }

    /**
     * Forwards a key and a value to the host; nothing is sent while detached.
     */
    public void onButtonPressed(String param, String data) {
        if (mListener != null) {
            mListener.onFragmentInteraction(param,data);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String param,String data);
    }
}
