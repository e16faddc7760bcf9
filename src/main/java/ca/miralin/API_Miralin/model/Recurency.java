/*
 * Models how a recurrence ends, either after a number of occurrences or at an end time, as two
 * implementations of one marker interface.
 */
package ca.miralin.API_Miralin.model;

import java.util.Calendar;

public interface Recurency {
	public static class Ocurence implements Recurency {
		private int ocurence;

		public Ocurence() {
			this.ocurence = 0;
		}

		public Ocurence(int ocurence) {
			this.ocurence = ocurence;
		}

		public int getOcurence() {
			return ocurence;
		}

		public void setOcurence(int ocurence) {
			this.ocurence = ocurence;
		}
	}

	public static class EndDate implements Recurency {
		private long endDate;

		public EndDate() {
			// Defaults to the current time in epoch milliseconds.
			this.endDate = Calendar.getInstance().getTimeInMillis();
		}

		public EndDate(long endDate) {
			this.endDate = endDate;
		}

		public long getEndDate() {
			return endDate;
		}

		public void setEndDate(long endDate) {
			this.endDate = endDate;
		}
	}
}
