/*
 * Robolectric tests that drive the user-profile screens with clicks alone and check what the app
 * shows and stores. Each test builds MainActivity from an intent made by Phone and opens UserList
 * from the first bottom button. It then builds UserForm from the intent the list started for a
 * result, and hands the form's result back with receiveResult, because Robolectric starts no
 * activity by itself. Checks read the latest alert, toast, dialog or list row, and the app's
 * database through a fresh DBAdapter. The static helpers at the end are shared by the tests.
 */
package com.solnotro.unse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solnotro.unse.db.DBAdapter;
import com.solnotro.unse.util.AppStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 10 (users) and the nickname popup: UserList tab 0, UserForm, UserAdapter, Agree, UserNick. */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {

    @Test
    public void guestAddsTheFirstProfileThroughTheFormAndItIsListed() throws Exception {
        // On a first start the list starts the form for a result without any click, so the pending
        // intent is already queued for forForm.
        UserList list = openUserList(main(Phone.firstStart(Phone.newNumber())).get());
        ShadowActivity.IntentForResult forForm = shadowOf(list).getNextStartedActivityForResult();
        UserForm form = Robolectric.buildActivity(UserForm.class, forForm.intent).setup().get();

        // An empty save stops at the first failing check. The checks run in order: name, then
        // birth date, then the terms box. Each failure is an alert that alertMessage reads and
        // dismisses before the next input is filled.
        form.findViewById(R.id.uf_ivBtn1).performClick();
        assertEquals("성명을 입력하세요.", alertMessage());
        ((EditText) form.findViewById(R.id.uf_etName)).setText("김하늘");
        form.findViewById(R.id.uf_ivBtn1).performClick();
        assertEquals("생일을 선택하세요.", alertMessage());
        // Months are passed 1-based, so 3 is March; pickBirth converts the month for the picker.
        pickBirth(form, 1987, 3, 21);
        form.findViewById(R.id.uf_ivLeap3).performClick(); // lunar, leap month
        form.findViewById(R.id.uf_ivSex2).performClick();
        form.findViewById(R.id.uf_ivMarried2).performClick();
        ((EditText) form.findViewById(R.id.uf_etNickname)).setText("하늘별");
        // The toast is waited for, not read at once, because the nickname check answers after the
        // click returns.
        form.findViewById(R.id.uf_ivBtnNickname).performClick();
        Phone.waitFor(() -> "사용할 수 있는 닉네임입니다.".equals(ShadowToast.getTextOfLatestToast()));
        form.findViewById(R.id.uf_ivBtn1).performClick();
        assertEquals("약관동의가 필요합니다.", alertMessage());
        // Ticking the terms box supplies the last missing input, so the save inside save() gets
        // past every check.
        form.findViewById(R.id.uf_ivCheck).performClick();
        save(list, forForm.intent, form);

        // The nickname typed in the form also ends up as the config's nickname.
        assertEquals("하늘별", db().getConfigItem().getNick());
        // yun 0: the stand-in cannot tell leap months, so the app keeps the leap month picked
        assertEquals("1987년 03월 21일 음력(윤)\n닉네임 : 하늘별", rowText(list, R.id.lvUserlist, 0, R.id.tvUR_title2));
        // startsWith leaves room for any text the row appends after the representative label.
        assertTrue(rowText(list, R.id.lvUserlist, 0, R.id.tvUR_title1).startsWith("김하늘(여) - 대표사용자"));
    }

    @Test
    public void termsAndPrivacyPagesOpenFromTheForm() throws Exception {
        UserList list = openUserList(main(Phone.firstStart(Phone.newNumber())).get());
        // The form is only opened, never saved, to reach its two info buttons.
        UserForm form = Robolectric.buildActivity(UserForm.class, shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        String[] titles = {"이용약관", "개인정보처리방침"};
        // i = 0 presses uf_ivInfo1 and expects the terms page; i = 1 presses uf_ivInfo2 and
        // expects the privacy page. titles[i] is the heading each page must hold.
        for (int i = 0; i < 2; i++) {
            form.findViewById(i == 0 ? R.id.uf_ivInfo1 : R.id.uf_ivInfo2).performClick();
            // Agree is built by hand from the intent the form started, since Robolectric does not
            // launch it.
            ActivityController<Agree> agree = Robolectric.buildActivity(Agree.class, shadowOf(form).getNextStartedActivity()).setup();
            assertTrue(page(agree.get(), R.id.webview, titles[i]).contains("<h3>" + titles[i] + "</h3>"));
            // Each Agree is torn down before the next one opens, so at most one page is alive at a
            // time.
            agree.pause().stop().destroy();
        }
        // Matching on the class-name prefix also catches Agree's inner and anonymous thread
        // classes, such as Agree$1.
        Phone.waitFor(() -> Thread.getAllStackTraces().keySet().stream() // each page's fetching thread has ended
                .noneMatch(t -> t.getClass().getName().startsWith(Agree.class.getName())));
    }

    @Test
    public void addedUserBecomesRepresentativeThenRowsAreEditedAndDeleted() throws Exception {
        ActivityController<MainActivity> main = main(Phone.memberStart(Phone.newNumber(), "박민수", 1));
        UserList list = openUserList(main.get());
        // Here the form comes from the add button, and the new row joins the member's existing
        // profile, which gives two rows.
        list.findViewById(R.id.btnUserAdd).performClick();
        Intent forForm = shadowOf(list).getNextStartedActivityForResult().intent;
        UserForm form = Robolectric.buildActivity(UserForm.class, forForm).setup().get();
        ((EditText) form.findViewById(R.id.uf_etName)).setText("최유나");
        pickBirth(form, 1992, 11, 5);
        form.findViewById(R.id.uf_ivSex2).performClick();
        form.findViewById(R.id.uf_ivCheck).performClick();
        save(list, forForm, form);
        ListView rows = list.findViewById(R.id.lvUserlist);
        assertEquals(2, rows.getAdapter().getCount());

        // populateItems makes the ListView create its child rows, so the item click below has a
        // view to hit.
        shadowOf(rows).populateItems();
        shadowOf(rows).performItemClick(1); // 최유나, below the representative
        Phone.waitFor(() -> "최유나님으로 대표사용자가 변경되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(rowText(list, R.id.lvUserlist, 0, R.id.tvUR_title1).startsWith("최유나(여) - 대표사용자"));
        // The pause and resume makes main show the new representative. tvBirth holds the name, the
        // date with zero-padded month and day (11, 05) and a trailing space.
        main.pause().resume();
        assertEquals("최유나 1992.11.05 ", ((TextView) main.get().findViewById(R.id.tvBirth)).getText().toString());
        Phone.startedMain(Robolectric.buildActivity(punse.class).setup().get()); // mintro.asp answers the new one
        assertEquals("최유나", db().getSelectUser().getName());

        // Row 1 now holds 박민수, the former representative, because the chosen user moved to row 0.
        rowView(list, R.id.lvUserlist, 1, R.id.ivUR_Edit).performClick();
        Intent forEdit = shadowOf(list).getNextStartedActivityForResult().intent;
        UserForm edit = Robolectric.buildActivity(UserForm.class, forEdit).setup().get();
        assertEquals("박민수", ((EditText) edit.findViewById(R.id.uf_etName)).getText().toString());
        // The first test got 음력(윤) from uf_ivLeap3; uf_ivLeap2 gives plain 음력 in the row.
        edit.findViewById(R.id.uf_ivLeap2).performClick();
        save(list, forEdit, edit);
        assertEquals("사용자 정보가 수정 되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("1990년 01월 01일 음력", rowText(list, R.id.lvUserlist, 1, R.id.tvUR_title2));

        // The delete icon opens a confirm popup, and pop_layoutBtn1 confirms it. After that, both
        // the list and the member count drop to one.
        rowView(list, R.id.lvUserlist, 1, R.id.ivUR_Del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_layoutBtn1).performClick();
        assertEquals(1, ((ListView) list.findViewById(R.id.lvUserlist)).getAdapter().getCount());
        assertEquals(1, db().countMember());
        // forEdit still names the deleted user, so the form cannot load it: it finishes at once
        // and shows a toast that ends with a space.
        UserForm gone = Robolectric.buildActivity(UserForm.class, forEdit).setup().get(); // its row was just deleted
        assertTrue(gone.isFinishing());
        assertEquals("해당 사용자 정보를 가져오지 못했습니다. ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fortuneNumberBoxShowsDaysAndUsesAndItsLog() throws Exception {
        UserList list = openUserList(main(Phone.memberStart(Phone.newNumber(), "정다은", 2)).get());
        // The fortune-number box fills in after setup, so the test waits for its third line before
        // reading all three.
        Phone.waitFor(() -> text(list, R.id.ulist_tvFno3).length() > 0);
        assertEquals(db().getConfigItem().getFno(), text(list, R.id.ulist_tvFno1));
        assertEquals("유효기간 : 30일", text(list, R.id.ulist_tvFno2));
        assertEquals("횟수 : 0/3회", text(list, R.id.ulist_tvFno3));
        list.findViewById(R.id.ulist_ivFnoLog).performClick();
        // The log dialog only appears once its data is back, so getLatestDialog is read after the
        // wait.
        Phone.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog log = ShadowDialog.getLatestDialog();
        assertEquals("포춘번호 이용내역", ((TextView) log.findViewById(R.id.pop_tvTitle)).getText().toString());
        android.view.ViewGroup lines = log.findViewById(R.id.pop_layoutMsg);
        // Only the last two lines are checked: a header for the numbers that entered this user,
        // and the empty-history line under it.
        int n = lines.getChildCount();
        assertEquals("＊나를 입력한 포춘번호", ((TextView) lines.getChildAt(n - 2)).getText().toString());
        assertEquals("내역이 없습니다.", ((TextView) lines.getChildAt(n - 1)).getText().toString());
    }

    @Test
    public void withdrawalClearsTheMemberAndLeavesTheAppAGuest() throws Exception {
        UserList list = openUserList(main(Phone.memberStart(Phone.newNumber(), "한지우", 1)).get());
        Phone.waitFor(() -> text(list, R.id.ulist_tvFno3).length() > 0); // fd needs the fortune number
        list.findViewById(R.id.btnUserDel).performClick();
        // Confirming the popup starts the withdrawal. The list then finishes itself, which is what
        // the wait below ends on.
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_layoutBtn1).performClick();
        Phone.waitFor(list::isFinishing);
        assertEquals("회원 탈퇴가 완료되었습니다.", ShadowToast.getTextOfLatestToast());
        // isMember is a static field, so the withdrawal changes it for every later test in the
        // same process.
        assertFalse(MainActivity.isMember);
        assertEquals(0, db().countMember());

        Phone.startedMain(Robolectric.buildActivity(punse.class).setup().get()); // the stand-in forgot the profile
        assertEquals(0, db().countMember());
        // After the restart, the config's mp is 0 and its nickname is empty.
        assertEquals(0, db().getConfigItem().getMp());
        assertEquals("", db().getConfigItem().getNick());
    }

    @Test
    public void userNickRegistersANicknameThatAnotherMemberCannotTake() throws Exception {
        Phone.memberStart(Phone.newNumber(), "오세린", 2);
        // A nickname that is free makes UserNick finish with a result whose menu extra is reload.
        assertEquals("reload", nick("달빛여우").getStringExtra("menu"));
        assertEquals("달빛여우", db().getConfigItem().getNick());

        new AppStorage(RuntimeEnvironment.getApplication()).setConfigData("", "", ""); // another phone
        // With the users removed as well, the next memberStart signs in a second member under a
        // new number.
        db().removeAllUser();
        UserList list = openUserList(main(Phone.memberStart(Phone.newNumber(), "문태오", 1)).get());
        // The taken name keeps UserNick open, so nick returns null and the refusal appears as a
        // toast.
        assertEquals(null, nick("달빛여우"));
        assertEquals("이미 사용 중인 닉네임입니다.", ShadowToast.getTextOfLatestToast());
        rowView(list, R.id.lvUserlist, 0, R.id.ivUR_Edit).performClick();
        UserForm form = Robolectric.buildActivity(UserForm.class, shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        EditText field = form.findViewById(R.id.uf_etNickname);
        field.setText("달빛여우");
        // Clearing toasts first means the wait below can only be met by this click's toast, not by
        // the identical one above.
        ShadowToast.reset();
        form.findViewById(R.id.uf_ivBtnNickname).performClick();
        Phone.waitFor(() -> "이미 사용 중인 닉네임입니다.".equals(ShadowToast.getTextOfLatestToast()));
        // A refused name is also wiped from the form's field.
        assertEquals("", field.getText().toString());
    }

    /** UserNick (nothing in the app starts it): types the nickname, registers it; the result, or null if it stays. */
    static Intent nick(String nickname) {
        UserNick pop = Robolectric.buildActivity(UserNick.class).setup().get();
        ((EditText) pop.findViewById(R.id.popn_etNickname)).setText(nickname);
        ShadowToast.reset();
        pop.findViewById(R.id.popn_layoutBtn1).performClick();
        // The wait ends on whichever comes first: a finish on success or a toast on refusal. The
        // reset above makes any toast a new one.
        Phone.waitFor(() -> pop.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return pop.isFinishing() ? shadowOf(pop).getResultIntent() : null;
    }

    static ActivityController<MainActivity> main(Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the screen is ready for
        // clicks.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Opens the user list from the main screen's first bottom button. */
    static UserList openUserList(MainActivity main) {
        main.findViewById(R.id.ivBottom1).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        // getNextStartedActivity takes the intent off Robolectric's queue. The assertion fails
        // early if the button opened some other screen.
        assertEquals(UserList.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(UserList.class, i).setup().get();
    }

    static void pickBirth(UserForm form, int year, int month, int day) {
        form.findViewById(R.id.uf_tvBDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are 0-based, hence month - 1: pickBirth(form, 1992, 11, 5) sets
        // 5 November.
        date.updateDate(year, month - 1, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.waitFor(() -> !date.isShowing());
        form.findViewById(R.id.uf_tvBTime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Every caller gets the same birth time, 07:30.
        time.updateTime(7, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.waitFor(() -> !time.isShowing());
    }

    /** Presses save, waits for user_set.asp and hands the form's "reload" back to the list. */
    static void save(UserList list, Intent forForm, UserForm form) {
        // The form finishes only if every check passes. Otherwise it shows an alert and the wait
        // for finishing does not succeed.
        form.findViewById(R.id.uf_ivBtn1).performClick();
        Phone.waitFor(form::isFinishing);
        assertEquals("reload", shadowOf(form).getResultIntent().getStringExtra("menu"));
        // Passing the form's result to the list by hand runs the list's onActivityResult, which
        // reloads its rows.
        shadowOf(list).receiveResult(forForm, Activity.RESULT_OK, shadowOf(form).getResultIntent());
    }

    static DBAdapter db() {
        // Each call opens its own adapter, so every check reads the database as it stands at that
        // moment.
        return new DBAdapter(RuntimeEnvironment.getApplication()).open();
    }

    /** Waits until the WebView is handed a page holding the text, and returns the page. */
    static String page(Activity a, int id, String text) {
        WebView wv = a.findViewById(id);
        // Only the last loadDataWithBaseURL call counts, so an earlier page without the text does
        // not end the wait.
        Phone.waitFor(() -> shadowOf(wv).getLastLoadDataWithBaseURL() != null
                && shadowOf(wv).getLastLoadDataWithBaseURL().data.contains(text));
        return shadowOf(wv).getLastLoadDataWithBaseURL().data;
    }

    static String alertMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The message is read before the dismiss so the alert is gone from the screen when the
        // test clicks on.
        String m = shadowOf(d).getMessage().toString();
        d.dismiss();
        return m;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static View rowView(Activity a, int list, int row, int id) {
        ListView lv = a.findViewById(list);
        // Without populateItems the ListView has no child views and getChildAt returns null. row
        // indexes these laid-out children.
        shadowOf(lv).populateItems();
        return lv.getChildAt(row).findViewById(id);
    }

    static String rowText(Activity a, int list, int row, int id) {
        return ((TextView) rowView(a, list, row, id)).getText().toString();
    }
}
