/*
 * Covers likes and comments on a group discussion card in the home feed, logging in through the
 * real LoginActivity form rather than a preset session. Every test calls seed first, because
 * addComment and the server reads depend on the fields it fills. Each test taps views on the feed
 * card or on the screens it starts, rebuilds the started activity from the captured intent and
 * waits for it to load. It then checks both the visible text and what serverGet returns for the
 * relevant user.
 */
package com.valrevex.android.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.valrevex.android.AppTestBase;
import com.valrevex.android.R;
import com.valrevex.android.views.social.LikeView;
import com.valrevex.android.activities.HomeActivity;
import com.valrevex.android.activities.LoginActivity;
import com.valrevex.android.activities.ProfileActivity;
import com.valrevex.android.activities.social.comments.CommentsOverlayActivity;
import com.valrevex.android.activities.social.likes.LikersOverlayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Comments and likes, from the feed's cards of the logged-in user's home. */
public class CommentsLikesJobsTest extends AppTestBase {

    /**
     * Ids returned by the store in seed, which stay zero until seed runs; updateId is the
     * discussion to which every comment and like here is attached.
     */
    private int ann;
    private int bob;
    private int updateId;

    /** Ann (who logs in) and Bob share a group; Bob has posted a discussion there. */
    private void seed() {
        // Both accounts are members of the group holding the discussion, and the post made here is
        // the card that logInToHome waits for.
        ann = addAccount("ann", "Ann");
        bob = addAccount("bob", "Bob");
        int group = server.store().add("groups", "{\"name\":\"Biology club\",\"logo\":{\"url\":\""
                + server.baseUrl() + "/uploads/logos/1/a.png\"}}");
        server.store().add("group_memberships", "{\"user_id\":" + ann + ",\"group_id\":" + group + "}");
        server.store().add("group_memberships", "{\"user_id\":" + bob + ",\"group_id\":" + group + "}");
        // The title "Cells" is the text card() matches to find this post in the feed.
        updateId = server.store().add("status_updates", "{\"type\":\"StatusUpdates::GroupDiscussionStatusUpdate\",\"user_id\":"
                + bob + ",\"group_id\":" + group + ",\"title\":\"Cells\",\"body\":\"What is a ribosome?\"}");
    }

    private int addAccount(String name, String firstName) {
        // Each account gets the fixed password that logInToHome types in, and an avatar URL on the
        // test server.
        return server.store().addAccount(name + "@studyapp.example", "secret-1", "{\"first_name\":\"" + firstName
                + "\",\"last_name\":\"Lee\",\"avatar_url\":\"" + server.baseUrl() + "/uploads/avatars/" + name + "/a.png\"}");
    }

    /**
     * A parentId of 0 makes a top-level comment; passing a comment's id makes the new row a reply
     * to it, as likeACommentAndAReply does.
     */
    private int addComment(int userId, String body, int parentId) {
        return server.store().add("comments", "{\"status_update_id\":" + updateId + ",\"user_id\":" + userId
                + ",\"parent_id\":" + parentId + ",\"body\":\"" + body + "\"}");
    }

    private HomeActivity logInToHome() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The fields are filled only once the email field is shown, so the form has been laid out.
        waitFor("login form", () -> login.findViewById(R.id.et_email).isShown());
        ((EditText) login.findViewById(R.id.et_email)).setText("ann@studyapp.example");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret-1");
        login.logIn(login.findViewById(R.id.btn_signIn));
        // A one-element array, because the lambda cannot assign to a local variable; it captures
        // the intent the login started.
        Intent[] home = new Intent[1];
        waitFor("home", () -> (home[0] = nextStartedActivity(login)) != null);
        // Home is built from the intent the login produced, so it keeps any extras set there, and
        // it is returned only once the seeded post's card is in the feed.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home[0]).setup().get();
        waitFor("feed card", () -> card(activity) != null);
        return activity;
    }

    /** Bob's card in the feed. */
    private static View card(HomeActivity home) {
        // Scans only the RecyclerView's attached children, so a card that is not laid out is not
        // found. Returns null while the list is missing or when no child shows the title.
        RecyclerView list = home.findViewById(R.id.status_updates_list);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (textOf(list.getChildAt(i)).contains("Cells")) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void clickLike(View likeView) {
        // The click target is the inner layout of a LikeView, so callers pass the like view
        // itself, not that layout.
        likeView.findViewById(R.id.like_view_layout).performClick();
    }

    /** Taps a view of Bob's card and opens the screen it starts, with the extras the feed put. */
    private <T extends Activity> T openFromCard(HomeActivity home, int viewId, Class<T> screen) {
        // Fails with an assertion error if the tap started a different screen from the one
        // expected.
        card(home).findViewById(viewId).performClick();
        Intent intent = nextStartedActivity(home);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private CommentsOverlayActivity openComments(HomeActivity home, int viewId) {
        CommentsOverlayActivity comments = openFromCard(home, viewId, CommentsOverlayActivity.class);
        // Counts as loaded once the progress bar is hidden, whether or not any comments came back.
        waitFor("comments", () -> !comments.findViewById(R.id.comments_fragment_progress_bar).isShown());
        return comments;
    }

    private static ListView commentList(CommentsOverlayActivity comments) {
        return comments.findViewById(R.id.comments_fragment_comments_list_view);
    }

    private static String shownComments(CommentsOverlayActivity comments) {
        ListView list = commentList(comments);
        // A hidden list counts as empty, so contains checks keep waiting for it to appear.
        return list.isShown() ? textOf(list) : "";
    }

    private static View row(CommentsOverlayActivity comments, int commentId) {
        // Rows carry their comment id as an Integer tag. findViewWithTag compares with equals, so
        // the boxed int matches. Gives null if the row is not currently attached.
        return commentList(comments).findViewWithTag(commentId);
    }

    private static void post(CommentsOverlayActivity comments, String text) {
        ((EditText) comments.findViewById(R.id.comments_fragment_comment_edit_text)).setText(text);
        comments.findViewById(R.id.comments_fragment_post_comment_button).performClick();
    }

    private static void longPress(CommentsOverlayActivity comments, int commentId) {
        ListView list = commentList(comments);
        View row = row(comments, commentId);
        // Passes the row's adapter position and item id to the list's long-click listener
        // directly, as a long press on that row would.
        int position = list.getPositionForView(row);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock by the given seconds, running every task posted to fall
        // due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** What the server answers the given user (it holds what the app sent). */
    private String serverGet(String path, int userId) {
        try {
            // Requests go straight to the server, bypassing the app, so the checks see what was
            // actually stored.
            HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "/" + path).openConnection();
            // A token minted for the given user makes the server answer as that user, which
            // matters for viewer-specific fields such as viewer_has_liked.
            connection.setRequestProperty("authentication-token", server.store().mintToken(userId));
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // Wrapped as unchecked, so serverGet can be called inside the conditions given to
            // waitFor.
            throw new UncheckedIOException(e);
        }
    }

    private String update() {
        // The discussion as the logged-in account sees it, including viewer_has_liked, like_count
        // and comment_count.
        return serverGet("api/v1/status_updates/" + updateId, ann);
    }


    @Test
    public void likeAndUnlikeAnUpdateFromTheFeed() {
        seed();
        HomeActivity home = logInToHome();

        clickLike(card(home).findViewById(R.id.status_update_like_view));
        // The card's count must update, and the server must record the like for the viewer.
        waitFor("like shown", () -> textOf(card(home)).contains("1 likes"));
        assertTrue(update().contains("\"viewer_has_liked\":true"));

        // Tapping the same view again removes the like, and the server's count drops back to 0.
        clickLike(card(home).findViewById(R.id.status_update_like_view));
        waitFor("like removed", () -> !textOf(card(home)).contains("1 likes"));
        assertTrue(update().contains("\"like_count\":0"));
    }

    @Test
    public void likeAndUnlikeAnUpdateOnItsCommentsScreen() {
        seed();
        HomeActivity home = logInToHome();
        CommentsOverlayActivity comments = openComments(home, R.id.status_update_comment_view);
        View likeView = comments.findViewById(R.id.status_update_like_view);

        clickLike(likeView);
        waitFor("liked", () -> update().contains("\"viewer_has_liked\":true"));
        // The second tap unlikes only once the screen holds the new like's id.
        waitFor("like id shown", () -> ((LikeView) likeView).getLikeId() > 0);
        // Lets a second of delayed main-looper work run before tapping again.
        idle(1);

        clickLike(likeView);
        waitFor("unliked", () -> update().contains("\"like_count\":0"));
    }

    @Test
    public void failedLikeShowsAToast() {
        seed();
        HomeActivity home = logInToHome();
        // With the server stopped, the like request fails and the like-failure toast must appear.
        server.stop();

        clickLike(card(home).findViewById(R.id.status_update_like_view));

        waitFor("toast", () -> home.getString(R.string.status_update_like_failed).equals(ShadowToast.getTextOfLatestToast()));
    }


    @Test
    public void seeLikersAndBefriendOne() {
        seed();
        // A stored like by the other account makes it the only liker, since seed adds no other
        // likes.
        server.store().add("likes", "{\"likeable_type\":\"StatusUpdate\",\"likeable_id\":" + updateId + ",\"user_id\":" + bob + "}");
        HomeActivity home = logInToHome();
        LikersOverlayActivity likers = openFromCard(home, R.id.status_update_likes_text_view, LikersOverlayActivity.class);
        View list = likers.findViewById(R.id.likers_activity_profile_list_view);
        waitFor("likers", () -> list.isShown() && textOf(list).contains("Bob Lee"));

        // The button is looked up in the whole list, so it hits the first row's button, which
        // belongs to the only liker.
        list.findViewById(R.id.profle_list_item_add_friend_button).performClick();

        waitFor("invite sent", () -> textOf(list).contains(likers.getString(R.string.friends_invite_sent_label)));
        assertEquals(likers.getString(R.string.profile_invite_sent_message), ShadowToast.getTextOfLatestToast());
        // Reads the target's invites with pending ones included. The trailing comma in the user_id
        // match keeps an id of 1 from matching 12.
        String bobsInvites = serverGet("api/v1/profile/invites?include_pending=true", bob);
        assertTrue(bobsInvites, bobsInvites.contains("\"user_id\":" + ann + ",") && bobsInvites.contains("\"is_accepted\":false"));
    }

    @Test
    public void seeWhoLikedAComment() {
        seed();
        int comment = addComment(ann, "Ribosomes read RNA.", 0);
        server.store().add("likes", "{\"likeable_type\":\"Comment\",\"likeable_id\":" + comment + ",\"user_id\":" + bob + "}");
        HomeActivity home = logInToHome();
        CommentsOverlayActivity comments = openComments(home, R.id.status_update_comments_text_view);

        // Tapping a comment's like count must open the likers screen for that comment; the id
        // travels in INTENT_EXTRA_COMMENT_ID, and 0 is read if it is missing.
        row(comments, comment).findViewById(R.id.comment_list_item_like_count_text_view).performClick();

        Intent intent = nextStartedActivity(comments);
        assertEquals(comment, intent.getIntExtra(LikersOverlayActivity.INTENT_EXTRA_COMMENT_ID, 0));
        LikersOverlayActivity likers = Robolectric.buildActivity(LikersOverlayActivity.class, intent).setup().get();
        View list = likers.findViewById(R.id.likers_activity_profile_list_view);
        waitFor("likers", () -> list.isShown() && textOf(list).contains("Bob Lee"));
    }

    @Test
    public void refusedInviteShowsAToast() {
        seed();
        server.store().add("likes", "{\"likeable_type\":\"StatusUpdate\",\"likeable_id\":" + updateId + ",\"user_id\":" + bob + "}");
        HomeActivity home = logInToHome();
        LikersOverlayActivity likers = openFromCard(home, R.id.status_update_likes_text_view, LikersOverlayActivity.class);
        View list = likers.findViewById(R.id.likers_activity_profile_list_view);
        waitFor("likers", () -> list.isShown() && textOf(list).contains("Bob Lee"));
        // Bob asks first, while the list is open: the server refuses a second invite.
        server.store().add("invites", "{\"user_id\":" + bob + ",\"user_target_id\":" + ann + ",\"is_accepted\":false}");

        list.findViewById(R.id.profle_list_item_add_friend_button).performClick();

        waitFor("toast", () -> likers.getString(R.string.profile_send_invite_failed_message).equals(ShadowToast.getTextOfLatestToast()));
    }


    @Test
    public void readCommentsAndOlderOnes() {
        seed();
        // Twenty-five top-level comments, numbered so their order can be checked. The first page
        // must include Remark 25 but not Remark 5, so it holds newer comments only.
        for (int i = 1; i <= 25; i++) {
            addComment(bob, "Remark " + i + ".", 0);
        }
        HomeActivity home = logInToHome();

        CommentsOverlayActivity comments = openComments(home, R.id.status_update_comments_text_view);

        assertTrue(shownComments(comments), shownComments(comments).contains("Remark 25."));
        assertFalse(shownComments(comments).contains("Remark 5."));
        assertTrue(textOf(comments.getWindow().getDecorView()).contains("What is a ribosome?"));
        comments.findViewById(R.id.comments_fragment_load_more_text_view).performClick();
        // The trailing period keeps "Remark 1." from matching Remark 10 through 19, so this waits
        // for the oldest comment itself.
        waitFor("older comments", () -> shownComments(comments).contains("Remark 1."));
        assertEquals(25, commentList(comments).getAdapter().getCount());
        // Oldest on top, newest at the bottom next to the comment field.
        String shown = shownComments(comments);
        // Twenty-four pairwise checks that each remark appears before the next one in the list
        // text.
        for (int i = 1; i < 25; i++) {
            assertTrue(shown, shown.indexOf("Remark " + i + ".") < shown.indexOf("Remark " + (i + 1) + "."));
        }

        // The first attached row is the oldest comment, and tapping its author's name must start
        // ProfileActivity.
        commentList(comments).getChildAt(0).findViewById(R.id.comment_list_item_profile_name_text_view).performClick();
        Intent[] profile = new Intent[1];
        waitFor("author's profile", () -> (profile[0] = nextStartedActivity(comments)) != null);
        assertEquals(ProfileActivity.class.getName(), profile[0].getComponent().getClassName());
    }

    @Test
    public void moreLoadsNothingWithoutANextUrl() {
        seed();
        for (int i = 1; i <= 20; i++) {
            addComment(bob, "Remark " + i + ".", 0);
        }
        HomeActivity home = logInToHome();
        CommentsOverlayActivity comments = openComments(home, R.id.status_update_comments_text_view);
        // Added after the first load, so it could show up only if load-more fetched again.
        addComment(bob, "Late remark.", 0);

        comments.findViewById(R.id.comments_fragment_load_more_text_view).performClick();

        // Two seconds of looper time for any request to come back; the list must still hold
        // exactly the 20 comments first loaded.
        idle(2);
        assertEquals(20, commentList(comments).getAdapter().getCount());
        assertFalse(shownComments(comments).contains("Late remark."));
    }


    @Test
    public void postACommentAndAReply() {
        seed();
        HomeActivity home = logInToHome();
        CommentsOverlayActivity comments = openComments(home, R.id.status_update_comment_view);
        // A discussion with no comments starts with the no-comments message.
        assertTrue(textOf(comments.getWindow().getDecorView()).contains(comments.getString(R.string.comments_no_comments_message)));

        post(comments, "It makes proteins.");

        waitFor("comment shown", () -> shownComments(comments).contains("It makes proteins."));
        // The header's comment count must follow the new comment.
        assertTrue(textOf(comments.getWindow().getDecorView()).contains("1 comments"));
        String stored = serverGet("api/v1/status_updates/" + updateId + "/comments", ann);
        assertTrue(stored, stored.contains("\"body\":\"It makes proteins.\""));

        // The first row's tag is the new comment's id. It is used both to find that row's replies
        // view and to build the replies path for the server read.
        int commentId = (Integer) commentList(comments).getChildAt(0).getTag();
        row(comments, commentId).findViewById(R.id.comment_list_item_replies_text_view).performClick();
        // The message text view appearing marks the switch to that comment's replies, so the next
        // post is a reply.
        waitFor("replies", () -> comments.findViewById(R.id.comments_fragment_message_text_view).isShown());
        post(comments, "In the cytoplasm.");

        waitFor("reply shown", () -> shownComments(comments).contains("In the cytoplasm."));
        String replies = serverGet("api/v1/status_updates/" + updateId + "/comments/" + commentId + "/replies", ann);
        assertTrue(replies, replies.contains("\"body\":\"In the cytoplasm.\""));
    }

    @Test
    public void emptyCommentIsNotSent() {
        seed();
        HomeActivity home = logInToHome();
        CommentsOverlayActivity comments = openComments(home, R.id.status_update_comment_view);

        // An empty text must send nothing: the button stays enabled and the server's comment count
        // stays 0.
        post(comments, "");
        idle(1);

        assertTrue(comments.findViewById(R.id.comments_fragment_post_comment_button).isEnabled());
        assertTrue(update().contains("\"comment_count\":0"));
    }


    @Test
    public void likeACommentAndAReply() {
        seed();
        int comment = addComment(bob, "Ribosomes read RNA.", 0);
        // A reply to the first comment, visible only after opening its replies.
        addComment(bob, "Messenger RNA.", comment);
        HomeActivity home = logInToHome();
        CommentsOverlayActivity comments = openComments(home, R.id.status_update_comments_text_view);

        clickLike(row(comments, comment).findViewById(R.id.comment_list_item_like_view));

        waitFor("comment like", () -> textOf(row(comments, comment)).contains("1 likes"));
        // The comments endpoint must report the comment's like count as the server holds it.
        String stored = serverGet("api/v1/status_updates/" + updateId + "/comments", ann);
        assertTrue(stored, stored.contains("\"like_count\":1"));
        clickLike(row(comments, comment).findViewById(R.id.comment_list_item_like_view));
        waitFor("comment unlike", () -> !textOf(row(comments, comment)).contains("1 likes"));
        stored = serverGet("api/v1/status_updates/" + updateId + "/comments", ann);
        assertTrue(stored, stored.contains("\"like_count\":0"));

        row(comments, comment).findViewById(R.id.comment_list_item_replies_text_view).performClick();
        waitFor("replies", () -> shownComments(comments).contains("Messenger RNA."));
        // In the replies view the only row is the reply.
        View reply = commentList(comments).getChildAt(0);
        clickLike(reply.findViewById(R.id.comment_list_item_like_view));

        waitFor("reply like", () -> textOf(commentList(comments).getChildAt(0)).contains("1 likes"));
        String replies = serverGet("api/v1/status_updates/" + updateId + "/comments/" + comment + "/replies", ann);
        assertTrue(replies, replies.contains("\"like_count\":1"));
    }


    @Test
    public void deleteOwnCommentAfterConfirming() {
        seed();
        int mine = addComment(ann, "A typo.", 0);
        HomeActivity home = logInToHome();
        CommentsOverlayActivity comments = openComments(home, R.id.status_update_comments_text_view);

        // Only the user's own comment offers a menu, and its first item must be the delete option.
        longPress(comments, mine);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(comments.getString(R.string.comments_menu_option_delete), menu.getMenu().getItem(0).getTitle().toString());
        // Calls the shadow's listener directly with that item, as choosing it would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        assertTrue(latestDialogText(), latestDialogText().contains(comments.getString(R.string.comments_confirm_delete_dialog_message)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Confirming deletes the comment on the server, which brings the discussion's count back
        // to 0.
        waitFor("comment gone", () -> !shownComments(comments).contains("A typo."));
        assertTrue(update().contains("\"comment_count\":0"));
    }

    @Test
    public void othersCommentsHaveNoDeleteMenu() {
        seed();
        int bobs = addComment(bob, "Not yours.", 0);
        HomeActivity home = logInToHome();
        CommentsOverlayActivity comments = openComments(home, R.id.status_update_comments_text_view);

        // Long-pressing another account's comment must show no popup, so the shadow reports none
        // for this test.
        longPress(comments, bobs);

        assertNull(ShadowPopupMenu.getLatestPopupMenu());
    }
}
