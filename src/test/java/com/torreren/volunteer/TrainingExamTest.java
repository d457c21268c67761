/*
 * Tests the way from applicant to exam and the exam result screen. The first test sets the user's
 * server status to US_100 before login so home offers the exam, follows it into pre-exam training,
 * reads an article, and enters the exam web page, whose URL must carry the token saved in the user
 * preferences at login. The second builds the result screen directly, once without and once with a
 * score extra, and checks the score and text it shows, that Back is consumed, and where its button
 * leads.
 */
package com.torreren.volunteer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.torreren.volunteer.activity.ApplicationTrainingActivity;
import com.torreren.volunteer.activity.ExaminationSuccessActivity;
import com.torreren.volunteer.activity.TrainWordsActivity;
import com.torreren.volunteer.activity.WebViewActivity;
import com.torreren.volunteer.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** Pre-exam training and the exam. */
@RunWith(RobolectricTestRunner.class)
public class TrainingExamTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void seed() {
        Screens.freshServer();
    }

    /** An applicant (US_100) reads the lessons, then opens the exam page with the session token. */
    @Test
    public void trainThenOpenTheExamPage() {
        // Set before logging in, because home reads the status from the login session to label
        // this view.
        Screens.server().setStatus(Screens.MOBILE, "US_100", null);
        Activity home = Screens.login(Screens.MOBILE, Screens.PASSWORD);
        TextView status = home.findViewById(R.id.audit_status_tv);
        assertEquals("考试", status.getText().toString());
        status.performClick();
        Activity training = Screens.next(home);
        assertEquals(ApplicationTrainingActivity.class, training.getClass());
        assertTrue(Screens.texts(training).containsAll(Arrays.asList("志愿者服务礼仪", "12.5M", "应急疏散演练")));

        training.findViewById(R.id.words).performClick();
        Screens.settle(500);
        List<String> articles = Screens.texts(training);
        assertTrue(articles.contains("志愿者守则"));
        assertFalse(articles.contains("志愿者服务礼仪"));
        ListView lessons = training.findViewById(R.id.train_listview);
        // The first row below the list's header rows, the first article.
        lessons.performItemClick(null, lessons.getHeaderViewsCount(), 0);
        Activity lesson = Screens.next(training);
        assertEquals(TrainWordsActivity.class, lesson.getClass());
        List<String> read = Screens.texts(lesson);
        // Title and body sit at text indices 2 and 4 of the lesson screen.
        assertEquals("安全隐患上报须知", read.get(2));
        assertTrue(read.get(4).startsWith("发现安全隐患时"));

        training.findViewById(R.id.enter_examination).performClick();
        Activity exam = Screens.next(training);
        assertEquals(WebViewActivity.class, exam.getClass());
        // Entering the exam finishes the training screen, so Back from the exam does not return to
        // it.
        assertTrue(training.isFinishing());
        assertTrue(Screens.texts(exam).contains("申请考试"));
        // Read after login so the expected URL uses this session's token; an empty default would
        // make the check fail visibly.
        String token = SharedPreferencesUtils.getValue(app, "user", "token", "");
        assertEquals("http://www.exam-portal.example/exam/exam.html?token=" + token,
                shadowOf((android.webkit.WebView) exam.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** The exam result: all right shows 100 and goes home; wrong answers show the score and go back; Back is held. */
    @Test
    public void examResultScreen() {
        Activity passed = Robolectric.buildActivity(ExaminationSuccessActivity.class,
                new Intent(app, ExaminationSuccessActivity.class)).setup().get();
        assertEquals("100", ((TextView) passed.findViewById(R.id.score)).getText().toString());
        // onKeyDown returning true means Back is consumed and the result screen stays.
        assertTrue(passed.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        passed.findViewById(R.id.success_btn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(passed).getNextStartedActivity().getComponent().getClassName());

        // With the extra set to 80 the screen shows that score; without it, 100 as above.
        Activity failed = Robolectric.buildActivity(ExaminationSuccessActivity.class,
                new Intent(app, ExaminationSuccessActivity.class).putExtra("fall", "80")).setup().get();
        assertEquals("80", ((TextView) failed.findViewById(R.id.score)).getText().toString());
        assertFalse(((TextView) failed.findViewById(R.id.text)).getText().toString()
                .equals(((TextView) passed.findViewById(R.id.text)).getText().toString()));
        failed.findViewById(R.id.success_btn).performClick();
        // A failed result finishes the screen instead of starting the home screen.
        assertTrue(failed.isFinishing());
    }
}
