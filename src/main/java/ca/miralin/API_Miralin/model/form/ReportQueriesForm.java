/*
 * Holds the parameters of a report request: date range, language, distance unit, file format, time
 * zone, report type and two vehicle ids. Callers fill the form through the full constructor or the
 * setters, then pass it to the static checkForm. checkForm reads each field through the getters
 * and throws a ReportQueriesException carrying one of the message constants for the first rule
 * broken. The nested enums expose the exact strings used as query values through ReportQuery.
 * MileageUnit alone is also Parcelable: it is written as its query value and restored by looking
 * that value up.
 */
package ca.miralin.API_Miralin.model.form;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Formulaire contenant les informations liées à une requête sur la création d'un rapport.
 *
 * */
public class ReportQueriesForm {

    /**
     * Valeurs possibles pour les exceptions
     * */
    public static class ReportQueriesException extends Exception {

        /**
         * Messages passed to the exception by checkForm, one per rule it enforces; callers can
         * compare getMessage() against these constants to tell which rule failed.
         */
        public static final String BELOW_ZERO_START_DATE    = "start date <= 0";
        public static final String BELOW_ZERO_END_DATE      = "end date <= 0";
        public static final String START_DATE_OVER_END_DATE = "start date over end date";
        public static final String BAD_TIMEZONE             = "timezone null ou vide";
        public static final String NULL_LANGUAGE            = "mlanguage null";
        public static final String NULL_MILEAGE_UNIT        = "mileage unit null";
        public static final String NULL_FILE_FORMAT         = "file format null";
        public static final String NULL_REPORT_TYPE         = "report type null";

        public ReportQueriesException() {
            super();
        }

        public ReportQueriesException(String msg) {
            super(msg);
        }
    }


    /**
     * Valeur d'un paramètre de requête
     * */
    public interface ReportQuery {
        /**
         * Returns the string sent as the value of this query parameter; for every enum constant in
         * this class it equals the constant's own name.
         */
        String getQueryValue();
    }


    /**
     * Valeurs possibles pour le type de rapport
     * */
    public enum ReportType implements ReportQuery {
        DETAILS("DETAILS"),
        SUMMARY("SUMMARY");

        private String queryValue;

        ReportType(String val) {
            queryValue = val;
        }

        @Override
        public String getQueryValue() {
            return queryValue;
        }
    }


    /**
     * Valeurs possible pour le format du fichier contenant le rapport
     * */
    public enum FileFormat implements ReportQuery {
        PDF("PDF"),
        EXCEL("EXCEL");

        private String queryValue;

        FileFormat(String val) {
            queryValue = val;
        }

        @Override
        public String getQueryValue() {
            return queryValue;
        }
    }


    /**
     * Valeurs possibles pour l'unité de distance utilisée
     * */
    public enum MileageUnit implements ReportQuery, Parcelable {
        KM("KM"),
        MI("MI");

        private String queryValue;

        MileageUnit(String val) {
            queryValue = val;
        }

        @Override
        public String getQueryValue() {
            return queryValue;
        }

        /**
         * Cette méthode permet de trouver un MileageUnit correspondant à la chaine de caractère
         * préalablement déclarée
         * @param qValue La chaine de caracteres correspondant à la valeur de la query
         * @return L'unité correspondante : KM ou MI, null sinon
         */
        public static MileageUnit findByQueryValue(String qValue) {
            // Scans the two constants comparing with equals, so the match is exact and
            // case-sensitive: "KM" gives KM, while "km", an unknown string or null give null.
            if (qValue != null)
                for (MileageUnit m : MileageUnit.values())
                    if (m.getQueryValue().equals(qValue))
                        return m;
            return null;
        }

        /**
         * Rebuilds a unit from a parcel by reading back the string written by writeToParcel and
         * resolving it through findByQueryValue, so a written KM reads back as the same KM
         * constant; writing and reading must keep this one-string format.
         */
        public static final Creator<MileageUnit> CREATOR = new Creator<MileageUnit>() {
            @Override
            public MileageUnit createFromParcel(Parcel parcel) {
                return MileageUnit.findByQueryValue(parcel.readString());
            }

            @Override
            public MileageUnit[] newArray(int i) {
                // Allocates the typed array used when a parcel holds an array of units; its slots
                // start null.
                return new MileageUnit[i];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // Writes only the query value, the single string that CREATOR expects to read back.
            parcel.writeString(queryValue);
        }
    }

    /**
     * Valeurs possibles pour le language du fichier résultant
     * */
    public enum Language implements ReportQuery {
        FR("FR"),
        EN("EN");

        private String queryValue;

        Language(String val) {
            this.queryValue = val;
        }

        @Override
        public String getQueryValue() {
            return queryValue;
        }
    }


    /**
     * checkForm compares these dates as plain numbers: both must be above zero and start must be
     * strictly before end. Their unit is not fixed here.
     */
    private long startDate;
    private long endDate;
    private Language language;
    private MileageUnit mileageUnit;
    private FileFormat fileFormat;
    private String timeZone;
    private ReportType reportType;

    /**
     * checkForm does not check either vehicle id; they start at 0 and -1 unless set.
     */
    private int vehiculeId = 0;
    private int vehiculeIdFct2 = -1;

    /**
     * Leaves the dates at 0 and every reference null, so checkForm on a form built this way fails
     * on the first rule, BELOW_ZERO_START_DATE, until the setters fill it.
     */
    public ReportQueriesForm() {
        // do nothing
    }

    /**
     * Initialise le formulaire de requêtes sur les rapports
     */
    public ReportQueriesForm(long startDate, long endDate, Language language,
                             MileageUnit mileageUnit, FileFormat fileFormat,
                             String timeZone, ReportType reportType) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.language = language;
        this.mileageUnit = mileageUnit;
        this.fileFormat = fileFormat;
        this.timeZone = timeZone;
        this.reportType = reportType;
    }

    /**
     * Verifie la validité d'un formulaire.
     * Lance une exception si le formulaire est incorrect.
     * @return true si tout est correct
     * @throws ReportQueriesForm.ReportQueriesException Si l'une des valeurs ne renvoie pas de résultat correct
     */
    public static boolean checkForm(ReportQueriesForm form) throws ReportQueriesException {
        // A null form throws NullPointerException here, before any rule is checked.
        long startDate = form.getStartDate();
        long endDate = form.getEndDate();
        Language language = form.getLanguage();
        MileageUnit mileageUnit = form.getMileageUnit();
        FileFormat fileFormat = form.getFileFormat();
        String timezone = form.getTimeZone();
        ReportType reportType = form.getReportType();

        // Rules are tested in a fixed order and only the first failure is reported: with startDate
        // 0 and a null language the message is BELOW_ZERO_START_DATE. Equal dates are rejected
        // too, so start 100 and end 100 fail with START_DATE_OVER_END_DATE. An empty time zone
        // string fails the same way as a null one.
        if (startDate <= 0)
            throw new ReportQueriesException(ReportQueriesException.BELOW_ZERO_START_DATE);
        else if (endDate <= 0)
            throw new ReportQueriesException(ReportQueriesException.BELOW_ZERO_END_DATE);
        else if (startDate >= endDate)
            throw new ReportQueriesException(ReportQueriesException.START_DATE_OVER_END_DATE);
        else if (timezone == null || timezone.length() == 0)
            throw new ReportQueriesException(ReportQueriesException.BAD_TIMEZONE);
        else if (language == null)
            throw new ReportQueriesException(ReportQueriesException.NULL_LANGUAGE);
        else if (mileageUnit == null)
            throw new ReportQueriesException(ReportQueriesException.NULL_MILEAGE_UNIT);
        else if (fileFormat == null)
            throw new ReportQueriesException(ReportQueriesException.NULL_FILE_FORMAT);
        else if (reportType == null)
            throw new ReportQueriesException(ReportQueriesException.NULL_REPORT_TYPE);

        // Reached only when every rule passes, so the method never returns false; failure is
        // signalled solely by the exception.
        return true;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public Language getLanguage() {
        return language;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public MileageUnit getMileageUnit() {
        return mileageUnit;
    }

    public void setMileageUnit(MileageUnit mileageUnit) {
        this.mileageUnit = mileageUnit;
    }

    public FileFormat getFileFormat() {
        return fileFormat;
    }

    public void setFileFormat(FileFormat fileFormat) {
        this.fileFormat = fileFormat;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public ReportType getReportType() {
        return reportType;
    }

    public void setReportType(ReportType reportType) {
        this.reportType = reportType;
    }

    public void setVehiculeId(int vehiculeId) {
        this.vehiculeId = vehiculeId;
    }

    public int getVehiculeId() {
        return vehiculeId;
    }

    public void setVehiculeIdFct2(int vehiculeIdFct2) {
        this.vehiculeIdFct2 = vehiculeIdFct2;
    }

    public int getVehiculeIdFct2() {
        return vehiculeIdFct2;
    }
}
