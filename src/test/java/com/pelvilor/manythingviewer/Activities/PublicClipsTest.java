package com.pelvilor.manythingviewer.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import app.pelvilor.util.PelvilorUtils;

import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Public clips: submitted from an alert of the phone's own camera, edited, listed in the clip chart, liked, played and removed. */
public class PublicClipsTest extends ScreenTest {
    private String phone;
    private long alert;

    /** The owner's phone records as a camera with one alert; the chart opens as the app left it, newest first. */
    @Before
    public void thePhoneRecordsAnAlert() throws Exception {
        ActivityClipChart.sortOrder = "time";
        ActivityClipChart.selectedCategoryId = -1;
        register("owner@example.com", "password1");
        phone = PelvilorUtils.getPhoneUid();
        backend.recordOnPhone(phone, "This phone");
        backend.setAlertHistory("owner@example.com", 24 * 3600);
        backend.enableCloudRecording(phone);
        alert = backend.addAlert(phone, "person", 60);
        appLaunched(); // or the editor goes back to the launch screen
    }

    /** Opens the clip chart from the camera list and waits for its first page. */
    private ActivityClipChart openChart() throws InterruptedException {
        press(openCameraList("owner@example.com").findViewById(R.id.clipChartButton));
        Intent next = nextScreen();
        assertEquals(ActivityClipChart.class.getName(), next.getComponent().getClassName());
        ActivityClipChart chart = opened(Robolectric.buildActivity(ActivityClipChart.class, next).setup()).get();
        for (int i = 0; i < 50 && chart.refreshLayout.isRefreshing(); i++) {
            runFor(0.1);
        }
        return chart;
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.clipTitle)).getText().toString());
        }
        return titles;
    }

    @Test
    public void aClipSubmittedFromAnAlertIsListedInTheChartUntilItsRemoveLinkIsTapped() throws Exception {
        ActivityEventFlow flow = openNewestAlert("This phone");
        flow.shareClipButton.performClick(); // the submit-clip button: the first commit hides it in both branches of updateButtonVisibility, so this runs its listener
        Intent submit = nextScreen();
        assertEquals(ActivityPublicClipCreation.class.getName(), submit.getComponent().getClassName());
        ActivityPublicClipCreation editor = opened(Robolectric.buildActivity(ActivityPublicClipCreation.class, submit).setup()).get();
        editor.categoryContainer.getChildAt(editor.categoryContainer.getChildCount() - 1).performClick(); // the "add" tile
        editor.newCategoryInput.setText("Foxes");
        editor.clipTitleInput.setText("Fox in the garden");
        touch(editor.headerBar.rightButtonHolder);
        for (int i = 0; i < 50 && backend.publicClipTitles().isEmpty(); i++) {
            runFor(0.2);
        }
        assertEquals(Arrays.asList("Fox in the garden"), backend.publicClipTitles());
        runFor(6); // the editor closes after its confirmation and hands the clip back to the event screen
        assertTrue(editor.isFinishing());
        ShadowActivity shadowEditor = shadowOf(editor);
        shadowOf(flow).receiveResult(submit, shadowEditor.getResultCode(), shadowEditor.getResultIntent());

        backend.addClip(phone, backend.addAlert(phone, "bird", 30), "Owl", 0); // another public clip stays listed
        ActivityClipChart chart = openChart();
        // the next log in brings the new category
        assertEquals("Foxes", ((TextView) ((android.view.ViewGroup) chart.findViewById(R.id.categoryContainer).findViewById(1)).getChildAt(1)).getText().toString());
        assertEquals(new java.util.HashSet<>(Arrays.asList("Fox in the garden", "Owl")), new java.util.HashSet<>(titles(chart.listView)));

        CharSequence remove = flow.removeLinkText.getText();
        ((android.text.Spanned) remove).getSpans(0, remove.length(), android.text.style.ClickableSpan.class)[0].onClick(flow.removeLinkText);
        for (int i = 0; i < 50 && !backend.publicClipTitles().isEmpty(); i++) {
            runFor(0.1);
        }
        chart.refreshListener.onRefresh();
        runFor(2);
        assertEquals(Arrays.asList("Owl"), titles(chart.listView));
    }

    @Test
    public void anEditOnTheEventScreenRetitlesTheClip() throws Exception {
        backend.addClip(phone, alert, "Fox", 0);
        ActivityEventFlow flow = openNewestAlert("This phone");
        flow.shareClipButton.performClick(); // hidden by the first commit, as above
        Intent edit = nextScreen();
        assertEquals("Fox", edit.getStringExtra("title"));
        ActivityPublicClipCreation editor = opened(Robolectric.buildActivity(ActivityPublicClipCreation.class, edit).setup()).get();
        editor.clipTitleInput.setText("Two foxes");
        touch(editor.headerBar.rightButtonHolder);
        for (int i = 0; i < 50 && !backend.publicClipTitles().contains("Two foxes"); i++) {
            runFor(0.1);
        }
        assertEquals(Arrays.asList("Two foxes"), backend.publicClipTitles());
        runFor(0.5);
        assertTrue(editor.isFinishing());
    }

    /** Opens the editor from the newest alert, enters this title and saves it once the phone has lost its connection: the editor tells of the failure and stays open. */
    private void savingWithoutAConnectionShowsAnErrorAndTheEditorStays(String title) throws Exception {
        ActivityEventFlow flow = openNewestAlert("This phone");
        flow.shareClipButton.performClick(); // hidden by the first commit, as above
        ActivityPublicClipCreation editor = opened(Robolectric.buildActivity(ActivityPublicClipCreation.class, nextScreen()).setup()).get();
        editor.clipTitleInput.setText(title);
        backend.stop();
        touch(editor.headerBar.rightButtonHolder);
        assertEquals(editor.getString(R.string.error_occured_try_again), ((TextView) dialog(editor, 0).contentView.findViewById(R.id.content)).getText().toString());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void aClipSubmittedWithoutAConnectionShowsAnErrorAndTheEditorStays() throws Exception {
        savingWithoutAConnectionShowsAnErrorAndTheEditorStays("Fox in the garden");
    }

    @Test
    public void anEditTheServerDoesNotSaveShowsAnErrorAndTheEditorStays() throws Exception {
        backend.addClip(phone, alert, "Fox", 0); // the editor opens on this clip
        savingWithoutAConnectionShowsAnErrorAndTheEditorStays("Two foxes");
    }

    @Test
    public void theChartSortsByLikesCountsALikeAndPlaysAClip() throws Exception {
        backend.addClip(phone, alert, "Cat", 1);
        backend.addClip(phone, alert, "Owl", 5);
        backend.addClip(phone, alert, "Fox", 3);
        ActivityClipChart chart = openChart();
        assertEquals(3, titles(chart.listView).size());

        press(chart.findViewById(R.id.likedButton));
        runFor(1);
        assertEquals(Arrays.asList("Owl", "Fox", "Cat"), titles(chart.listView));

        android.view.View cat = chart.listView.getAdapter().getView(2, null, chart.listView);
        cat.findViewById(R.id.likeButton).performClick();
        runFor(1);
        chart.refreshListener.onRefresh(); // the chart reads the likes back from the server
        for (int i = 0; i < 50 && chart.refreshLayout.isRefreshing(); i++) {
            runFor(0.1);
        }
        TextView likes = chart.listView.getAdapter().getView(2, null, chart.listView).findViewById(R.id.likes);
        assertTrue(likes.getText().toString(), likes.getText().toString().contains("2"));

        cat.performClick();
        Intent play = nextScreen();
        assertEquals(ActivityVideoPlayer.class.getName(), play.getComponent().getClassName());
        ActivityVideoPlayer player = opened(Robolectric.buildActivity(ActivityVideoPlayer.class, play).setup()).get();
        for (int i = 0; i < 50 && (player.videoUrl == null || !player.videoUrl.endsWith(".mp4")); i++) {
            runFor(0.1);
        }
        assertEquals(config.AppConfig.clipsUrl() + play.getStringExtra("clip_id") + "/clip.mp4", player.videoUrl);
    }
}
