package com.valrevex.android.browse;

import android.content.Intent;
import android.widget.ListView;

import com.valrevex.android.R;
import com.valrevex.android.activities.HomeActivity;
import com.valrevex.android.activities.ResourcePreviewActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SubjectsJobsTest extends BrowseTestBase {

    @Test
    public void browseSubjectTopicsAndOpenAidPreview() {
        addUser("");
        int aid = server.store().addStudyAid("{\"clazz\":\"Note\",\"title\":\"Cell biology notes\",\"author_id\":" + userId + ",\"published\":true}");
        server.store().addSubject(userId, "{\"name\":\"My Study Aids\",\"is_default\":true,\"folders\":[{\"name\":\"Unsorted\",\"is_default\":true}]}");
        server.store().addSubject(userId, "{\"name\":\"Biology\",\"folders\":[{\"name\":\"General\",\"is_default\":true},"
                + "{\"name\":\"Cells\",\"study_aid_ids\":[" + aid + "]}]}");
        HomeActivity home = openHome();

        ListView subjects = subjectsList(home);
        waitFor("subjects", () -> subjects.getAdapter().getCount() == 2);
        assertTrue(textOf(subjects.getAdapter().getView(1, null, subjects)), textOf(subjects.getAdapter().getView(1, null, subjects)).contains("Biology"));
        click(subjects, 1);
        waitFor("topics", () -> textOf(home.findViewById(android.R.id.content)).contains("Cells"));
        ListView topics = (ListView) home.getSupportFragmentManager().findFragmentByTag("TopicsFragment").getView().findViewById(android.R.id.list);
        click(topics, 1);
        waitFor("aids", () -> textOf(home.findViewById(android.R.id.content)).contains("Cell biology notes"));
        ListView aids = (ListView) home.getSupportFragmentManager().findFragmentByTag("ResourcesFragment").getView().findViewById(android.R.id.list);
        click(aids, 0);

        Intent preview = nextStartedActivity(home);
        assertEquals(ResourcePreviewActivity.class.getName(), preview.getComponent().getClassName());
    }
}
