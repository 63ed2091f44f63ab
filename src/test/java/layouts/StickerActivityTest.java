/*
 * Drives the sticker picker activity under Robolectric, with a fresh picker built for each test.
 * Its category list is laid out at a fixed size so that every row view exists. Tests click row
 * tiles, the plus tile, grid cells or back, then check the result the activity finishes with.
 * Helpers read a tile's sticker number from its CVarContainer tag, compare the centre pixel of a
 * shown bitmap with the asset it came from, and open a category's grid dialog. One test also runs
 * the photo editor and feeds the picker's result back into it, to see the sticker drawn on the
 * photo.
 */
package layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import BillingUtils.IabHelper;
import DataHelpers.StickersHelper;
import cn.pedant.SweetAlert.SweetAlertDialog;
import core.Core;
import tools.CVarContainer;

import pritanor.DrawableManager;
import pritanor.DrawableObject;
import pritanor.PhotoObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import tortevan.es.R;
import tools.Until;

/** The sticker picker: category rows, the category grid, free and paid stickers, back. */
@RunWith(RobolectricTestRunner.class)
public class StickerActivityTest {
    private StickerActivity activity;
    private RecyclerView list;

    @Before
    public void start() {
        // Each test starts signed out with the billing state reset, so no sticker is bought; the
        // locked and asks-to-buy checks rely on this.
        Core.getInstance().signOut();
        IabHelper.resetForTest();
        activity = Robolectric.buildActivity(StickerActivity.class).setup().get();
        // Idling the main looper runs any work the activity posted during setup before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(R.id.list);
        // A RecyclerView makes view holders only after measure and layout. A 480x3000 area is tall
        // enough for all three category rows, so row() finds a holder for each one.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
    }

    private View row(int type) {
        // The adapter position is used as the category type, which these tests treat as the same
        // number. A holder exists only for rows laid out in start().
        return list.findViewHolderForAdapterPosition(type).itemView;
    }

    private static int frame(View tile) {
        // Each tile is tagged with a CVarContainer. The fallback -2 is used when no "frame" is
        // set, so it can never match a sticker number or the plus tile's -1.
        return ((CVarContainer) tile.getTag()).getInt("frame", -2);
    }

    /**
     * A single centre pixel is enough to tell which sticker image a tile shows, without needing
     * the tile and the asset at the same scale.
     */
    private int centre(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private int assetCentre(String path) throws Exception {
        // The asset file is decoded here, so the expected colour comes from the same image the app
        // reads.
        return centre(BitmapFactory.decodeStream(activity.getAssets().open(path)));
    }

    /** The grid dialog of a category, opened by tapping its row. */
    private GridView openCategory(int type) {
        row(type).performClick();
        // getLatestDialog returns the dialog the click just opened. The assert fails early if that
        // dialog is not showing.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d.findViewById(R.id.gridview);
    }

    /**
     * A picked sticker finishes the picker with RESULT_OK plus "type" and "num" extras. The -1
     * defaults make a missing extra fail the equality check.
     */
    private void assertResult(int type, int num) {
        ShadowActivity sa = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, sa.getResultCode());
        assertEquals(type, sa.getResultIntent().getIntExtra("type", -1));
        assertEquals(num, sa.getResultIntent().getIntExtra("num", -1));
    }

    @Test
    public void aRowShowsItsNameTheSixNewestFreeStickersAndThePlusTile() throws Exception {
        assertEquals(3, list.getAdapter().getItemCount());
        TextView name = row(1).findViewById(R.id.cat_name);
        assertEquals("Sea", name.getText().toString());
        // category 0 has 10 stickers, 7 and 9 paid
        LinearLayout tiles = row(0).findViewById(R.id.linearis_frames);
        // Counting down from 9 and skipping paid 9 and 7 gives the free stickers newest first: 8,
        // 6, 5, 4, 3, 2, six tiles in all.
        int[] free = {8, 6, 5, 4, 3, 2};
        for (int i = 0; i < free.length; i++)
            assertEquals(free[i], frame(tiles.getChildAt(i)));
        Bitmap shown = ((BitmapDrawable) ((ImageView) tiles.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(assetCentre("stickers/0/8.png"), centre(shown));
        // The seventh tile, after the six stickers, is the plus tile, tagged -1.
        assertEquals(-1, frame(tiles.getChildAt(6)));
    }

    @Test
    public void aRowOfACategoryWithTwoFreeStickersShowsThoseTwo() {
        // Only stickers 0 and 1 of category 0 are made free for this test. The old paid flags are
        // saved so the finally block can restore the shared StickersHelper data for later tests.
        StickersHelper sh = StickersHelper.getInstance(activity);
        int[] paid = new int[sh.getStickersCount(0)];
        for (int i = 0; i < paid.length; i++) {
            paid[i] = sh.getSticker(0, i).paid;
            sh.getSticker(0, i).paid = i < 2 ? 0 : 1;
        }
        try {
            // A new holder is created and bound directly, because the row already on screen was
            // bound before the flags changed.
            RecyclerView.Adapter a = list.getAdapter();
            RecyclerView.ViewHolder h = a.createViewHolder(list, 0);
            a.bindViewHolder(h, 0);
            LinearLayout tiles = h.itemView.findViewById(R.id.linearis_frames);
            // With two free stickers the row shows 1 and then 0, newest first, and the plus tile
            // comes right after them at index 2.
            assertEquals(1, frame(tiles.getChildAt(0)));
            assertEquals(0, frame(tiles.getChildAt(1)));
            assertEquals(-1, frame(tiles.getChildAt(2)));
        } finally {
            for (int i = 0; i < paid.length; i++) sh.getSticker(0, i).paid = paid[i];
        }
    }

    @Test
    public void aFreeStickerTileEndsThePickerWithItsTypeAndNumber() {
        LinearLayout tiles = row(2).findViewById(R.id.linearis_frames);
        tiles.getChildAt(1).performClick();
        // category 2: sticker 9 is paid, so the second free one from the end is 7
        assertResult(2, 7);
    }

    @Test
    public void thePlusTileOpensTheCategoryGridNewestFirstWithPaidOnesLocked() throws Exception {
        LinearLayout tiles = row(0).findViewById(R.id.linearis_frames);
        // Index 6 is the plus tile after the six free stickers. It opens the full category grid
        // dialog.
        tiles.getChildAt(6).performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        // All 10 stickers of category 0 are listed, the paid ones included. Position 0, which
        // shows the newest sticker, reports item id 0.
        assertEquals(10, grid.getAdapter().getCount());
        assertEquals(0, grid.getAdapter().getItemId(0));

        // In category 0, position 0 is paid sticker 9 and position 1 is free sticker 8.
        View paid = grid.getAdapter().getView(0, null, grid), free = grid.getAdapter().getView(1, null, grid);
        Bitmap p = draw(paid), f = draw(free);
        // the lock mark covers the bottom-right third of a locked cell only
        int x = p.getWidth() - p.getWidth() / 6, y = p.getHeight() - p.getHeight() / 6;
        assertEquals(0xFFFFC107, p.getPixel(x, y));
        // The free cell has no mark at that point: its pixel matches the centre colour of sticker
        // 8.
        assertEquals(assetCentre("stickers/0/8.png"), f.getPixel(x, y));
    }

    private static Bitmap draw(View v) {
        // A fixed 150x150 layout makes pixel positions predictable. The view is then drawn into a
        // software bitmap.
        v.measure(View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 150, 150);
        Bitmap b = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    @Test
    public void aFreeStickerInTheGridIsChosen() {
        GridView grid = openCategory(1);
        // category 1: 10 stickers, position 1 is sticker 8, which is paid; position 2 is sticker 7
        grid.performItemClick(null, 2, grid.getAdapter().getItemId(2));
        assertResult(1, 7);
    }

    @Test
    public void aPaidStickerWhileNotPurchasedAsksToBuyAndBuyOpensTheStore() {
        GridView grid = openCategory(0);
        // Position 0 of category 0 is paid sticker 9. With nothing bought the picker stays open
        // and shows a SweetAlertDialog instead of finishing.
        grid.performItemClick(null, 0, grid.getAdapter().getItemId(0));
        assertFalse(activity.isFinishing());
        SweetAlertDialog alert = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // Confirming starts StoreActivity for a result, and the test expects request code 2004.
        alert.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(StoreActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(2004, next.requestCode);
    }

    @Test
    public void theEditorsStickerButtonPutsThePickedStickerOnThePhoto() throws Exception {
        // Photos.photo gives the URI of a 400x300 white photo for the editor to open.
        Intent photo = new Intent().setData(Photos.photo(400, 300, Color.WHITE));
        MainActivity editor = Robolectric.buildActivity(MainActivity.class, photo).setup().get();
        // The sticker button is tapped only after the editor has loaded the photo and selected it.
        Until.done(() -> DrawableManager.getInstance().getSelectedObj() instanceof PhotoObject);
        editor.findViewById(R.id.sticker_btn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(StickerActivity.class.getName(), pick.intent.getComponent().getClassName());

        ((LinearLayout) row(1).findViewById(R.id.linearis_frames)).getChildAt(0).performClick();
        // The picker's result code and intent are handed to the editor as the answer to its
        // request, as the system would do.
        shadowOf(editor).receiveResult(pick.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        // The sticker becomes the selected object once it has loaded.
        Until.done(() -> DrawableManager.getInstance().getSelectedObj() instanceof DrawableObject);
        // The centre of the rendered MainActivity.dw matches sticker 9 of category 1, so the
        // sticker sits in the middle of the photo.
        Bitmap shown = Photos.render(MainActivity.dw);
        assertEquals(assetCentre("stickers/1/9.png"), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void backCancels() {
        // Back finishes the picker with RESULT_CANCELED and no chosen sticker.
        activity.findViewById(R.id.back_b).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
