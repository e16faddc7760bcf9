/*
 * Feeds a spinner in which each vehicle row carries a checkbox and item 0 stands for all vehicles;
 * the closed view and dropdown rows are built the same way. Checking a box updates the item's
 * selected flag, keeps the list of selected titles in step, rewrites the summary TextView and sets
 * the all-vehicles flag on the controller's current favourite. findSelectedVehicles preloads the
 * selection from that favourite's vehicle ids. The StateVehicleSpinner list is shared with the
 * caller, so selection flags changed here are visible outside the adapter.
 */
package ca.miralin.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import ca.miralin.R;
import ca.miralin.controller.favouritesController.EditFavoriteController;

import java.util.ArrayList;
import java.util.List;

public class VehiclesItemsAdapter extends ArrayAdapter<StateVehicleSpinner> {
    private Context mContext;
    private boolean isFromView = false;
    private VehiclesItemsAdapter vehiclesItemsAdapter;
    private boolean threeDotsShown;
    private ArrayList<StateVehicleSpinner> listState;
    private boolean isClicked;
    /**
     * Titles of checked vehicles in the order they were checked; the first one is used for the
     * summary text.
     */
    private ArrayList<String> selectedVehicle = new ArrayList<>();
    private TextView spin_tev;
    private EditFavoriteController controller;




    public VehiclesItemsAdapter(Context context, int textViewResourceId,
                                List<StateVehicleSpinner> objects, TextView tev, EditFavoriteController controller) {
        super(context, textViewResourceId, objects);
        mContext = context;
        // The cast requires the caller to pass an ArrayList; another List type throws
        // ClassCastException.
        listState = (ArrayList<StateVehicleSpinner>) objects;
        vehiclesItemsAdapter = this;
        spin_tev = tev;
        this.controller = controller;
    }
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            LayoutInflater vi = LayoutInflater.from(mContext);
            // Inflated without a parent, so the layout's own root layout params are not applied.
            convertView = vi.inflate(R.layout.veh_spinner_items, null);

            holder = new ViewHolder();
            holder.mTextView = (TextView) convertView
                    .findViewById(R.id.veh_name);
            holder.mCheckBox = (CheckBox) convertView
                    .findViewById(R.id.checkbox);
            convertView.setTag(holder);


        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // The old listener is removed before setChecked, so binding a recycled checkbox to a new
        // row does not fire the previous row's listener.
        holder.mCheckBox.setOnCheckedChangeListener(null);

        holder.mTextView.setText(listState.get(position).getTitle());

        isFromView = true;
        holder.mCheckBox.setChecked(listState.get(position).isSelected());
        isFromView = false;

        // The first view built hides its checkbox; every later one shows it
        if(isClicked)
            holder.mCheckBox.setVisibility(View.VISIBLE);
        else{
            holder.mCheckBox.setVisibility(View.GONE);
            isClicked = true;
        }

        holder.mCheckBox.setTag(position);

        // The listener acts on the captured position, not on the tag read into taggedPosition.
        holder.mCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        int taggedPosition = (Integer) buttonView.getTag();

                         listState.get(position).setSelected(isChecked);
                        if(isChecked) {
                            // Checking item 0 selects every item.
                            if (position == 0) {
                                 setToAllVehicles();
                            }else {
                                if( !selectedVehicle.contains(listState.get(position).getTitle()))
                                    selectedVehicle.add(listState.get(position).getTitle());
                            }
                        } else {
                            // Unchecking item 0 clears every item, the selected titles and the
                            // all-vehicles flag, and resets the summary to the placeholder text.
                            selectedVehicle.remove(listState.get(position).getTitle());
                            if(position == 0) {
                                for (StateVehicleSpinner s : listState) {
                                    s.setSelected(false);
                                    controller.getCurrentFavorite().setAllVehicles(false);
                                    selectedVehicle.clear();
                                    spin_tev.setText(mContext.getResources().getString(R.string.selected_vehicle));
                                }
                            notifyDataSetChanged();
                        }
                            else {
                                // Unchecking a single vehicle while all vehicles were selected
                                // also clears item 0 and the flag, so the selection is no longer
                                // treated as all.
                                if (position != 0 && controller.getCurrentFavorite().getAllVehicles()) {
                                listState.get(0).setSelected(false);
                                controller.getCurrentFavorite().setAllVehicles(false);
                                spin_tev.setText(mContext.getResources().getString(R.string.selected_vehicle));
                                selectedVehicle.remove(getContext().getResources().getString(R.string.all_vehicles));
                                listState.get(position).setSelected(false);
                                notifyDataSetChanged();
                            }
                        }
                            }
                        // Summary rules: exactly one title shows that title; several titles
                        // without all selected show the first plus "...", for example A and B give
                        // "A..."; all selected shows the all-vehicles text; anything else shows
                        // the placeholder.
                        if(selectedVehicle.size() == 1)
                            spin_tev.setText(selectedVehicle.get(0));
                        else if (selectedVehicle.size() > 0 && selectedVehicle.get(0) != null && !controller.getCurrentFavorite().getAllVehicles() && !listState.get(0).isSelected() )
                            spin_tev.setText(selectedVehicle.get(0)+"...");
                        else if (controller.getCurrentFavorite().getAllVehicles() && listState.get(0).isSelected())
                            spin_tev.setText(R.string.all_vehicles);
                        else
                             spin_tev.setText(R.string.selected_vehicle);
                        // Runs after the summary is set: removes titles equal to the all-vehicles
                        // or placeholder strings, so the list holds only real vehicle names for
                        // the next update.
                        for(StateVehicleSpinner veh : listState){
                            if(veh.getTitle().equals(mContext.getResources().getString(R.string.all_vehicles))
                            ||veh.getTitle().equals(mContext.getResources().getString(R.string.selected_vehicle)))
                               selectedVehicle.remove(veh.getTitle());
                        }
                    }
                });

        return convertView;
    }




    private class ViewHolder {

        private TextView mTextView;
        private CheckBox mCheckBox;

    }

    /**
     * Marks every item selected and adds each title once; the contains checks keep titles from
     * being added twice even though the first pass already covers the whole list.
     */
    public void setToAllVehicles(){
        for(int i = 0; i<=listState.size()-1; i++){
            listState.get(i).setSelected(true);
            if(i == 0) {
                for (StateVehicleSpinner s : listState) {
                    s.setSelected(true);
                    if (!selectedVehicle.contains(s.getTitle()))
                        selectedVehicle.add(s.getTitle());
                }
                notifyDataSetChanged();
            }
            if (!selectedVehicle.contains(listState.get(i).getTitle()))
                selectedVehicle.add(listState.get(i).getTitle());
        }
        spin_tev.setText(mContext.getResources().getString(R.string.all_vehicles));
        controller.getCurrentFavorite().setAllVehicles(true);
    }

    /**
     * Joins the favourite's vehicle ids with commas and splits them again: ids 7 and 12 give
     * "7,12,", which splits into 7 and 12 because split drops the trailing empty entry.
     */
    public void findSelectedVehicles(){
        if(controller.getCurrentFavorite().getVehicles() != null) {
            String s = new String();
            for (int i = 0; i < controller.getCurrentFavorite().getVehicles().size(); i++) {
                s += controller.getCurrentFavorite().getVehicles().get(i).getIdVehicle() + ",";
            }
            String[] vehicleIds;
            vehicleIds = s.split(",");
            for (int i = 0; i <= vehicleIds.length - 1; i++) {
                for (StateVehicleSpinner state : listState) {
                    if (String.valueOf(state.getId()).equals(vehicleIds[i])) {
                        state.setSelected(true);
                        selectedVehicle.add(state.getTitle());
                        // The summary becomes the first matched title plus "...", even when only
                        // one vehicle matches.
                        spin_tev.setText(selectedVehicle.get(0) + "...");

                    }
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Makes later rows show their checkbox, including the first one built afterwards.
     */
    public void setClicked() {
        this.isClicked = true;
    }
}
