/*
 * Shows a full-screen settings popup whose controls edit the shared PrefSetting of the
 * MainActivity while the popup is open. When the popup opens, the current settings are copied into
 * the remember fields, then reloaded from disk into the controls. Checkboxes and arrow or drag
 * controls write each change straight into PrefSetting. OK copies the text and checkbox values
 * into PrefSetting and saves them to disk. Cancel writes the copied values back into PrefSetting
 * and does not save.
 */
package com.lannotix.pc.rccar;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

public class SettingDialog {
    TabHost settingTabHost;
    EditText separatorEditText;
    EditText steeringCenterEditText;
    CheckBox isStreamModeCheckBox;
    CheckBox isRevertSteeringCheckBox;
    CheckBox isRevertThrottleCheckBox;
    ImageView decreaseBtn;
    ImageView increaseBtn;
    Button buttonOK;
    Button buttonCancel;
    TextView periodEditText;
    ImageView decreaseBtnPeriod;
    ImageView increaseBtnPeriod;

    MainActivity mainActivity;

    /**
     * Copy of the settings taken when the popup opens, which Cancel writes back.
     */
    boolean rememberIsStreamMode = false;
    boolean rememberIsRevertSteering = false;
    boolean rememberIsRevertThrottle = false;
    int rememberSteeringCenter = 50;
    long rememberStreamPeriod = 50;
    String rememberDelimitor = "";
    /**
     * X position at the start of a drag on the period text, used as the origin for the drag
     * offset.
     */
    float xDownPeriodTextEdit = 0;
    /**
     * Period chosen by the current drag; it is written to PrefSetting only on finger-up.
     */
    long tempPeriodTextEdit = 50;

    /**
     * mainActivity must be assigned before storeStatusBeforeShow, because that method and every
     * listener below read PrefSetting through it.
     */
    public void showPopupWindow(final MainActivity mainActivity) {
        this.mainActivity = mainActivity;

        storeStatusBeforeShow();

        LayoutInflater inflater = mainActivity.getLayoutInflater();
        View contentView = inflater.inflate(R.layout.setting_layout, null, false);
        // Create PopupWindow
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // The horn indicator view only supplies a window to attach to; with full-size layout
        // params and zero offsets the popup covers the screen.
        popupWindow.showAtLocation((View) mainActivity.findViewById(R.id.horn_indicator), Gravity.CENTER, 0,0);

        buttonOK = contentView.findViewById(R.id.ok_setting);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The period is not read from the controls here, because the period handlers have
                // already written it into PrefSetting.
                savingStatus();
                mainActivity.getPrefSetting().saveToDisk();
                popupWindow.dismiss();
            }
        });

        buttonCancel = contentView.findViewById(R.id.cancel_setting);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This restores PrefSetting in memory only; the disk copy keeps whatever was last
                // saved.
                revertStatusBeforeShow();
                popupWindow.dismiss();
            }
        });

        settingTabHost = contentView.findViewById(R.id.settingTabHost);
        // setup() must run before addTabs, because a TabHost found by id has no tab widget wired
        // up until then.
        settingTabHost.setup();

        addTabs();

        separatorEditText = contentView.findViewById(R.id.separatorChar);
        isStreamModeCheckBox = contentView.findViewById(R.id.streamMode);
        steeringCenterEditText = contentView.findViewById(R.id.centerSteering);
        // The steering center cannot be typed, so its text only changes through the arrow buttons,
        // which keeps it a number that savingStatus can parse.
        steeringCenterEditText.setEnabled(false);
        isRevertSteeringCheckBox = contentView.findViewById(R.id.revertSteering);
        isRevertThrottleCheckBox = contentView.findViewById(R.id.revertThrottle);
        periodEditText = contentView.findViewById(R.id.periodEditText);

        // The period text is filled from the in-memory value before loadingStatus reloads from
        // disk, and loadingStatus does not set this text.
        periodEditText.setText(Long.toString(mainActivity.getPrefSetting().getStreamPeriod()));
        periodEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the down event, so the MOVE and UP events of the same
                // gesture are also delivered here.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        xDownPeriodTextEdit = event.getX();
                        tempPeriodTextEdit = mainActivity.getPrefSetting().getStreamPeriod();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float xDelta = event.getX() - xDownPeriodTextEdit;
                        // The offset is cut toward zero to whole 50-pixel steps, each worth 50.
                        // For example, a period of 50 with a 130 px drag gives 2 steps, so 150. A
                        // -80 px drag gives -1 step, so 0, which is then raised to 5. The base is
                        // re-read each time because PrefSetting is not updated until UP.
                        tempPeriodTextEdit = mainActivity.getPrefSetting().getStreamPeriod() + (int)(xDelta / 50.0f) * 50;
                        if (tempPeriodTextEdit < 5) {
                            tempPeriodTextEdit = 5;
                        }
                        if (tempPeriodTextEdit > 1000) {
                            tempPeriodTextEdit = 1000;
                        }
                        periodEditText.setText(Long.toString(tempPeriodTextEdit));
                        break;
                    case MotionEvent.ACTION_UP:
                        // If the finger goes down and up without moving, this writes back the
                        // period read on ACTION_DOWN.
                        mainActivity.getPrefSetting().setStreamPeriod(tempPeriodTextEdit);
                        break;
                }

                return true;
            }
        });

        isStreamModeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mainActivity.getPrefSetting().setStreamMode(b);
            }
        });

        isRevertSteeringCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mainActivity.getPrefSetting().setRevertSteering(b);
            }
        });

        isRevertThrottleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mainActivity.getPrefSetting().setRevertThrottle(b);
            }
        });

        // The checkbox listeners are attached above, so setChecked here also sends the reloaded
        // values back through them into PrefSetting.
        loadingStatus();

        decreaseBtn = contentView.findViewById(R.id.decrease);
        decreaseBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        decreaseBtn.setImageResource(R.mipmap.left_arrow_press);
                        // Each press steps the value by one only on ACTION_DOWN, so holding the
                        // button does not repeat. The value stays in 0..99.
                        int value = mainActivity.getPrefSetting().getSteeringCenter() - 1;
                        if (value < 0) {
                            value = 0;
                        }
                        mainActivity.getPrefSetting().setSteeringCenter(value);
                        steeringCenterEditText.setText(Integer.toString(value));
                        break;
                    case MotionEvent.ACTION_UP:
                        decreaseBtn.setImageResource(R.mipmap.left_arrow);
                        break;
                }
                return true;
            }
        });

        increaseBtn = contentView.findViewById(R.id.increase);
        increaseBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        increaseBtn.setImageResource(R.mipmap.right_arrow_press);
                        int value = mainActivity.getPrefSetting().getSteeringCenter() + 1;
                        if (value > 99) {
                            value = 99;
                        }
                        mainActivity.getPrefSetting().setSteeringCenter(value);
                        steeringCenterEditText.setText(Integer.toString(value));
                        break;
                    case MotionEvent.ACTION_UP:
                        increaseBtn.setImageResource(R.mipmap.right_arrow);
                        break;
                }
                return true;
            }
        });

        decreaseBtnPeriod = contentView.findViewById(R.id.decreasePeriod);
        decreaseBtnPeriod.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        decreaseBtnPeriod.setImageResource(R.mipmap.left_arrow_press);
                        // The period steps by 5 per press and stays in 5..1000, the same range the
                        // drag uses.
                        long value = mainActivity.getPrefSetting().getStreamPeriod() - 5;
                        if (value < 5) {
                            value = 5;
                        }
                        mainActivity.getPrefSetting().setStreamPeriod(value);
                        periodEditText.setText(Long.toString(value));
                        break;
                    case MotionEvent.ACTION_UP:
                        decreaseBtnPeriod.setImageResource(R.mipmap.left_arrow);
                        break;
                }
                return true;
            }
        });

        increaseBtnPeriod = contentView.findViewById(R.id.increasePeriod);
        increaseBtnPeriod.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        increaseBtnPeriod.setImageResource(R.mipmap.right_arrow_press);
                        long value = mainActivity.getPrefSetting().getStreamPeriod() + 5;
                        if (value > 1000) {
                            value = 1000;
                        }
                        mainActivity.getPrefSetting().setStreamPeriod(value);
                        periodEditText.setText(Long.toString(value));
                        break;
                    case MotionEvent.ACTION_UP:
                        increaseBtnPeriod.setImageResource(R.mipmap.right_arrow);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Reads through mainActivity, so it needs showPopupWindow to have set that field first.
     */
    public void storeStatusBeforeShow() {
        rememberDelimitor = mainActivity.getPrefSetting().getDelimiter();
        rememberIsRevertSteering = mainActivity.getPrefSetting().isRevertSteering();
        rememberIsRevertThrottle = mainActivity.getPrefSetting().isRevertThrottle();
        rememberIsStreamMode = mainActivity.getPrefSetting().isStreamMode();
        rememberSteeringCenter = mainActivity.getPrefSetting().getSteeringCenter();
        rememberStreamPeriod = mainActivity.getPrefSetting().getStreamPeriod();
    }

    public void revertStatusBeforeShow() {
        mainActivity.getPrefSetting().setDelimiter(rememberDelimitor);
        mainActivity.getPrefSetting().setRevertSteering(rememberIsRevertSteering);
        mainActivity.getPrefSetting().setRevertThrottle(rememberIsRevertThrottle);
        mainActivity.getPrefSetting().setStreamMode(rememberIsStreamMode);
        mainActivity.getPrefSetting().setSteeringCenter(rememberSteeringCenter);
        mainActivity.getPrefSetting().setStreamPeriod(rememberStreamPeriod);
    }

    /**
     * reloadFromDisk discards unsaved in-memory changes before the controls are filled, so the
     * controls show the saved settings.
     */
    public void loadingStatus() {
        mainActivity.getPrefSetting().reloadFromDisk();
        separatorEditText.setText(mainActivity.getPrefSetting().getDelimiter());
        isStreamModeCheckBox.setChecked(mainActivity.getPrefSetting().isStreamMode());
        steeringCenterEditText.setText(Integer.toString(mainActivity.getPrefSetting().getSteeringCenter()));
        isRevertSteeringCheckBox.setChecked(mainActivity.getPrefSetting().isRevertSteering());
        isRevertThrottleCheckBox.setChecked(mainActivity.getPrefSetting().isRevertThrottle());
    }

    public void savingStatus() {
        // The separator is trimmed, so leading and trailing whitespace typed in the field is
        // dropped.
        mainActivity.getPrefSetting().setDelimiter(separatorEditText.getText().toString().trim());
        mainActivity.getPrefSetting().setStreamMode(isStreamModeCheckBox.isChecked());
        // parseInt reads the text the arrow buttons or loadingStatus wrote, which is always a
        // decimal integer.
        mainActivity.getPrefSetting().setSteeringCenter(Integer.parseInt(steeringCenterEditText.getText().toString()));
        mainActivity.getPrefSetting().setRevertSteering(isRevertSteeringCheckBox.isChecked());
        mainActivity.getPrefSetting().setRevertThrottle(isRevertThrottleCheckBox.isChecked());
    }

    public void addTabs() {
        TabHost.TabSpec spec;

        // Each tab uses the same string as its tag and label. setContent points at a layout
        // already inside the inflated view.
        spec = settingTabHost.newTabSpec("GENERAL");
        spec.setContent(R.id.genericSetting);
        spec.setIndicator("GENERAL");
        settingTabHost.addTab(spec);

        spec = settingTabHost.newTabSpec("STEERING");
        spec.setContent(R.id.steeringSetting);
        spec.setIndicator("STEERING");
        settingTabHost.addTab(spec);

        spec = settingTabHost.newTabSpec("THROTTLE");
        spec.setContent(R.id.throttleSetting);
        spec.setIndicator("THROTTLE");
        settingTabHost.addTab(spec);
    }
}
