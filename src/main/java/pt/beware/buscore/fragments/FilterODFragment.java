package pt.beware.buscore.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import pt.beware.buscore.MainActivity;
import pt.beware.buscore.R;
import pt.beware.buscore.domain.Concelho;
import pt.beware.buscore.domain.Distrito;
import pt.beware.buscore.domain.Freguesia;
import pt.beware.buscore.domain.OperatorZone;
import pt.beware.buscore.domain.Stop;
import pt.beware.buscore.misc.HRArrayAdapter;
import pt.beware.buscore.misc.SharedObjects;

/**
 * Screen that lets the user narrow the stop zones by distrito, then concelho, then freguesia, for
 * either the origin or the destination side; each level is enabled only once the level above it
 * holds a value.
 */
public class FilterODFragment extends Fragment {

    private static final String COMING_FROM = "COMING_FROM";

    /**
     * Holds only the most recent instance built by newInstance; nothing else in this class reads
     * it.
     */
    private static FilterODFragment fragment;

    public static String fromOrigin = "origin";
    public static String fromDestination = "destination";

    // variables
    private MainActivity activity;
    private View fragmentView;
    private String comingFrom;

    // containers with inputs and list
    @BindView(R.id.container_distrito)
    RelativeLayout containerDistrito;
    @BindView(R.id.container_concelho)
    RelativeLayout containerConcelho;
    @BindView(R.id.container_freguesia)
    RelativeLayout containerFreguesia;

    // containers with lists
    @BindView(R.id.container_distrito_list)
    LinearLayout containerListDistrito;
    @BindView(R.id.container_concelho_list)
    LinearLayout containerListConcelho;
    @BindView(R.id.container_freguesia_list)
    LinearLayout containerListFreguesia;

    // container with label to clear filter
    @BindView(R.id.clear_filter_container)
    RelativeLayout clearFilter;

    // input text fields
    @BindView(R.id.search_distrito)
    EditText etDistrito;
    @BindView(R.id.search_concelho)
    EditText etConcelho;
    @BindView(R.id.search_freguesia)
    EditText etFreguesia;

    // search clear icons
    @BindView(R.id.search_distrito_clear)
    ImageView imgClearDistrito;
    @BindView(R.id.search_concelho_clear)
    ImageView imgClearConcelho;
    @BindView(R.id.search_freguesia_clear)
    ImageView imgClearFreguesia;

    // list views
    @BindView(R.id.list_distrito)
    ListView listDistrito;
    @BindView(R.id.list_freguesia)
    ListView listFreguesia;
    @BindView(R.id.list_concelho)
    ListView listConcelho;

    // list views titles
    @BindView(R.id.distrito_list_title)
    TextView tvDistritoListTitle;
    @BindView(R.id.concelho_list_title)
    TextView tvConcelhoListTitle;
    @BindView(R.id.freguesia_list_title)
    TextView tvFreguesiaListTitle;

    // apply filters button
    @BindView(R.id.apply_filter_bt)
    Button applyFilterButton;

    private List<Distrito> allDistritos;
    private List<Concelho> allConcelhos;
    private List<Freguesia> allFreguesias;

    private Distrito currentDistrito;
    private Concelho currentConcelho;
    private Freguesia currentFreguesia;

    private HRArrayAdapter<Distrito> distritoAdapter;
    private HRArrayAdapter<Concelho> concelhoAdapter;
    private HRArrayAdapter<Freguesia> freguesiaAdapter;

    private boolean isExecuting = false;

    /**
     * With a null argument no Bundle is set, so comingFrom stays null and setupListsData will
     * throw when it calls comingFrom.equals.
     */
    public static FilterODFragment newInstance(@Nullable String comingFrom){
        fragment = new FilterODFragment();

        if(comingFrom != null){
            Bundle bundle = new Bundle();
            bundle.putString(COMING_FROM, comingFrom);
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        // Arguments are kept by the framework, so comingFrom is read again correctly when the
        // fragment is recreated.
        if(bundle != null){
            // get the coming from info
            comingFrom = bundle.getString(COMING_FROM);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view must exist before ButterKnife.bind, because every bound field is
        // looked up inside it.
        fragmentView = inflater.inflate(R.layout.fragment_filter_od, container, false);

        // bind butterknife
        ButterKnife.bind(this, fragmentView);

        // get main activity
        activity = (MainActivity) getActivity();

        // avoid null activity
        if(activity == null) return null;

        // request focus on district edit text
        etDistrito.requestFocus();

        // clear focus from other edit text
        etConcelho.clearFocus();
        // Only the distrito field starts focused and editable; concelho and freguesia stay
        // disabled until setupListsData finds a value above them.
        etFreguesia.clearFocus();

        // disable concelho and freguesia edit text
        etConcelho.setEnabled(false);
        etFreguesia.setEnabled(false);

        // get all distritos, concelhos and freguesias
        setupListsData();

        // set listeners for input and click actions
        setListeners();

        // return fragment view
        return fragmentView;
    }

    /**
     * The title is set on every resume, so it comes back after returning from another screen;
     * activity was set in onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();

        // set the activity title bar
        activity.showActionBarWithTitle(getString(R.string.title_filters), -1, R.color.white, false);
    }

    // get data for all three zones
    private void setupListsData(){

        // check if coming from origin or destination
        if(comingFrom.equals(fromOrigin)){
            // Start from the filter already stored on the activity for this side, so reopening the
            // screen shows what was applied before.
            currentDistrito = activity.getOriginDistrito();
            currentConcelho = activity.getOriginConcelho();
            currentFreguesia = activity.getOriginFreguesia();
        }

        else if(comingFrom.equals(fromDestination)){
            currentDistrito = activity.getDestinationDistrito();
            currentConcelho = activity.getDestinationConcelho();
            currentFreguesia = activity.getDestinationFreguesia();
        }

        // get all distritos
        allDistritos = new ArrayList<>();
        // The list is copied, so filtering the adapter or reloading it never changes the shared
        // distrito list.
        allDistritos.addAll(SharedObjects.getInstance().getAllDistritos());

        // get all concelhos
        allConcelhos = new ArrayList<>();

        // get all freguesias
        allFreguesias = new ArrayList<>();

        // create array adapter
        distritoAdapter = new HRArrayAdapter<>(getContext(), R.layout.item_listview_row, R.id.row_text, allDistritos);

        // set the adapter on list view
        listDistrito.setAdapter(distritoAdapter);

        // begin checking if a filter was already applied
        if(currentDistrito != null){

            // set the district on the edit text
            etDistrito.setText(currentDistrito.getName());

            // show the clear district icon
            imgClearDistrito.setVisibility(View.VISIBLE);

            // get all concelho based on the district
            allConcelhos.addAll(currentDistrito.getConcelhos());

            // update list adapter
            concelhoAdapter = new HRArrayAdapter<>(getContext(), R.layout.item_listview_row, R.id.row_text, allConcelhos);

            // set the adapter on list view
            listConcelho.setAdapter(concelhoAdapter);

            // enable concelho filter
            etConcelho.setEnabled(true);

            // continue to see if there was a applied on the concelho filter
            if(currentConcelho != null){

                // set the concelho on the edit text
                etConcelho.setText(currentConcelho.getName());

                // show the clear concelho icon
                imgClearConcelho.setVisibility(View.VISIBLE);

                // get all freguesias based on the concelho
                allFreguesias.addAll(currentConcelho.getFreguesias());

                // update the adapter with new freguesia data
                freguesiaAdapter = new HRArrayAdapter<>(getContext(), R.layout.item_listview_row, R.id.row_text, allFreguesias);

                // set the adapter on list view
                listFreguesia.setAdapter(freguesiaAdapter);

                // enable freguesia filter
                etFreguesia.setEnabled(true);

                // continue to see if there was an applied on the freguesia filter
                if(currentFreguesia != null){

                    // set the freguesia on the edit text
                    etFreguesia.setText(currentFreguesia.getName());

                    // show the clear freguesia icon
                    imgClearFreguesia.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The clear icons only reset the field values; they do not hide an open list.
     */
    private void setListeners(){

        // listener on distrito container
        containerDistrito.setOnClickListener(this::clickDistritoAction);

        // listener on distrito edit text
        etDistrito.setOnTouchListener(this::touchAction);

        // click on clear distrito search
        imgClearDistrito.setOnClickListener(v -> clearDistrito());

        // listener on concelho container
        containerConcelho.setOnClickListener(this::clickConcelhoAction);

        // listener on concelho edit text
        etConcelho.setOnTouchListener(this::touchAction);

        // click on clear concelho search
        imgClearConcelho.setOnClickListener(v -> clearConcelho());

        // listener on freguesia container
        containerFreguesia.setOnClickListener(this::clickFreguesiaAction);

        // listener on freguesia edit text
        etFreguesia.setOnTouchListener(this::touchAction);

        // click on clear freguesia search
        imgClearFreguesia.setOnClickListener(v -> clearFreguesia());

        // apply the filters
        applyFilterButton.setOnClickListener(this::applyFilterAction);

        // clear the filters and go back
        clearFilter.setOnClickListener(this::clearFilterAction);
    }

    // touch event listener for edit text
    private boolean touchAction(View v, MotionEvent event) {

        // if the touch is just UP, do the normal action
        if(event.getAction() == MotionEvent.ACTION_UP){

            // Touch events come from any of the three edit texts, so the view id decides which
            // click action runs.
            if(v.getId() == etDistrito.getId()){
                clickDistritoAction(v);
            }

            else if(v.getId() == etConcelho.getId()){
                clickConcelhoAction(v);
            }

            else if(v.getId() == etFreguesia.getId()){
                clickFreguesiaAction(v);
            }
        }

        // Returning false leaves the event unconsumed, so the edit text still gets focus and
        // places the cursor as usual.
        return false;
    }

    // click distrito action and edit text action
    private void clickDistritoAction(View v){

        // do nothing if already executing
        if(isExecuting) return;

        // set executing to true
        isExecuting = true;

        // if the container is visible, hide it and clear the focus from the edit text
        if(containerListDistrito.getVisibility() == View.VISIBLE){

            // hide the container
            hideAllLists();

            // clear the focus from the edit text
            etDistrito.clearFocus();

            // set executing to false
            isExecuting = false;
        }

        // otherwise, show it and request focus in the edit text
        else{

            // hide all other lists
            hideAllLists();

            // show the list on the container
            containerListDistrito.setVisibility(View.VISIBLE);

            // request focus
            etDistrito.requestFocus();

            // add a text changed listener
            etDistrito.addTextChangedListener(distritoWatcher);

            // add a click on the list view to select a value
            listDistrito.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // A new item listener is set every time the list opens; it replaces the one
                // before, so only one listener is active at a time.
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // i is a position in the rows shown, which the typed text may have filtered.
                    setDistrito((Distrito) adapterView.getItemAtPosition(i));

                    // hide all lists
                    hideAllLists();

                    // hide the keyboard
                    activity.hideKeyboard(v);
                }
            });

            // set executing to false
            isExecuting = false;
        }
    }

    // click concelho action and edit text action
    private void clickConcelhoAction(View v){

        // do nothing if already executing
        if(isExecuting) return;

        // set executing to true
        isExecuting = true;

        // if there is no distrito, do nothing
        if(currentDistrito == null){

            // set executing to false
            isExecuting = false;

            // There are no concelhos to show until a distrito is chosen, so the tap is ignored.
            return;
        }

        // if the container is visible, hide it and clear the focus from the edit text
        if(containerListConcelho.getVisibility() == View.VISIBLE){

            // hide the container
            hideAllLists();

            // clear the focus from the edit text
            etConcelho.clearFocus();

            // set executing to false
            isExecuting = false;
        }

        // otherwise, show it and request focus in the edit text
        else{

            // hide all other lists
            hideAllLists();

            // show the list on the container
            containerListConcelho.setVisibility(View.VISIBLE);

            // request focus
            etConcelho.requestFocus();

            // add a text changed listener
            etConcelho.addTextChangedListener(concelhoWatcher);

            // add a click on the list view to select a value
            listConcelho.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Selecting a concelho reloads the freguesia list and clears any freguesia
                    // chosen before.
                    setConcelho((Concelho) adapterView.getItemAtPosition(i));

                    // hide all lists
                    hideAllLists();

                    // hide the keyboard
                    activity.hideKeyboard(v);
                }
            });

            // set executing to false
            isExecuting = false;
        }
    }

    // click freguesia action and edit text action
    private void clickFreguesiaAction(View v){

        // do nothing if already executing
        if(isExecuting) return;

        // set executing to true
        isExecuting = true;

        // if there is no concelho, do nothing
        if(currentConcelho == null){

            // set executing to false
            isExecuting = false;

            // There are no freguesias to show until a concelho is chosen.
            return;
        }

        // if the container is visible, hide it and clear the focus from the edit text
        if(containerListFreguesia.getVisibility() == View.VISIBLE){

            // hide the container
            hideAllLists();

            // clear the focus from the edit text
            etFreguesia.clearFocus();

            // set executing to false
            isExecuting = false;
        }

        // otherwise, show it and request focus in the edit text
        else{

            // hide all other lists
            hideAllLists();

            // show the list on the container
            containerListFreguesia.setVisibility(View.VISIBLE);

            // request focus
            etFreguesia.requestFocus();

            // add a text changed listener
            etFreguesia.addTextChangedListener(freguesiaWatcher);

            // add a click on the list view to select a value
            listFreguesia.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    setFreguesia((Freguesia) adapterView.getItemAtPosition(i));

                    // hide all lists
                    hideAllLists();

                    // hide the keyboard
                    activity.hideKeyboard(v);
                }
            });

            // set executing to false
            isExecuting = false;
        }
    }

    // apply the filter(s) and go back
    private void applyFilterAction(View v){

        // show processing dialog
        activity.showProcessingDialog(R.string.dialog_applying_filter);

        // Filtering runs on the io scheduler and the result is handled on the main thread, because
        // it touches views and the fragment manager. No error handler is given, so an exception
        // thrown in filterData is not handled here.
        performFiltering()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {

                    // check from where the filter was called
                    if (comingFrom.equals(fromOrigin)) {
                        // The selection is stored on the activity only after filterData has
                        // finished, so the activity always gets a zone list that matches the
                        // stored values.
                        activity.setOriginFilter(currentDistrito, currentConcelho, currentFreguesia);
                    }

                    else {
                        // Any comingFrom value other than origin is treated as destination.
                        activity.setDestinationFilter(currentDistrito, currentConcelho, currentFreguesia);
                    }

                    // dismiss processing dialog
                    activity.dismissProcessingDialog();

                    // go back to fragment
                    goBack();

                });
    }

    // clear the filter(s) and go back
    private void clearFilterAction(View v){

        // clear district, concelho and freguesia filters: clearing the district clears the two
        // below it and disables their fields
        clearDistrito();

        // check from where the filter was cleared
        if (comingFrom.equals(fromOrigin)) {
            activity.clearOriginFilters();
        }

        else {
            activity.clearDestinationFilters();
        }

        // go back
        goBack();
    }

    // set distrito data and reload the concelho list
    private void setDistrito(Distrito d){

        // The order matters: the new concelho list is loaded before clearConcelho and the enable
        // call, so the field is never enabled with an empty or stale list.
        currentDistrito = d;

        // set the name
        etDistrito.setText(d.getName());

        // set data on concelho's array adapter
        allConcelhos.clear();
        allConcelhos.addAll(currentDistrito.getConcelhos());
        // A new adapter is built for every selection, so the concelho text watcher always filters
        // the current list.
        concelhoAdapter = new HRArrayAdapter<>(getContext(), R.layout.item_listview_row, R.id.row_text, allConcelhos);
        listConcelho.setAdapter(concelhoAdapter);

        // clear any applied concelho
        clearConcelho();

        // enable concelho setting
        etConcelho.setEnabled(true);
    }

    // set concelho data and reload the freguesia list
    private void setConcelho(Concelho c){

        currentConcelho = c;

        // set the name
        etConcelho.setText(c.getName());

        // set data on freguesia's array adapter
        allFreguesias.clear();
        allFreguesias.addAll(currentConcelho.getFreguesias());
        // Same pattern as setDistrito, one level lower: load the freguesias, clear the old value,
        // then enable the field.
        freguesiaAdapter = new HRArrayAdapter<>(getContext(), R.layout.item_listview_row, R.id.row_text, allFreguesias);
        listFreguesia.setAdapter(freguesiaAdapter);

        // clear any applied freguesia
        clearFreguesia();

        // enable freguesia setting
        etFreguesia.setEnabled(true);
    }

    // set freguesia data
    private void setFreguesia(Freguesia f){

        currentFreguesia = f;

        // set the name
        etFreguesia.setText(f.getName());
    }

    // clear distrito edit text and all related data
    private void clearDistrito(){

        // Setting the text to empty fires distritoWatcher only if it was added, which happens once
        // the list has been opened. The concelho and freguesia belong to the distrito, so they are
        // cleared with it.
        etDistrito.setText("");
        imgClearDistrito.setVisibility(View.GONE);
        currentDistrito = null;
        clearConcelho();

        // disable concelho (clearConcelho disables freguesia)
        etConcelho.setEnabled(false);
    }

    // clear concelho edit text and all related data
    private void clearConcelho(){

        etConcelho.setText("");
        imgClearConcelho.setVisibility(View.GONE);
        currentConcelho = null;
        // The freguesia belongs to the concelho, so it is cleared with it.
        clearFreguesia();

        // disable freguesia
        etFreguesia.setEnabled(false);
    }

    // clear freguesia edit text and all related data
    private void clearFreguesia(){

        etFreguesia.setText("");
        imgClearFreguesia.setVisibility(View.GONE);
        currentFreguesia = null;
    }

    /**
     * Only one list is shown at a time, so every open or select action first closes all three.
     */
    private void hideAllLists(){
        containerListDistrito.setVisibility(View.GONE);
        containerListConcelho.setVisibility(View.GONE);
        containerListFreguesia.setVisibility(View.GONE);
    }

    private void goBack(){
        activity.getSupportFragmentManager().popBackStack();
    }

    // listen for changes on the distrito input and make the filter
    TextWatcher distritoWatcher = new TextWatcher() {
        // Each time a list is opened, addTextChangedListener is called again with the same watcher
        // object, so it may be registered more than once and run several times for one edit.
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            // check the length of the new text to apply the filter
            if(charSequence.length() > 0){
                // Typing always opens the list, even if it was closed after a selection.
                tvDistritoListTitle.setVisibility(View.GONE);
                imgClearDistrito.setVisibility(View.VISIBLE);
                containerListDistrito.setVisibility(View.VISIBLE);
            }

            else{
                tvDistritoListTitle.setVisibility(View.VISIBLE);
                imgClearDistrito.setVisibility(View.GONE);
            }

            // filter data based on input
            distritoAdapter.getFilter().filter(charSequence);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    // listen for changes on the concelho input and make the filter
    TextWatcher concelhoWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            // check the length of the new text to apply the filter
            if(charSequence.length() > 0){
                tvConcelhoListTitle.setVisibility(View.GONE);
                imgClearConcelho.setVisibility(View.VISIBLE);
                containerListConcelho.setVisibility(View.VISIBLE);
            }

            else{
                tvConcelhoListTitle.setVisibility(View.VISIBLE);
                imgClearConcelho.setVisibility(View.GONE);
            }

            // filter data based on input
            concelhoAdapter.getFilter().filter(charSequence);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    // listen for changes on the freguesia input and make the filter
    TextWatcher freguesiaWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            // check the length of the new text to apply the filter
            if(charSequence.length() > 0){
                tvFreguesiaListTitle.setVisibility(View.GONE);
                imgClearFreguesia.setVisibility(View.VISIBLE);
                containerListFreguesia.setVisibility(View.VISIBLE);
            }

            else{
                tvFreguesiaListTitle.setVisibility(View.VISIBLE);
                imgClearFreguesia.setVisibility(View.GONE);
            }

            // filter data based on input
            freguesiaAdapter.getFilter().filter(charSequence);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    // wrap the filtering so it can run on another scheduler
    private Completable performFiltering(){
        // Wrapping the work in a Completable lets subscribeOn move it to the io scheduler.
        return new Completable() {
            @Override
            protected void subscribeActual(CompletableObserver observer) {
                filterData();
                observer.onComplete();
            }
        };
    }

    // do all processing on a different thread
    private void filterData(){

        // Matching stops are grouped by copies of their zones; a zone with no matching stop is
        // left out of the result.
        List<OperatorZone> filteredZones = new ArrayList<>();

        // The zones are copied into a new list, so the loop goes over a fixed snapshot of the
        // shared zones.
        List<OperatorZone> allZones = new ArrayList<>(SharedObjects.getInstance().getAllZones());

        // loop through all zones and exclude the ones that do not match
        for(OperatorZone zone : allZones){

            // copy of the zone that will hold only the matching stops
            OperatorZone op = new OperatorZone(zone);

            // A null level in the selection matches every stop. A selected level needs an equal
            // id, and a stop with no value at that level is excluded. Example: with distrito id 3
            // chosen and no concelho chosen, a stop in distrito 3 with any concelho is kept.
            for(Stop s : zone.getStopCollection()){

                boolean distritoEqual = true;
                boolean concelhoEqual = true;
                boolean freguesiaEqual = true;

                // check for not null
                if(currentDistrito != null){

                    if(s.getDistrito() != null){
                        // Ids are compared with !=, which compares values for primitive ids but
                        // references for boxed ones.
                        if(s.getDistrito().getId() != currentDistrito.getId()){
                            distritoEqual = false;
                        }
                    }

                    else{
                        distritoEqual = false;
                    }
                }

                if(currentConcelho != null){

                    if(s.getConcelho() != null){
                        if(s.getConcelho().getId() != currentConcelho.getId()){
                            concelhoEqual = false;
                        }
                    }

                    else{
                        concelhoEqual = false;
                    }
                }

                if(currentFreguesia != null){

                    if(s.getFreguesia() != null){
                        if(s.getFreguesia().getId() != currentFreguesia.getId()){
                            freguesiaEqual = false;
                        }
                    }

                    else{
                        freguesiaEqual = false;
                    }
                }

                // check if data matches
                if(!(distritoEqual && concelhoEqual && freguesiaEqual)){
                    continue;
                }

                // The contains check depends on how OperatorZone defines equals. On the first
                // match, the stop list copied from the zone is emptied, so the copy ends up
                // holding only matching stops.
                if(filteredZones.contains(op)){
                    op.addStop(s);
                }

                else{
                    op.getStopList().clear();
                    op.addStop(s);

                    filteredZones.add(op);
                }
            }
        }

        // set the filtered object to be used in the adapter
        SharedObjects.getInstance().setFilterObjects(filteredZones);
    }
}
