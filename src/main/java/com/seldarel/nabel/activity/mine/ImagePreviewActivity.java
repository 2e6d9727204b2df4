/*
 * Previews an image file passed in the "path" extra, scaled to fit the screen and turned upright
 * from its EXIF orientation, and lets the user confirm it from the menu. onCreate reads the path
 * and finds the checkbox before showImage runs, because showImage writes the file size into that
 * checkbox's label. Confirming hands the same path and the checkbox state back to the caller as
 * the activity result.
 */
package com.seldarel.nabel.activity.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.base.BaseActivity;
import com.seldarel.nabel.utils.NativeUtil;

import java.io.File;
import java.io.IOException;

public class ImagePreviewActivity extends BaseActivity {
    private String path;
    private CheckBox isOri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        // An empty path leaves the screen blank, and a path to a missing file closes the activity
        // inside showImage.
        path=getIntent().getStringExtra("path");
        isOri= (CheckBox) findViewById(R.id.isOri);
        showImage();
        changeStatusBarTextColor(false);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_data_save,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item returns true, but only the save item sends a result: RESULT_OK with
        // "path" and "isOri" extras, after which this screen closes.
        if(item.getItemId()==R.id.add_save){
            Intent intent=new Intent();
            intent.putExtra("path",path);
            intent.putExtra("isOri",isOri.isChecked());
            setResult(RESULT_OK,intent);
            finish();
        }
        return true;
    }


    //加载图片
    private void showImage(){
        if (path.equals("")) return;
        File file=new File(path);
        if (!file.exists()){
            finish();
            return;
        }
        //解码图片大小信息
        BitmapFactory.Options opts=new BitmapFactory.Options();
        // Only the dimensions are read in this pass, so no pixel memory is allocated yet.
        opts.inJustDecodeBounds=true;
        BitmapFactory.decodeFile(path,opts);
        //判断解码位图长宽是否获取成功
        if (file.length()==0&&opts.outWidth==0) {
            finish();
            return;
        }
        long size=file.length();
        if(size==0){
            // With no byte length available, the size shown in the label is estimated as the pixel
            // count divided by three.
            size=opts.outWidth*opts.outHeight/3;
        }
        int inSampleSize=1;
        int with,height;
        int wBitmap=opts.outWidth;
        int hBitmap=opts.outHeight;
        // The target keeps the image's aspect ratio: a landscape image fits the screen width, any
        // other fits the screen height. For 4000x3000 on a 1080-pixel-wide screen, with is 1080
        // and height is 1080*3000/4000 = 810.
        if(wBitmap>hBitmap){
            with=getWindowManager().getDefaultDisplay().getWidth();
            height=with*hBitmap/wBitmap;
        }else {
            height=getWindowManager().getDefaultDisplay().getHeight();
            with=height*wBitmap/hBitmap;
        }

        if(hBitmap>height||wBitmap>with){
            final int halfHeight=hBitmap/2;
            final int halfWidth =wBitmap/2;
            // The sample size doubles while half of both sides, divided by it, still exceed the
            // target. For 4000x3000, 1500 > 810 and 2000 > 1080 give 2, then 1500/2 = 750 stops
            // the loop at 2.
            while((halfHeight/inSampleSize)>height&&(halfWidth/inSampleSize)>with){
                inSampleSize*=2;
            }
        }
        isOri.setText("图片发送("+getFileSize(size)+")");
        try {
            opts.inSampleSize=inSampleSize;
            opts.inJustDecodeBounds=false;
            // The scale factors are computed against the sampled size, for example 1080/(4000/2) =
            // 0.54 and 810/(3000/2) = 0.54.
            float scaleWidth=(float)with/(float)(wBitmap/inSampleSize);
            float scaleHeight=(float)height/(float)(hBitmap/inSampleSize);
            Matrix matrix=new Matrix();
            matrix.postScale(scaleWidth,scaleHeight);
            Bitmap bitmap=NativeUtil.getBitmapFromFile(path);
            ExifInterface exifInterface=new ExifInterface(path);
            int ori=exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
            // The 90, 180 and 270 degree EXIF turns are handled; other orientations are shown as
            // stored.
            switch (ori){
                case ExifInterface.ORIENTATION_ROTATE_180:
                    // postRotate comes after postScale, so each rotation acts on the already
                    // scaled image.
                    matrix.postRotate(180f);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90f);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270f);
                    break;
            }
            // Scale and rotation are applied in one createBitmap call with filtering on, and the
            // result is what the view shows.
            bitmap=Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
            ((ImageView)findViewById(R.id.image)).setImageBitmap(bitmap);
        } catch (IOException e) {
            // An IOException leaves the image view empty and only shows a short toast.
            Toast.makeText(this,"图片加载失败",Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Formats a byte count into B, K or M by integer division, which truncates: 1536 gives "1K",
     * and 5000000/1024/1024 = 4 gives "4M".
     */
    private String getFileSize(long size){
        StringBuilder builder=new StringBuilder();
        if(size<1024){
            builder.append(size);
            builder.append("B");
        }else if(size<1024*1024){
            builder.append(size/1024);
            builder.append("K");
        }else {
            builder.append(size/1024/1024);
            builder.append("M");
        }
        return builder.toString();
    }
}
