package ca.miralin.adaptor;

/**
 * One row of the vehicles spinner (VehiclesItemsAdapter): the vehicle's title, its id and whether
 * it is checked. The first row, "all vehicles", has no id (0).
 */
public class StateVehicleSpinner {

    private String title = "";
    private boolean selected = false;
    private int id = 0;

    public StateVehicleSpinner() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
