/*
 * Constants for building request URLs from strings: a numeric mode, a base URL per environment, a
 * path prefix for the current or the old API, then service, action and query-parameter fragments.
 * Each fragment carries its own separator, so the order in which they are joined matters. Path
 * segments start with '/', opening parameters with '?', later ones with '&'. Bare ones such as
 * 'limit=' need the caller to add the separator.
 */
package ca.miralin.API_Miralin;

public interface APIMiralinURL {

	//############# List of APIMiralin MODE ##############
	 int MODE_LOCAL = 0;
	 int MODE_DEV = 1;
	 int MODE_STAGING = 2;
	 int MODE_PROD = 3;

	//############# URLs ###########################
	String URL_LOCAL = "http://192.168.1.132";
	String URL_DEV = "http://dev.fleet-service.example";
	String URL_DEV3 = "http://dev3.fleet-service.example";
	String URL_STAGING = "https://staging.fleet-service.example";
	String URL_UAT = "http://uat.fleet-service.example";
	String URL_PROD = "https://fleet-service.example";

	//########### User controler url ############
	String API_LOC = "/app/api";
	String AUTHENTICATE = "/authenticate";
	String GET_CONFIGURATION = "/getConfiguration";
	String PUNCH_IN = "/punchIn";
	String PUNCH_OUT = "/punchOut";
	String TRIP = "/trip";
	String LANGUAGE = "language";
	String CONTACT_ID = "contactId=";
	/**
	 * The username fragment opens the query with '?' and the password fragment continues it with
	 * '&', so the username must be appended first.
	 */
	String MOBILE_USERNAME = "?j_username=";
	String MOBILE_PASSWORD = "&j_password=";
	String MILEAGE_UNIT = "mileageUnit";
	String TIME_ZONE = "timeZone";

	// old api route
	String OLD_API_LOC = "/miralin-restfull";
	String OLD_AUTHENTICATE = "/authenticate";
	String OLD_PUSH_POSITION_DATA = "/pushPositionData";
	String OLD_END_POSITION_DATA = "/endPositionData";

	String ACCOUNT_SERVICE = "/accountService";
	String AUTHENTICATE_SERVICE = "/authenticationService";
	String GPS_SERVICE = "/gpsService";
	String EXPENSE_SERVICE = "/expenseService";
	String TIMESHEET_SERVICE = "/tripService";
	String TRACKING_SERVICE = "/trackingService";
	String MOBILE_SERVICE = "/mobile";
	String CIRCLECHECK_CONTROLLER = "/circlecheck";

	String GET_TRACK_DEVICES = "/trackDevices";
	String GET_TRACK_DEVICE = "/trackDevice";
	String TRACK_VEHICLE = "/trackVehicle";
	String ACCOUNTEXIST = "/accountExists";
	String DEVICES_CONTACT_DRIVER = "/devicesForContactIsDriver";
	String POST_FUNCTION = "/postFunction";
	String EXPENSE = "/expense";
	String EXPENSES = "/expenses";
	String ACTIVE_TIMESHEET = "/activeTimesheet";
	String ACTIVE_TRIP = "/activeTrip";
	String TRIPS = "/trips";
	String ID_VEHICLE = "idVehicle=";
	String VEHICLE_ID = "vehicleId=";
	String START_DATE = "startDate=";
	String END_DATE = "endDate=";
	String INCLUDE_NULL_CONTACT = "includeNullContact=";
	String BUSINESS_FILTER = "businessFilter=";
	/**
	 * ID_GPS and ID_UNIT begin with '?', so each must be the first parameter of its query.
	 */
	String ID_GPS = "?idGps=";
	String ID_UNIT = "?idUnit=";
	String LIMIT = "limit=";
	String PAGE = "page=";
    String FILE_FORMAT = "fileFormat";
	String NB_POINTS = "&nbPoints=";
	/**
	 * The path ends with '/', so an id is appended directly, e.g. "/reports/vehicles/" + 42 gives
	 * "/reports/vehicles/42".
	 */
	String GET_RPORTS = "/reports/vehicles/";
	String REPORT_VEHICLE_ID = "vehicleId";
    String REPORT_TYPE = "reportType";
	String EXP_ID_VEHICULE = "idVehicule";
	String EXP_DATE_START = "startDate";
	String EXP_DATE_END = "endDate";
	String EXP_ID_EXPENSE = "idExpense";
	String EXP_LOAD_ATTACHMENT = "loadAttachment";
	String START = "start=";
	String STATUS = "status=";
	String COMMENT = "&comment=";
	String TYPE = "type=";
	String LOAD = "/load";
	String FAVORITE_SERVICE = "/favoriteService";
	String SIGNATURE = "/signature";
    /**
     * TIME opens a query with '_dc='; any parameter after it must start with '&'.
     */
    String TIME = "?_dc=";
	String POST_COMMENT = "/postComment";
	String REMOTE_COMMENT = "/remote/comment";
	String MOBILE_AUTHENTICATE = "/j_spring_security_check";

	String GET_CIRCLE_CHECK_LIST = "/lists";
	String REPORT_CONTROLLER = "/reportController";

	//parametres de routes
	String PARAM_EXT_CONTACTS = "extcontacts";
	String PARAM_VEHICLE_ARCHIVE = "vehicleArchive";
	String PARAM_EXPENSES = "expenses";
	String PARAM_TRIPS = "trips";
	String REPORTS = "/reports";
	/**
	 * REPORTS and REPORTS_RDS differ only in the trailing '/'.
	 */
	String REPORTS_RDS = "/reports/";
	String DEVICE_CONTROLLER =  "/deviceController";
	String FORGOT_PASSWORD = "/forgotPassword";
}
