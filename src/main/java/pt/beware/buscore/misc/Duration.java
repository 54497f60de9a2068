package pt.beware.buscore.misc;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Length of a trip, read from a text such as "01:25" with its pattern ("HH:mm"). A missing or
 * unreadable text gives 0 hours and 0 minutes.
 */
public class Duration implements Parcelable {
	private int hours;
	private int minutes;

	public Duration(String value, String pattern) {
		if (value == null) return;
		try {
			Date date = new SimpleDateFormat(pattern).parse(value);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			hours = calendar.get(Calendar.HOUR_OF_DAY);
			minutes = calendar.get(Calendar.MINUTE);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public int getHours() {
		return hours;
	}

	public int getMinutes() {
		return minutes;
	}

	protected Duration(Parcel in) {
		hours = in.readInt();
		minutes = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(hours);
		dest.writeInt(minutes);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Duration> CREATOR = new Parcelable.Creator<Duration>() {
		public Duration createFromParcel(Parcel in) {
			return new Duration(in);
		}

		public Duration[] newArray(int size) {
			return new Duration[size];
		}
	};
}
