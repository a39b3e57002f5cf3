/*
 * Robolectric tests for reporters' own news: upload from the dashboard, the uploaded list with its
 * status toggle, and editing and deleting, for both roles. Role 1 uses UploadNewsActivity and
 * EditNewsActivity, and role 2 uses the BK screens, which add slug, category and attachment lists.
 * The role reaches the list as the "type" extra. Files come in through MediaProvider, which
 * answers the screens' pick requests, or through the shadow content resolver, which can deliver a
 * stream in two reads. Every result is then checked against what the test server saved, with
 * attachments compared byte for byte through storedFile.
 */
package com.ixtarex.bknews;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.ixtarex.bknews.activity.BKNewsEditActivity;
import com.ixtarex.bknews.activity.BKNewsUploadActivity;
import com.ixtarex.bknews.activity.EditNewsActivity;
import com.ixtarex.bknews.activity.UploadNewsActivity;
import com.ixtarex.bknews.activity.UploadedNewsActivity;
import com.ixtarex.bknews.fragment.ReporterFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.util.Map;

import host.MediaProvider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reporters' news: upload (K1, K2), the uploaded list with status (K3), editing and deleting (K4, K5). */
public class ReporterNewsTest extends FormHarness {

    /**
     * Titles of the seeded news of reporter 11 (role 1) and reporter 12 (role 2). The list helpers
     * wait on them as proof of loading.
     */
    private static final String POTHOLE = "Pothole complaints rise in Maninagar", MARKET = "Night market opens at the riverfront";

    /** The reporter's dashboard (tab 2 for role 1, tab 3 for role 2) after the stored login. */
    private View dashboard(int role, String lang) {
        signedIn(role);
        return reporterTab(home(lang), role);
    }

    private UploadedNewsActivity uploadedList(View dashboard, int role, String title) {
        // The intent is peeked before next() consumes it, to check that the list gets the role as
        // "type". A known title then shows the list has loaded.
        tap(dashboard, app.getString(R.string.txtUploadedNewsEng));
        assertEquals(role, shadowOf(app).peekNextStartedActivity().getIntExtra("type", 0));
        UploadedNewsActivity list = next(UploadedNewsActivity.class);
        waitFor("uploaded news", () -> shows(root(list), title));
        return list;
    }

    /** The reporter's uploaded news on the server, as its list answer. */
    private String serverNews(String userId) {
        // The answer is kept as raw JSON text, so tests can search it or parse it as an array.
        return api("getUploadedNews", "user_id", userId).optString("ResponseData");
    }

    /**
     * The upload and edit screens share these field ids, so one helper fills both and presses the
     * given button.
     */
    private static void submit(View root, int button, String title, String content) {
        type(root, R.id.edtNewsTitle, title);
        type(root, R.id.edtNewsDescription, content);
        root.findViewById(button).performClick();
    }

    /** Taps the delete control of the first attachment row of a BK news list. */
    private static void deleteFirst(View root, int recycler) {
        ((RecyclerView) root.findViewById(recycler)).getChildAt(0).findViewById(R.id.txtDeleteAttachment).performClick();
    }

    // ---- K1: "Become Reporter" upload ----

    @Test
    public void uploadedNewsIsStoredForTheReporterAndListed() {
        View tab = dashboard(1, "eng");
        tap(tab, "Upload News");
        UploadNewsActivity upload = next(UploadNewsActivity.class);
        View root = root(upload);
        // The role-1 upload form has no category or audio sections.
        assertFalse(visible(root, R.id.layoutCat) || visible(root, R.id.layoutAudio));
        submit(root, R.id.btnNewsUpload, "", "Text");
        assertEquals("Enter News Title", toast());
        // A description of one space counts as empty.
        submit(root, R.id.btnNewsUpload, "Flyover opens in Bopal", " ");
        assertEquals("Enter News Description", toast());
        submit(root, R.id.btnNewsUpload, "Flyover opens in Bopal", "The new flyover opened on Monday.");
        waitForToast("News uploaded");
        // On success the screen finishes and sets the static ReporterFragment.isNewsUpload flag.
        assertTrue(upload.isFinishing() && ReporterFragment.isNewsUpload);

        UploadedNewsActivity list = uploadedList(tab, 1, "Flyover opens in Bopal");
        // The list holds the new news next to the seeded one.
        assertTrue(shows(root(list), POTHOLE));
    }

    /** Has the provider stream the picked file with this media number in two reads, as a cloud provider does. */
    private void streamInTwoReads(int fileNumber, String first, String second) {
        // SequenceInputStream.read(byte[]) stops at the end of its first part, so code that reads
        // only once gets just the first string. The stream is registered under media Uri number
        // fileNumber.
        shadowOf(app.getContentResolver()).registerInputStream(Uri.parse("content://media/external/file/" + fileNumber),
                new SequenceInputStream(new ByteArrayInputStream(first.getBytes()), new ByteArrayInputStream(second.getBytes())));
    }

    /** The bytes the server keeps for a file URL of its answers. */
    private byte[] storedFile(String url) {
        // Server answers carry full URLs. Everything before the "/files/" segment is cut off (the
        // lookahead keeps the segment), and the rest is the key into the server's file store.
        return (byte[]) state(((Map<?, ?>) state(server, "store", "files")).get(url.replaceAll(".*(?=/files/)", "")), "data");
    }

    /** Picks an image, backs out of the video picker, then picks a doc whose provider streams it in two reads. */
    private void pickImageCancelThenStreamDoc(MediaProvider media, Activity screen) throws IOException {
        pick(media, screen, R.id.btnImgUpload, "bridge.png");
        screen.findViewById(R.id.btnVideoUpload).performClick();
        // A cancelled pick returns RESULT_CANCELED with no data, and the image chosen before must
        // survive it.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        streamInTwoReads(2, "Part one, ", "part two.");
        pick(media, screen, R.id.btnDocUpload, "bridge.doc");
    }

    /** The bytes the server keeps for a role-1 news' attachment ("Images", "Docs"). */
    private String stored(String newsId, String key) {
        // The role-1 detail holds each attachment as a single URL string under its key, unlike the
        // arrays in the BK detail.
        return new String(storedFile(api("getUploadedNewsDetail", "news_id", newsId).optJSONObject("ResponseData").optString(key)));
    }

    @Test
    public void uploadKeepsTheImageAfterACancelledPickAndSendsAStreamedDocWhole() throws Exception {
        MediaProvider media = MediaProvider.install();
        tap(dashboard(1, "eng"), "Upload News");
        UploadNewsActivity upload = next(UploadNewsActivity.class);
        pickImageCancelThenStreamDoc(media, upload);
        submit(root(upload), R.id.btnNewsUpload, "Bridge reopens", "The bridge reopened today.");
        waitForToast("News uploaded");
        // The first entry of reporter 11's list is taken as the news just uploaded.
        String id = new JSONArray(serverNews("11")).getJSONObject(0).getString("Id");
        assertEquals("bytes of bridge.png", stored(id, "Images"));
        // Both parts must arrive; a single read would store only "Part one, ".
        assertEquals("Part one, part two.", stored(id, "Docs"));
    }

    @Test
    public void gujaratiUploadScreensSpeakGujarati() {
        View tab = dashboard(1, "guj");
        tap(tab, "સમાચાર અપલોડ કરો");
        assertTrue(shows(root(next(UploadNewsActivity.class)), "સમાચાર અપલોડ કરો"));
        tap(tab, "અપલોડ કરેલા સમાચાર");
        UploadedNewsActivity list = next(UploadedNewsActivity.class);
        assertTrue(shows(root(list), "અપલોડ કરેલા સમાચાર"));
    }

    // ---- K2: BK news upload ----

    /** The B.K. News Reporter's upload screen, opened from the dashboard. */
    private BKNewsUploadActivity bkUpload() {
        tap(dashboard(2, "eng"), "Upload News");
        return next(BKNewsUploadActivity.class);
    }

    private void chooseCategory(View root, String category) {
        // The category dialog is filled from the server, so the wait covers that loading before
        // the tap.
        root.findViewById(R.id.edtNewsCategory).performClick();
        waitFor("categories", () -> shows(dialogRoot(), category));
        tap(dialogRoot(), category);
    }

    @Test
    public void bkUploadChecksTheFormThenTheServerAndStoresTheNews() {
        BKNewsUploadActivity upload = bkUpload();
        View root = root(upload);
        settle();
        // The rows are in local check order: title, description, slug, category. The last slug
        // belongs to the seeded market news, which passes locally and is refused by the server
        // once a category is chosen.
        String[][] steps = {{"", "", "", "Enter News Title"}, {"Rain in Surat", "", "", "Enter News Description"},
                {"Rain in Surat", "Heavy rain on Sunday.", "", "Enter News Slug"},
                {"Rain in Surat", "Heavy rain on Sunday.", "night-market-opens-at-the-riverfront", "Select News Category"}};
        for (String[] s : steps) {
            type(root, R.id.edtNewsSlug, s[2]);
            submit(root, R.id.btnNewsUpload, s[0], s[1]);
            assertEquals(s[3], toast());
        }
        chooseCategory(root, "Surat");
        root.findViewById(R.id.btnNewsUpload).performClick();
        // The slug clash is detected by the server, and the screen stays open.
        waitForToast("Slug already in use");
        assertFalse(upload.isFinishing());

        type(root, R.id.edtNewsSlug, "rain-in-surat");
        root.findViewById(R.id.btnNewsUpload).performClick();
        waitForToast("News uploaded");
        assertTrue(upload.isFinishing() && ReporterFragment.isNewsUpload);
        assertTrue(serverNews("12").contains("Rain in Surat"));
    }

    /** Fills the rest of the BK upload form (category Surat), sends it and returns the id the server gave the news. */
    private String submitBkNews(View root, String slug, String title, String content) throws Exception {
        // Returns the first entry of reporter 12's list, taken as the news just sent.
        type(root, R.id.edtNewsSlug, slug);
        chooseCategory(root, "Surat");
        submit(root, R.id.btnNewsUpload, title, content);
        waitForToast("News uploaded");
        return new JSONArray(serverNews("12")).getJSONObject(0).getString("Id");
    }

    /** Taps a news upload or edit screen's pick button and answers its request with a new file, as the phone's gallery (stubs/host) would. */
    private File pick(MediaProvider media, Activity upload, int button, String name) throws IOException {
        // The file holds "bytes of" plus its name, so stored bytes can be compared with it. The
        // button must start an activity for result, which MediaProvider answers with this file.
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), ("bytes of " + name).getBytes());
        upload.findViewById(button).performClick();
        media.answer(upload, shadowOf(upload).getNextStartedActivityForResult().intent, file);
        return file;
    }

    @Test
    public void bkUploadSendsThePickedImageAndMp3() throws Exception {
        MediaProvider media = MediaProvider.install();
        BKNewsUploadActivity upload = bkUpload();
        View root = root(upload);
        File image = pick(media, upload, R.id.btnImgUpload, "flood.png"), audio = pick(media, upload, R.id.btnAudioUpload, "flood report.mp3");
        waitFor("both listed", () -> shows(root, "flood.png") && shows(root, "flood report.mp3"));
        JSONObject detail = api("getBKNewsDetail", "key", submitBkNews(root, "flood-in-surat", "Flood in Surat", "Water rose overnight."))
                .getJSONObject("ResponseData");
        String imageUrl = detail.getJSONArray("Images").getJSONObject(0).getString("Title");
        String audioUrl = detail.getJSONArray("Audios").getJSONObject(0).getString("Title");
        // Stored names follow the picked names, with the space in "flood report.mp3" turned into
        // an underscore. The two URLs serve as the failure message.
        assertTrue(imageUrl + " " + audioUrl, imageUrl.endsWith("/flood.png") && audioUrl.endsWith("/flood_report.mp3"));
        assertArrayEquals(Files.readAllBytes(image.toPath()), storedFile(imageUrl));
        assertArrayEquals(Files.readAllBytes(audio.toPath()), storedFile(audioUrl));
    }

    /**
     * Picks two Word files on a BK screen: one whose provider stream arrives in two parts, and one a file manager
     * returns as a file Uri. Returns the expected stored contents.
     */
    private String[] pickDocuments(MediaProvider media, Activity screen) throws IOException {
        // minutes.doc is read through the resolver stream of media number 1, which arrives in two
        // parts.
        streamInTwoReads(1, "Minutes, ", "page two");
        pick(media, screen, R.id.btnDocUpload, "minutes.doc");
        File agenda = new File(app.getCacheDir(), "agenda.doc");
        Files.write(agenda.toPath(), "Agenda of the meeting".getBytes());
        // agenda.doc comes back as a plain file Uri, the way a file manager answers, bypassing
        // MediaProvider, so the screen must read both kinds of Uri.
        screen.findViewById(R.id.btnDocUpload).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(agenda)));
        waitFor("both listed", () -> shows(root(screen), "minutes.doc") && shows(root(screen), "agenda.doc"));
        return new String[]{"Minutes, page two", "Agenda of the meeting"};
    }

    /** The contents the server stores for a BK news's documents. */
    private String[] storedDocs(String key) throws Exception {
        JSONArray docs = api("getBKNewsDetail", "key", key).getJSONObject("ResponseData").getJSONArray("Docs");
        String[] data = new String[docs.length()];
        // Each document URL is resolved to the server's stored bytes. assertArrayEquals then
        // compares them in order with the expected contents.
        for (int i = 0; i < data.length; i++) data[i] = new String(storedFile(docs.getJSONObject(i).getString("Title")));
        return data;
    }

    @Test
    public void bkUploadSendsWholePickedDocuments() throws Exception {
        MediaProvider media = MediaProvider.install();
        BKNewsUploadActivity upload = bkUpload();
        View root = root(upload);
        String[] expected = pickDocuments(media, upload);
        assertArrayEquals(expected, storedDocs(submitBkNews(root, "council-meeting", "Council meets", "The council met on Monday.")));
    }

    @Test
    public void bkUploadRefusesAPickedAudioThatIsNotMp3() throws Exception {
        MediaProvider media = MediaProvider.install();
        BKNewsUploadActivity upload = bkUpload();
        pick(media, upload, R.id.btnAudioUpload, "flood report.wav");
        // The .wav is refused locally at pick time and never listed.
        assertEquals("Select Only mp3 fle", toast());
        assertFalse(shows(root(upload), "flood report.wav"));
    }

    // ---- K3: uploaded list and status ----

    @Test
    public void bkReporterPublishesADraftAndCanNoLongerEditIt() {
        UploadedNewsActivity list = uploadedList(dashboard(2, "eng"), 2, MARKET);
        View root = root(list);
        // A role-2 list shows a tappable status. Tapping "Draft" publishes the news on the server
        // and reloads the list.
        waitFor("status hint", () -> shows(root, "(tap the status to change it)"));
        tap(root, "Draft");
        waitForToast("News published");
        waitFor("reloaded list", () -> shows(root, "Publish"));
        // The server now records status 1 for the news.
        assertTrue(serverNews("12").contains("\"Status\":\"1\""));

        tap(root, MARKET);
        // A published news cannot be opened for editing, and the refusal toast appears at once.
        assertEquals("This News Published, Please Draft First !!!", toast());
        tap(root, "Publish");
        waitForToast("News moved to draft");
        waitFor("reloaded list", () -> shows(root, "Draft"));
        tap(root, MARKET);
        // Back in draft, tapping the title opens the editor with id 34 as the "newsId" extra.
        assertEquals("34", next(BKNewsEditActivity.class).getIntent().getStringExtra("newsId"));
    }

    @Test
    public void uploadedListWithTheServerDownShowsTheError() {
        View tab = dashboard(1, "eng");
        // The server stops after the dashboard is built, so only the list request fails.
        // Afterwards the list is empty and the activity's "dialog" field must no longer be
        // showing.
        server.stop();
        tap(tab, "Uploaded News");
        UploadedNewsActivity list = next(UploadedNewsActivity.class);
        waitForToast(app.getString(R.string.err_wrong_message));
        assertFalse(shows(root(list), POTHOLE) || ((Dialog) state(list, "dialog")).isShowing());
    }

    // ---- K4: edit own news ----

    private EditNewsActivity editPothole() {
        UploadedNewsActivity list = uploadedList(dashboard(1, "eng"), 1, POTHOLE);
        tap(root(list), POTHOLE);
        EditNewsActivity edit = next(EditNewsActivity.class);
        waitFor("news detail", () -> shows(root(edit), POTHOLE));
        return edit;
    }

    @Test
    public void editNewsLoadsTheDetailAndStoresTheUpdate() {
        EditNewsActivity edit = editPothole();
        View root = root(edit);
        assertTrue(shows(root, "pothole.png"));
        assertTrue(shows(root, "Residents of Maninagar say the rains have opened up potholes on three main roads."));
        // The seeded pothole news has only an image, so the video and doc delete controls stay
        // hidden.
        assertFalse(visible(root, R.id.txtDeleteVideo) || visible(root, R.id.txtDeleteDoc));
        submit(root, R.id.btnNewsUpdate, "", "All three roads were repaired.");
        assertEquals("Enter News Title", toast());
        submit(root, R.id.btnNewsUpdate, "Potholes mended in Maninagar", " ");
        assertEquals("Enter News Description", toast());
        submit(root, R.id.btnNewsUpdate, "Potholes mended in Maninagar", "All three roads were repaired.");
        waitForToast("News updated");
        // On success the editor finishes and sets the static UploadedNewsActivity.isNewsUpdated
        // flag.
        assertTrue(edit.isFinishing() && UploadedNewsActivity.isNewsUpdated);
        assertTrue(serverNews("11").contains("Potholes mended in Maninagar"));
    }

    @Test
    public void editNewsKeepsTheImageAfterACancelledPickAndSendsAStreamedDocWhole() throws Exception {
        MediaProvider media = MediaProvider.install();
        EditNewsActivity edit = editPothole();
        pickImageCancelThenStreamDoc(media, edit);
        root(edit).findViewById(R.id.btnNewsUpdate).performClick();
        waitForToast("News updated");
        // Id 31 is the seeded pothole news.
        assertEquals("bytes of bridge.png", stored("31", "Images"));
        assertEquals("Part one, part two.", stored("31", "Docs"));
    }

    @Test
    public void editNewsDeletesTheAttachmentThenTheNews() {
        EditNewsActivity edit = editPothole();
        View root = root(edit);
        root.findViewById(R.id.txtDeleteImage).performClick();
        assertTrue(shows(dialogRoot(), "Delete Attachment"));
        press(DialogAction.POSITIVE);
        waitForToast("Attachment deleted");
        assertFalse(shows(root, "pothole.png") || visible(root, R.id.txtDeleteImage));
        // After the confirmed delete, the server's detail holds an empty Images string.
        assertEquals("", api("getUploadedNewsDetail", "news_id", "31").optJSONObject("ResponseData").optString("Images"));

        root.findViewById(R.id.txtDeleteNews).performClick();
        assertTrue(shows(dialogRoot(), "Delete News"));
        press(DialogAction.POSITIVE);
        waitForToast("News deleted");
        assertTrue(edit.isFinishing());
        // "[]" means reporter 11 has no news left.
        assertEquals("[]", serverNews("11"));
    }

    // ---- K5: BK news edit ----

    private BKNewsEditActivity editMarket() {
        UploadedNewsActivity list = uploadedList(dashboard(2, "eng"), 2, MARKET);
        tap(root(list), MARKET);
        BKNewsEditActivity edit = next(BKNewsEditActivity.class);
        waitFor("news detail", () -> shows(root(edit), MARKET));
        return edit;
    }

    @Test
    public void bkEditLoadsTheDetailWithAttachmentsAndStoresTheUpdate() {
        BKNewsEditActivity edit = editMarket();
        View root = root(edit);
        // The editor shows the slug, the category and both seeded attachment names.
        for (String text : new String[]{"night-market-opens-at-the-riverfront", "Ahmedabad", "night-market.png", "market-sounds.mp3"})
            assertTrue(text, shows(root, text));
        submit(root, R.id.btnNewsUpdate, "Night market draws crowds", " ");
        assertEquals("Enter News Description", toast());
        submit(root, R.id.btnNewsUpdate, "Night market draws crowds", "Over 5000 people came on the first night.");
        waitForToast("News updated");
        assertTrue(edit.isFinishing() && UploadedNewsActivity.isNewsUpdated);
        JSONObject detail = api("getBKNewsDetail", "key", "34").optJSONObject("ResponseData");
        assertEquals("Night market draws crowds", detail.optString("Title"));
        // Updating the text keeps the one existing audio.
        assertEquals(1, detail.optJSONArray("Audios").length());
    }

    @Test
    public void bkEditOpenedAgainSendsNothingPickedOnTheEarlierVisit() throws Exception {
        MediaProvider media = MediaProvider.install();
        BKNewsEditActivity first = editMarket();
        // crowd.png is picked, and the screen finishes without sending. A new editor on the same
        // intent must not send it, so only the seeded image remains.
        pick(media, first, R.id.btnImgUpload, "crowd.png");
        first.finish();
        BKNewsEditActivity edit = start(BKNewsEditActivity.class, first.getIntent());
        waitFor("news detail", () -> shows(root(edit), MARKET));
        edit.findViewById(R.id.btnNewsUpdate).performClick();
        waitForToast("News updated");
        assertEquals(1, api("getBKNewsDetail", "key", "34").optJSONObject("ResponseData").optJSONArray("Images").length());
    }

    @Test
    public void bkEditSendsWholePickedDocuments() throws Exception {
        MediaProvider media = MediaProvider.install();
        BKNewsEditActivity edit = editMarket();
        String[] expected = pickDocuments(media, edit);
        edit.findViewById(R.id.btnNewsUpdate).performClick();
        waitForToast("News updated");
        assertArrayEquals(expected, storedDocs("34"));
    }

    @Test
    public void bkEditDeletesALiveAttachmentAfterConfirmThenTheNews() {
        BKNewsEditActivity edit = editMarket();
        View root = root(edit);
        // Cancelling the confirmation keeps the row. Confirming deletes the audio on the server
        // and removes only that row; the image row stays.
        deleteFirst(root, R.id.recyclerAudio);
        assertTrue(shows(dialogRoot(), "Are you sure you want to delete this attachment permanently ?"));
        press(DialogAction.NEGATIVE);
        assertTrue(shows(root, "market-sounds.mp3"));
        deleteFirst(root, R.id.recyclerAudio);
        press(DialogAction.POSITIVE);
        waitForToast("Attachment deleted");
        waitFor("row removed", () -> !shows(root, "market-sounds.mp3"));
        assertTrue(shows(root, "night-market.png"));
        assertEquals(0, api("getBKNewsDetail", "key", "34").optJSONObject("ResponseData").optJSONArray("Audios").length());

        root.findViewById(R.id.txtDeleteNews).performClick();
        press(DialogAction.POSITIVE);
        waitForToast("News deleted");
        assertTrue(edit.isFinishing());
        // "[]" means reporter 12 has no news left.
        assertEquals("[]", serverNews("12"));
    }
}
