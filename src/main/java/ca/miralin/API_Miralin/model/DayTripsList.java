package ca.miralin.API_Miralin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The trips of one day: one page of the trips pager. A null trip list means the day is still
 * loading, and an empty one that the day has no trips; the parcel keeps the two apart.
 * It is parcelable so it can be broadcast in an Intent.
 */
public class DayTripsList implements Parcelable {

	private ArrayList<Trip> dayTripsList = null;
	/**
	 * The day of the trips. The Calendar given is kept as is, not copied.
	 */
	private Calendar date = null;

	/**
	 * @param trips the trips of the day, or null while they are loading
	 * @param date the day
	 */
	public DayTripsList(ArrayList<Trip> trips, Calendar date) {
		super();
		this.dayTripsList = trips;
		this.date = date;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. The date comes back as a
	 * Calendar of the same time zone and instant.
	 */
	private DayTripsList(Parcel in) {
		this.dayTripsList = in.createTypedArrayList(Trip.CREATOR);
		if (in.readInt() == 1) {
			long millis = in.readLong();
			TimeZone timeZone = TimeZone.getTimeZone(in.readString());
			this.date = Calendar.getInstance(timeZone);
			this.date.setTimeInMillis(millis);
		} else {
			this.date = null;
		}
	}

	/**
	 * Gives the listener the bounds of the given day: its first millisecond (00:00:00.000) and
	 * its last (23:59:59.999), in the day's time zone. The day itself is not changed.
	 */
	public static void getTripsForDayBounds(DayTripsListListener listener, Calendar day) {
		if (listener != null && day != null) {
			Calendar start = (Calendar) day.clone();
			start.set(Calendar.HOUR_OF_DAY, 0);
			start.set(Calendar.MINUTE, 0);
			start.set(Calendar.SECOND, 0);
			start.set(Calendar.MILLISECOND, 0);

			Calendar end = (Calendar) day.clone();
			end.set(Calendar.HOUR_OF_DAY, 23);
			end.set(Calendar.MINUTE, 59);
			end.set(Calendar.SECOND, 59);
			end.set(Calendar.MILLISECOND, 999);

			listener.getTripsBetween(start, end);
		}
	}

	public Calendar getDate() {
		return date;
	}

	public void setDate(Calendar date) {
		this.date = date;
	}

	public ArrayList<Trip> getDayTripsList() {
		return dayTripsList;
	}

	public void setDayTripsList(ArrayList<Trip> dayTripsList) {
		this.dayTripsList = dayTripsList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(this.dayTripsList);
		if (this.date != null) {
			dest.writeInt(1);
			dest.writeLong(this.date.getTimeInMillis());
			dest.writeString(this.date.getTimeZone().getID());
		} else {
			dest.writeInt(0);
		}
	}

	public static final Parcelable.Creator<DayTripsList> CREATOR = new Parcelable.Creator<DayTripsList>() {
		public DayTripsList createFromParcel(Parcel in) {
			return new DayTripsList(in);
		}

		public DayTripsList[] newArray(int size) {
			return new DayTripsList[size];
		}
	};

	/**
	 * Asks for the trips between two instants; see getTripsForDayBounds.
	 */
	public interface DayTripsListListener {
		void getTripsBetween(Calendar date1, Calendar date2);
	}
}
