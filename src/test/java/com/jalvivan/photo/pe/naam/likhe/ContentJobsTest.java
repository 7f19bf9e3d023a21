/*
 * Drives the editor through the screens that fetch content from the test content server: quote
 * categories and quotes, image quotes, online backgrounds and gradient packs. Each test then
 * checks what the chosen item leaves on the editor. A test opens a child screen with the intent
 * the editor's tap produced and waits on the main looper until the asynchronous load fills its
 * list or grid. It then taps an item and hands each child's result back to its parent, innermost
 * first. The class shares one server rule, so every test reads the same served content. The
 * offline and no-network cases check the toast each screen shows instead of a list.
 */
package com.jalvivan.photo.pe.naam.likhe;

import static com.jalvivan.photo.pe.naam.likhe.Screens.assertShows;
import static com.jalvivan.photo.pe.naam.likhe.Screens.confirm;
import static com.jalvivan.photo.pe.naam.likhe.Screens.contentServer;
import static com.jalvivan.photo.pe.naam.likhe.Screens.editor;
import static com.jalvivan.photo.pe.naam.likhe.Screens.errorShown;
import static com.jalvivan.photo.pe.naam.likhe.Screens.handBack;
import static com.jalvivan.photo.pe.naam.likhe.Screens.idle;
import static com.jalvivan.photo.pe.naam.likhe.Screens.next;
import static com.jalvivan.photo.pe.naam.likhe.Screens.offline;
import static com.jalvivan.photo.pe.naam.likhe.Screens.start;
import static com.jalvivan.photo.pe.naam.likhe.Screens.tap;
import static com.jalvivan.photo.pe.naam.likhe.Screens.tapItem;
import static com.jalvivan.photo.pe.naam.likhe.Screens.touch;
import static com.jalvivan.photo.pe.naam.likhe.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalvivan.photo.pe.naam.likhe.Utils.FileUtils;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs A13-A16: quotes, image quotes, online and gradient backgrounds from the content server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentJobsTest {

    /**
     * One content server serves every test in the class, so the counts asserted below depend on
     * what it serves: 3 categories, 2 quotes, then 10 and later 12 images.
     */
    @ClassRule
    public static final TestRule server = contentServer();

    @Test
    public void quoteOfTheTappedCategoryBecomesATextSticker() throws Exception {
        MainActivity main = editor();
        // The returned intent is kept because handBack later needs the same request to deliver the
        // categories screen's answer to the editor.
        Intent toCategories = tap(main, R.id.iv_addquote);
        QuotesCategoryActivity categories = start(toCategories, QuotesCategoryActivity.class);
        GridView grid = categories.findViewById(R.id.catView);
        // Categories load asynchronously and the adapter appears only when their answer arrives,
        // so counting before this wait would fail on a null adapter.
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getCount());

        // Index 1 is the second category; the two quotes counted next belong to it.
        tapItem(grid, 1);
        Intent toQuotes = next(categories);
        QuotesActivity quotes = start(toQuotes, QuotesActivity.class);
        ListView list = quotes.findViewById(R.id.quotesList);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());

        tapItem(list, 0);
        // Cancelling the dialog for the first quote must leave the quotes screen open, so another
        // quote can still be tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        assertFalse(quotes.isFinishing());
        tapItem(list, 1);
        // Confirming the dialog for the second quote ends the quotes screen with that quote as its
        // answer.
        confirm();
        // Results travel innermost first, from quotes to categories and then from categories to
        // the editor; in the other order the editor would receive nothing.
        handBack(categories, toQuotes, quotes);
        handBack(main, toCategories, categories);
        // The leading and trailing spaces are part of the expected text, so the quote reaches the
        // sticker untrimmed.
        assertEquals(" दोस्ती वो धागा है जो कभी नहीं टूटता। ", main.textStickers.get(0).getText());

        // a quote handed back with RESULT_OK goes through AddText, whose Done returns -2 to the editor
        toCategories = tap(main, R.id.iv_addquote);
        categories = start(toCategories, QuotesCategoryActivity.class);
        // Reusing toQuotes as the request stands in for a quote picked on the quotes screen,
        // without walking the list again.
        shadowOf(categories).receiveResult(toQuotes, Activity.RESULT_OK, new Intent().putExtra("quote", "राम"));
        Intent toAddText = next(categories);
        AddText addText = start(toAddText, AddText.class);
        addText.findViewById(R.id.iv_done).performClick();
        handBack(categories, toAddText, addText);
        handBack(main, toCategories, categories);
        // Index 1 is the new sticker; the one from the first round stays at index 0.
        assertEquals("राम", main.textStickers.get(1).getText());
    }

    @Test
    public void quotesWithoutTheServerSaySo() throws Exception {
        MainActivity main = editor();
        // Inside offline both loads fail, so each screen only toasts and never fills its list.
        offline(() -> {
            QuotesCategoryActivity categories = start(tap(main, R.id.iv_addquote), QuotesCategoryActivity.class);
            // Because a failed load leaves no adapter to wait on, the progress bar turning GONE
            // marks the end of the load; the toast can be read only after that.
            waitFor(() -> categories.findViewById(R.id.progressBar).getVisibility() == View.GONE);
            assertEquals("Could not load the categories. Try again.", ShadowToast.getTextOfLatestToast());
            // The quotes screen is started directly with a category id, since no category list
            // loaded that could be tapped.
            QuotesActivity quotes = start(new Intent(categories, QuotesActivity.class).putExtra("categoryid", "1"), QuotesActivity.class);
            waitFor(() -> quotes.findViewById(R.id.progressBar).getVisibility() == View.GONE);
            assertEquals("Could not load the quotes. Try again.", ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void imageOfTheTappedCategoryLoadsMoreOnScrollAndBecomesTheBackground() throws Exception {
        MainActivity main = editor();
        Intent toCategories = tap(main, R.id.iv_imagequote);
        ImageQuoteCategoryActivity categories = start(toCategories, ImageQuoteCategoryActivity.class);
        RecyclerView list = categories.findViewById(R.id.recyclerView_cat);
        // Waiting for two laid-out rows also guarantees that row 0 has real bounds for the touch
        // below.
        waitFor(() -> list.getChildCount() == 2);

        View row = list.getChildAt(0);
        // The row is hit by a touch at its centre, taken from its bounds; for example, a row with
        // top 0 and height 200 is touched at y 100.
        touch(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
        Intent toImages = next(categories);
        ImageQuoteActivity images = start(toImages, ImageQuoteActivity.class);
        RecyclerView grid = images.findViewById(R.id.recyclerView_cat_image);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 10);
        // The first page holds 10 images; advancing the main looper two seconds lets the further
        // load land, which brings the count to 12.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> grid.getAdapter().getItemCount() == 12);

        // Adapter position 10 is the first item past the first page; scrolling lays it out,
        // because otherwise findViewHolderForAdapterPosition returns null.
        grid.scrollToPosition(10);
        idle();
        grid.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.item).performClick();
        handBack(categories, toImages, images);
        handBack(main, toCategories, categories);
        // The background bitmap is set asynchronously after the result arrives, so it is awaited
        // before the comparison.
        waitFor(() -> FileUtils.hasImage(main.backgroundImage));
        // Position 10 is the eleventh image, hence m11.
        assertShows(main.backgroundImage.getDrawable(), "imagequotes/1_Motivation/m11.png");

        // the second category lists its own images
        ImageQuoteCategoryActivity again = start(tap(main, R.id.iv_imagequote), ImageQuoteCategoryActivity.class);
        RecyclerView rows = again.findViewById(R.id.recyclerView_cat);
        waitFor(() -> rows.getChildCount() == 2);
        View second = rows.getChildAt(1);
        touch(rows, second.getLeft() + second.getWidth() / 2f, second.getTop() + second.getHeight() / 2f);
        RecyclerView goodMorning = start(next(again), ImageQuoteActivity.class).findViewById(R.id.recyclerView_cat_image);
        // Three images here against 12 for the first category show that each category lists its
        // own images.
        waitFor(() -> goodMorning.getAdapter() != null && goodMorning.getAdapter().getItemCount() == 3);
    }

    @Test
    public void tappedOnlineBackgroundOfACategoryIsLoadedAsTheBackground() throws Exception {
        MainActivity main = editor();
        Intent toBackgrounds = tap(main, R.id.iv_online_background);
        BackgroundImageActivity backgrounds = start(toBackgrounds, BackgroundImageActivity.class);
        GridView grid = backgrounds.findViewById(R.id.gridView);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);

        backgrounds.findViewById(R.id.iv_love).performClick();  // tapped over before its answer: dropped
        backgrounds.findViewById(R.id.iv_morning).performClick();
        // Once the morning answer lands, the grid holds its 2 items.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        // The sleep and idle give any late answer for the love category time to land; the count
        // must still be 2, so that dropped request never replaces the morning list.
        Thread.sleep(300);
        idle();
        assertEquals(2, grid.getAdapter().getCount());
        // getView builds row 1 without a recycled view, and its thumbnail loads asynchronously,
        // hence the wait.
        View row = grid.getAdapter().getView(1, null, grid);
        ImageView thumbnail = row.findViewById(R.id.imageView);
        waitFor(() -> FileUtils.hasImage(thumbnail));
        assertShows(thumbnail.getDrawable(), "backgrounds/morning/morning2.png");

        // Position 1 with id 1 selects the same second morning image whose thumbnail was checked
        // above.
        grid.performItemClick(row, 1, 1);
        handBack(main, toBackgrounds, backgrounds);
        waitFor(() -> FileUtils.hasImage(main.backgroundImage));
        assertShows(main.backgroundImage.getDrawable(), "backgrounds/morning/morning2.png");
    }

    @Test
    public void gradientPackIsDownloadedOnFirstUseAndTheTappedGradientBecomesTheBackground() throws Exception {
        MainActivity main = editor();
        Intent toGradients = tap(main, R.id.iv_gradient);
        BackgroundActivity gradients = start(toGradients, BackgroundActivity.class);
        // The first visit asks before downloading the pack; confirm accepts, and the grid fills
        // only after the download completes.
        confirm();
        GridView grid = gradients.findViewById(R.id.gridView);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);

        // Index 2 is the third gradient, hence gradient3.
        tapItem(grid, 2);
        handBack(main, toGradients, gradients);
        assertShows(main.backgroundImage.getDrawable(), "packs/gradients/gradients/gradient3.png");

        // the next time the pack is there: the grid shows at once
        toGradients = tap(main, R.id.iv_gradient);
        // No confirm and no wait this time: the pack is already stored, so the grid has its items
        // at once.
        gradients = start(toGradients, BackgroundActivity.class);
        tapItem(gradients.findViewById(R.id.gridView), 0);
        handBack(main, toGradients, gradients);
        assertShows(main.backgroundImage.getDrawable(), "packs/gradients/gradients/gradient1.png");

        // opened without storage permission: the grid fills once it is granted
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // With storage denied before the screen is built, setup cannot fill the grid.
        shadowOf(main.getApplication()).denyPermissions(storage);
        gradients = Robolectric.buildActivity(BackgroundActivity.class).setup().get();
        shadowOf(main.getApplication()).grantPermissions(storage);
        // The grant arrives under request code 777, the code these screens use for storage.
        gradients.onRequestPermissionsResult(777, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        GridView granted = gradients.findViewById(R.id.gridView);
        // No wait is needed because the stored pack fills the grid inside the permission callback.
        assertEquals(3, granted.getAdapter().getCount());
        tapItem(granted, 0);  // the grid answers taps too
        // A tap finishes the screen even though no editor started it for a result.
        assertTrue(gradients.isFinishing());
        // a pack the server lacks ends in an error
        gradients.selectCategory("nosuch");
        confirm();
        // The wait keeps going until errorShown reports the download error.
        waitFor(() -> errorShown("Download Error"));
    }

    @Test
    public void imageQuotesWithoutNetworkSaySo() {
        MainActivity main = editor();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes both image quote screens toast as soon as they start, so no
        // wait is needed.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ImageQuoteCategoryActivity categories = start(tap(main, R.id.iv_imagequote), ImageQuoteCategoryActivity.class);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        // Resetting the toasts means the next assertion can only pass on a toast from the second
        // screen.
        ShadowToast.reset();
        start(new Intent(categories, ImageQuoteActivity.class), ImageQuoteActivity.class);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }
}
