/*
 * A themed dialog that shows image download progress as a count, a percentage and a bar. Its views
 * are looked up in onCreate, which runs when the dialog is first shown, so setProgress works only
 * after show. The cancel button tells the CancelListener to stop the download and closes the
 * dialog. The back button only closes it.
 */
package com.seldarel.nabel.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.seldarel.nabel.R;
import com.seldarel.nabel.utils.LogUtils;

import java.text.NumberFormat;

public class DownImageDialog extends Dialog {
    SeekBar seekBar;
    Context context;
    TextView tv_proccess;
    TextView tv_cancel;
    TextView tv_back;
    TextView tv_percent;
    CancelListener cancelListener;
    String text = "已缓存图片 ";

    public DownImageDialog(Context context) {
        super(context, R.style.MyDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_img_down);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        // Disabled so the user can't drag it; the seek bar only displays progress.
        seekBar.setEnabled(false);
        tv_proccess = (TextView) findViewById(R.id.tv_proccess);
        tv_percent = (TextView) findViewById(R.id.tv_percent);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_back = (TextView) findViewById(R.id.tv_back);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onCancelDownLoad();
                }
                dismiss();
            }
        });

        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 设置当前下载进度
     *
     * @param successCount 当前下载任务为第几个
     * @param allCount     全部任务个数
     */
    public void setProgress(int successCount, int allCount) {
        LogUtils.d("下载图片进度", "successCount = " + successCount + ",allCount = " + allCount);
        // Max is reset to the total on every call, so 3 of 8 fills three eighths of the bar.
        seekBar.setMax(allCount);
        seekBar.setProgress(successCount);
        tv_proccess.setText(text + "(" + successCount + " / " + allCount + ")");
        // A total of 0 gives 0 instead of dividing by zero. 3 of 8 gives 0.375, which the percent
        // format with at least one decimal shows as 37.5%; the symbol and separators follow the
        // default locale.
        double percent = allCount > 0 ? ((double) successCount / (double) allCount) : 0;
        NumberFormat nf = NumberFormat.getPercentInstance();
        nf.setMinimumFractionDigits(1);//保留几位小数
        String strPercent = nf.format(percent);
        tv_percent.setText(strPercent);
    }


    /**
     * 下载取消监听器
     */
    public interface CancelListener {
        void onCancelDownLoad();
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }
}
