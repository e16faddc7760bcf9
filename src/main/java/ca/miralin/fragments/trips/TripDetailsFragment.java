/*
 * Shows one trip's details. It reads addresses, coordinates, comments and vehicle, favorite and
 * contact data from its arguments Bundle, fills the address and comment rows, and embeds a map
 * child fragment driven by TripDetailMapCreator when all coordinates are nonzero. Tapping the
 * comments row hands the adaptor position and comments to a TripDetailsListener. The favorite
 * button opens a FavoriteDialog: for a new favorite it opens EditFavoritesFragment in the main
 * content area, and for an existing one it asks the favorite listener for the stored favorite by
 * id, after which favoriteWithIdGet opens the editor with that favorite's start address.
 */
package ca.miralin.fragments.trips;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ca.miralin.API_Miralin.model.Contact;
import ca.miralin.API_Miralin.model.Favorite;
import ca.miralin.API_Miralin.model.Vehicle;
import ca.miralin.API_Miralin.task.FavoriteServiceTask;
import ca.miralin.R;
import ca.miralin.activities.MainActivity;
import ca.miralin.controller.MainActivityController;
import ca.miralin.controller.favouritesController.EditFavoriteController;
import ca.miralin.dialogs.ErrorDialog;
import ca.miralin.fragments.Favorites.EditFavoritesFragment;
import ca.miralin.policy_granter.PolicyGranter;
import ca.miralin.policy_granter.PolicyKey;
import ca.miralin.policy_granter.Role;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/* 属性面板 与用户画面交互 这是用于显示地点的部分 */
public class TripDetailsFragment extends Fragment
        implements View.OnClickListener, FavoriteServiceTask.TripsFavoriteServiceListener {

    /* 宏 */
    public static final String EXTRA_START_LOCATION_LAT = "extra start location lat";
    /**
     * Keys of the arguments Bundle read in getArgumentsFromBundle; the address keys are also
     * reused in the Bundles built for EditFavoritesFragment, next to literal keys such as "extra
     * vehicles id".
     */
    public static final String EXTRA_START_LOCATION_LNG = "extra start location lng";
    public static final String EXTRA_END_LOCATION_LAT = "extra end location lat";
    public static final String EXTRA_END_LOCATION_LNG = "extra end location lng";
    public static final String EXTRA_START_ADDRESS = "extra start address";
    public static final String EXTRA_END_ADDRESS = "extra end address";
    public static final String EXTRA_COMMENTS = "extra comments";
    /**
     * Position of the trip in its list, handed back unchanged through
     * TripDetailsListener.editComments.
     */
    public static final String EXTRA_ADAPTOR_POSITION = "extra adaptor position";
    public static final String EXTRA_VEHICLE_DESC = "extra vehicles desc";
    public static final String EXTRA_VEHICLE_ID = "extra vehicle id";
    /**
     * Id sent through favListener when the user confirms editing an existing favorite.
     */
    public static final String EXTRA_FAVORITE_ID = "extra favorite id";
    public static final String EXTRA_FAVORITE = "extra favorite";
    /**
     * Holds a Parcelable Contact, not an int id, despite the key text.
     */
    public static final String EXTRA_ID_CONTACT = "extra id contact";

    private static final String TAG = TripDetailsFragment.class.getSimpleName();

    /* 接口 */
    public interface TripDetailsListener {
        /* 根据指定的位置定义方法 */
        public void editComments(int position, String comments);
    }

    /* 组件 */
    private TripDetailsListener listener;
    /**
     * Looked up in getViewsFromXML, so these stay null until onCreateView has run.
     */
    private FrameLayout flytMapContainer;
    private LinearLayout llytEndDate;
    private LinearLayout llytStartDate;
    private LinearLayout llytComments;
    private TextView tevStartDate;
    private TextView tevEndDate;
    private TextView tevComments;
    private Button btnFavorite;
    // 数据
    private LatLng startLocation;
    /**
     * Filled once from the arguments Bundle in getArgumentsFromBundle and later copied into the
     * Bundles passed to the favorite editor.
     */
    private LatLng endLocation;
    private String startAddress;
    private String endAddress;
    private String comments;
    private int vehicleId;
    private String vehicleDesc;
    private int favoriteId;
    private int position;
    private boolean isFavorite;
    private Contact contact;
    private ArrayList<Vehicle> vehicles;
    // 来自activity的收藏监听
    private EditFavoriteController.favoriteListener favListener;

    public TripDetailsFragment() {
        // Required empty public constructor
    }   //名为 fragment 类的主构造函数

    /**
     * Passed on to each EditFavoritesFragment opened from the dialog and used to request an
     * existing favorite by id; only the edit confirmation checks it for null.
     */
    public void setFavListener(EditFavoriteController.favoriteListener listener) {
        this.favListener = listener;
    }

    /* 创建视图 */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 将xml与fragment类的碎片关联 取得该视图的根元素
        View view = inflater.inflate(R.layout.fragment_trip_details, container, false);
        // Order matters: the arguments must be parsed before the views are set up, because
        // getViewsFromXML reads isFavorite and setFragmentFields reads the parsed addresses,
        // comments and locations.
        this.getArgumentsFromBundle(this.getArguments());
        this.getViewsFromXML(view);
        this.setFragmentFields();

        return view;
    }

    /* 从包中获得参数 */
    private void getArgumentsFromBundle(Bundle bundle) {

        this.startAddress = getStringArgFromBundle(bundle, EXTRA_START_ADDRESS);
        this.endAddress = getStringArgFromBundle(bundle, EXTRA_END_ADDRESS);
        this.comments = getStringArgFromBundle(bundle, EXTRA_COMMENTS);

        this.startLocation = this.getLocationfromBundle(bundle, EXTRA_START_LOCATION_LAT, EXTRA_START_LOCATION_LNG);
        this.endLocation = this.getLocationfromBundle(bundle, EXTRA_END_LOCATION_LAT, EXTRA_END_LOCATION_LNG);

        this.position = getIntArgFromBundle(bundle, EXTRA_ADAPTOR_POSITION);

        this.vehicleId = getIntArgFromBundle(bundle, EXTRA_VEHICLE_ID);
        this.favoriteId = getIntArgFromBundle(bundle, EXTRA_FAVORITE_ID);
        this.isFavorite = getBooleanArgFromBundle(bundle, EXTRA_FAVORITE);
        this.vehicleDesc = getStringArgFromBundle(bundle, EXTRA_VEHICLE_DESC);
        // getParcelable yields null when the key is absent; with no contact, no contact id goes
        // into the outgoing Bundles.
        if (bundle != null)
            this.contact = bundle.getParcelable(EXTRA_ID_CONTACT);
        // vehicles is assigned only when the key is present, otherwise it stays null and that null
        // is what the dialog passes on.
        if (bundle != null && bundle.containsKey("extra vehicles"))
            this.vehicles = bundle.getParcelableArrayList("extra vehicles");
    }

    /* 获取字符串参数 extra */
    private String getStringArgFromBundle(Bundle bundle, String extra) {
        // Bundle.getString returns null for a missing key, so null means either no bundle, no key
        // or a failed read.
        String extra_value = null;
        if (bundle != null) {
            try {
                extra_value = bundle.getString(extra);
            } catch (Exception e) {
                Log.e(TAG + ".getStringArgFromBundle()", "problem extracting extra " + extra + " from bundle");
            }
        } else {
            Log.e(TAG + ".getStringArgFromBundle()", "bundle == null");
        }

        return extra_value;
    }

    /* 获取布尔 extra */
    private boolean getBooleanArgFromBundle(Bundle bundle, String extra) {
        // Bundle.getBoolean returns false for a missing key, so a trip without this extra is
        // treated as not yet a favorite.
        boolean extra_value = false;
        if (bundle != null) {
            try {
                extra_value = bundle.getBoolean(extra);
            } catch (Exception e) {
                Log.e(TAG + ".getStringArgFromBundle()", "problem extracting extra " + extra + " from bundle");
            }
        } else {
            Log.e(TAG + ".getStringArgFromBundle()", "bundle == null");

        }
        return extra_value;
    }

    /* 获取整数 extra */
    private int getIntArgFromBundle(Bundle bundle, String extra) {
        // -1 survives only when the bundle is null or the read throws; a missing key yields
        // Bundle.getInt's default of 0.
        int extra_value = -1;

        if (bundle != null) {
            try {
                extra_value = bundle.getInt(extra);
            } catch (Exception e) {
                Log.e(TAG + ".getStringArgFromBundle()", "problem extracting extra " + extra + " from bundle");
            }
        } else {
            Log.e(TAG + ".getStringArgFromBundle()", "bundle == null");
        }

        return extra_value;
    }

    /* 坐标 extra */
    private LatLng getLocationfromBundle(Bundle bundle, String extraLatitude, String extraLongitude) {
        // Non-null whenever the bundle is non-null, because a missing coordinate key reads as 0.0;
        // setGoogleMap then treats a zero coordinate as no location.
        LatLng location = null;

        /* 维度 */
        Double latitude = getDoubleArgFromBundle(bundle, extraLatitude);
        /* 经度 */
        Double longitude = getDoubleArgFromBundle(bundle, extraLongitude);

        /* 如果都不为null 新建坐标对象 */
        if (latitude != null && longitude != null) {
            /* 实例化坐标 参数: 维度 经度 */
            location = new LatLng(latitude, longitude);
            Log.d(TAG + ".getLocationfromBundle()", "location: " + location.toString());

        } else {
            Log.d(TAG + ".getLocationfromBundle()",
                    "location from extras " + extraLatitude + " " + extraLongitude + " give location null");
        }

        return location;
    }

    /* 获取小数位 extra */
    private Double getDoubleArgFromBundle(Bundle bundle, String extra) {

        Double extra_value = null;

        if (bundle != null) {
            try {
                // Bundle.getDouble returns 0.0 for a missing key, which is autoboxed, so this
                // Double is null only when the bundle is null or the read throws.
                extra_value = bundle.getDouble(extra);
                Log.i(TAG + ".getDoubleArgFromBundle()", "extracting extra " + extra + " from bundle with value " + extra_value);
            } catch (Exception e) {
                Log.e(TAG + ".getDoubleArgFromBundle()", "problem extracting extra " + extra + " from bundle");
            }

        } else {
            Log.e(TAG + ".getDoubleArgFromBundle()", "bundle == null");
        }

        return extra_value;
    }

    /* 得到xml中的视图 */
    private void getViewsFromXML(View view) {
        llytEndDate = view.findViewById(R.id.llyt_details_end_date);
        llytStartDate = view.findViewById(R.id.llyt_details_start_date);
        flytMapContainer = view.findViewById(R.id.flyt_map_container);
        llytComments = view.findViewById(R.id.llyt_comments);
        tevEndDate = view.findViewById(R.id.tev_details_end_date);
        tevStartDate = view.findViewById(R.id.tev_details_start_date);
        tevComments = view.findViewById(R.id.tev_comments);
        btnFavorite = view.findViewById(R.id.promote_btn);
        // The button is shown first and hidden below when the user's role lacks the add-favorite
        // permission.
        btnFavorite.setVisibility(View.VISIBLE);
        // Relies on isFavorite having been parsed already; an existing favorite gets the "edit"
        // label while the click handler still uses the same listener.
        if (isFavorite) btnFavorite.setText(getContext().getResources().getString(R.string.edit_favorite));
        btnFavorite.setOnClickListener(this);
        /* 事件监听 编辑注释 */
        llytComments.setOnClickListener(clickListener);

        // Favorite privileges
        Role userRole = ((MainActivity) getActivity()).getUserRole();
        // The host activity must be a MainActivity, since the cast above throws ClassCastException
        // otherwise; the role it reports decides the button's visibility.
        boolean granted = PolicyGranter.grantByRole(userRole, PolicyKey.FAVORITES_ADD_FAVORITE);

        if (!granted) btnFavorite.setVisibility(View.GONE);
    }

    /* 设置片段属性 */
    private void setFragmentFields() {
        // The name argument only labels log lines; end and start rows are filled independently.
        this.setAddressField(this.llytEndDate, tevEndDate, this.endAddress, "endAddress"); //结束地点
        this.setAddressField(this.llytStartDate, tevStartDate, this.startAddress, "startAddress"); //开始地点
        this.setCommentsField(this.comments); //注释
        this.setGoogleMap(this.startLocation,this.endLocation); //地图
    }

    /* 设置地址域 param: 内容 标题 字符串  */
    private void setAddressField(LinearLayout layout, TextView textView, String textViewText, String name) {
        // A missing address or the literal text "null" hides the row and clears its text, so stale
        // text never shows.
        if (textViewText == null || textViewText.equals("null")) {  //隐藏

            if (layout != null) {
                layout.setVisibility(View.GONE);
                textView.setText("");//文本置空
                Log.d(TAG + ".setAddressField()", name + " LinearLayout is hidden");
            } else {
                Log.e(TAG + ".setAddressField()", name + " LinearLayout is null");
            }

        } else {
            // When the layout or text view is missing in this branch, nothing is changed and
            // nothing is logged.
            if (layout != null && textView != null) {   //显示图层
                layout.setVisibility(View.VISIBLE);
                textView.setText(textViewText);
                Log.d(TAG + ".setAddressField()", name + " fill with " + textViewText);
            }
        }
    }

    /* 设置注释域 */
    private void setCommentsField(String comments) {
        // Logs the field but displays the parameter; setComments assigns the field first, so both
        // agree there.
        Log.i(TAG + ".setCommentsField()", "comments == " + this.comments);
        // A null comment clears the text view rather than leaving earlier text in place.
        if (tevComments != null && comments != null) {
            Log.i(TAG + ".setCommentsField()", "tevComments == comments == " + comments);
            this.tevComments.setText(comments);
        } else {
            if (tevComments != null)
                tevComments.setText("");
            Log.e(TAG + ".setCommentsField()", "tevComments == null || comments == null");
        }
    }

    /* 设置谷歌地图 显示地图 同时隐藏的作用 */
    private void setGoogleMap(LatLng startLocation, LatLng endLocation) {

        /* 判空 */
        if (startLocation == null && endLocation == null) {
            // No locations at all: the map container is hidden and no map fragment is created.
            if (flytMapContainer != null)
                flytMapContainer.setVisibility(View.GONE);
            else
                Log.e(TAG + ".setGoogleMap()", "llytMapContainer == null");

        } else if (startLocation.latitude == 0 || startLocation.longitude == 0
                || endLocation.latitude == 0 || endLocation.longitude == 0) {

            // Any zero coordinate hides the map; since missing coordinate extras read as 0.0, this
            // is where absent coordinates end up.
            if (flytMapContainer != null)
                flytMapContainer.setVisibility(View.GONE);
            else
                Log.e(TAG + ".setGoogleMap()", "llytMapContainer == null");

        } else {

            // All four coordinates are nonzero: a new SupportMapFragment gets a
            // TripDetailMapCreator as its ready callback and is placed in the map container.
            Log.d(TAG + ".setGoogleMap()", "startLocation " + startLocation.toString());
            Log.d(TAG + ".setGoogleMap()", "endLocation " + endLocation.toString());

            // 新建谷歌地图片段
            SupportMapFragment mapFragment = new SupportMapFragment();
            //向地图碎片注册回调接口 参数1: 上下文 参数2: 起开位置 参数3: 结束位置
            mapFragment.getMapAsync(new TripDetailMapCreator(this.getActivity(), startLocation, endLocation));

            // The child fragment manager ties the map fragment to this fragment's lifecycle and
            // view, which holds flyt_map_container.
            FragmentManager fragmentManager = this.getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            Log.i(TAG + ".setGoogleMap()", "Replacing mapContainer by mapFragment");
            fragmentTransaction.replace(R.id.flyt_map_container, mapFragment);
            // commit schedules the replacement; the map callback runs later, once the map is
            // ready.
            fragmentTransaction.commit(); //提交
            // Shown explicitly so the container is visible whenever a map was added.
            this.flytMapContainer.setVisibility(View.VISIBLE);

        }

    }

    // ------------ GETTERS N SETTERS ------------
    public String getComments() {
        return comments;
    }

    /**
     * Keeps the field and the view in step; before onCreateView the text view is null, so only the
     * field changes and an error is logged.
     */
    public void setComments(String comment) {
        this.comments = comment;
        this.setCommentsField(comment);
    }

    public TripDetailsListener getListener() {
        return listener;
    }

    public void setListener(TripDetailsListener listener) {
        this.listener = listener;
    }

    /* 设置监听器 */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        // Handles taps on the comments row, sending the adaptor position and the current comments
        // so the listener can edit that list item.
        @Override
        public void onClick(View v) {
            if (listener != null) {
                Log.d(TAG + ".onClick()", "comments clicked");
                listener.editComments(position, comments);  //侦听器去编辑注释
            } else {
                Log.e(TAG + ".onClick()", "listener null");
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Only the favorite button is handled; isFavorite picks the dialog's title and message,
        // and the title in turn selects the dialog's buttons.
        if (v.getId() == R.id.promote_btn) {
            if (!isFavorite) {
                FavoriteDialog dialog = new FavoriteDialog(getContext(), getString(R.string.promote_favorite), getString(R.string.add_start_address));
                dialog.show();
            } else {
                FavoriteDialog dialog = new FavoriteDialog(getContext(), getString(R.string.edit_favorite), getString(R.string.edit_favorite_confirmation));
                dialog.show();
            }
        }
    }

    /**
     * Inner, non-static class, so its button handlers read the fragment's fields and listener
     * directly.
     */
    public final class FavoriteDialog extends AlertDialog {

        private String tag = ErrorDialog.class.getSimpleName();

        // constructor
        public FavoriteDialog(Context context, String title, String message) {
            super(context);
            setDialogContent(title, message);
        }

        private void setDialogContent(String title, final String message) {
            setTitle(title);

            // Captured once so the button handlers can switch the tab layout to the favorites tab.
            final MainActivity activity = (MainActivity) getActivity();

            if (message != null) {
                setMessage(message);
            } else
                Log.e(tag, "message==null");

            // The dialog's behavior is keyed on its title text: the promote title gives two ways
            // to create a favorite, and any other title gives an OK/cancel confirmation.
            if (title.equals(getString(R.string.promote_favorite))) {
                // Creates a favorite from the trip's end address only; the start address is
                // deliberately stored as null.
                setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.no_start_address), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 新建编辑收藏片段
                        EditFavoritesFragment fragment = new EditFavoritesFragment();
                        FragmentTransaction transaction;
                        Bundle bundle = new Bundle();

                        // These Bundle keys are literal strings rather than the EXTRA_ constants;
                        // only the two address keys reuse the constants.
                        bundle.putBoolean("extra position position", false);
                        bundle.putString(EXTRA_END_ADDRESS, endAddress);
                        bundle.putString(EXTRA_START_ADDRESS, null);
                        bundle.putInt("extra vehicles id", vehicleId);
                        bundle.putString("extra vehicles desc", vehicleDesc);
                        bundle.putParcelableArrayList("extra vehicles", vehicles);
                        // The contact id is added only when a contact was passed in the arguments.
                        if (contact != null)
                            bundle.putInt("extra contact id", contact.getIdContact());
                        //selects favorite tab
                        activity.tabLayout.getTabAt(MainActivityController.favoritesTabIndex).select();

                        // put bundle to the fragment
                        fragment.setArguments(bundle);

                        // getting the reference to fragment manager
                        transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        // Passing favListener lets the editor report back through the listener the
                        // activity supplied to this fragment.
                        fragment.setListener(favListener);

                        // putting the fragment to the container
                        transaction.replace(R.id.main_content, fragment, "EditFrag");
                        // The back-stack entry lets Back return from the editor to these trip
                        // details.
                        transaction.addToBackStack("detailTripsFrag");
                        transaction.commit();
                        dismiss();
                    }
                });
                // Same as the positive button, except that the trip's start address is also passed
                // to the editor.
                setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.with_start_address), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // creating the new fragment
                        EditFavoritesFragment fragment = new EditFavoritesFragment();
                        FragmentTransaction transaction;
                        //creating the bundle for the extras and putting it to the new fragment
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("extra position position", false);
                        bundle.putString(EXTRA_END_ADDRESS, endAddress);
                        bundle.putString(EXTRA_START_ADDRESS, startAddress);
                        bundle.putInt("extra vehicles id", vehicleId);
                        bundle.putString("extra vehicles desc", vehicleDesc);
                        bundle.putParcelableArrayList("extra vehicles", vehicles);
                        if (contact != null)
                            bundle.putInt("extra contact id", contact.getIdContact());
                        //selects favorite tab
                        activity.tabLayout.getTabAt(MainActivityController.favoritesTabIndex).select();

                        // put bundle to the fragment
                        fragment.setArguments(bundle);

                        // getting the reference to fragment manager
                        transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragment.setListener(favListener);

                        // putting the fragment to the container
                        transaction.replace(R.id.main_content, fragment, "EditFrag");
                        transaction.addToBackStack("detailTripsFrag");

                        // committing the transaction
                        transaction.commit();
                        dismiss();
                    }
                });

            } else {
                // Editing an existing favorite only requests it by favoriteId here; navigation
                // happens when the result arrives through favoriteWithIdGet.
                setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (favListener != null)
                            favListener.getFavoriteWithId(favoriteId);

                        dismiss();
                    }
                });

                // Cancel just closes the dialog.
                setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                });

            }
        }

    }


    /**
     * Left empty; only favoriteWithIdGet is acted on among the listener's callbacks.
     */
    @Override
    public void getFavoriteList(String tag, ArrayList<Favorite> result) {

    }

    /**
     * Opens the editor for a fetched favorite, combining its start address with this trip's end
     * address; result must be non-null. Unlike the dialog paths, it passes no vehicle list, sets
     * no listener, uses no tag and adds no back-stack entry.
     */
    @Override
    public void favoriteWithIdGet(String tag, Favorite result) {
        MainActivity activity = (MainActivity) getActivity();

        // creating the new fragment
        EditFavoritesFragment fragment = new EditFavoritesFragment();
        FragmentTransaction transaction;

        //creating the bundle for the extras and putting it to the new fragment
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra position position", false);
        bundle.putString(EXTRA_END_ADDRESS, endAddress);
        bundle.putString(EXTRA_START_ADDRESS, result.getStartAddress());
        bundle.putInt("extra vehicles id", vehicleId);
        bundle.putString("extra vehicles desc", vehicleDesc);
        if (contact != null)
            bundle.putInt("extra contact id", contact.getIdContact());
        //selects favorite tab
        activity.tabLayout.getTabAt(MainActivityController.favoritesTabIndex).select();

        // put bundle to the fragment
        fragment.setArguments(bundle);

        // getting the reference to fragment manager
        transaction = getActivity().getSupportFragmentManager().beginTransaction();

        // putting the fragment to the container
        transaction.replace(R.id.main_content, fragment);
        // The editor replaces the main content directly, so Back does not step back to these trip
        // details.
        transaction.commit();
    }

    /**
     * Left empty; searching favorites is not used by this fragment.
     */
    @Override
    public void searchFavorite(String tag, ArrayList<Favorite> result) {

    }
}
