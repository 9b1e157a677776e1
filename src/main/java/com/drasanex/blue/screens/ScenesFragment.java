/*
 * Lists the stored lighting scenes in a swipeable list and lets the user select, add, edit or
 * reset them. Commands go out through the hosting ScreenHome. mScenesList is read from the content
 * service, and four default scenes are added to the service when that list is empty. The rows on
 * screen come from data, which mHandler rebuilds from mScenesList on REFRESH_LIST before telling
 * the adapter to redraw. Selecting a scene marks it as the selected one and, after 200 ms, passes
 * its value string to the activity. A first-run guide overlay, a default-colour button with a
 * confirmation dialog and a switch that opens the disco screen are wired up in onViewCreated.
 */
package com.drasanex.blue.screens;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.drasanex.blue.BlueLogger;
import com.drasanex.blue.au.R;
import com.drasanex.blue.ui.CustomDialog;
import com.drasanex.blue.ui.DiscoSwitchButton;
import com.drasanex.blue.ui.NameInputTextWatcher;
import com.drasanex.blue.ui.ScenesAdapter;
import com.drasanex.blue.utils.GuidePreference;
import com.drasanex.common.CommonLogger;
import com.drasanex.common.models.BLECommand;
import com.drasanex.common.models.SceneModel;
import com.drasanex.common.models.enums.LightSettingMode;
import com.drasanex.common.models.enums.SceneType;
import com.drasanex.common.models.enums.ShineMode;
import com.drasanex.common.services.impl.ServiceManager;
import com.drasanex.common.utils.BLECMDGenerator;
import com.drasanex.common.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@SuppressLint("HandlerLeak")
public class ScenesFragment extends ListFragment {

    /**
     * Preference key that records whether the guide overlay has already been shown.
     */
    private static final String GUIDE_CLASS_NAME = "scenes_fragment";
    private static final int REFRESH_LIST = 0;
    private static final int UPDATE_COLOR = 1;
    private static final int UPDATE_FLOWING = 2;
    private static final int UPDATE_SUNSHINE = 3;

    private static final String TAG = ScenesFragment.class.getSimpleName();
    private ScreenHome mContext;
    private View mView;
    private ImageButton imgBtnAddScene;
    private ImageButton imgBtnSetDefaultColor;
    private DiscoSwitchButton switchButton;

    /**
     * Backing list shared with ScenesAdapter. Each entry maps the key "scene" to one SceneModel,
     * and mHandler rebuilds it.
     */
    private List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

    private SwipeListView mSwipeListView;
    private ScenesAdapter mScenesAdapter;
    /**
     * Replaced in initScenesList by the list returned from the content service.
     */
    private List<SceneModel> mScenesList = new ArrayList<SceneModel>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
        mContext = (ScreenHome) getActivity();
        mView = inflater.inflate(R.layout.screen_scenes, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imgBtnAddScene = (ImageButton) mView.findViewById(R.id.scenes_btn_add);
        imgBtnSetDefaultColor = (ImageButton) mView.findViewById(R.id.scenes_btn_default_color);
        switchButton = (DiscoSwitchButton) mView.findViewById(R.id.disco_switch);

        // The scene list must be loaded before the adapter is built. The refresh is only queued,
        // so it is handled after initListView has created mScenesAdapter.
        initScenesList();
        initListView();
        refreshScenesList();

        // The flag is stored before the overlay is shown, so the guide appears only once, even if
        // the user leaves without tapping through it.
        if (!GuidePreference.isScreenGuided(mContext, GUIDE_CLASS_NAME)) {
            CommonLogger.d(TAG, "ScenesFragment is not Guided");
            GuidePreference.setScreenGuided(mContext, GUIDE_CLASS_NAME);
            guideFrameLayout = (FrameLayout) mView
                    .findViewById(R.id.scene_guide_container);
            Locale locale = getResources().getConfiguration().locale;
            CommonLogger.d(TAG, "Language Locale is " + locale.getLanguage());
            // Language codes ending in "zh" get the Chinese guide image, and every other language
            // gets the English one.
            if (locale.getLanguage().endsWith("zh")) {
                guideFrameLayout.setBackgroundResource(R.drawable.scene_default_guide);
            } else {
                guideFrameLayout.setBackgroundResource(R.drawable.scene_default_guide_en);
            }
            guideFrameLayout.setVisibility(View.VISIBLE);
            guideFrameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first tap swaps to the add-scene guide, and the second tap hides the
                    // overlay. Later taps push the count past 2 and change nothing.
                    guideFrameClickTime++;
                    if (guideFrameClickTime == 1) {
                        Locale locale = getResources().getConfiguration().locale;
                        CommonLogger.d(TAG, "Language Locale is " + locale.getLanguage());
                        if (locale.getLanguage().endsWith("zh")) {
                            guideFrameLayout.setBackgroundResource(R.drawable.scene_add_guide);
                        }
                        else {
                            guideFrameLayout.setBackgroundResource(R.drawable.scene_add_guide_en);
                        }
                        guideFrameLayout.setVisibility(View.VISIBLE);
                    } else if (guideFrameClickTime == 2) {
                        guideFrameLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
        addOnClickListenerForButtons();
    }

    private void addOnClickListenerForButtons() {
        imgBtnAddScene.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNameSceneDialog();
            }
        });

        imgBtnSetDefaultColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog is built and shown from a posted Runnable, so it runs
                // after the current click has been handled.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CustomDialog dialog = new CustomDialog.Builder(mContext)
                                .setTitle(mContext.getResources().getString(R.string.dialog_title_tips))
                                .setMessage(
                                        mContext.getResources().getString(R.string.scene_default_color_content))
                                .setPositiveButton(R.string.dialog_ok,
                                        new android.content.DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Sent only after the user confirms with OK. Cancel
                                                // just closes the dialog.
                                                BLECommand cmd = BLECMDGenerator
                                                        .getLightSettingCommand(LightSettingMode.DF);
                                                mContext.write(cmd);
                                                dialog.dismiss();
                                            }
                                        })
                                .setNegativeButton(R.string.dialog_cancel,
                                        new android.content.DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).create();
                        dialog.show();
                    }
                });
            }
        });

        switchButton.setOnChangedListener(new DiscoSwitchButton.OnChangedListener() {
            @Override
            public void OnChanged(DiscoSwitchButton wiperSwitch, boolean checkState) {
                // Turning the switch on shows the disco screen and then the content after a 600 ms
                // delay. Turning it off only logs.
                if (checkState) {
                    Log.d(TAG, "SwitchButton Checked State is true");
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mContext.showDisco();
                            mContext.showContent();
                        }
                    }, 600);
                } else {
                    Log.d(TAG, "SwitchButton Checked State is false");
                }
            }
        });

    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the rows each time the fragment resumes.
        refreshScenesList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void createNameSceneDialog() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inputView = inflater.inflate(R.layout.dialog_content_input, null);
        // The field starts empty. The OK button is disabled right after show() and is handed to
        // NameInputTextWatcher together with this field.
        final EditText et = (EditText) inputView.findViewById(R.id.dialog_content_edit);
        et.setText("");
        final CustomDialog dialog = new CustomDialog.Builder(mContext)
                .setTitle(R.string.name_scene_title)
                .setContentView(inputView)
                .setPositiveButton(R.string.dialog_ok,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // If saving fails, a toast is shown and the dialog stays open so
                                // the name can be changed.
                                if (!mContext.saveScene(et.getText().toString())) {
                                    Toast.makeText(
                                            getActivity(),
                                            mContext.getResources().getString(R.string.scene_save_failed_tips),
                                            2000).show();
                                } else {
                                    dialog.dismiss();
                                    refreshScenesList();
                                    // Selects the last index of the service's scene list. This
                                    // expects the new scene to be at the end of that list and at
                                    // the same index in mScenesList.
                                    selectSceneSetup(ServiceManager.getContentService().getSceneList().size() - 1);
                                }
                            }
                        })
                .setNegativeButton(R.string.dialog_cancel,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
        et.addTextChangedListener(new NameInputTextWatcher(et, dialog));
        dialog.show();
        dialog.setOKEnable(false);
    }

    private void initScenesList() {
        mScenesList = ServiceManager.getContentService().getSceneList();
        // Default scenes are added only when the service returns an empty list. A null list adds
        // nothing.
        if (mScenesList != null && mScenesList.size() == 0) {
            SceneModel sm = new SceneModel();
            // Mode and status are stored as enum ordinals.
            sm.setMode(ShineMode.RGB.ordinal());
            sm.setName(mContext.getResources().getString(R.string.scene_nature));
            sm.setStatus(SceneType.LOCAL.ordinal());
            sm.setSyncId(0);
            sm.setValue("0,255,0,75,,,,,,,,");
            sm.setSelected(false);
            ServiceManager.getContentService().addScene(sm);

            SceneModel sm1 = new SceneModel();
            sm1.setMode(ShineMode.RGB.ordinal());
            sm1.setName(mContext.getResources().getString(R.string.scene_romantic));
            sm1.setSyncId(0);
            sm1.setStatus(SceneType.LOCAL.ordinal());
            sm1.setValue("255,171,0,75,,,,,,");
            sm1.setSelected(false);
            ServiceManager.getContentService().addScene(sm1);

            SceneModel sm2 = new SceneModel();
            sm2.setMode(ShineMode.SUNSHINE.ordinal());
            sm2.setName(mContext.getResources().getString(R.string.scene_reading));
            sm2.setStatus(SceneType.LOCAL.ordinal());
            sm2.setSyncId(0);
            // CLTMP color temperature,brightness
            sm2.setValue("CLTMP 3971,98,,,,,");
            sm2.setSelected(false);
            ServiceManager.getContentService().addScene(sm2);

            SceneModel sm3 = new SceneModel();
            sm3.setMode(ShineMode.FLOWING_COLOR.ordinal());
            sm3.setName(mContext.getResources().getString(R.string.scene_party));
            sm3.setStatus(SceneType.LOCAL.ordinal());
            sm3.setSyncId(0);
            sm3.setValue("0,255,0,0,100,2,,,,,;1,0,0,255,100,2,,,,,;2,0,255,0,100,2,,,,,;"
                    + "CB,,,,,,,,,,,,,,,,,,");
            sm3.setSelected(false);
            ServiceManager.getContentService().addScene(sm3);
        }
    }

    private void initListView() {

        mSwipeListView = (SwipeListView) getListView();
        mScenesAdapter = new ScenesAdapter(getActivity(), data, mSwipeListView);
        mSwipeListView.setSwipeMode(3);
        mSwipeListView.setSwipeActionLeft(0);
        // The left offset is 150 dp converted to pixels, plus a fifth of the screen width, minus
        // 20. For example, with a conversion result of 300 and a width of 1080, that is 300 + 216
        // - 20 = 496.
        mSwipeListView.setOffsetLeft(
                UIUtils.convertDpToPixel(getActivity(), 150)
                        + getActivity().getWindowManager().getDefaultDisplay().getWidth() / 5 - 20);
        mSwipeListView.setAnimationTime(50);
        mSwipeListView.setSwipeOpenOnLongPress(false);
        mSwipeListView.setAdapter(mScenesAdapter);
        mSwipeListView.setClickable(true);

        mSwipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClickFrontView(int position) {
                super.onClickFrontView(position);
                // Tapping the front of a row selects that scene.
                selectSceneSetup(position);
            }

            @Override
            public void onStartOpen(int position, int action, boolean right) {
                super.onStartOpen(position, action, right);
                // getChildAt counts from the first visible row, so the list position is shifted.
                mSwipeListView.getChildAt(position - mSwipeListView.getFirstVisiblePosition())
                        .findViewById(R.id.scenes_back)
                        .setVisibility(View.VISIBLE);
            }

            public void onOpened(int position, boolean toRight) {
                super.onOpened(position, toRight);
                mSwipeListView.closeOpenedItems(position);
            }

            public void onClosed(int position, boolean fromRight) {
                super.onClosed(position, fromRight);
                // getChildAt returns null for a row that has scrolled out of view. The exception
                // from findViewById on it is swallowed, so such a row is simply left as it is.
                try {
                    mSwipeListView.getChildAt(position - mSwipeListView.getFirstVisiblePosition())
                            .findViewById(R.id.scenes_back)
                            .setVisibility(View.INVISIBLE);
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Rewrites every entry of the named scene with the new colour and brightness. Entries are
     * ';'-separated "mac@value" pairs. A CLTMP entry gets the colour number as-is; any other entry
     * gets the colour split into red, green and blue. If no scene has the name, or an entry has no
     * "@", the exception is caught and the scene is left unchanged.
     */
    public void updateScene(String name, int brightness, int color) {
        if (name == null) {
            return;
        }
        try {
            SceneModel sceneModel = null;
            // The loop has no break, so the last scene with a matching name wins.
            for (SceneModel sm : mScenesList) {
                if (sm.getName().equals(name)) {
                    sceneModel = sm;
                }
            }
            String cmds[] = sceneModel.getValue().split(";");
            String newCmd = "";
            for (String cmd : cmds) {
                String val = cmd.split("@")[1];
                String mac = cmd.split("@")[0];
                if (val.contains("CLTMP")) {
                    val = "CLTMP " + color + "," + brightness;
                } else {
                    int r = Color.red(color);
                    int g = Color.green(color);
                    int b = Color.blue(color);
                    // For example, color 0xFFFF8000 with brightness 60 gives "255,128,0,60". That
                    // is 12 characters, so the loop below appends 6 commas.
                    val = r + "," + g + "," + b + "," + brightness;
                }
                while (val.length() < 18) {
                    val += ",";
                }
                // Each rewritten entry, including the last one, ends with ';'.
                newCmd += mac + "@" + val + ";";
            }
            BlueLogger.d(TAG, "new value ==" + newCmd);

            sceneModel.setValue(newCmd);
            refreshScenesList();
        } catch (Exception e) {

        }
    }

    private void refreshScenesList() {
        // Queues the rebuild on mHandler instead of touching the adapter directly.
        mHandler.sendEmptyMessage(REFRESH_LIST);
    }

    public void switchButtonPerformClick() {
        switchButton.performClick();
    }

    /**
     * position must be a valid index into mScenesList. Other scenes are deselected by name, so a
     * scene sharing the selected name stays selected.
     */
    private void selectSceneSetup(int position) {
        final SceneModel sceneModel = mScenesList.get(position);
        sceneModel.setSelected(true);
        BlueLogger.d(TAG, sceneModel.getValue());
        for (SceneModel sm : mScenesList) {
            if (!sm.getName().equals(sceneModel.getName())) {
                sm.setSelected(false);
            }
        }
        refreshScenesList();

        final String value = sceneModel.getValue();

        // A scene with a null value is still marked selected, but nothing is sent to the activity.
        if (value != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mContext.showSceneSetCommand(value);
                }
            }, 200);
        }
    }

    /**
     * Created without a Looper, so it uses the looper of the thread that constructs the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_LIST:
                    // Clears and refills the same list instance the adapter holds, then notifies
                    // the adapter so it redraws.
                    data.clear();
                    for (SceneModel sm : mScenesList) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("scene", sm);
                        data.add(map);
                    }
                    mScenesAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    private FrameLayout guideFrameLayout;

    // FrameLayout click time
    private int guideFrameClickTime = 0;
}
