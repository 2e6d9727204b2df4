/*
 * Checks the product detail screen and the screens it leads to: related cases, the image viewer
 * and the shopping guide. Each test reaches the detail by tapping a catalogue row and settling its
 * requests. It then reads texts, visibilities, toasts, started intents and the server's tables.
 * Sharing is checked in two ways: a package is installed that carries the signature read from the
 * WeChat SDK's own class, and the QR image on the share card is decoded with ZXing. Native
 * graphics mode gives that bitmap real pixels to decode.
 */
package com.seldarel.nabel.product;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.seldarel.nabel.R;
import com.seldarel.nabel.TestEnv;
import com.seldarel.nabel.activity.cases.CaseDetailActivity;
import com.seldarel.nabel.activity.home.ImageViewActivity;
import com.seldarel.nabel.activity.home.WebViewActivity;
import com.seldarel.nabel.activity.product.GuideResultActivity;
import com.seldarel.nabel.activity.product.ProductActivity;
import com.seldarel.nabel.activity.product.ProductCasesActivity;
import com.seldarel.nabel.activity.product.ProductDetailActivity;
import com.seldarel.nabel.activity.product.ProductGuideActivity;
import com.seldarel.nabel.config.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailTest extends ProductScreens {

    /**
     * Settling after the tap waits for the detail's own HTTP calls, so texts, attributes and the
     * server's click count are in place before the caller looks.
     */
    private static ProductDetailActivity detail(ProductActivity pa, int position) {
        click(row(pa, position));
        ProductDetailActivity d = next(pa, ProductDetailActivity.class);
        settle();
        return d;
    }

    /**
     * Opens the CAD dialog, fills in the address, sends it and settles the request, then returns
     * the dialog so callers can check whether it closed.
     */
    private static Dialog sendCad(ProductDetailActivity d, String mail) {
        click(d, R.id.tv_cad);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_email)).setText(mail);
        click(dialog.findViewById(R.id.btn_send));
        settle();
        return dialog;
    }

    /** Puts WeChat on the device, signed as the SDK expects of it. */
    private static void installWeChat(ProductDetailActivity d) throws Exception {
        // The expected signature is read by reflection from the SDK's private static field, so the
        // package installed below carries exactly that value.
        Field sign = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sign.setAccessible(true);
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[]{new Signature((String) sign.get(null))};
        // Registering the package with the shadow package manager makes it appear installed to the
        // app.
        shadowOf(d.getPackageManager()).installPackage(wx);
    }

    /** The text of the QR code an image view shows, or null while it shows none. */
    private static String qrText(ImageView view) {
        // A placeholder or an empty view holds no BitmapDrawable and counts as showing no code.
        if (!(view.getDrawable() instanceof BitmapDrawable)) return null;
        Bitmap bm = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // getPixels copies the whole bitmap, with a stride equal to its width, into ARGB ints,
        // which RGBLuminanceSource takes in that layout.
        int[] pixels = new int[bm.getWidth() * bm.getHeight()];
        bm.getPixels(pixels, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
        try {
            // HybridBinarizer turns luminance into black and white before QRCodeReader decodes. A
            // bitmap that is not yet a readable code throws ReaderException, which is answered
            // with null so the caller can keep polling.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), pixels)))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    /**
     * Runs with the xxhdpi resource qualifier, which no other test here sets.
     */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void detailShowsCountsOpensVrSendsCadAndShares() throws Exception {
        ProductDetailActivity d = detail(catalogue(), 3);
        assertTrue(texts(d).containsAll(asList("1/2", "橡木实木地板", "NB-1001")));
        // The attribute list alternates each attribute's name with its value.
        assertEquals(asList("风格", "现代简约", "颜色", "原木色", "规格", "1210×165×18mm", "材质", "欧洲橡木", "环保等级", "E0"),
                TestEnv.texts(d.findViewById(R.id.recyclerView)));
        // After the detail's requests, the server's row for product 1 holds a click count of 13.
        assertEquals(13, serverRow("products", "id", "1").get("click_num").getAsInt());

        click(d, R.id.tv_vr);
        // The VR page address is built on the backend's base URL.
        assertEquals(server.url() + "vr/product1.html", started(d, WebViewActivity.class).getStringExtra("arg_url"));

        // A well-formed address closes the dialog, shows the success toast and leaves a row in the
        // server's mail table.
        Dialog dialog = sendCad(d, "buyer@example.com");
        assertEquals("下载成功\n附件已发至您提供的邮箱！", toast());
        assertFalse(dialog.isShowing());
        assertNotNull(serverRow("cad_mails", "mail", "buyer@example.com"));

        installWeChat(d);
        click(d, R.id.iv_share);
        // The share card is filled over HTTP, so settle runs before the popup is read.
        settle();
        View card = popup(d);
        assertTrue(TestEnv.texts(card).containsAll(asList("橡木实木地板", "NB-1001")));
        // the card's QR code, drawn by the backend, is that product's share link
        ImageView qr = card.findViewById(R.id.iv_qr);
        // Polls for up to 10000 ms, decoding the image each time, until it reads product 1's share
        // link.
        assertTrue(TestEnv.idleUntil(() -> (server.url() + "share/index.html?type=product&id=1").equals(qrText(qr)), 10000));
        // The two targets differ only in the scene extra: 0 for the chat target, 1 for moments.
        for (int id : new int[]{R.id.tv_share_wechat, R.id.tv_share_moments}) {
            click(card.findViewById(id));
            // the link goes out once its thumbnail, the QR code, is loaded
            Intent[] sends = new Intent[1];
            // getNextStartedActivity consumes the intent, so it is kept the moment it appears; the
            // one-slot array lets the lambda store it.
            assertTrue(TestEnv.idleUntil(() -> (sends[0] = shadowOf(d.getApplication()).getNextStartedActivity()) != null, 10000));
            Intent sent = sends[0];
            assertNotNull(sent.getByteArrayExtra("_wxobject_thumbdata"));
            assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
            // -1 is the default when the scene extra is missing, so a missing extra fails this
            // check.
            assertEquals(id == R.id.tv_share_wechat ? 0 : 1, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
            assertEquals(server.url() + "share/index.html?type=product&id=1", sent.getStringExtra("_wxwebpageobject_webpageUrl"));
        }
        File gallery = new File(Constants.SDCARD_SHARE);
        // The gallery folder may not exist before the first save, and the count then starts at 0.
        int saved = gallery.exists() ? gallery.list().length : 0;
        click(card.findViewById(R.id.share_save));
        assertEquals("图片保存成功", toast());
        // Saving the card adds exactly one file.
        assertEquals(saved + 1, gallery.list().length);
    }

    @Test
    public void detailRefusalsAndMissingParts() {
        ProductActivity pa = catalogue();
        ProductDetailActivity d = detail(pa, 3);
        // An empty address is refused with a toast, and the same dialog stays open through the
        // malformed address as well.
        Dialog dialog = sendCad(d, "");
        assertEquals("请填写邮箱地址", toast());
        sendCad(d, "buyer.example.com");
        assertTrue(toast().contains("邮箱格式不正确"));
        assertTrue(dialog.isShowing());
        dialog.dismiss();

        click(d, R.id.iv_share);
        settle();
        click(popup(d).findViewById(R.id.tv_share_wechat));
        // Without the WeChat package, the share tap ends in a toast instead of an intent; it is
        // polled because it follows the card's loading.
        assertTrue(TestEnv.idleUntil(() -> "您还没有安装微信".equals(toast()), 10000));

        // NB-2001 has CAD but no VR; NB-3001 has neither, so the bar is gone
        d = detail(pa, 0);
        assertEquals(View.GONE, d.findViewById(R.id.tv_vr).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_cad).getVisibility());
        d = detail(pa, 2);
        // With neither link, the whole download bar hides, not only its buttons.
        assertEquals(View.GONE, d.findViewById(R.id.ll_down).getVisibility());
    }

    @Test
    public void relatedCasePictureSavesToGalleryAndOpensTheCase() throws Exception {
        ProductDetailActivity d = detail(catalogue(), 3);
        click(d, R.id.tv_case);
        ProductCasesActivity cases = next(d, ProductCasesActivity.class);
        // Tapping the case title opens its picture in the image viewer.
        tap(cases.findViewById(R.id.recyclerView), "西湖壹号 现代简约三居");
        ImageViewActivity iv = next(cases, ImageViewActivity.class);

        File saved = new File(Constants.SDCARD_SHARE + "c1_cover.jpg");
        // The target is deleted first so that the first download is a fresh save.
        saved.delete();
        click(iv, R.id.iv_download);
        settle();
        assertEquals("图片保存成功", toast());
        // The saved file must match the backend's media file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/media/case/c1_cover.jpg").toPath()), Files.readAllBytes(saved.toPath()));
        // A second download of the same picture gives an already-saved toast.
        click(iv, R.id.iv_download);
        assertEquals("图片已保存", toast());

        click(iv, R.id.iv_look_all);
        // The look-all control opens the case detail for case 1.
        assertEquals(1, started(iv, CaseDetailActivity.class).getIntExtra("case_id", 0));
    }


    /** Taps an answer picture on the shown question page. */
    private static void answer(ProductGuideActivity g, int page, int answer) {
        ViewPager pager = g.findViewById(R.id.vPager);
        // The page is shown and the looper run first, so the pager has laid out that page's child
        // before it is read.
        pager.setCurrentItem(page);
        idle();
        RecyclerView answers = pager.getChildAt(page).findViewById(R.id.rv_guide);
        click(answers.getChildAt(answer));
        // A chosen answer shows its highlight background.
        assertEquals(View.VISIBLE, answers.getChildAt(answer).findViewById(R.id.view_bg).getVisibility());
    }

    @Test
    public void guideRecommendsProductsForTheChosenAnswers() {
        ProductActivity pa = catalogue();
        click(pa, R.id.iv_guide);
        ProductGuideActivity g = next(pa, ProductGuideActivity.class);
        settle();
        // The counter shows the current question and the total, here 01 of 02.
        assertTrue(texts(g).containsAll(asList("01", "/ 02", "您喜欢哪种装修风格？")));
        ((ViewPager) g.findViewById(R.id.vPager)).setCurrentItem(1);
        idle();
        // Confirming on the second page with nothing chosen is refused and starts nothing.
        click(g, R.id.btn_ok);
        assertEquals("你还未作出任何选择", toast());
        assertNull(shadowOf(g).getNextStartedActivity());

        // Three taps, answers 2 and 0 on page 0 and answer 2 on page 1, yield the two ids 11 and
        // 23.
        answer(g, 0, 2);
        answer(g, 0, 0);
        answer(g, 1, 2);
        click(g, R.id.btn_ok);
        GuideResultActivity r = next(g, GuideResultActivity.class);
        assertEquals("11,23", r.getIntent().getStringExtra("arg_attr"));
        settle();
        // NB-3001 has both chosen values, NB-1001 one
        assertEquals(asList("NB-3001", "NB-1001"), grid(r));
        assertEquals("匹配2个结果", toast());
        click(row(r, 1));
        // Row 1, NB-1001, opens the detail of product 1.
        assertEquals(1, started(r, ProductDetailActivity.class).getIntExtra("product_id", 0));
    }

    @Test
    public void aGuideOfOneQuestionCanBeConfirmed() {
        // Removing the second question from the server's table leaves a guide of one question.
        server.table("shopping_questions").remove(1);
        // The guide is built directly, without the catalogue, since only its own request matters
        // here.
        ProductGuideActivity g = Robolectric.buildActivity(ProductGuideActivity.class).setup().get();
        settle();
        assertTrue(texts(g).containsAll(asList("01", "/ 01")));
        // With one question, the first page is also the last, and the confirm button shows on it.
        assertEquals(View.VISIBLE, g.findViewById(R.id.btn_ok).getVisibility());
    }
}
