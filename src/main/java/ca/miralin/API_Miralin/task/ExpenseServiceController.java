/*
 * Connects expense forms in the app to an ExpenseServiceTask that talks to a remote service.
 * Outgoing form data, either NewExpenseFields or ExpenseFields, becomes an Expense; any attached
 * file is read through a content Uri, deflated and Base64-encoded before the task runs. Results
 * come back through the ExpenseServiceTaskListener callbacks. Fetched Expense records are turned
 * back into ExpenseFields using the contact and vehicle lists cached by the last getExpenses call,
 * then passed to an ExpenseServiceControllerListener. setListener registers the controller with
 * the task, and setUser supplies the user for attachments; each task launch is wrapped so
 * exceptions are logged, not thrown.
 */
package ca.miralin.API_Miralin.task;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.webkit.MimeTypeMap;

import ca.miralin.API_Miralin.model.Category;
import ca.miralin.API_Miralin.model.Contact;
import ca.miralin.API_Miralin.model.Cost;
import ca.miralin.API_Miralin.model.Expense;
import ca.miralin.API_Miralin.model.ExpenseFields;
import ca.miralin.API_Miralin.model.File;
import ca.miralin.API_Miralin.model.GPSOdo;
import ca.miralin.API_Miralin.model.MiralinItem;
import ca.miralin.API_Miralin.model.PaymentMethod;
import ca.miralin.API_Miralin.model.Vehicle;
import ca.miralin.API_Miralin.model.location.CountryStateInterface;
import ca.miralin.API_Miralin.model.location.Provinces;
import ca.miralin.API_Miralin.model.location.Regions;
import ca.miralin.API_Miralin.model.location.States;
import ca.miralin.fragments.expense.detail.NewExpenseFields;
import ca.miralin.policy_granter.User;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.Deflater;

public class ExpenseServiceController implements ExpenseServiceTask.ExpenseServiceTaskListener {

    private static final String TAG = ExpenseServiceController.class.getSimpleName();
    /**
     * Used as the Context for resolving attachment Uris when expenses are posted.
     */
    private Service odoService = null;
    /**
     * Stays null if construction fails; each later launch then throws inside its try block and is
     * only logged.
     */
    private ExpenseServiceTask expenseService =null;
    private ExpenseServiceControllerListener listener=null;
    /**
     * Passed to the task and also used as the replacement prefix when server attachment paths are
     * rewritten into Uris.
     */
    private String urlMode=null;
    /**
     * Cached by getExpenses so that expensesReceived, which arrives later through a callback, can
     * resolve contact ids to names.
     */
    private ArrayList<Contact> contacts =null;
    private ArrayList<Vehicle> vehicles = null;
    /**
     * Set only through setUser; without it, no attachment is built for the single-argument
     * postExpense overloads.
     */
    private User user;

    public ExpenseServiceController(Service odoService, String urlMode, String login, String password) {

        this.urlMode=urlMode;
        this.odoService=odoService;
        try {
            // Any failure here is logged and swallowed, so the controller can exist without a
            // working task.
            expenseService=new ExpenseServiceTask(urlMode, login, password);

        } catch (Exception e) {
            Log.e(TAG+".constructor()","Exception creating ExpenseServiceTask "+e.toString());
        }
    }

    public void postExpense(NewExpenseFields newExpenseFields)
    {
        // Uses the stored user and the service as Context; a null result (null input) means
        // nothing is sent.
        Expense expense=convertNewExpenseFieldsToExpense(user,newExpenseFields);
        if(expense!=null)
        {
            try
            {
                expenseService.postExpense(expense).execute();
            }
            catch(Exception e)
            {
                Log.e(TAG+".postExpense()", "Exception lauching postExpenseTask "+e.toString());
            }
        }
    }

    public void postExpense(ExpenseFields newRawExpense)
    {
        // Static conversion with the controller's service and stored user, the same path used by
        // the overload that takes an explicit user.
        Expense expense=convertExpenseFieldsToExpense(odoService,user,newRawExpense);
        if(expense!=null)
        {
            try
            {
                expenseService.postExpense(expense).execute();
            }
            catch(Exception e)
            {
                Log.e(TAG+".postExpense()", "Exception lauching postExpenseTask "+e.toString());
            }
        }
    }


    public void postExpense(User user, ExpenseFields newRawExpense)
    {
        // The converted Expense only decides whether to launch: the task receives the raw fields
        // together with the service and the given user.
        Expense expense=convertExpenseFieldsToExpense(odoService,user,newRawExpense);
        if(expense!=null)
        {
            try
            {
                expenseService.postExpense(odoService,user,newRawExpense).execute();
            }
            catch(Exception e)
            {
                Log.e(TAG+".postExpense()", "Exception lauching postExpenseTask "+e.toString());
            }
        }
    }



    /**
     * Stores the lookup lists before launching, because the matching expensesReceived callback
     * reads these fields rather than taking them as arguments.
     */
    public void getExpenses(long startTimestamp, long endTimestamp, MiralinItem selectedVehicle, ArrayList<Contact> contacts, ArrayList<Vehicle> vehicles)
    {
        this.vehicles=vehicles;
        this.contacts=contacts;
        // -1 is sent as the vehicle id when no vehicle is selected.
        int idVehicle=-1;
        if(selectedVehicle!=null) idVehicle=selectedVehicle.getIdMiralin();

        try {
            expenseService.getExpenses(idVehicle,startTimestamp,endTimestamp).execute();
        }
        catch(Exception e)
        {
            Log.e(TAG+".getExpenses()","Exception lauching getExpenses "+e.toString());
        }
    }

    public void deleteExpense(int idExpense)
    {
        try {
            expenseService.deleteExpenses(idExpense).execute();
        }
        catch(Exception e)
        {
            Log.e(TAG+".deleteExpenses()","Exception lauching deleteExpenses "+e.toString());
        }
    }


    /**
     * Copies the form fields one by one; the id is forced to null, so the result is always sent as
     * a new expense.
     */
    private Expense convertNewExpenseFieldsToExpense(User user, NewExpenseFields newExpenseFields)
    {
        Expense expense=null;
        if(newExpenseFields!=null)
        {
            expense = new Expense();

            expense.setIdExpense(null);
            expense.setIdContact(newExpenseFields.getIdContact());
            expense.setIdVehicule(newExpenseFields.getIdVehicle());
            expense.setIdCategory(newExpenseFields.getIdCategory());
            expense.setExpenseDateTime(newExpenseFields.getDateTime());
            expense.setCost(newExpenseFields.getCost());
            expense.setSubTotal(newExpenseFields.getSubTotal());
            expense.setTax1(newExpenseFields.getTax1());
            expense.setTax2(newExpenseFields.getTax2());
            expense.setOther(newExpenseFields.getComments());
            expense.setPaymentMethod(newExpenseFields.getPaymentMethod());
            expense.setState(newExpenseFields.getState());
            expense.setFuelQty(newExpenseFields.getFuelQty());

            java.io.File fileAndroid = null;
            try
            {
                // Reads the Context from the odoService field; a failed Uri lookup is logged and
                // leaves fileAndroid null, so the expense is still sent, just without an
                // attachment.
                fileAndroid = convertUriToFileAndroid(odoService,newExpenseFields.getUri());
            }
            catch(Exception e)
            {
                Log.e(TAG+".convertNewExpenseFieldsToExpense()", e.toString());
            }
            File attachment=null;
            if(user!=null && fileAndroid!=null)
            {
                // The contact id is stamped on the attachment as well as on the expense.
                attachment = defineFile(fileAndroid, user, newExpenseFields.getIdContact());

                if(attachment==null)
                    Log.e(TAG+".convertNewExpenseFieldsToExpense()", "attachment == null");
            }
            else Log.e(TAG+".convertNewExpenseFieldsToExpense()", "user == null || fileAndroid == null");

            // Set even when null, so a missing user or file yields an expense without an
            // attachment rather than no expense.
            expense.setAttachment(attachment);
        }
        else Log.e(TAG+".convertNewExpenseFieldsToExpense()", "NewExpenseFields fields is null");

        return expense;
    }


    /**
     * Static so it can run without a controller instance; it returns null only when raw is null,
     * and every missing sub-object leaves its Expense field unset or at -1.
     */
    public static Expense convertExpenseFieldsToExpense(Context context, User user, ExpenseFields raw)
    {
        Expense expense=null;
        File attachment = null;

        if(raw!=null) {
            expense= new Expense();

            int id = raw.getId();
            // A positive id marks an edit of an existing expense; zero or negative sends a null
            // id, which creates a new one.
            if(id>0)
            {
                expense.setIdExpense(id);
                Log.i(TAG+".convertExpenseFieldsToExpense()", "modifiy expense");
            }
            else
            {
                Log.i(TAG+".convertExpenseFieldsToExpense()", "new expense");
                expense.setIdExpense(null);
            }

            // -1 stands for no selected contact; the same value also goes into the attachment
            // through defineFile.
            int idContact = -1;
            MiralinItem selectedContact = raw.getSelectedContact();
            if(selectedContact!=null) idContact = selectedContact.getIdMiralin();
            else Log.e(TAG+".convertExpenseFieldsToExpense()","selectedContact null");

            expense.setIdContact(idContact);

            int idVehicle=-1;
            MiralinItem selectedVehicle = raw.getSelectedVehicle();
            if(selectedVehicle!=null) idVehicle = selectedVehicle.getIdMiralin();
            else Log.e(TAG+".convertExpenseFieldsToExpense()","selectedVehicle null");

            expense.setIdVehicule(idVehicle);

            Category category = raw.getCategory();
            if(category!=null) {
                expense.setIdCategory(category.getIdMiralin());

                // Only the Fuel subclass carries a quantity, so other categories leave the fuel
                // quantity unset; convertExpenseToExpenseFields rebuilds a Fuel from it on the way
                // back.
                if(category instanceof Category.Fuel)
                {
                    expense.setFuelQty(((Category.Fuel)category).getQuantity());
                }
            }

            expense.setExpenseDateTime(raw.getDateTime());
            Cost cost = raw.getCost();
            // Without a Cost object the four money fields stay at whatever Expense defaults them
            // to.
            if(cost!=null)
            {
                expense.setCost(cost.getTotal());
                expense.setSubTotal(cost.getSubTotal());
                expense.setTax1(cost.getTax1());
                expense.setTax2(cost.getTax2());
            }
            expense.setOther(raw.getComments());
            PaymentMethod paymentMethod=raw.getPaymentMethod();
            if(paymentMethod!=null) expense.setPaymentMethod(paymentMethod.getIdMiralin());

            CountryStateInterface localisation = raw.getLocalisation();
            if(localisation!=null) expense.setState(localisation.getId());

            // Uri resolution and file reading share one try, so any failure leaves attachment null
            // while the rest of the expense is kept.
            try
            {
                java.io.File fileAndroid = convertUriToFileAndroid(context,raw.getAttachmentUri());

                if(user!=null && fileAndroid!=null) {

                    attachment = defineFile(fileAndroid, user, idContact);
                    if (attachment == null)
                        Log.w(TAG + ".convertExpenseFieldsToExpense()", "attachment == null");
                    else
                        Log.i(TAG + ".convertExpenseFieldsToExpense()", attachment.toString());

                } else {
                    Log.e(TAG + ".convertExpenseFieldsToExpense()", "user == null || fileAndroid == null");
                }
            }
            catch(Exception e)
            {
                Log.e(TAG + ".convertExpenseFieldsToExpense()", e.toString());
            }

            expense.setAttachment(attachment);

            expense.setApproved(raw.isApproved());

        }
        else Log.e(TAG+".convertExpenseFieldsToExpense()","NewExpenseFields fields is null");

        return expense;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public ExpenseServiceControllerListener getListener() {
        return listener;
    }

    /**
     * Registering the controller with the task happens here, so callbacks only reach the
     * controller after this call; a null task makes the call throw, which is caught and logged.
     */
    public void setListener(ExpenseServiceControllerListener listener) {
        this.listener = listener;
        try {
            expenseService.setListener(this);
        } catch (Exception e) {
            Log.e(TAG+".setListener()","Exception creating ExpenseServiceTask "+e.toString());
        }
    }

    @Override
    public void expensePosted(String status) {

        if(listener!=null) listener.expensePosted(status);
    }

    @Override
    public void expenseDelete(String status) {

        if(listener!=null) listener.expenseDelete(status);
    }

    /**
     * Converts each raw expense in order using the stored user and the lists cached by
     * getExpenses; a null raw list is passed on as null, not as an empty list.
     */
    @Override
    public void expensesReceived(String status, ArrayList<Expense> rawExpenses) {

        ArrayList<ExpenseFields> expenseFieldsArrayList =null;
        if(rawExpenses!=null)
        {
            expenseFieldsArrayList = new ArrayList<ExpenseFields>();
            for(int i=0;i<rawExpenses.size();i++)
            {
                // A null element becomes a null entry in the result list, since the converter
                // returns null for null input.
                expenseFieldsArrayList.add(convertExpenseToExpenseFields(user,rawExpenses.get(i), contacts, vehicles));
            }
        }

        if(listener!=null) listener.expensesReceived(status, expenseFieldsArrayList);
    }


    /**
     * Inverse of convertExpenseFieldsToExpense: ids are mapped back to enum-like values, names are
     * looked up in the cached lists, and the server attachment path becomes a Uri.
     */
    private ExpenseFields convertExpenseToExpenseFields(User user, Expense rawExpense, ArrayList<Contact> contacts, ArrayList<Vehicle> vehicles)
    {
        ExpenseFields expenseFields = null;
        if(rawExpense!=null)
        {
            expenseFields = new ExpenseFields();
            expenseFields.setId(rawExpense.getIdExpense());

            PaymentMethod paymentMethod = PaymentMethod.findByMiralinId(rawExpense.getPaymentMethod());
            expenseFields.setPaymentMethod(paymentMethod);

            Category category = Category.Type.findCategoryById(rawExpense.getIdCategory());

            // Compared by identity with the FUEL constant; a match is replaced by a Fuel instance
            // carrying the quantity so the form can show and resend it.
            if(category== Category.Type.FUEL)
            {
                double quantity = rawExpense.getFuelQty();
                Log.i(TAG+".convertExpenseToExpenseFields()", "category is fuel with qty "+quantity);
                category = new Category.Fuel(quantity);
            }

            expenseFields.setCategory(category);


            expenseFields.setDateTime(rawExpense.getExpenseDateTime());
            expenseFields.setComments(rawExpense.getOther());

            String state = rawExpense.getState();

            // The state code is tried against provinces, then states, then regions; if none match,
            // Quebec is the default, so the result is never null.
            CountryStateInterface localisation = Provinces.findFromId(state);
            if(localisation==null) localisation = States.findFromId(state);
            if(localisation==null) localisation= Regions.findFromId(state);
            if(localisation==null) localisation = Provinces.findFromId(state);

            if(localisation ==null) localisation= Provinces.QUEBEC;

            expenseFields.setLocalisation(localisation);

            double subTotal = rawExpense.getSubTotal();
            double tax1= rawExpense.getTax1();
            double tax2=rawExpense.getTax2();
            double total = rawExpense.getCost();
            expenseFields.setCost(new Cost(subTotal,tax1,tax2,total));

            // Linear scan taking the first contact with a matching id; if there is no match or no
            // list, the name stays empty but the id is kept.
            int idContact= rawExpense.getIdContact();
            String contactName= "";

            if(contacts!=null)
            {
                for(Contact contact : contacts)
                {
                    if(contact.getIdContact()==idContact)
                    {
                        contactName = contact.getFullName();
                        break;
                    }
                }
            }

            expenseFields.setSelectedContact(new MiralinItem(idContact,contactName));

            // Same lookup as for contacts, keeping the id with an empty description when no
            // vehicle matches.
            int idVehicle= rawExpense.getIdVehicule();
            String vehicleDescription ="";

            if(vehicles!=null)
            {
                for(Vehicle vehicle : vehicles)
                {
                    if(vehicle.getIdVehicle()==idVehicle)
                    {
                        vehicleDescription = vehicle.getDescription();
                        break;
                    }
                }
            }

            expenseFields.setSelectedVehicle(new MiralinItem(idVehicle,vehicleDescription));

            File attachment = rawExpense.getAttachment();
            if(attachment!=null && attachment.getPath()!=null)
            {
                String pathToReplace="/usr/local/tomcat/webapps";
                String attachmentPath = attachment.getPath();
                // The server-side directory prefix is swapped for urlMode; for example, with
                // urlMode "X", "/usr/local/tomcat/webapps/files/a.pdf" becomes "X/files/a.pdf".
                // Paths without the prefix are parsed unchanged.
                String modifiedPath = attachmentPath.replace(pathToReplace,this.urlMode);
                Uri uri = Uri.parse(modifiedPath);
                Log.d(".convertExpenseToExpenseFields()","uri "+uri.toString());
                expenseFields.setAttachmentUri(uri);
            }
            else
            {
                Log.d(".convertExpenseToExpenseFields()","uri null");
                expenseFields.setAttachmentUri(null);
            }

            expenseFields.setApproved(rawExpense.isApproved());
        }
        else Log.e(TAG+".convertExpenseToExpenseFields()","rawExpense is null");

        return expenseFields;
    }



    /**
     * A null Uri is logged and yields null, which callers treat as "no attachment".
     */
    private static java.io.File convertUriToFileAndroid(Context context, Uri uri)
    {
        java.io.File fileAndroid = null;
        if(uri!=null)
        {
            ContentResolver contentResolver=context.getContentResolver();
            String realPathFromURI = getRealPathFromURI(contentResolver,uri);
            fileAndroid=new java.io.File(realPathFromURI);
            Log.d(TAG + ".convertUriToFileAndroid()", "Android file = " + fileAndroid.toString());
            Log.d(TAG+".convertUriToFileAndroid()", "Android file name = " + fileAndroid.getName());
            Log.d(TAG + ".convertUriToFileAndroid()", "Android file abs path = " + fileAndroid.getAbsolutePath());
        }
        else Log.e(TAG+".convertUriToFileAndroid()","Uri uri is null");
        return fileAndroid;
    }

    /**
     * Asks the content resolver for the "_data" column; when the query returns no cursor, the
     * Uri's own path is used instead.
     */
    private static String getRealPathFromURI(ContentResolver contentResolver,Uri uri) {
        Cursor cursor = contentResolver.query(uri, new String[]{"_data"}, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        } else {
            try {
                // getColumnIndexOrThrow throws when the provider lacks the column, and the
                // caller's try block catches it.
                int idx = cursor.getColumnIndexOrThrow("_data");
                cursor.moveToFirst();
                return cursor.getString(idx);
            } finally {
                // Closed in finally so the cursor is released even when reading the column throws.
                cursor.close();
            }
        }
    }


    /**
     * Reads the whole file into memory, deflates it and Base64-encodes it into a File model; any
     * failure, such as an unreadable file, is logged and returns null.
     */
    private static File defineFile(java.io.File fileAndroid, User user, int idContact)
    {
        File file = null;
        try{
            // The buffer is sized from the file length cast to int, so the whole file must fit in
            // one array.
            byte[] bytes = new byte[(int) fileAndroid.length()];
            String filename=fileAndroid.getName();
            // The extension is the text after the last dot; for "receipt.jpg" it is "jpg" and the
            // original name is "receipt".
            String [] array=filename.split("\\.");
            String extension=array[array.length-1];

            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String mimeType = mime.getMimeTypeFromExtension(extension);

            int index = filename.lastIndexOf('.');
            // For a name with no dot, lastIndexOf gives -1, substring throws, and the catch
            // returns null.
            String originalFilename = filename.substring(0, index);

            FileInputStream fis = new FileInputStream(fileAndroid);
            // A single read call fills the buffer sized to the file length.
            fis.read(bytes);
            fis.close();

            byte[] compressedBytes=compress(bytes);
            // Base64.DEFAULT inserts line breaks into the encoded text.
            String byteArray=  Base64.encodeToString(compressedBytes, Base64.DEFAULT);

            file = new File();

            file.setByteArray(byteArray);

            file.setIdBranchRoot(user.getIdBranchRoot());
            file.setIdContact(idContact);
            file.setMimeType(mimeType);
            file.setExtension(extension);
            file.setOriginalName(originalFilename);
            // Visibility and coordinates are fixed values; only the content, names, type, branch
            // and contact vary.
            file.setVisibility("PUBLIC");
            file.setLatitude(0.0);
            file.setLongitude(0.0);
            // Marks the payload as deflated so the receiver knows to inflate it.
            file.setCompressed(true);

        } catch (Exception e) {
            Log.e(TAG+".defineFile()","Exception caugth trying to create Miralin File "+e.toString());
            file=null;
        }

        return file;
    }

    /**
     *This utility method convert byte array data to compressed data
     *
     * @param byteArrayFile is a byte array fileData
     * @return byte array fileData compressed
     * @throws IOException
     */
    private static byte[] compress(byte[] byteArrayFile)
            throws IOException {
        // finish() is called before the loop, so deflate keeps producing output until finished()
        // reports that all input has been consumed.
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(byteArrayFile);
        // Sized to the input length as an initial capacity; the stream grows if the deflated data
        // is larger.
        ByteArrayOutputStream outputStream =
                new ByteArrayOutputStream(
                        byteArrayFile.length);
        deflater.finish();
        byte[] buffer = new byte[1024]; //Use any size you like
        while (!deflater.finished()) {
            int count = deflater.deflate(buffer);
            outputStream.write(buffer, 0, count);
        }
        outputStream.close();
        byte[] output = outputStream.toByteArray();
        // end() releases the deflater's native resources once the output has been taken.
        deflater.end();
        return output;
    }

    /**
     * Nothing is launched when either argument is null; the answer arrives later through
     * expensePermissions.
     */
    public void getPermissions(User user, GPSOdo location)
    {
        if(user!=null && location!=null) {
            try {
                expenseService.expensePermission(user, location).execute();
                Log.i(TAG + ".getPermissions()","Executing permissions task....");
            } catch (Exception e) {
                Log.e(TAG + ".getPermissions()", "Exception lauching postExpenseTask " + e.toString());
            }
        }
    }

    @Override
    public void expensePermissions(ExpenseServiceTask.ExpensePermissions expensePermissions) {

        // Unpacks the permission object into six flags for the listener; a null object is dropped
        // silently.
        if(listener!=null && expensePermissions!=null)
        {
            listener.broadcastExpensePermission(expensePermissions.isIFTA(),expensePermissions.canAdd(),
                    expensePermissions.canDelete(),expensePermissions.canEdit(),expensePermissions.hasApprobation(),
                    expensePermissions.hasReport());
        }
    }

    /**
     * Implemented by the UI side to receive results already converted to form-level ExpenseFields.
     */
    public interface ExpenseServiceControllerListener
    {
        void expensePosted(String status);
        void expenseDelete(String status);
        void expensesReceived(String status, ArrayList<ExpenseFields> expenses);
        void broadcastExpensePermission(boolean ift, boolean add, boolean delete, boolean edit, boolean approbation, boolean report);
    }


    /**
     * String action key for broadcasting expense permissions.
     */
    public interface ACTIONS
    {
        public static final String EXPENSE_PERMISSIONS = "action expense permissions";
    }

    /**
     * String keys for the permission flags carried with a permissions broadcast.
     */
    public interface EXTRAS
    {
        public static final String PERMISSION_SAVE = "extra permission save";
        public static final String PERMISSION_ADD = "extra permission add";
        public static final String PERMISSION_DELETE = "extra permission delete";
        public static final String PERMISSION_APPROBATION= "extra permission approbation";
        public static final String PERMISSION_IFTA= "extra permission ifta";
        public static final String PERMISSION_REPORT= "extra permission report";
    }
}
