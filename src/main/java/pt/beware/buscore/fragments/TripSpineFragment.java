/*
 * Builds the screen for the trip selected in MainActivity. It shows the origin and destination
 * with their times, dates and optional zones, then a table "spine" of the stops in between, plus
 * buttons that open the map or fetch prices. onCreateView reads the activity and trip, then calls
 * fillTripInfo, calculateSpine and setListeners in that order. A trip with overflow is drawn from
 * its stop hours, with a line row inserted at the change point; other trips are drawn from their
 * stop times. Price requests run through RxJava, store their results in MainActivity and then open
 * a prices fragment.
 */
package pt.beware.buscore.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;

import pt.beware.buscore.MainActivity;
import pt.beware.buscore.R;
import pt.beware.buscore.data.Data;
import pt.beware.buscore.domain.Stop;
import pt.beware.buscore.domain.StopHour;
import pt.beware.buscore.domain.StopTime;
import pt.beware.buscore.domain.Tariff;
import pt.beware.buscore.domain.Trip;
import pt.beware.buscore.misc.SharedObjects;
import pt.beware.buscore.profiles.BusProfile;
import pt.beware.buscore.profiles.Config;
import pt.beware.buscore.utils.Utils;
import pt.beware.buscore.views.ExtScrollView;

public class TripSpineFragment extends Fragment {

	private static final String TAG = "TripSpineFragment";

	/**
	 * Holds the instance most recently created by newInstance.
	 */
	private static TripSpineFragment fragment;
	
	@BindView(R.id.scrollview_spine) ExtScrollView scrollView;
	@BindView(R.id.origin_tv) TextView originTextView;
	@BindView(R.id.destination_tv) TextView destinationTextView;
	@BindView(R.id.origin_zone_tv) TextView originZoneTextView;
	@BindView(R.id.destination_zone_tv) TextView destinationZoneTextView;
	@BindView(R.id.line_tv) TextView lineTextView;
	@BindView(R.id.origin_time_tv) TextView originTimeTextView;
	@BindView(R.id.destination_time_tv) TextView destinationTimeTextView;
	@BindView(R.id.origin_date_tv) TextView originDateTextView;
	@BindView(R.id.destination_date_tv) TextView destinationDateTextView;
	@BindView(R.id.origin_divider) View originDivider;
	@BindView(R.id.destination_divider) View destinationDivider;
	@BindView(R.id.table) TableLayout table;
	@BindView(R.id.container_prices) LinearLayout containerPrices;
	@BindView(R.id.container_line) RelativeLayout containerLine;
	@BindView(R.id.container_origin) RelativeLayout containerOrigin;
	@BindView(R.id.container_destination) RelativeLayout containerDestination;
	@BindView(R.id.container_begin) RelativeLayout containerBegin;
	@BindView(R.id.container_end) RelativeLayout containerEnd;
	@BindView(R.id.fab_route) FloatingActionButton fabRoute;
	@BindView(R.id.origin_image) ImageView originImage;

	/**
	 * Carries state between successive createTableRow calls. It is set after the row at the
	 * overflow position is added, so the next row draws the overflow-start image, and it is reset
	 * there.
	 */
	private boolean passedOverflow = false;

	private View fragmentView;

	public static TripSpineFragment newInstance()
	{
		fragment = new TripSpineFragment();
		return fragment;
	}

	/**
	 * Both are cached in onCreateView; the other methods assume they are non-null.
	 */
	private MainActivity activity;
	private Trip trip;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		fragmentView = inflater.inflate(R.layout.fragment_trip_spine, container, false);

		// Binding must happen before fillTripInfo, calculateSpine and setListeners, because they
		// all use the bound fields.
		ButterKnife.bind(this, fragmentView);

		activity = (MainActivity)getActivity();
		// Returning null leaves the fragment without a view when there is no activity or no
		// selected trip.
		if(activity == null) return null;
		trip = activity.getSelectedTrip();
		if(trip == null) return null;

		activity.showActionBarWithTitle(getResources().getString(R.string.title_search), -1, R.color.white, false);

		fillTripInfo();
		calculateSpine();
		setListeners();

		return fragmentView;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Covers a resume without a trip, in which case the screen is popped off the back stack.
		if(activity == null) activity = (MainActivity)getActivity();
		if(trip == null && activity != null)
			activity.getSupportFragmentManager().popBackStack();

		// Runs after every layout pass, so the check below uses the measured on-screen position of
		// the bottom block.
		containerEnd.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				int[] location = new int[2];
				containerEnd.getLocationOnScreen(location);
				@SuppressWarnings("UnusedAssignment") int x = location[0];
				int y = location[1];
				int height = containerEnd.getHeight();
				
				Display display = activity.getWindowManager().getDefaultDisplay();
				DisplayMetrics displayMetrics = new DisplayMetrics();
				display.getMetrics(displayMetrics);
				int screenHeight = displayMetrics.heightPixels;
				
				// Leave room on the right of the destination name when it sits near the bottom of the screen
				if(y + height >= screenHeight - Utils.dpToPx(30))
				{
					// Only the right margin changes; the other three are copied from the current
					// params.
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)destinationTextView.getLayoutParams();
					params.setMargins(params.leftMargin, params.topMargin, Utils.dpToPx(50), params.bottomMargin);
					destinationTextView.setLayoutParams(params);
				}
			}
		});
	}
	
	/**
	 * Fills the header. The line label comes from the activity's line, then the trip's single
	 * line, then the first company id, and is hidden if none exist.
	 */
	private void fillTripInfo()
	{
		// Line
		if(activity.getLine() != null)
		{
			containerLine.setVisibility(View.VISIBLE);
			lineTextView.setText(activity.getLine().getCompanyId());
		}
		else if(trip.getSingleLine() != null)
		{
			containerLine.setVisibility(View.VISIBLE);
			lineTextView.setText(trip.getSingleLine().getCompanyId());
		}
		else if(!Utils.stringIsNullOrEmpty(trip.getFirstCompanyID()))
		{
			containerLine.setVisibility(View.VISIBLE);
			lineTextView.setText(trip.getFirstCompanyID());
		}
		else containerLine.setVisibility(View.GONE);
		
		// Date
		Calendar calendar;
		// When isSelectedTripIda is true, the departure date is used; otherwise the return date is
		// used, falling back to the departure date when no return date is set.
		if(activity.isSelectedTripIda())
			calendar = activity.getDepartureDate();
		else if(activity.getReturnDate() != null)
			calendar = activity.getReturnDate();
		else
			calendar = activity.getDepartureDate();

		String dateFromString = Utils.dateToString(calendar.getTime(), "EEE dd MMM, yyyy");
		
		// Takes the hour before the first colon, so "08:30" gives "08". Only hours are compared,
		// not minutes.
		String startHour = trip.getStartTime().substring(0, trip.getStartTime().indexOf(":"));
		String endHour = trip.getEndTime().substring(0, trip.getEndTime().indexOf(":"));
		
		// Stays empty if parsing the hours fails, leaving the destination date blank.
		String dateToString = "";
		
		try
		{
			int start = Integer.parseInt(startHour);
			int end = Integer.parseInt(endHour);
			
			// A start hour later than the end hour means the trip arrives after midnight. For
			// example, 23:40 to 00:15 gives 23 > 0, so the destination shows the next day.
			// Calendar.add changes the calendar it is called on, so MainActivity's date is copied.
			if(start > end)
			{
				calendar = (Calendar) calendar.clone();
				calendar.add(Calendar.DATE, 1); // number of days to add
				dateToString = Utils.dateToString(calendar.getTime(), "EEE dd MMM, yyyy");
			}
			else
				dateToString = dateFromString;
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
		
		// Zones
		Stop originStop = null;
		Stop destinationStop = null;
		
		// Zones come from the first and last stop entries. With fewer than two entries, both stops
		// stay null and no zones are shown.
		if(trip.hasOverflow())
		{
			// Overflow
			if(trip.getStopHours() != null && trip.getStopHours().size() > 1)
			{
				originStop = Data.getInstance().getStop(trip.getStopHours().get(0).getStopId());
				destinationStop = Data.getInstance().getStop(trip.getStopHours().get(trip.getStopHours().size() - 1).getStopId());
			}
		}
		else
		{
			// Not overflow
			if(trip.getStopTimes() != null && trip.getStopTimes().size() > 1)
			{
				originStop = Data.getInstance().getStop(trip.getStopTimes().get(0).getStopId());
				destinationStop = Data.getInstance().getStop(trip.getStopTimes().get(trip.getStopTimes().size() - 1).getStopId());
			}
		}
		
		// Origin
		containerOrigin.setVisibility(View.VISIBLE);
		originTextView.setText(trip.getStartPlace());
		// Times are shown through getFormattedHour, so "08:30" appears as "08h30".
		originTimeTextView.setText(getFormattedHour(trip.getStartTime()));
		originDateTextView.setText(dateFromString);

		// Destination
		containerDestination.setVisibility(View.VISIBLE);
		destinationTextView.setText(trip.getEndPlace());
		destinationTimeTextView.setText(getFormattedHour(trip.getEndTime()));
		destinationDateTextView.setText(dateToString);

		// The zone views are made visible only when the profile asks for zones and both stops and
		// both zones exist; otherwise they keep the visibility set in the layout.
		if(Config.getProfile().showZoneInSpine())
		{
			if(originStop != null && destinationStop != null)
			{
				if(originStop.getZone() != null && destinationStop.getZone() != null)
				{
					originZoneTextView.setVisibility(View.VISIBLE);
					destinationZoneTextView.setVisibility(View.VISIBLE);

					originZoneTextView.setText(originStop.getZone().getName());
					destinationZoneTextView.setText(destinationStop.getZone().getName());
				}
			}
		}
	}

	private void setListeners()
	{
		// The prices container is clickable only when the profile enables prices; otherwise it is
		// hidden.
		fabRoute.setOnClickListener(this::floatingButtonPressed);

		if(Config.getProfile().pricesEnabled())
		{
			containerPrices.setVisibility(View.VISIBLE);
			containerPrices.setOnClickListener(this::pricesClickAction);
		}
		else
		{
			containerPrices.setVisibility(View.GONE);
		}

		// Runs on every layout pass. When the content can scroll, a zero top fading-edge strength
		// is treated as being at the top, which shows only the origin divider. A zero bottom
		// strength shows only the destination divider, and anything in between hides both. When
		// the content cannot scroll, the dividers are left unchanged.
		scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				if(scrollView.canScroll())
				{
					if(scrollView.getTopFadingEdgeStrength() == 0)
					{
						originDivider.setVisibility(View.VISIBLE);
						destinationDivider.setVisibility(View.INVISIBLE);
					}
					else if(scrollView.getBottomFadingEdgeStrength() == 0)
					{
						originDivider.setVisibility(View.INVISIBLE);
						destinationDivider.setVisibility(View.VISIBLE);
					}
					else
					{
						originDivider.setVisibility(View.INVISIBLE);
						destinationDivider.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
	}

	/**
	 * Replaces the main container with the map, tagged MAP_FRAGMENT. The transaction is added to
	 * the back stack, so going back returns here with the pop animations.
	 */
	private void floatingButtonPressed(View v)
	{
		v.setClickable(false);
		FragmentManager fm = activity.getSupportFragmentManager();
		Fragment fragment = MapFragment.newInstance(true, "fromTripSpineFragment");
		fm.beginTransaction()
				.setCustomAnimations(R.anim.right_enter, R.anim.left_out, R.anim.left_enter, R.anim.right_out)
				.replace(R.id.main_fragment_container, fragment, "MAP_FRAGMENT")
				.addToBackStack(null)
				.commit();
		v.setClickable(true);

	}

	/**
	 * Adds one table row per stop, with stopPos counted from 1. Example: six stop hours with the
	 * overflow at 3 give rows for stops 2 and 3, then the line row, then stops 4 and 5. Stops 1
	 * and 6 are skipped by createTableRow because the header already shows them.
	 */
	private void calculateSpine()
	{
		if(trip.hasOverflow())
		{
			int stopPos = 1;
			int total = trip.getStopHours().size();
			for(StopHour sh : trip.getStopHours())
			{
				// The line row goes just before the stop at overflowPosition + 1, right after the
				// row that draws the overflow-end image.
				if(stopPos == trip.getOverflowPosition() + 1)
					createTableLineRow(trip.getSecondLineName(), trip.getSecondCompanyID(), trip.getSecondOperatorID());

				// Overflow trips look stops up through Data, and the others through the shared
				// stops map. A stop that is not found arrives as null and is shown with an empty
				// name.
				createTableRow(Data.getInstance().getStop(sh.getStopId()), sh.getHour(), stopPos, total, trip, true);
				stopPos++;
			}
		}
		else
		{
			int stopPos = 1;
			int total = trip.getStopTimes().size();
			for(StopTime st : trip.getStopTimes())
			{
				createTableRow(SharedObjects.getInstance().getAllStopsMap().get(st.getStopId()), st.getHour(), stopPos, total, trip, false);
				stopPos++;
			}
		}
	}

	/**
	 * Inflates one spine row for an intermediate stop and appends it to the table. Calls must come
	 * in stop order, because the overflow images depend on passedOverflow left by the previous
	 * call.
	 */
	private void createTableRow(Stop stop, String hour, int stopPos, int total, Trip trip, boolean hasOverflow)
	{
		if(stopPos == 1 || stopPos == total)
		{
			// Do not show first and last stops on the spine
			return;
		}

		@SuppressLint("ViewConstructor") View tableRow = new View(getActivity());
		LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		tableRow = vi.inflate(R.layout.spine_row, null);

		TextView stopNameTextView = tableRow.findViewById(R.id.spine_stop);
		TextView stopZoneNameTextView = tableRow.findViewById(R.id.spine_stop_zone);
		TextView hourTextView = tableRow.findViewById(R.id.spine_hour);
		RelativeLayout normalContainer = tableRow.findViewById(R.id.container_spine_image_no_overflow);
		RelativeLayout overflowInitContainer = tableRow.findViewById(R.id.container_spine_image_overflow_start);
		RelativeLayout overflowEndContainer = tableRow.findViewById(R.id.container_spine_image_overflow_end);
		RelativeLayout topSpace = tableRow.findViewById(R.id.spine_top_space);
		RelativeLayout bottomSpace = tableRow.findViewById(R.id.spine_bottom_space);

		// Every image container and spacer is hidden first, and then exactly one image container
		// is shown.
		normalContainer.setVisibility(View.GONE);
		overflowInitContainer.setVisibility(View.GONE);
		overflowEndContainer.setVisibility(View.GONE);
		topSpace.setVisibility(View.GONE);
		bottomSpace.setVisibility(View.GONE);

		// Adds space above the first drawn row and below the last. With three stops, the single
		// drawn row gets both.
		if(stopPos == 2) topSpace.setVisibility(View.VISIBLE);
		if(stopPos == total - 1) bottomSpace.setVisibility(View.VISIBLE);

		if(hasOverflow)
		{
			// The stop at the overflow position shows the overflow-end image, the next stop shows
			// the overflow-start image, and all other stops show the normal image.
			if(stopPos == trip.getOverflowPosition())
			{
				// Overflow
				overflowEndContainer.setVisibility(View.VISIBLE);
			}
			else
			{
				if(passedOverflow)
				{
					passedOverflow = false;
					overflowInitContainer.setVisibility(View.VISIBLE);
				}
				else
				{
					normalContainer.setVisibility(View.VISIBLE);
				}
			}
		}
		else
		{
			normalContainer.setVisibility(View.VISIBLE);
		}

		// Stop name
		stopNameTextView.setText(stop == null ? "" : stop.getStopName());

		if(Config.getProfile().showZoneInSpine())
		{
			// Zone name
			if(stop != null && stop.getZone() != null)
			{
				stopZoneNameTextView.setVisibility(View.VISIBLE);
				stopZoneNameTextView.setText(stop.getZone().getName());
			}
			else stopZoneNameTextView.setVisibility(View.GONE);
		}
		else
		{
			stopZoneNameTextView.setVisibility(View.GONE);
		}

		// Hour
		hourTextView.setText(getFormattedHour(hour));

		table.addView(tableRow);

		// Set after the row is added, so only the following call sees it.
		if(stopPos == trip.getOverflowPosition()) passedOverflow = true;
	}

	/**
	 * Inflates the row marking the change to the second line and appends it to the table. Its text
	 * is set to lineCode.
	 */
	@SuppressLint("SetTextI18n")
	private void createTableLineRow(String lineName, String lineCode, int operatorID)
	{
		@SuppressLint("ViewConstructor") View tableRow;
		LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		tableRow = vi.inflate(R.layout.spine_line_row, null);

		String line = "";
		if(!Utils.stringIsNullOrEmpty(lineName) && !Utils.stringIsNullOrEmpty(lineCode))
			line = lineName + " (" + lineCode + ")";
		else if(!Utils.stringIsNullOrEmpty(lineName) && Utils.stringIsNullOrEmpty(lineCode))
			line = lineName;
		else if(!Utils.stringIsNullOrEmpty(lineCode))
			line = lineCode;

		String operator = "";
		if(operatorID >= 0)
			operator = String.valueOf(BusProfile.operatorNameWithOperatorID(operatorID));

		TextView lineRowTextView = tableRow.findViewById(R.id.line_name_overflow);
		lineRowTextView.setText(lineCode);
		table.addView(tableRow);
	}

	/**
	 * Replaces every colon, so "14:05" becomes "14h05" and "14:05:00" becomes "14h05h00".
	 */
	private String getFormattedHour(String hour)
	{
		return hour.replace(":", "h");
	}

	/**
	 * Gathers the stop, zone and line ids of the trip and requests prices. The result is stored in
	 * MainActivity before the prices list or multiple-OD screen is opened.
	 */
	private void pricesClickAction(View v)
	{
		// Profiles without overflow prices reject overflow trips with a toast shown for 4000 ms.
		if(!Config.getProfile().hasPricesWithOverflow())
		{
			if(trip.hasOverflow())
			{
				activity.showAlertToast(getString(R.string.prices_has_multipleline), 4000);
				return;
			}
		}

		if(trip == null) return;

		int firstLineID;
		int firstZoneIdOrigin;
		int firstZoneIdDestination;
		int firstStopId;
		int secondLineID;
		int secondZoneIdOrigin;
		int secondStopId;
		int overflowStopId;

		firstLineID = trip.getFirstLineID();

		if(trip.hasOverflow())
		{
			secondLineID = trip.getSecondLineID();

			// first trip
			firstStopId = trip.getStopHours().get(0).getStopId();
			// Zone ids are read from the shared stops map, keyed by stop id.
			firstZoneIdOrigin = SharedObjects.getInstance().getAllStopsMap().get(firstStopId).getZoneId();

			secondStopId = trip.getStopHours().get(trip.getStopHours().size() - 1).getStopId();
			secondZoneIdOrigin = SharedObjects.getInstance().getAllStopsMap().get(secondStopId).getZoneId();

			// second trip
			overflowStopId = trip.getStopHours().get(trip.getOverflowPosition()).getStopId();
			firstZoneIdDestination = SharedObjects.getInstance().getAllStopsMap().get(overflowStopId).getZoneId();
		}
		else
		{
			// A single trip passes -1 for the values that only apply to a second leg.
			secondLineID = -1;
			firstStopId = trip.getStopTimes().get(0).getStopId();
			firstZoneIdOrigin = SharedObjects.getInstance().getAllStopsMap().get(firstStopId).getZoneId();

			secondStopId = trip.getStopTimes().get(trip.getStopTimes().size() - 1).getStopId();
			secondZoneIdOrigin = SharedObjects.getInstance().getAllStopsMap().get(secondStopId).getZoneId();

			firstZoneIdDestination = -1;
			overflowStopId = -1;
		}
		// The dialog is shown before any request starts, and each success path dismisses it before
		// navigating.
		activity.showProcessingDialog(getString(R.string.getting_prices_lbl));

		if(!Config.getProfile().hasPricesJson())
		{
			// Without JSON prices, an overflow trip needs two XML requests. The second leg, from
			// the overflow zone to the final zone on the second line, is requested only after the
			// first leg succeeds.
			if(trip.hasOverflow())
			{
				final int firstZoneDestFinal = firstZoneIdDestination;
				final int secondZoneOriginFinal = secondZoneIdOrigin;
				final int secondLineIdFinal = secondLineID;

				// The request runs on the io scheduler and its callbacks run on the main thread,
				// so they can touch the activity and start fragment transactions.
				activity.getBusServices().getPricesXML(firstZoneIdOrigin, firstZoneIdDestination, firstLineID)
						.observeOn(AndroidSchedulers.mainThread())
						.subscribeOn(Schedulers.io())
						.subscribe(tariff ->
						{
							activity.getBusServices().getPricesXML(firstZoneDestFinal, secondZoneOriginFinal, secondLineIdFinal)
									.observeOn(AndroidSchedulers.mainThread())
									.subscribeOn(Schedulers.io())
									.subscribe(secondTariff ->
									{
										boolean multipleOD = false;

										// When both legs return combinations, the second leg's
										// combinations are appended to the first leg's list, which
										// then drives the multiple-OD screen.
										if(tariff.hasCombinations() && secondTariff.hasCombinations())
										{
											tariff.getCombinationList().addAll(secondTariff.getCombinationList());
											activity.setTariffCombinationList(tariff.getCombinationList());
											activity.setPriceList(null);
											multipleOD = true;
										}
										else if(tariff.hasCombinations() || secondTariff.hasCombinations())
										{
											Utils.print("prices - overflow : tariff and secondTariff has combinations do not match!!!! WHAT TO DO?");
											activity.showErrorToast(getString(R.string.prices_toast_error));
											return;
										}
										else
										{
											SparseArray<Tariff.LinePrice> linePrices = tariff.getLinePriceSparseArray();
											// The second leg's line prices, read from key 0, are
											// stored at key 1, so the loop below reads the first
											// leg and then the second.
											linePrices.append(1, secondTariff.getLinePriceSparseArray().get(0));

											ArrayList<Tariff.Price> priceArray = new ArrayList<>();
											int lines = linePrices.size();
											// Reads keys 0 to size-1, so the keys must run from 0
											// without gaps. A separator price is placed between
											// lines: two lines of 3 and 2 prices give 3 + 1 + 2 =
											// 6 entries.
											for(int i = 0; i < lines; i++)
											{
												priceArray.addAll(linePrices.get(i).getPriceList());
												if(i < lines - 1) priceArray.add(new Tariff.Price(null, -1, null));
											}

											activity.setTariffCombinationList(null);
											activity.setPriceList(priceArray);
										}

										// The processing dialog is dismissed here on success; on an
										// error, showing the toast dismisses it.
										activity.dismissProcessingDialog();
										FragmentManager fm = activity.getSupportFragmentManager();
										String tag = multipleOD ? "PRICES_MULTIPLE_OD_FRAGMENT" : "PRICES_LIST_FRAGMENT";
										Fragment pricesFragment = multipleOD ? PricesMultipleODFragment.getInstance() : PricesListFragment.getInstance();
										fm.beginTransaction()
												.setCustomAnimations(R.anim.right_enter, R.anim.left_out, R.anim.left_enter, R.anim.right_out)
												.replace(R.id.main_fragment_container, pricesFragment, tag)
												.addToBackStack(null)
												.commit();
									}, e ->
									{
										Log.e(TAG, android.util.Log.getStackTraceString(e));
										activity.showErrorToast(getString(R.string.prices_toast_error));
									});
						}, e ->
						{
							Log.e(TAG, android.util.Log.getStackTraceString(e));
							activity.showErrorToast(getString(R.string.prices_toast_error));
						});
			}
			else
			{
				activity.getBusServices().getPricesXML(firstZoneIdOrigin, secondZoneIdOrigin, firstLineID)
						.observeOn(AndroidSchedulers.mainThread())
						.subscribeOn(Schedulers.io())
						.subscribe(tariff ->
						{
							boolean multipleOD = false;

							// More than one combination opens the multiple-OD screen, and exactly
							// one is shown as a plain price list. If combinations are flagged but
							// the list is null or empty, neither stored list changes and the list
							// screen still opens.
							if(tariff.hasCombinations())
							{
								if(tariff.getCombinationList() != null && tariff.getCombinationList().size() > 1)
								{
									activity.setTariffCombinationList(tariff.getCombinationList());
									activity.setPriceList(null);
									multipleOD = true;
								}
								else if(tariff.getCombinationList() != null && tariff.getCombinationList().size() > 0)
								{
									activity.setTariffCombinationList(null);
									activity.setPriceList(tariff.getCombinationList().get(0).getPriceList());
								}
							}
							else
							{
								// With no combinations, all lines are flattened with a separator
								// between them, as in the overflow case.
								ArrayList<Tariff.Price> priceArray = new ArrayList<>();
								int lines = tariff.getLinePriceSparseArray().size();
								for(int i = 0; i < lines; i++)
								{
									priceArray.addAll(tariff.getLinePriceSparseArray().get(i).getPriceList());
									if(i < lines - 1) priceArray.add(new Tariff.Price(null, -1, null));
								}

								activity.setTariffCombinationList(null);
								activity.setPriceList(priceArray);
							}

							activity.dismissProcessingDialog();
							FragmentManager fm = activity.getSupportFragmentManager();
							String tag = multipleOD ? "PRICES_MULTIPLE_OD_FRAGMENT" : "PRICES_LIST_FRAGMENT";
							Fragment pricesFragment = multipleOD ? PricesMultipleODFragment.getInstance() : PricesListFragment.getInstance();
							fm.beginTransaction()
									.setCustomAnimations(R.anim.right_enter, R.anim.left_out, R.anim.left_enter, R.anim.right_out)
									.replace(R.id.main_fragment_container, pricesFragment, tag)
									.addToBackStack(null)
									.commit();
						}, e ->
						{
							Log.e(TAG, android.util.Log.getStackTraceString(e));
							activity.showErrorToast(getString(R.string.prices_toast_error));
						});
			}
		}
		else
		{
			// With JSON prices, a single request carries all eight values, so overflow and single
			// trips share one path. The response is handled as in the single-leg XML case.
			activity.getBusServices().getPrices(firstZoneIdOrigin, firstStopId, secondZoneIdOrigin, secondStopId, firstLineID, secondLineID, firstZoneIdDestination, overflowStopId)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribeOn(Schedulers.io())
					.subscribe(tariff ->
					{
						boolean multipleOD = false;

						if(tariff.hasCombinations())
						{
							if(tariff.getCombinationList() != null && tariff.getCombinationList().size() > 1)
							{
								activity.setTariffCombinationList(tariff.getCombinationList());
								activity.setPriceList(null);
								multipleOD = true;
							}
							else if(tariff.getCombinationList() != null && tariff.getCombinationList().size() > 0)
							{
								activity.setTariffCombinationList(null);
								activity.setPriceList(tariff.getCombinationList().get(0).getPriceList());
							}
						}
						else
						{
							ArrayList<Tariff.Price> priceArray = new ArrayList<>();
							int lines = tariff.getLinePriceSparseArray().size();
							for(int i = 0; i < lines; i++)
							{
								// Flattens the lines in key order from 0, with a separator entry
								// between consecutive lines but none after the last.
								priceArray.addAll(tariff.getLinePriceSparseArray().get(i).getPriceList());
								if(i < lines - 1) priceArray.add(new Tariff.Price(null, -1, null));
							}

							activity.setTariffCombinationList(null);
							activity.setPriceList(priceArray);
						}

						// Dismissed only here, on success; the error path shows the error toast
						// instead.
						activity.dismissProcessingDialog();
						FragmentManager fm = activity.getSupportFragmentManager();
						String tag = multipleOD ? "PRICES_MULTIPLE_OD_FRAGMENT" : "PRICES_LIST_FRAGMENT";
						// Which fragment and tag are used depends only on multipleOD, and the
						// transaction is added to the back stack so back returns to the spine.
						Fragment pricesFragment = multipleOD ? PricesMultipleODFragment.getInstance() : PricesListFragment.getInstance();
						fm.beginTransaction()
								.setCustomAnimations(R.anim.right_enter, R.anim.left_out, R.anim.left_enter, R.anim.right_out)
								.replace(R.id.main_fragment_container, pricesFragment, tag)
								.addToBackStack(null)
								.commit();
					}, e ->
					{
						Log.e(TAG, android.util.Log.getStackTraceString(e));
						activity.showErrorToast(getString(R.string.prices_toast_error));
					});
		}
	}
}
