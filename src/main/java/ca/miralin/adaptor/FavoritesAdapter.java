/*
 * Binds favorites to list rows that show an address and a radius, with an edit icon that asks the
 * listener to fetch the favorite by id and a pin icon that makes the fragment look up the shown
 * address. getView inflates a row only when no recycled view is passed in. It keeps the row's
 * child views in a Holder stored as the view tag and wires click handlers that capture the
 * position at inflation time. When more than one favorite exists, each position gets its own view
 * type. The activity's user role decides the edit icon and the button area width. A touch listener
 * tracks horizontal drags and, on release, slides the row's left panel between the two x bounds
 * one pixel per recursive step.
 */
package ca.miralin.adaptor;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ca.miralin.API_Miralin.model.Favorite;
import ca.miralin.R;
import ca.miralin.activities.MainActivity;
import ca.miralin.controller.favouritesController.EditFavoriteController;
import ca.miralin.fragments.Favorites.FavoritesFragment;
import ca.miralin.policy_granter.PolicyGranter;
import ca.miralin.policy_granter.PolicyKey;

import com.chauthai.swipereveallayout.ViewBinderHelper;

import java.util.ArrayList;

public class FavoritesAdapter extends ArrayAdapter<Favorite> {
    private ArrayList<Favorite> favList;
    private Context context;
    private EditFavoriteController.favoriteListener favListener;
    private FavoritesFragment favoritesFragment;
    private MainActivity activity;
    /**
     * Set during ACTION_MOVE by the drag direction, read on ACTION_UP to pick the slide direction,
     * and reset to false by viewToLeft.
     */
    boolean moveLeft;

    /**
     * Minimum drag, in event coordinate units, before a move counts as a swipe on either axis.
     */
    private static final int MIN_DISTANCE = 100;
    private static final String logTag = "SwipeDetector";
    /**
     * Touch-down point and latest move point; their difference gives the drag deltas.
     */
    private float downX, downY, upX, upY;
    int selectedPosition = -1;
    /**
     * Reset to None on every ACTION_DOWN, then set to the direction once a drag passes
     * MIN_DISTANCE.
     */
    private Action mSwipeDetected = Action.None;
    private ViewGroup.LayoutParams defaultParams;


    /**
     * Leaves favList, the listener, the fragment and the activity unset, so getView and the view
     * type methods need the other constructor.
     */
    public FavoritesAdapter(Context context, int resource) {
        super(context, resource);


    }

    /**
     * favorites backs the ArrayAdapter and is kept as favList, so getItem and favList.get see the same
     * elements.
     */
    public FavoritesAdapter(Context context, int id, ArrayList<Favorite> favorites, EditFavoriteController.favoriteListener listener, final FavoritesFragment favfrag, MainActivity activity) {
        super(context, id, favorites);
        this.favList = favorites;
        this.context = context;
        this.favListener = listener;
        this.favoritesFragment = favfrag;
        this.activity = activity;
    }



    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Holder holder;
        // Asks the swipe-reveal helper to keep at most one row open at a time.
        viewBinderHelper.setOpenOnlyOne(true);
        View v = convertView;
        if (v == null) {
            // Runs only for a fresh row; a recycled row reuses the Holder from its tag, so the
            // text and the click handlers set below keep their first binding.
            v = LayoutInflater.from(context).inflate(R.layout.favorite_item, null);
            holder = new Holder();
            holder.addr_view = v.findViewById(R.id.address_text);
            holder.veh_view = (LinearLayout) v.findViewById(R.id.veh_view);
            holder.radius_view = (LinearLayout) v.findViewById(R.id.radius_view);

            holder.location_icon_imv = (ImageView) v.findViewById(R.id.pin_icon);

            holder.left_view = v.findViewById(R.id.left_lyt);
            holder.btn_lyt = (FrameLayout) v.findViewById(R.id.btn_lyt);


            holder.viewLayout = (FrameLayout) v.findViewById(R.id.addres_txtv);

            holder.view = v;


            TextView addr_view = v.findViewById(R.id.address_text);
            holder.radius_tev = v.findViewById(R.id.radius_tev);

            holder.edit_icon_imv = (ImageView) v.findViewById(R.id.check_icon);
            holder.edit_icon_imv.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    if (favListener != null) {
                        favoritesFragment.swipeRefreshing(true);

                        // Uses the position captured when this row was inflated, shows the refresh
                        // indicator, then requests that favorite by id from the listener.
                        favListener.getFavoriteWithId(favList.get(position).getIdFavorite());


                    }
                }

            });

            favoritesFragment.getLocationDialog();

            holder.location_icon_imv.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    favoritesFragment.swipeRefreshing(true);

                    if (favListener != null) {
                        // send to location
                        favoritesFragment.disableFavoriteList();
                        // Passes the address text currently shown in the row and the row's radius
                        // view, after disabling the list, so the lookup works on what the user
                        // sees.
                        favoritesFragment.findAddressWithName(holder.addr_view.getText().toString(), holder.radius_tev);
                    }


                }

            });
            // favList is the same list that backs getItem, so a null entry here leaves both texts
            // at their layout defaults.
            if (favList.get(position) != null) {
                holder.radius_tev.setText(String.valueOf(favList.get(position).getEndCircleRadius()));
                addr_view.setText(favList.get(position).getEndAddress());
            }


            // The tag is what the recycled branch, the touch listener, setVisibility and
            // closeLayout read back as the Holder.
            v.setTag(holder);

            Log.d("theGetView()", "v null");

        } else {
            Log.e("theGetView()", "view already exist");
            holder = (Holder) v.getTag();
        }

        final Favorite favorite = getItem(position);
        
        // The role check below runs after this one, so it decides the icon's final visibility; for
        // example, when the fragment denies editing but the role grants it, the icon is hidden
        // here and made visible again further down.
        if(!favoritesFragment.getEditPermission()){
            holder.edit_icon_imv.setVisibility(View.GONE);
            holder.edit_icon_imv.setEnabled(false);
        }
        if (favorite != null && !holder.isSelected) {
            holder.edit_icon_imv.setVisibility(holder.edit_icon_imv.getVisibility());
            holder.radius_view.setVisibility(holder.radius_view.getVisibility());
            holder.veh_view.setVisibility(holder.veh_view.getVisibility());
            holder.view.setBackgroundColor(getContext().getResources().getColor(R.color.white));
            // Slides an unselected row back toward initialX so a row reused for this position does
            // not stay shifted.
            viewToRight(holder.view);

        }



        // Captured once, from the first row bound, and reused to restore the button area width for
        // rows whose role allows editing.
        if (defaultParams == null) {
            defaultParams = holder.btn_lyt.getLayoutParams();
        }



        if (  !PolicyGranter.grantByRole( activity.getUserRole(),  PolicyKey.FAVORITES_EDIT_FAVORITE) && holder != null){

                if (holder.edit_icon_imv != null && holder.edit_icon_imv.getVisibility() == View.VISIBLE) {
                    holder.edit_icon_imv.setVisibility(View.GONE);
                }
                if (holder.edit_lyt != null && holder.edit_lyt.getVisibility() == View.VISIBLE) {
                    holder.edit_lyt.setVisibility(View.GONE);
                }
                ViewGroup.LayoutParams params = holder.btn_lyt.getLayoutParams();
                // Width is in pixels; rows without edit rights get a fixed 200-pixel button area.
                params.width=200;
                holder.btn_lyt.setLayoutParams(params);


        }else {
            holder.edit_icon_imv.setVisibility(View.VISIBLE);
            holder.btn_lyt.setLayoutParams(defaultParams);
        }

        return v;
    }
    public enum Action {
        LR, // Left to Right
        RL, // Right to Left
        TB, // Top to bottom
        BT, // Bottom to Top
        None // when no action was detected
    }

    View.OnTouchListener swipeListener = new View.OnTouchListener() {

        public boolean onTouch(View v, MotionEvent event) {
            // Returning false on down and up lets click handling still run; returning true during
            // a horizontal move consumes the event.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = event.getX();
                    downY = event.getY();
                    mSwipeDetected = Action.None;
                    return false; // allow other events like Click to be processed
                }
                case MotionEvent.ACTION_MOVE: {
                    upX = event.getX();
                    upY = event.getY();
                    // A positive delta means the finger moved left or up; for example, down at x
                    // 300 and a move to x 150 gives deltaX 150, above 100, so RL is chosen and
                    // moveLeft becomes true.
                    float deltaX = downX - upX;
                    float deltaY = downY - upY;
                    // swipe horizontal?
                    if (Math.abs(deltaX) > MIN_DISTANCE) {
                        // left or right
                        if (deltaX < 0) {
                            Log.d(logTag, "Swipe Left to Right");
                            mSwipeDetected = Action.LR;
                            moveLeft = false;
                            return true;
                        }
                        if (deltaX > 0) {
                            Log.d(logTag, "Swipe Right to Left");
                            mSwipeDetected = Action.RL;
                            moveLeft = true;
                            return true;
                        }
                    }else
                        // swipe vertical?
                        if (Math.abs(deltaY) > MIN_DISTANCE) {
                            // top or down
                            if (deltaY < 0) { Log.d(logTag, "Swipe Top to Bottom"); mSwipeDetected = Action.TB; return false; }
                            if (deltaY > 0) { Log.d(logTag, "Swipe Bottom to Top"); mSwipeDetected = Action.BT; return false; }
                        }
                    // Small moves under MIN_DISTANCE on both axes are still consumed.
                    return true;
                }
                case MotionEvent.ACTION_UP:
                    // Requires the touched view to carry a Holder tag; its left panel slides left
                    // when the last horizontal swipe was right to left, otherwise right.
                    if(moveLeft){
                        Holder holderview = (Holder) v.getTag();
                        viewToLeft(holderview.left_view);
                    }else {
                        Holder holderview = (Holder) v.getTag();
                        viewToRight(holderview.left_view);
                    }
                    return false; // allow other events like Click to be processed
            }
            return false;
        }
    };

    /**
     * With more than one favorite, every position is its own type, so a recycled view only comes
     * back for the position it was built for; with zero or one favorite, one type is reported,
     * which still covers position 0.
     */
    @Override
    public int getViewTypeCount() {
        // menu type count
        if(favList.size() > 1){
            return favList.size();
        }
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // current menu type
        return position;
    }

    /**
     * Highlights the given item view and resets the background of the
     * other visible items of the list.
     * @param v The selected item view
     * @param listView The list containing the items
     * @param position The position of the selected item
     */
    public void setVisibility(View v, ListView listView, int position){
        // Selects the given row by painting it grey, then paints the other visible rows white.
        Log.d("setVisibility()", "Scrollbar position : " + v.getVerticalScrollbarPosition());
        v.setBackgroundColor(getContext().getResources().getColor(R.color.tab_grey2));
        LinearLayout vehicle_lyt = (LinearLayout) v.findViewById(R.id.veh_view);
        LinearLayout radius_lyt = (LinearLayout) v.findViewById(R.id.radius_view);
        ImageView check_icon = (ImageView) v.findViewById(R.id.check_icon);
        Log.d("setVisibility()", "ListView count : " + listView.getCount());
        // getChildAt only counts child views attached to the list, so indexes past them return
        // null and are skipped.
        for(int i = 0; i <= listView.getCount(); i++){
            if(i != position) {
                View tempView = listView.getChildAt(i);
                if (null != tempView) {
                    tempView.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                    Holder holder = (Holder) v.getTag();
                    holder.isSelected = false;
                }
            }
        }
    }

    /**
     * Hides the vehicle, radius and check views only when the row's Holder is not marked selected;
     * v must carry the tag set in getView.
     */
    public void closeLayout(View v){
        LinearLayout vehicle_lyt = (LinearLayout) v.findViewById(R.id.veh_view);
        LinearLayout radius_lyt = (LinearLayout) v.findViewById(R.id.radius_view);
        ImageView check_icon = (ImageView) v.findViewById(R.id.check_icon);
        Holder holder = (Holder) v.getTag();
        if(!holder.isSelected) {
            vehicle_lyt.setVisibility(View.GONE);
            radius_lyt.setVisibility(View.GONE);
            check_icon.setVisibility(View.GONE);
        }
    }

    /**
     * Horizontal bounds of the slide: rows rest at x 20 and open at x -300.
     */
    private float initialX = 20;
    private float schrollX = -300;
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();
    /**
     * Moves one pixel per recursive call until x reaches schrollX; from initialX that is 320
     * nested calls, then moveLeft is cleared.
     */
    private void viewToLeft(View view) {

        if(view.getX() > schrollX) {
            view.setX(view.getX() - 1);
            viewToLeft(view);
        }
        moveLeft = false;

    }
    /**
     * Mirror of viewToLeft: one pixel per call until x reaches initialX, so a fully opened row
     * takes 320 calls to close.
     */
    private void viewToRight(View view) {
        if(view.getX()< initialX) {
            view.setX(view.getX() + 1);
            viewToRight(view);
        }
    }

    /**
     * Per-row cache of child views, stored as the row's tag; isSelected starts false and controls
     * whether getView and closeLayout reset the row.
     */
    static class Holder {
        RelativeLayout localisation_lyt;
        TextView addr_view;
        ImageView edit_icon_imv;
        ImageView location_icon_imv;
        LinearLayout veh_view;
        LinearLayout radius_view;
        FrameLayout viewLayout;
        RelativeLayout edit_lyt;
        TextView radius_tev;
        View view;
        RelativeLayout left_view;
        FrameLayout btn_lyt;
        boolean isSelected = false;
    }
}
