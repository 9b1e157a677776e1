/*
 * Shows the user's lights in three swipeable lists, one per product type, and lets the user pick
 * which lights to control by tapping a row or a group header. Picking lights connects them, and
 * deselecting them disconnects them. A light of one type clears the selection of the other two
 * types. Connection and light-list events from the network and content services update the shared
 * state: selectedDevices, the per-type device lists, the per-type row maps and the header flags.
 * Every view update and screen switch is sent as a message code to mHandler, which runs it on the
 * main looper in the order sent. A device-list rebuild must run before a row rebuild, because the
 * rows are built from the device lists.
 */
package com.drasanex.blue.screens;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.drasanex.blue.au.R;
import com.drasanex.blue.ui.LightListAdapter;
import com.drasanex.common.CommonLogger;
import com.drasanex.common.events.IConnectionEventHandler;
import com.drasanex.common.events.ILightListEventHandler;
import com.drasanex.common.events.INotificationEventHandler;
import com.drasanex.common.models.BLEResponse;
import com.drasanex.common.models.DrasanexDevice;
import com.drasanex.common.models.enums.ConnState;
import com.drasanex.common.services.impl.AbsContentService;
import com.drasanex.common.services.impl.AbsNetworkService;
import com.drasanex.common.services.impl.ServiceManager;
import com.drasanex.common.utils.UIUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as a handler for connection, notification and light-list events. It registers with both
 * services in onCreateView and unregisters in onDestroyView.
 */
public class LightListFragment extends Fragment implements IConnectionEventHandler, INotificationEventHandler, ILightListEventHandler{

    private static final String TAG = LightListFragment.class.getSimpleName(); // Logger tag

    /**
     * The first three values are the slots of every three-element array below. They are also
     * compared with the device model's product type. A light of product type 1 therefore lands in
     * slot 1, the BLUE list.
     */
    private static final int BLUEII_FLAG = 0, BLUE_FLAG = 1, STRIPS_FLAG = 2, OTHER_FLAG = 3; // Category flag

    /**
     * These are the message codes that mHandler switches on. Callers post them instead of touching
     * views directly.
     */
    private static final int REFRESH_ALL = 0; // Refresh all views
    private static final int REFRESH_LIST_STATUS = 1; // Refresh list status, update data every list
    private static final int REFRESH_NOPRODUCT_TEXTVIEW = 2; // Refresh visible of no products text view
    private static final int REFRESH_THREE_TYPE_DEVICE_LIST = 3; // Refresh three types of device lists
    private static final int SET_DEVICE_LIST_TO_SCREEN_HOME = 4; // Set selected devices list to screen home
    private static final int REFRESH_ALL_STATE_IMAGE_VIEW = 5; // Refresh all three state image views, selected or unselected image
    private static final int DISPLAY_CONTENT_SCREEN = 6; // Display Content Screen
    private static final int DISPLAY_LEFT_MENU_SCREEN = 7; // Display Left-menu screen
    private static final int DISPLAY_START_SCREEN = 8; // Display start screen
    private static final int DISPLAY_OFFLINE_SCREEN = 9; // Display Offline screen
    private static final int HIDE_START_SCREEN = 10; // Hide Start screen
    private static final int HIDE_OFFLINE_SCREEN = 11; // Hide Offline screen
    private static final int REFRESH_SELECTED_DEVICE_CONNSTATE = 12; // Refresh selected device connection state

    /**
     * The hosting activity is cast here, so this fragment can only be hosted by ScreenHome; any
     * other host throws ClassCastException in onCreateView.
     */
    private ScreenHome mContext;
    private RelativeLayout rootView;

    private AbsNetworkService networkService; // Network Service
    private AbsContentService contentService; // Content Service

    /**
     * The id arrays and instance arrays are parallel. Slot i of each one belongs to the same
     * product type, in the order BLUEII, BLUE, STRIPS, which matches the flag values.
     */
    private int[] allViewResId = new int[]{ // Array of all views resource IDs
            R.id.list_all_blueII, R.id.list_all_blue, R.id.list_all_strips
    };
    private RelativeLayout[] allViewInstance = new RelativeLayout[3];
    private int[] listViewResId = new int[]{
            R.id.list_all_blueII_list, R.id.list_all_blue_list, R.id.list_all_strips_list
    };
    private SwipeListView[] listViewInstance = new SwipeListView[3];
    private int[] stateImageViewResId = new int[]{
            R.id.list_all_blueII_state, R.id.list_all_blue_state, R.id.list_all_strips_state
    };
    private ImageView[] stateImageViewInstance = new ImageView[3];
    private int[] noProductResId = new int[]{
            R.id.list_all_blueII_noproduct, R.id.list_all_blue_noproduct, R.id.list_all_strips_noproduct
    };
    private TextView[] noProductTextViewInstance = new TextView[3];
    private ImageButton imgBtnAddLight, imgBtnSetting;
    // Array of light-list adapters
    private LightListAdapter[] listAdapterInstance = new LightListAdapter[3];
    /**
     * Holds one list of row maps per product type, each handed to its adapter once. Refreshes
     * clear and refill these inner lists in place rather than replacing them, then notify the
     * adapter.
     */
    private List<List<HashMap<String,Object>>> listAdapterDataList = new ArrayList<List<HashMap<String, Object>>>();
    /**
     * Holds the devices of each product type in content-service order. Row position p in a list
     * view is device p here, because refreshListStatus builds the rows in the same order;
     * onClickFrontView relies on that.
     */
    private List<List<DrasanexDevice>> listAdapterDeviceList = new ArrayList<List<DrasanexDevice>>();
    /**
     * Holds one header flag per type. True shows the selected image and means the next header tap
     * disconnects and deselects the whole group; false means it connects and selects.
     */
    private boolean[] allLightViewSelectedState = new boolean[3]; // Array of All light-view state
    /**
     * Holds the lights chosen for control, which are handed to ScreenHome through
     * SET_DEVICE_LIST_TO_SCREEN_HOME. setDeviceSelectState keeps it in step with each model's
     * selected flag.
     */
    private List<DrasanexDevice> selectedDevices = new ArrayList<DrasanexDevice>();
    /**
     * Time in milliseconds of the last automatic screen switch. It starts at 0, so the first
     * switch always passes the interval check. With a switch at 10000, the next one needs a time
     * past 11500.
     */
    private long screenSwitchTime;
    private static final long SCREEN_SWITCH_INTERVAL = 1500; // Screen switch time interval

    /**
     * Handle Fragment.onCreateView() method and instantiating UI Widgets
     * @param savedInstanceState  - Saved InstanceState Object
     * @return Fragment - View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The order matters. initSourceData must create the inner lists before initAllViewData
        // reads them with get(i), or that call throws IndexOutOfBoundsException.
        this.mContext = (ScreenHome) getActivity();
        // The view is inflated without attaching to the container, since the fragment manager
        // attaches the returned view itself.
        rootView = (RelativeLayout)inflater.inflate(R.layout.screen_light_list, container, false);

        // Get Services
        networkService = ServiceManager.getNetworkService();
        contentService = ServiceManager.getContentService();

        // Add Event Handler
        networkService.addNotificationEventHandler(this);
        networkService.addConnectionEventHandler(this);
        contentService.addLightListEventHandler(this);

        // Bottom Button Action
        imgBtnAddLight = (ImageButton)rootView.findViewById(R.id.list_btn_add_light);
        imgBtnSetting = (ImageButton) rootView.findViewById(R.id.list_btn_setting);

        // The list views must exist before their attributes and listeners are set, so these calls
        // stay in this order.
        initSourceData(); // Init data source
        initAllViewData(rootView); // Init All Views
        initListViewAttrs(); // Init List View attributes
        initAllStateViewClickListener(); // init All state view click listener

        initButtonsClickListner(); // Init Bottom Button Click Listener
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the three registrations from onCreateView, so the services stop calling into this
        // fragment once its views are released.
        networkService.removeNotificationEventHandler(this);
        networkService.removeConnectionEventHandler(this);
        contentService.removeLightListEventHandler(this);
    }

    @Override
    public void onResume() {
        CommonLogger.d(TAG, "LightListFragment onResume is Triggered ...");
        super.onResume();
        // These run in the order sent: the device lists are rebuilt first, the rows are then built
        // from them, the empty-list labels are updated, and finally selected lights found
        // DISCONNECTED are asked to reconnect.
        mHandler.sendEmptyMessage(REFRESH_THREE_TYPE_DEVICE_LIST);
        mHandler.sendEmptyMessage(REFRESH_LIST_STATUS);
        mHandler.sendEmptyMessage(REFRESH_NOPRODUCT_TEXTVIEW);
        mHandler.sendEmptyMessage(REFRESH_SELECTED_DEVICE_CONNSTATE);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes any row left swiped open in each of the three lists before the fragment leaves
        // the screen.
        for(int i = 0; i < 3; i ++){
            listViewInstance[i].closeOpenedItems();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Init Data Source, include list data source & device data source;
     */
    private void initSourceData() {
        // Creates one empty row list and one empty device list per product type. This runs once
        // per view creation, before the adapters are built.
        for (int i = 0; i < 3; i ++){
            listAdapterDataList.add(new ArrayList<HashMap<String, Object>>());
            listAdapterDeviceList.add(new ArrayList<DrasanexDevice>());
        }

        // Restores the selection from the models' selected flags. If no light is flagged, the
        // first light that is not OFFLINE gets selected. For lights A offline, B disconnected and
        // C connected with none flagged, B is selected and C is not. If every light is offline,
        // nothing is selected.
        if(ServiceManager.getContentService().getLightList().size() != 0){
            selectedDevices.clear();
            for(DrasanexDevice yd : ServiceManager.getContentService().getLightList()){
                if(yd.getDeviceModel().isSelected()){
                    selectedDevices.add(yd);
                }
            }

            if(selectedDevices.size() == 0){
                for(DrasanexDevice yd : ServiceManager.getContentService().getLightList()){
                    if(yd.getConnState() != ConnState.OFFLINE){
                        yd.getDeviceModel().setSelected(true);
                        selectedDevices.add(yd);
                        break;
                    }
                }
            }

        }else{
            // With no lights at all, the selection starts empty.
            selectedDevices.clear();
        }

    }

    /**
     * Init All Views.
     * @param rootView
     */
    private void initAllViewData(RelativeLayout rootView) {

        for(int i = 0; i < 3; i ++){
            // Looks up slot i of every view array by its parallel id, then builds the adapter on
            // the row list and list view of the same slot.
            allViewInstance[i] = (RelativeLayout) rootView.findViewById(allViewResId[i]);
            listViewInstance[i] = (SwipeListView) rootView.findViewById(listViewResId[i]);
            stateImageViewInstance[i] = (ImageView) rootView.findViewById(stateImageViewResId[i]);
            noProductTextViewInstance[i] = (TextView) rootView.findViewById(noProductResId[i]);
            listAdapterInstance[i] = new LightListAdapter(mContext, listAdapterDataList.get(i), listViewInstance[i]);
        }

    }

    /**
     * Init List view attributes & set list adapter for three list view
     */
    private void initListViewAttrs() {

        for (int i = 0; i < 3; i ++){
            // These are the swipe listview settings. you can change these
            // setting as your requirement
            listViewInstance[i].setSwipeMode(2); // there are four swipe mode
            listViewInstance[i].setSwipeActionLeft(0); // there are four swipe action
            listViewInstance[i].setSwipeActionRight(0);
            // The right offset is 100dp in pixels, plus one fifth of the display width, minus 20.
            // On a 1080 px wide display where 100dp converts to 300 px, that gives 300 + 216 - 20
            // = 496.
            listViewInstance[i].setOffsetRight(UIUtils.convertDpToPixel(getActivity(), 100.0F) + (getActivity().getWindowManager().getDefaultDisplay().getWidth() / 5) - 20);
            listViewInstance[i].setOffsetLeft(0.0F);
            listViewInstance[i].setAnimationTime(50L); // Animation time for any effect on press
            listViewInstance[i].setSwipeOpenOnLongPress(false);
            listViewInstance[i].setSwipeCloseAllItemsWhenMoveList(true);

            // Set adapter
            listViewInstance[i].setAdapter(listAdapterInstance[i]);

            // Copied to a final local so each anonymous listener keeps the product-type slot of
            // its own list.
            final int index = i;
            listViewInstance[i].setClickable(true);
            listViewInstance[i].setSwipeListViewListener(new BaseSwipeListViewListener(){ // set swipe listener
                @Override
                public void onClickFrontView(int position) {
                    super.onClickFrontView(position);

                    // The tapped row position maps straight to the device, because the rows and
                    // the device list share the same order.
                    final DrasanexDevice yd = listAdapterDeviceList.get(index).get(position);

                    // Taps on OFFLINE lights are ignored. For a reachable light, the other product
                    // types are deselected first, then this light's selection and connection are
                    // toggled.
                    if(yd.getConnState() != ConnState.OFFLINE){
                        refreshOtherProductState(yd);
                        refreshDeviceConnAndSelectedState(yd);
                        // Refresh List Status, select / unselect / connected / disconnected
                        mHandler.sendEmptyMessage(REFRESH_LIST_STATUS);
                    }

                }

                @Override
                public void onClickBackView(int position) {
                    super.onClickBackView(position);
                    // Tapping the revealed back part of a row closes the swiped rows of this list.
                    listViewInstance[index].closeOpenedItems();
                }

                @Override
                public void onOpened(int position, boolean toRight) {
                    super.onOpened(position, toRight);
                    listViewInstance[index].closeOpenedItems(position);
                }

            });
        }

    }

    /**
     * init All state view click listener
     */
    private void initAllStateViewClickListener() {

        for(int i = 0; i < 3; i ++){
            allViewInstance[i].setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Maps the tapped header's id to its slot. An unmatched id leaves slot
                            // 0.
                            int index = 0;
                            switch (v.getId()){
                                case R.id.list_all_blueII:
                                    index = BLUEII_FLAG;
                                    break;
                                case R.id.list_all_blue:
                                    index = BLUE_FLAG;
                                    break;
                                case R.id.list_all_strips:
                                    index = STRIPS_FLAG;
                                    break;
                                default:
                                    break;
                            }
                            // A header over an empty group does nothing.
                            if(listAdapterDeviceList.get(index) == null || listAdapterDeviceList.get(index).size() == 0){
                                return;
                            }else {
                                // Scans the whole group. A single light that is not OFFLINE is
                                // enough to let the header act; if every light is offline, the tap
                                // is ignored.
                                boolean allLightsAreOffline = true;
                                for(DrasanexDevice yd : listAdapterDeviceList.get(index)){
                                    if(yd.getConnState() != ConnState.OFFLINE){
                                        allLightsAreOffline = false;
                                    }
                                }
                                if(!allLightsAreOffline){
                                    // The group's first device is used only for its product type,
                                    // to clear the other types. The group is then toggled
                                    // according to the current header flag, and the flag is
                                    // inverted.
                                    refreshOtherProductState(listAdapterDeviceList.get(index).get(0));
                                    refreshAllDevicesConnAndSelectedState(listAdapterDeviceList.get(index), allLightViewSelectedState[index]);
                                    setAllStateImageViewSelected(index, !allLightViewSelectedState[index]);
                                }
                            }
                        }
                    }
            );
        }

    }

    /**
     * Refresh all devices connection and selected state
     * @param deviceList - Selected List associated with three lights
     * @param b - if true, all lights will be disconnected and unselected, if false, all lights will be connected and selected
     */
    private void refreshAllDevicesConnAndSelectedState(List<DrasanexDevice> deviceList, boolean b) {

        // With b true, only CONNECTED or CONNECTING lights get a disconnect; with b false, only
        // DISCONNECTED lights get a connect. In both cases every light's selection is set to !b,
        // whatever its state. The requests are staggered: the first runs after 6 ms and light i
        // after i*666 ms, so four lights get 6, 666, 1332 and 1998 ms.
        if(deviceList != null && deviceList.size() != 0){

            if(b){
                for(int i = 0; i < deviceList.size(); i ++){
                    final DrasanexDevice yd = deviceList.get(i);
                    boolean flag = false;
                    // Only the first light gets the short 6 ms delay; the others use their index
                    // times 666.
                    if(i == 0){
                        flag = true;
                    }else {
                        flag = false;
                    }
                    ConnState connState = yd.getConnState();
                    if(connState == ConnState.CONNECTED || connState ==  ConnState.CONNECTING){
                        mHandler.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    yd.disconnect();
                                }
                            }, flag ? 6 : i*666
                        );
                    }
                    setDeviceSelectState(yd, !b);
                }
            }else{
                for(int i = 0; i < deviceList.size(); i ++){
                    final DrasanexDevice yd = deviceList.get(i);
                    boolean flag = false;
                    if(i == 0){
                        flag = true;
                    }else {
                        flag = false;
                    }
                    ConnState connState = yd.getConnState();

                    if(connState == ConnState.DISCONNECTED){
                        mHandler.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    yd.connect();
                                }
                            }, flag ? 6 : i*666
                        );
                    }
                    setDeviceSelectState(yd, !b);
                }
            }

        }

    }

    /**
     * Refresh device connection and selected state automatically
     * @param device - Listened DrasanexDevice object
     */
    private void refreshDeviceConnAndSelectedState(final DrasanexDevice device) {
        // Toggles one light. A selected light is disconnected after 6 ms if it is CONNECTED or
        // CONNECTING, then deselected, and its type's header flag is cleared. An unselected light
        // is connected after 6 ms only if it is DISCONNECTED, then selected. The header flag is
        // not set here; onConnected sets it once the whole group is connected.
        boolean initSelectedState = device.getDeviceModel().isSelected(); // get selected state
        ConnState connState = device.getConnState(); // Get connection state
        CommonLogger.d(TAG, "refreshDeviceConnAndSelectedState "
                + device.getDeviceModel().getName() + " - " + device.getDeviceModel().getAddress() + " - "
                + connState.toString() + " - " + (initSelectedState ? "selected" : "unselected"));
        if(initSelectedState){ // already selected
            if(connState == ConnState.CONNECTED || connState == ConnState.CONNECTING){
                mHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            device.disconnect();
                        }
                    }, 6 // one package time interval
                );
            }
            setDeviceSelectState(device, !initSelectedState); // Unselected, update state image
            setAllStateImageViewSelected(device.getDeviceModel().getProductType(), false);
        }else{ // unselected
            if(connState == ConnState.DISCONNECTED) {
                mHandler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                device.connect();
                            }
                        }, 6 // one package time interval
                );
            }
            // initSelectedState is false on this branch, so the expression always passes true.
            setDeviceSelectState(device, !initSelectedState ? true : false); // selected, update state image
        }
    }

    /**
     * Refresh other products state - make all other products' lights disconnected & unselected
     * @param yd
     */
    private void refreshOtherProductState(DrasanexDevice yd) {

        // Every product-type slot other than the device's own is deselected and disconnected. This
        // keeps the selection within one product type.
        for (int i = 0; i < 3; i ++){
            if(i != yd.getDeviceModel().getProductType()){
                setDeviceListUnselectedAndDisconnect(i);
            }
        }

    }

    /**
     * Set Device List Unselected and make lights disconnect
     * @param productType
     */
    private void setDeviceListUnselectedAndDisconnect(int productType) {

        // Only lights flagged as selected are touched. Once any of them is CONNECTED or
        // CONNECTING, the whole selectedDevices list is cleared, not just this light, and its
        // disconnect runs 500 ms later. The type's header flag is cleared whether or not any light
        // matched.
        for(final DrasanexDevice yd : listAdapterDeviceList.get(productType)){
            if(yd.getDeviceModel().isSelected()){
                yd.getDeviceModel().setSelected(false);
                if(yd.getConnState() == ConnState.CONNECTED || yd.getConnState() == ConnState.CONNECTING){
                    selectedDevices.clear();
                    mHandler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                yd.disconnect();
                            }
                        },500 // till last product controlled disconnecting
                    );
                }
            }
        }
        setAllStateImageViewSelected(productType, false);

    }

    /**
     * Set selected value of allLightViewSelectedState[productType]
     * @param productType - BLUEII_FLAG, BLUE_FLAG, STRIPS_FLAG
     * @param b - Selected value will be set to b
     */
    private void setAllStateImageViewSelected(int productType, boolean b) {

        // Each call redraws all three header images, not only the one at productType.
        allLightViewSelectedState[productType] = b;
        mHandler.sendEmptyMessage(REFRESH_ALL_STATE_IMAGE_VIEW);

    }

    /**
     * Set state of specific light
     * @param device - Light object specific
     * @param select - Selected state of the light
     */
    private void setDeviceSelectState(DrasanexDevice device, boolean select) {

        // Keeps the model flag and the list membership in step. The contains checks keep the list
        // free of duplicates. Every call then queues a hand-off of the selection to ScreenHome,
        // which receives whatever selectedDevices holds when the message runs.
        if(select){
            device.getDeviceModel().setSelected(select);
            if(!selectedDevices.contains(device))selectedDevices.add(device);
        }else{
            device.getDeviceModel().setSelected(select);
            if(selectedDevices.contains(device))selectedDevices.remove(device);
        }

        for (DrasanexDevice yd: selectedDevices) {
            CommonLogger.d(TAG, "selected device - " + yd.getDeviceModel().getName() + " - " + yd.getDeviceModel().getAddress());
        }

        mHandler.sendEmptyMessage(SET_DEVICE_LIST_TO_SCREEN_HOME);
    }

    /**
     * Handle the two bottom buttons listeners
     */
    private void initButtonsClickListner() {
        imgBtnAddLight.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Explicit intent to open the add-light screen on top of the host
                        // activity.
                        Intent i = new Intent();
                        i.setClass(mContext, AddLightActivity.class);
                        startActivity(i);
                    }
                }
        );
        imgBtnSetting.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent();
                        i.setClass(getActivity(), SettingActivity.class);
                        startActivity(i);
                    }
                }
        );
    }

    /**
     * Event while a light is disconnected from bluetooth.
     * When no selected light is left, left-menu screen should be triggered.
     * @param device - Specific Light object is DISCONNECTED
     */
    @Override
    synchronized public void onDisconnected(final DrasanexDevice device) {
        CommonLogger.d(TAG, "onDisconnected is triggered ...");
        if(selectedDevices.contains(device)){
            mHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        device.connect();
                    }
                }
            );
            mHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if(device.getConnState() == ConnState.DISCONNECTED){
                            setDeviceSelectState(device, false);
                        }else if(device.getConnState() == ConnState.CONNECTING){
                            mHandler.postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            device.disconnect();
                                        }
                                    }, 6
                            );
                            setDeviceSelectState(device, false);
                        }
                        setAllStateImageViewSelected(device.getDeviceModel().getProductType(), false);
                        mHandler.sendEmptyMessage(REFRESH_LIST_STATUS);
                        // The left menu opens only when no selected light remains and more than
                        // SCREEN_SWITCH_INTERVAL has passed since the last switch; the switch time
                        // is then renewed.
                        if(selectedDevices.size() == 0 && (Calendar.getInstance().getTimeInMillis() - screenSwitchTime > SCREEN_SWITCH_INTERVAL)){
                            CommonLogger.d(TAG, "Current Time is " + ((Long) Calendar.getInstance().getTimeInMillis()).toString() + ", screenSwitchTime is " + ((Long)screenSwitchTime).toString());
                            screenSwitchTime = Calendar.getInstance().getTimeInMillis();
                            mHandler.sendEmptyMessage(DISPLAY_LEFT_MENU_SCREEN);
                        }
                    }
                }, 3000 // delay 3000 for connected automatically, if connected light equals before, reconnected properly
            );
        }
        // Every disconnect event, selected light or not, hides the offline screen and rebuilds the
        // rows.
        mHandler.sendEmptyMessage(HIDE_OFFLINE_SCREEN);
        mHandler.sendEmptyMessage(REFRESH_LIST_STATUS);
    }

    /**
     * Event while LightController is connected to bluetooth, select the currently controlled light for control panel.
     * @param device - Specific Light object is CONNECTED
     */
    @Override
    synchronized public void onConnected(DrasanexDevice device) {
        // Any light that connects becomes selected, even one the user did not pick. Its header
        // turns selected only when every light of its type is past DISCONNECTED and CONNECTING.
        // Once every selected light is connected and the switch interval has passed, the current
        // state is queried and the content screen is shown 1 second later.
        CommonLogger.d(TAG, "onConnected is triggered ...");
        setDeviceSelectState(device, true);
        if(isAllLightConnected(device)){
            setAllStateImageViewSelected(device.getDeviceModel().getProductType(), true);
        }
        mHandler.sendEmptyMessage(REFRESH_LIST_STATUS);
        if(selectedDevices.contains(device) && isAllSelectedLightsConnected() && (Calendar.getInstance().getTimeInMillis() - screenSwitchTime > SCREEN_SWITCH_INTERVAL)){
            CommonLogger.d(TAG, "Current Time is " + ((Long) Calendar.getInstance().getTimeInMillis()).toString() + ", screenSwitchTime is " + ((Long)screenSwitchTime).toString());
            screenSwitchTime = Calendar.getInstance().getTimeInMillis();
            mContext.queryCurrentState();
            mHandler.sendEmptyMessageDelayed(DISPLAY_CONTENT_SCREEN, 1000);
        }

    }

    /**
     * Event while a light is in the process to connect.
     * @param device - Specific Light object is CONNECTING
     */
    @Override
    public void onConnecting(DrasanexDevice device) {
        // A connecting light is marked selected right away, so its row shows as selected before
        // the connection completes.
        CommonLogger.d(TAG, "onConnecting - selectedDevice size is " + selectedDevices.size());
        // For showing
        setDeviceSelectState(device, true);
        mHandler.sendEmptyMessage(REFRESH_LIST_STATUS);
    }

    /**
     * Event while a light is offline from BLE connection
     * @param device - Specific Light object is OFFLINE
     */
    @Override
    public void onOffline(DrasanexDevice device) {
        CommonLogger.d(TAG, "onOffline - selectedDevice size is " + selectedDevices.size());
        // An offline light is deselected. The offline screen appears only when lights exist and
        // the content service reports all of them offline.
        setDeviceSelectState(device, false);
        mHandler.sendEmptyMessage(REFRESH_LIST_STATUS);
        if(ServiceManager.getContentService().getLightList().size() != 0 && ServiceManager.getContentService().isAllLightsOffline()){
            mHandler.sendEmptyMessage(DISPLAY_OFFLINE_SCREEN);
        }
    }

    /**
     * Event after add a light to the bulbs list successfully.
     * @param device - Added Light object
     */
    @Override
    public void onLightAdded(DrasanexDevice device) {
        // A new light is selected if nothing is selected yet, or if it shares the product type of
        // the first selected light and is not already in the list. For example, adding a STRIPS
        // light while BLUE lights are selected leaves it unselected. The start screen is hidden
        // once the light list is non-empty.
        if(selectedDevices != null && selectedDevices.size() == 0){
            device.getDeviceModel().setSelected(true);
            selectedDevices.add(device);
        }else if(selectedDevices != null && selectedDevices.size() != 0 && selectedDevices.get(0).getDeviceModel().getProductType() == device.getDeviceModel().getProductType() && !selectedDevices.contains(device)){
            device.getDeviceModel().setSelected(true);
            selectedDevices.add(device);
        }
        mHandler.sendEmptyMessage(REFRESH_THREE_TYPE_DEVICE_LIST);
        mHandler.sendEmptyMessage(REFRESH_NOPRODUCT_TEXTVIEW);
        if(ServiceManager.getContentService().getLightList().size() != 0){
            mHandler.sendEmptyMessage(HIDE_START_SCREEN);
        }
    }

    /**
     * Event after removed a light to the bulbs list successfully.
     * @param device - Removed Light object
     */
    @Override
    public void onLightRemoved(final DrasanexDevice device) {
        CommonLogger.d(TAG, "onLightRemoved ...");

        // After dropping the light from the selection, three messages are queued: the hand-off to
        // ScreenHome, the device-list rebuild and the label update. The 66 ms check runs after the
        // rebuild, so it tests the remaining lights of that type and clears the header if any is
        // DISCONNECTED or CONNECTING, or if none remain.
        if(selectedDevices != null && device != null && selectedDevices.contains(device)){
            selectedDevices.remove(device);
        }

        mHandler.sendEmptyMessage(SET_DEVICE_LIST_TO_SCREEN_HOME);
        mHandler.sendEmptyMessage(REFRESH_THREE_TYPE_DEVICE_LIST);
        mHandler.sendEmptyMessage(REFRESH_NOPRODUCT_TEXTVIEW);
        mHandler.postDelayed(
            new Runnable() {
                @Override
                public void run() {
                    if(!isAllLightConnected(device)){
                        CommonLogger.d(TAG, "isAllLightConnected false...");
                        setAllStateImageViewSelected(device.getDeviceModel().getProductType(),false);
                    }
                }
            },66
        );
        // When the last light is gone, the start screen is shown.
        if(ServiceManager.getContentService().getLightList().size() == 0){ // no any lights, display start screen
            mHandler.sendEmptyMessage(DISPLAY_START_SCREEN);
        }

    }

    /**
     * Event after the connection state of a light changed
     * @param device
     */
    @Override
    public void onConnectionStateChanged(DrasanexDevice device) {
        // Any change of connection state rebuilds the rows of all three lists.
        mHandler.sendEmptyMessage(REFRESH_LIST_STATUS);
    }

    /**
     * Event after a notification is received from BLE device.
     * @param response
     */
    @Override
    public void onNotify(BLEResponse response) {

    }

    /**
     * Returns false for an empty selection, or when any selected light is DISCONNECTED or
     * CONNECTING. Lights that are OFFLINE do not make it false.
     */
    private boolean isAllSelectedLightsConnected() {
        boolean b = true;
        if(selectedDevices.size() == 0)b = false;
        for(DrasanexDevice yd : selectedDevices){
            if(yd.getConnState() == ConnState.DISCONNECTED || yd.getConnState() == ConnState.CONNECTING){
                b = false;
                break;
            }
        }
        return b;
    }

    /**
     * Applies the same test to every light of the device's product type. An empty group returns
     * false, and OFFLINE lights do not fail the test.
     */
    private boolean isAllLightConnected(DrasanexDevice device) {

        if(listAdapterDeviceList.get(device.getDeviceModel().getProductType()).size() != 0){
            CommonLogger.d(TAG, "Device List Size > 0");
            for(DrasanexDevice yd : listAdapterDeviceList.get(device.getDeviceModel().getProductType())){
                if(yd.getConnState() == ConnState.DISCONNECTED || yd.getConnState() == ConnState.CONNECTING){
                    return false;
                }
            }
        }else{
            return false;
        }

        return true;
    }

    /**
     * Refresh three types device list
     */
    private void refreshThreeTypeDeviceList() {

        // Clears and refills the three device lists from the content service, in its order. Every
        // product type must be 0, 1 or 2, or get throws IndexOutOfBoundsException.
        CommonLogger.d(TAG, "refresh three type device list ...");
        for (int i = 0; i < 3; i ++){
            listAdapterDeviceList.get(i).clear();
        }
        for(DrasanexDevice device : ServiceManager.getContentService().getLightList()){
            int productType = device.getDeviceModel().getProductType();
            listAdapterDeviceList.get(productType).add(device);
        }

    }

    /**
     * Refresh no products text view, update visible state
     */
    private void refreshNoProductsTextView() {
        CommonLogger.d(TAG, "refresh no products text view ...");

        for(int i = 0; i < 3; i ++){
            // Each list's empty-list label is shown exactly when its device list is empty.
            if(listAdapterDeviceList.get(i).size() == 0){
                noProductTextViewInstance[i].setVisibility(View.VISIBLE);
            }else{
                noProductTextViewInstance[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Refresh list status, update data source of every list
     */
    private void refreshListStatus() {
        CommonLogger.d(TAG, "refresh list status ...");

        // Each row map carries the light's name, address, selected flag and connection state.
        // After refilling, the adapter is notified and any swiped-open row is closed, so every
        // status refresh also closes open rows.
        for (int i = 0; i < 3; i ++){
            listAdapterDataList.get(i).clear();
            for(DrasanexDevice device : listAdapterDeviceList.get(i)){
                CommonLogger.d(TAG, device.getDeviceModel().getName() + " - "
                        + device.getDeviceModel().getAddress() + " - " + device.getConnState().toString());
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("name", device.getDeviceModel().getName());
                map.put("address", device.getDeviceModel().getAddress());
                map.put("selected", device.getDeviceModel().isSelected());
                map.put("state", device.getConnState());
                listAdapterDataList.get(i).add(map);
            }
            listAdapterInstance[i].notifyDataSetChanged();
            listViewInstance[i].closeOpenedItems();
        }

    }

    /**
     * refreshAllStateImageView: make selected / unselected image view
     */
    private void refreshAllStateImageView() {

        // Each header image follows its flag in allLightViewSelectedState.
        for(int i = 0; i < 3; i ++){
            stateImageViewInstance[i].setImageResource(allLightViewSelectedState[i] ? R.drawable.selected_state : R.drawable.unselected_state);
        }

    }

    /**
     * Refresh selected devices connection state.
     */
    private void refreshSelectedDevicesConnState() {

        if(selectedDevices != null){
            CommonLogger.d(TAG, "refreshSelectedDevicesConnState selectedDevice size is " + selectedDevices.size());
            // Asks every selected light that is DISCONNECTED to connect, staggered like the group
            // toggle. With three such lights, the requests run after 6, 666 and 1332 ms.
            for(int i = 0; i < selectedDevices.size(); i ++){
                boolean flag = false;
                if(i == 0){
                    flag = true;
                }else {
                    flag = false;
                }
                final DrasanexDevice yd = selectedDevices.get(i);
                if(yd.getDeviceModel().isSelected() && yd.getConnState() == ConnState.DISCONNECTED){
                    mHandler.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    yd.connect();
                                }
                            }, flag ? 6 : i*666
                    );
                }
            }
        }

    }

    /**
     * message handle
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        // The handler is bound to the main looper, so each case runs on the UI thread whichever
        // thread sent the message. It is a field initializer, so it exists before onCreateView
        // runs.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case REFRESH_ALL:{
                    CommonLogger.d(TAG, "REFRESH_ALL is Triggered ...");
                    break;}
                case REFRESH_LIST_STATUS:{
                    CommonLogger.d(TAG, "REFRESH_LIST_STATUS is Triggered ...");
                    refreshListStatus();
                    break;}
                case REFRESH_NOPRODUCT_TEXTVIEW:{
                    CommonLogger.d(TAG, "REFRESH_NOPRODUCT_TEXTVIEW is Triggered ...");
                    refreshNoProductsTextView();
                    break;}
                case REFRESH_THREE_TYPE_DEVICE_LIST:{
                    CommonLogger.d(TAG, "REFRESH_THREE_TYPE_DEVICE_LIST is Triggered ...");
                    refreshThreeTypeDeviceList();
                    break;}
                case SET_DEVICE_LIST_TO_SCREEN_HOME:{
                    CommonLogger.d(TAG, "SET_DEVICE_LIST_TO_SCREEN_HOME is Triggered ...");
                    // Passes the live selectedDevices list to the host, as it stands when this
                    // message is handled.
                    mContext.connectToDevice(selectedDevices);
                    break;}
                case REFRESH_ALL_STATE_IMAGE_VIEW:{
                    CommonLogger.d(TAG, "REFRESH_ALL_STATE_IMAGE_VIEW is Triggered ...");
                    refreshAllStateImageView();
                    break;}
                case DISPLAY_CONTENT_SCREEN:{
                    CommonLogger.d(TAG, "DISPLAY_CONTENT_SCREEN is Triggered ...");
                    mContext.showContent();
                    break;}
                case DISPLAY_LEFT_MENU_SCREEN:{
                    CommonLogger.d(TAG, "DISPLAY_LEFT_MENU_SCREEN is Triggered ...");
                    mContext.showMenu();
                    break;}
                case DISPLAY_START_SCREEN:{
                    CommonLogger.d(TAG, "DISPLAY_START_SCREEN is Triggered ...");
                    // The start screen is shown only when not already visible, and showContent is
                    // then called on the host.
                    if(!mContext.isStartScreenVisible()){
                        mContext.showStart();
                        mContext.showContent();
                    }
                    break;}
                case DISPLAY_OFFLINE_SCREEN:{
                    CommonLogger.d(TAG, "DISPLAY_OFFLINE_SCREEN is Triggered ...");
                    // The offline screen follows the same pattern: it is shown only when hidden,
                    // followed by showContent.
                    if(!mContext.isOfflineScreenVisible()){
                        mContext.showOffline();
                        mContext.showContent();
                    }
                    break;}
                case HIDE_START_SCREEN:{
                    CommonLogger.d(TAG, "HIDE_START_SCREEN is Triggered ...");
                    if(mContext.isStartScreenVisible()){
                        mContext.hideStart();
                    }
                    break;}
                case HIDE_OFFLINE_SCREEN:{
                    CommonLogger.d(TAG, "HIDE_OFFLINE_SCREEN is Triggered ...");
                    if(mContext.isOfflineScreenVisible()){
                        mContext.hideOffline();
                    }
                    break;}
                case REFRESH_SELECTED_DEVICE_CONNSTATE:{
                    CommonLogger.d(TAG, "REFRESH_SELECTED_DEVICE_CONNSTATE is Triggered ...");
                    refreshSelectedDevicesConnState();
                    break;}
                default:
                    break;
            }
        }
    };
}
