// Stand-in for Android-PickerView's PickerOptions (com.bigkoo.pickerview.configure): the settings
// an OptionsPickerBuilder collects for the picker it builds.
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

public class PickerOptions {

    public Context context;
    public OnOptionsSelectListener optionsSelectListener;
    public OnOptionsSelectChangeListener optionsSelectChangeListener;

    public String textContentConfirm = "确定";
    public String textContentCancel = "取消";
    public String textContentTitle = "";
    public int textSizeSubmitCancel = 17;
    public int textSizeTitle = 18;
    public int textSizeContent = 18;
    public int textColorConfirm = Color.parseColor("#FF057DFF");
    public int textColorCancel = Color.parseColor("#FF057DFF");
    public int textColorTitle = Color.BLACK;
    public int bgColorTitle = Color.parseColor("#FFF5F5F5");
    public int bgColorWheel = Color.WHITE;
    public int textColorCenter = Color.parseColor("#FF2A2A2A");
    public int textColorOut = Color.parseColor("#FFA8A8A8");
    public boolean isCenterLabel = true;
    public boolean cyclic1, cyclic2, cyclic3;
    public int option1, option2, option3;
    public boolean cancelable = true;
    public boolean isDialog;
    public boolean isRestoreItem;
}
