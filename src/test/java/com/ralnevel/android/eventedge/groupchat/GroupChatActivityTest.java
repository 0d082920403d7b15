/*
 * Drives the group chat screens under Robolectric with Flow. Each test opens GROUPS from the
 * dashboard through groups(), which stores the flow in app for the After method to close. Wherever
 * a list may still be filling, rows are checked through app.until rather than read once. Group,
 * topic and post names made unique with System.nanoTime keep rows from earlier runs from matching.
 */
package com.ralnevel.android.eventedge.groupchat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralnevel.android.eventedge.social.stream.SocailStreamActivity;
import com.ralnevel.android.eventedge.social.stream.SocialStreamNewPostActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import start.Flow;

@RunWith(RobolectricTestRunner.class)
public class GroupChatActivityTest {

    private Flow app;

    @After
    public void close() {
        if (app != null) app.close();
    }

    /**
     * Sets app as well as returning it, so app = groups() in a caller assigns the same object and
     * close still finds it.
     */
    private Flow groups() throws Exception {
        app = new Flow().toDashboard();
        app.tap("GROUPS");
        app.settle();
        assertTrue(app.current() instanceof GroupChatActivity);
        return app;
    }

    /** Organisers' groups and attendees' public groups on their tabs; the search reaches the tab on screen. */
    @Test
    public void tabsListGroupsAndSearchFilters() throws Exception {
        app = groups();
        assertTrue(app.until(() -> app.rows().contains("Mobile developers") && app.rows().contains("Harbour runners")));
        assertTrue(app.rows().contains("Product people"));

        app.type("et_search", "product");
        // Moves the main looper's clock on by 600 ms, so work the search posted with a delay gets
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue("the attendees' tab keeps its list", app.until(() -> app.rows().contains("Product people")
                && !app.rows().contains("Mobile developers") && app.rows().contains("Harbour runners")));
    }

    /** A new private group with a picked member is saved and listed, with no topics yet; its owner can add members later. */
    @Test
    public void createGroupWithMember() throws Exception {
        app = groups();
        app.tap("Attendees");
        app.settle();
        // img_right_1 is the right-hand action button. Its effect differs per screen: on the
        // groups list it opens the group form, on the member picker it returns the picks, and on
        // the form it saves the group.
        app.tap("img_right_1");
        app.settle();
        assertTrue(app.current() instanceof AddUserGroupActivity);
        String name = "Walkers " + System.nanoTime();
        app.type("editGroupName", name);
        app.tap("Add members");
        app.settle();
        assertTrue(app.current() instanceof MemberListActivity);
        assertTrue(app.until(() -> app.rows().contains("Grace Okafor")));
        assertFalse("the creator is a member already", app.rows().contains("Alex Morgan"));
        app.type("et_search", "priya");
        assertTrue(app.until(() -> app.rows().contains("Priya Shah") && !app.rows().contains("Grace Okafor")));
        app.tap("Priya Shah");
        app.tap("img_right_1");
        assertTrue(app.until(() -> app.current() instanceof AddUserGroupActivity && app.rows().contains("Priya Shah")));
        app.tap("img_right_1");
        assertTrue(app.until(() -> app.current() instanceof GroupChatActivity && app.rows().contains(name)));

        app.tap(name);
        app.settle();
        assertTrue(app.current() instanceof TopicListActivity);
        assertTrue("a new group has no topics", app.until(() -> app.text().contains("No topics yet.")));
        // On the topic list, img_right_2 opens the group form for the existing group, with the
        // creator and the added member listed and the name field disabled.
        app.tap("img_right_2");
        app.settle();
        assertTrue(app.current() instanceof AddUserGroupActivity);
        assertTrue(app.until(() -> app.rows().contains("Priya Shah") && app.rows().contains("Alex Morgan")));
        assertFalse(app.find("editGroupName").isEnabled());
    }

    /** A new topic is listed; its feed takes a post made with New post. */
    @Test
    public void newTopicAndPostInIt() throws Exception {
        app = groups();
        app.tap("Mobile developers");
        app.settle();
        assertTrue(app.current() instanceof TopicListActivity);
        assertTrue(app.until(() -> app.rows().contains("Offline sync libraries")));

        String topic = "Topic " + System.nanoTime();
        ((TopicListActivity) app.current()).onRightActionButton1Click();
        List<EditText> fields = new ArrayList<>();
        edits(ShadowDialog.getLatestDialog().getWindow().getDecorView(), fields);
        fields.get(0).setText(topic);
        fields.get(1).setText("Started by a test");
        app.tap("Save");
        // Each topic row shows the title and description as title | description.
        assertTrue(app.until(() -> app.rows().contains(topic + " | Started by a test")));

        app.tap(topic);
        app.settle();
        assertTrue(app.current() instanceof SocailStreamActivity);
        app.tap("New post");
        app.settle();
        assertTrue(app.current() instanceof SocialStreamNewPostActivity);
        String post = "In topic " + System.nanoTime();
        app.type("et_msg", post);
        app.tap("btnSocialShareDone");
        // After Done the stream screen is on top again and lists the new post.
        assertTrue(app.until(() -> app.current() instanceof SocailStreamActivity && app.rows().contains(post)));
    }

    /**
     * Walks the view tree depth first and collects every EditText under v in layout order. The
     * loop condition is false for a view that is not a group, so leaves end the recursion.
     */
    private static void edits(View v, List<EditText> found) {
        if (v instanceof EditText) found.add((EditText) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) edits(((ViewGroup) v).getChildAt(i), found);
    }
}
