/*
 * Holds the state of a circle-check inspection form (vehicle fields, checked defects and up to two
 * signatures) and turns it into a CircleCheckReport handed to a
 * CircleCheckController.CircleCheckListener. Passing an existing report to setReport copies its
 * fields and signatures in and puts the form in validating mode. validateFields checks the first
 * signature and the vehicle fields. save then chooses between posting a second signature, putting
 * an updated report, or posting a new one. The current contact and the listener are dereferenced
 * without checks, so set them before validating or saving.
 */
package ca.miralin.controller.RDSControllers;

import android.content.Context;
import android.util.Log;

import ca.miralin.API_Miralin.model.CircleCheckDefect;
import ca.miralin.API_Miralin.model.CircleCheckReport;
import ca.miralin.API_Miralin.model.CircleCheckSignature;
import ca.miralin.API_Miralin.model.Contact;
import ca.miralin.API_Miralin.model.GPSOdo;
import ca.miralin.API_Miralin.model.Vehicle;

import java.util.ArrayList;
import java.util.Calendar;

//Data binding object (DBO or DTO)
public class CircleCheckFormController {

    private ArrayList<GPSOdo> listGps;
    /**
     * Mirrors the codes held in defects so addDefectCheckboxTag can ignore a tag that is already
     * checked; fillControllerFromReport also fills it from a loaded report.
     */
    ArrayList<String> tagDefectChecked = new ArrayList<>();

    private GPSOdo selectedGps;

    /**
     * The -1 values mean unset; validateVehiculeField rejects a -1 vehicle id or odometer, and
     * getReportInPDF skips a -1 vehicle id.
     */
    private int listId = -1;
    private int vehiculeId = -1;
    private long inspectionDate = -1;
    private String plate = "";
    private long odomoter = -1;
    private String location = "";
    private String company;
    private String role;
    private CircleCheckReport report;

    private boolean withoutDefect = false;
    private ArrayList<CircleCheckDefect> defects = new ArrayList<>();
    private CircleCheckSignature signature1;
    private CircleCheckSignature signature2;

    private Context ctx;
    private CircleCheckReport createdCircleCheckReport;

    private CircleCheckController.CircleCheckListener listener;
    private String fieldError;
    private Contact currentContact;

    /**
     * Once true, every later save call does nothing, so one instance submits at most once.
     */
    private boolean saved = false;
    private boolean expired;
    private Vehicle selectedVehicule;

    private ArrayList<Vehicle> vehiculeList;

    public CircleCheckFormController(Context context) {
        ctx = context;
    }

    /**
     * A repeated tag creates no second defect. The list is rebuilt when null because
     * fillControllerFromReport may have copied a null defect list from a report.
     */
    public void addDefectCheckboxTag(String tag, int defectId) {
        try {
            if(!tagDefectChecked.contains(tag)) {
                tagDefectChecked.add(tag);
                CircleCheckDefect defect = new CircleCheckDefect();
                defect.setCode(tag);
                defect.setId(defectId);
                if(defects == null) {
                    defects = new ArrayList<>();
                }

                defects.add(defect);

            }
        }catch(Exception e){
            Log.d("addDefectCheckboxTag", "error with : \" + tag " + e);
        }
    }

    public ArrayList<CircleCheckDefect> getSelectedDefect(){
        return defects;
    }

    /**
     * Drops the tag and removes the defect entries whose code equals it; getCode must be non-null
     * for each entry reached.
     */
    public void removeDefectCheckboxTag(String tag) {
        tagDefectChecked.remove(tag);
        for(int i = 0; i < defects.size(); i++){
            if(defects.get(i).getCode().equals(tag)){
                defects.remove(defects.get(i));
            }
        }
    }

    /**
     * Every defect whose code equals the tag gets the comment; the tag must be non-null because
     * equals is called on it.
     */
    public void setCommentForDefect(String comment, String tag){
        if(defects.size() >= 0){
            for(int i = 0; i < defects.size(); i++){
                if(tag.equals(defects.get(i).getCode())) {
                    defects.get(i).setText(comment);
                }
            }
        }

    }

    public void setListId(int id){
        listId = id;
    }

    public int getListId(){
        return listId;
    }

    public void setVehiculeId(int id){
        vehiculeId = id;
    }

    public void setInspectionDate(long time){
        inspectionDate = time;
    }

    public void setPlate(String plate){
        this.plate = plate;
    }

    public void setOdomoter(long odomoter) {
        this.odomoter = odomoter;
    }

    /**
     * signature1 is created on first use so its data and its designated flag can be set in either
     * order.
     */
    public void setSignatureByteArray(String data){
        if(signature1 == null) {
            signature1 = new CircleCheckSignature();
        }
        signature1.setData(data);
    }

    public void setSignatureDesignated(boolean designated) {
        if(signature1 == null) {
            signature1 = new CircleCheckSignature();
        }
        signature1.setDesignated(designated);
    }

    public void setCurrentContact(Contact currentContact) {
        this.currentContact = currentContact;
    }

    //Fields and signatures are validate here
    public boolean validateFields(){
        // Both checks must pass first. When the form shows a report whose last signature belongs
        // to someone else, a second signature must also exist. For example, with a loaded report
        // signed only by another contact and signature2 still null, the result is false.
        boolean valid = false;
        if(validateSignature()
        && validateVehiculeField()) {

            if(isValidatingReport() && !supportedReport()) {
                //Sign and report must exists form validation
                if(report != null && signature2 != null) {
                    valid = true;
                }
            }else {
                valid = true;
            }

        }else{
            Log.d("save", "Not saving");
        }

        return valid;
    }


    /**
     * With sendNow passed through, exactly one listener call is made, and only on the first
     * successful branch.
     */
    public void save(boolean sendNow) {
        //If we are only sending the signature to an existing report
        if (isValidatingReport() && !supportedReport() && !saved) {
            // When the report or second signature is missing, saved stays false, so a later call
            // can still send.
            if (report != null && signature2 != null) {
                signature2.setReportId(report.getId());
                signature2.setReadDate(Calendar.getInstance().getTimeInMillis());
                // The second signature is stamped as the driver's, with the current contact and
                // the current time.
                signature2.setContactId(currentContact.getIdContact());
                signature2.setRole("DRIVER");
                listener.postSignature(signature2, sendNow);
                saved = true;
            }
                //If we are supporting the new report
        } else if (supportedReport() && report != null && report.getId() != -1 && !saved) {
            listener.putReport(createReportFromForm(), sendNow);
            saved = true;
                //Otherwise the report is posted as a new one
        } else if (!saved) {
                listener.postCircleCheckList(createReportFromForm(), sendNow);
                saved = true;
        }
    }


    //Builds the report to send from the form fields
    private CircleCheckReport createReportFromForm() {
        // A new object is built on each call and kept in createdCircleCheckReport. Copying the
        // existing id lets putReport address that report. The inspection date comes from the clock
        // at build time.
        createdCircleCheckReport = new CircleCheckReport();
        if(report != null) {
            createdCircleCheckReport.setId(report.getId());
        }
        createdCircleCheckReport.setListId(listId);
        createdCircleCheckReport.setInspectionDate(Calendar.getInstance().getTimeInMillis());
        createdCircleCheckReport.setCompany(company);
        createdCircleCheckReport.setOdomoter(odomoter);
        createdCircleCheckReport.setPlate(plate);
        createdCircleCheckReport.setLocation(location);
        createdCircleCheckReport.setVehiculeId(vehiculeId);
        if(defects == null){
            defects = new ArrayList<>();
        }

        //if existing report has withoutDefect, we keep this value in report
        //no defects is check and list of defect is empty

        if(report != null) {
            // A loaded report keeps its own flag. A new report is marked without defects when no
            // defect is checked, e.g. zero entries gives true.
            createdCircleCheckReport.setWithoutDefects(report.getWithoutDefect());
        }else{
            createdCircleCheckReport.setWithoutDefects(defects.size() == 0);
        }

        createdCircleCheckReport.setSignature(signatureToArray());
        createdCircleCheckReport.setDefects(defects);

        return createdCircleCheckReport;
    }

    /**
     * Order matters: signature1 is first and signature2 second, matching setReport, which reads
     * index 0 into signature1 and index 1 into signature2.
     */
    private ArrayList<CircleCheckSignature> signatureToArray(){
        ArrayList<CircleCheckSignature> signature = new ArrayList<>();
        if(signature1 != null) {
            signature.add(signature1);
        }

        if(signature2 != null){
            signature.add(signature2);
        }

        return signature;
    }


    /**
     * Data must be present. For a new report, the contact details are written into the signature
     * before hasError is asked, so calling validateFields has this side effect and needs
     * currentContact set.
     */
    private boolean validateSignature(){
        boolean valid = false;
        if(signature1 != null && signature1.getData() != null) {
            valid = true;

            setContactAttributeToSignature();

            if(signature1.hasError()){
                valid = false;
            }
        }
        return valid;
    }

    private boolean validateVehiculeField(){
        boolean valid = false;
        // location is dereferenced, so it must be non-null; the initial empty string, a null or
        // empty company, or any -1 value makes this false.
        if(vehiculeId != -1
        && odomoter != -1
        && company != null && company.length() > 0
        && location.length() > 0){
            valid = true;
        }

        return valid;
    }

    private void setContactAttributeToSignature(){
        if(report == null) {
            // The name is split on single spaces: "first middle last" gives first name "first" and
            // last name "middle", and a one-word name gives an empty last name.
            String[] name = currentContact.getFullName().split(" ");
            signature1.setContactId(currentContact.getIdContact());
            signature1.setFirstName(name[0]);
            signature1.setLastName(name.length > 1 ? name[1] : "");
            signature1.setReadDate(Calendar.getInstance().getTimeInMillis());
            signature1.setRole("INSPECTOR");
        }
    }

    public void setContext(Context ctx) {
        this.ctx = ctx;
    }

    public String getContctLastName() {
        String lastname = "";
        // Without a space there is no second part, so the empty string is returned.
        if(currentContact != null && currentContact.getFullName() != null && currentContact.getFullName().contains(" ")) {
            lastname = currentContact.getFullName().split(" ")[1];
        }
        return lastname;
    }

    public String getContactFirstName() {
        String firstName = "";
        if(currentContact != null && currentContact.getFullName() != null) {
            firstName = currentContact.getFullName().split(" ")[0];
        }

        return firstName;
    }

    /**
     * Selecting an entry overwrites vehiculeId; null leaves the previous id.
     */
    public void setSelectedGps(GPSOdo selectedGps) {
        this.selectedGps = selectedGps;
        if(selectedGps != null) {
            vehiculeId = this.selectedGps.getIdVehicule();
        }
    }

    public String getVehiculeDescription() {
        // Requires selectedGps to be set; getSelectedGpsDescription returns null instead when it
        // is not.
        return selectedGps.getVehiculeDesc();
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setListener(CircleCheckController.CircleCheckListener listener) {
        this.listener = listener;
    }

    public void setRole(String role) {
        this.role = role;

    }

    public void setListGps(ArrayList<GPSOdo> listGps) {
        this.listGps = listGps;
    }

    public ArrayList<GPSOdo> getListGps() {
        return listGps;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public CircleCheckSignature getSignature1() {
        return signature1;
    }

    /**
     * Signatures are read by position, index 0 then index 1. Passing null returns the form to
     * new-report mode but leaves the other fields as they were.
     */
    public void setReport(CircleCheckReport report) {
        this.report = report;
        if(report != null && report.getSiganture() != null) {
            if(report.getSiganture().get(0) != null) {
                signature1 = report.getSiganture().get(0);
            }

            if(report.getSiganture().size() > 1
            && report.getSiganture().get(1) != null) {
                signature2 = report.getSiganture().get(1);
            }
        }

        fillControllerFromReport();
    }

    private void fillControllerFromReport(){
        if(report != null) {
            company = report.getCompany();
            location = report.getLocation();
            listId = report.getListId();
            vehiculeId = report.getVehiculeId();
            plate = report.getPlate();
            odomoter = report.getOdomoter();
            // The defect list, and below the checked tags, now come from the report, so later
            // checkbox changes apply on top of its defects.
            defects = report.getDefects();
            if (report.getDefects() != null && report.getDefects().size() > 0) {
                for (CircleCheckDefect defect : report.getDefects()) {
                    tagDefectChecked.add(defect.getCode());
                }
            }

            fillSignatureFields();
        }
    }

    private void fillSignatureFields(){
        if(report.getSiganture() != null) {
            if(report.getSiganture().get(0) != null){
                signature1 = report.getSiganture().get(0);
                // When both signatures exist, role ends as signature2's role because that
                // assignment comes last.
                role = signature1.getRole();
                // The designated flags go through the setters, which create a signature only when
                // one is still null.
                setSignatureDesignated(signature1.getDesignated());
            }

            if(report.getSiganture().size() > 1 && report.getSiganture().get(1) != null){
                signature2 = report.getSiganture().get(1);
                role = signature2.getRole();
                setSignature2Designated(signature2.getDesignated());
            }
        }
    }

    //Mode where an existing report is displayed
    public boolean isValidatingReport() {
        return report != null;
    }

    public void setSignature2ByteArray(String data) {
        if(signature2 == null) {
            signature2 =  new CircleCheckSignature();
        }

        signature2.setData(data);
    }

    public void setSignature2Designated(boolean designated) {
        if(signature2 == null) {
            signature2 =  new CircleCheckSignature();
        }

        signature2.setDesignated(designated);
    }

    public String getCompany() {
        return company;
    }

    //0 for an inspector or no role, 1 otherwise
    public int getRole() {
        int role = 0;
        if(this.role != null) {
            if (this.role.equals("INSPECTOR")){
                role = 0;
            }else {
                role = 1;
            }
        }

        return role;
    }

    public String getSelectedGpsDescription() {
        return selectedGps != null ? selectedGps.getVehiculeDesc() : null;
    }

    public String getPlate() {
        return plate;
    }

    public long getOdomoter() {
        return odomoter;
    }

    public CircleCheckSignature getSignature2() {
        return signature2;
    }

    /**
     * True when the loaded report carries two or more signatures; a report must be set.
     */
    public boolean alreadyValidate() {
        return report.getSiganture() != null && report.getSiganture().size() > 1;
    }

    /**
     * True when the most recent signature belongs to the current contact. For example, signature1
     * by contact 7, no signature2, and current contact 7 gives true, so save puts the report
     * instead of posting a signature.
     */
    public boolean supportedReport(){
        return getLastSignature() != null
                && getLastSignature().getContactId() == currentContact.getIdContact();

    }

    public CircleCheckSignature getLastSignature(){
        return signature2 == null ? signature1 : signature2;
    }


    public boolean getExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    /**
     * A PDF is requested only for a loaded report with a known vehicle id.
     */
    public void getReportInPDF() {
        if(report != null && vehiculeId != -1){
            listener.getReportPDF(vehiculeId, report.getId());
        }
    }

    public Contact getCurrentContact() {
        return currentContact;
    }

    public ArrayList<Vehicle> getVehiculeList() {
        return vehiculeList;
    }

    public void setVehiculeList(ArrayList<Vehicle> vehicule) {
        vehiculeList = vehicule;
    }

    /**
     * The vehicle must be non-null. Like setSelectedGps it overwrites vehiculeId, so whichever of
     * the two is called last decides the id.
     */
    public void setSelectedVehicle(Vehicle vehicule) {
        selectedVehicule = vehicule;
        vehiculeId = selectedVehicule.getIdVehicle();
    }

    public String getSelectedVehicleDescription() {
        // Returns the empty string, not null, when no vehicle is selected.
        return selectedVehicule != null ? selectedVehicule.getDescription() : "";
    }
}
