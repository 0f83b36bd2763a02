/*
 * Walks the dream-interpretation screens: a category button to subcategory lists, then entries,
 * then one interpretation with the like and mail buttons. It also covers the main screen's search
 * box with its 40-byte cap and empty-input alert, paging by ten, a query with no match, and a page
 * request that reaches no server. The static helpers are package-visible. next takes the last
 * started intent, builds that screen and, for a DreamList, waits for its first rows. titles reads
 * the DreamItem titles above the footer, and click performs an item click with a built row view.
 */
package com.solnotro.unse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solnotro.unse.db.DBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DreamTest {

    @Test
    public void groupOpensCategoriesThenEntriesThenInterpretationWithLikeAndMail() throws Exception {
        // A signed-in member is needed because like and mail read and change the stored config.
        Phone.memberStart(Phone.newNumber(), "김해몽", 1);
        // as MainSub opens it for the menu item 4001
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DreamMain.class).putExtra("stm", 6).putExtra("mcode", 4001);
        DreamMain main = Robolectric.buildActivity(DreamMain.class, intent).setup().get();

        main.findViewById(R.id.dream_ivBtn2).performClick(); // 동물
        DreamList categories = next(main, DreamList.class);
        assertEquals(Arrays.asList("뱀·용", "집짐승", "새·물고기"), titles(categories));
        assertEquals(View.GONE, categories.findViewById(R.id.dream_tvResultTitle).getVisibility());
        categories.findViewById(R.id.ivBottom5).performClick(); // the bottom bar is wired
        // The bottom bar's fifth button starts SetList.
        assertEquals(SetList.class.getName(), shadowOf(categories).getNextStartedActivity().getComponent().getClassName());

        click(categories, 1);
        DreamList entries = next(categories, DreamList.class);
        assertEquals(Arrays.asList("돼지가 집에 들어오는 꿈", "개가 짖는 꿈", "소를 끌고 오는 꿈", "고양이를 안는 꿈"), titles(entries));

        click(entries, 0);
        DreamView view = next(entries, DreamView.class);
        TextView result = view.findViewById(R.id.dream_tvResult);
        // The interpretation loads asynchronously, so it waits for non-empty text.
        Phone.waitFor(() -> result.getText().length() > 0);
        assertEquals("돼지가 집에 들어오는 꿈", ((TextView) view.findViewById(R.id.dream_tvRTitle)).getText().toString());
        assertEquals("재물이 들어오고 살림이 넉넉해집니다.", result.getText().toString());

        DBAdapter db = new DBAdapter(view);
        db.open();
        // Reads the balance before the like, so the 100-point reward can be checked.
        int points = db.getConfigItem().getMp();
        view.findViewById(R.id.ivBottom2).performClick(); // like
        Phone.waitFor(() -> liked(ShadowDialog.getLatestDialog()));
        assertEquals(points + 100, db.getConfigItem().getMp());
        // Dismissed so the mail click's dialog becomes the latest one.
        ShadowDialog.getLatestDialog().dismiss();

        view.findViewById(R.id.ivBottom3).performClick(); // mail
        Dialog mail = ShadowDialog.getLatestDialog();
        view.etEmail.setText("dream@example.com");
        mail.findViewById(R.id.pop_layoutBtn1).performClick();
        Phone.waitFor(() -> "dream@example.com 으로 결과를 보냈습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // The address entered is saved to the config.
        assertEquals("dream@example.com", db.getConfigItem().getMail());
        db.close();
    }

    @Test
    public void topBarSearchOpensMatchingEntriesAndAnEmptyBoxIsRefused() throws Exception {
        Intent intent = Phone.memberStart(Phone.newNumber(), "이검색", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        EditText box = main.findViewById(R.id.etDream);

        main.findViewById(R.id.ivBtnSearch).performClick();
        // Searching with an empty box gives an alert, not a list.
        assertEquals("꿈 내용을 입력하세요.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        String twenty = "가나다라마바사아자차카타파하가나다라마바";
        box.setText(twenty);
        // Twenty Hangul characters are 40 bytes; the 21st would make 42, so it is taken off and a
        // toast is shown.
        box.getText().append("사"); // the 21st Hangul character passes 40 bytes
        assertEquals(twenty, box.getText().toString());
        assertEquals("한글 20자 까지 입력 가능합니다.", ShadowToast.getTextOfLatestToast());

        box.setText("뱀 꿈");
        main.findViewById(R.id.ivBtnSearch).performClick();
        DreamList found = next(main, DreamList.class);
        assertEquals(Arrays.asList("뱀이 몸을 감는 꿈", "흰 뱀을 보는 꿈", "뱀을 잡는 꿈"), titles(found));
        assertEquals("'뱀 꿈' 에 대한 꿈해몽 검색 결과 입니다.", text(found, R.id.dream_tvResultTitle));
        // The result screen keeps the query in its own search box.
        assertEquals("뱀 꿈", text(found, R.id.etDream));

        click(found, 1);
        DreamView view = next(found, DreamView.class);
        Phone.waitFor(() -> text(view, R.id.dream_tvResult).length() > 0);
        assertEquals("흰 뱀을 보는 꿈", text(view, R.id.dream_tvRTitle));
        assertEquals("뜻밖의 재물이 들어옵니다.", text(view, R.id.dream_tvResult));
    }

    @Test
    public void resultsPageByTenUntilTheLastPageAndNoMatchShowsTheEmptyMessage() throws Exception {
        Intent intent = Phone.memberStart(Phone.newNumber(), "박페이지", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ((EditText) main.findViewById(R.id.etDream)).setText("꿈");
        main.findViewById(R.id.ivBtnSearch).performClick();
        DreamList all = next(main, DreamList.class);
        ListView lv = all.findViewById(R.id.dream_lvList);
        assertEquals(10, titles(all).size());
        // Pages grow to 20, then 30, then min(40, 33) = 33. The last page removes the footer,
        // which ends the loop.
        for (int rows = 20; lv.getFooterViewsCount() > 0; rows += 10) {
            View footer = footer(lv);
            assertEquals("더보기", ((TextView) footer.findViewById(R.id.tvfootermore)).getText().toString());
            footer.findViewById(R.id.llFooterMore).performClick();
            int expected = Math.min(rows, 33);
            Phone.waitFor(() -> titles(all).size() == expected);
        }
        assertEquals(33, titles(all).size()); // every entry holds "꿈"; the last page removed the footer

        ((EditText) all.findViewById(R.id.etDream)).setText("우주선");
        all.findViewById(R.id.ivBtnSearch).performClick();
        // Built directly rather than through next, because next would wait for rows that never
        // come.
        DreamList none = Robolectric.buildActivity(DreamList.class, shadowOf(all).getNextStartedActivity()).setup().get();
        ListView empty = none.findViewById(R.id.dream_lvList);
        Phone.waitFor(() -> "검색 결과 내용이 없습니다.".equals(((TextView) footer(empty).findViewById(R.id.tvfootermore)).getText().toString()));
        assertEquals(0, titles(none).size());

        // a page request that finds no server (nothing listens on port 1): the page error shows and the list closes
        none.new DreamListAsyncTask(none, new HashMap<>()).execute("https://www.dream-service.example:1/mapp/dream.asp");
        // A failed page request closes the list screen.
        Phone.waitFor(none::isFinishing);
        assertEquals(none.getString(R.string.err_page), ShadowToast.getTextOfLatestToast());
    }

    /** Builds the activity the given one started last, and waits for its list (if any) to load. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, started).setup().get();
        // Only a DreamList waits for rows; the other screens are returned as soon as they are
        // built.
        if (screen instanceof DreamList) Phone.waitFor(() -> titles(screen).size() > 0);
        return screen;
    }

    static List<String> titles(Activity list) {
        ListView lv = list.findViewById(R.id.dream_lvList);
        List<String> t = new ArrayList<>();
        ListAdapter a = lv.getAdapter();
        // A missing adapter yields an empty list, and footer rows are left out.
        for (int i = 0; a != null && i < a.getCount() - lv.getFooterViewsCount(); i++) t.add(((DreamItem) a.getItem(i)).getTitle());
        return t;
    }

    static View footer(ListView lv) {
        // The footer is the adapter's last position.
        return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
    }

    static void click(Activity list, int position) {
        ListView lv = list.findViewById(R.id.dream_lvList);
        // The position is passed as both position and id, along with a newly built row view.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean liked(Dialog d) {
        // A null dialog or a missing message view gives false, so waitFor can poll before the
        // dialog exists.
        TextView msg = d == null ? null : d.findViewById(R.id.pop_tvMsg);
        return msg != null && msg.getText().toString().contains("100포인트가 적립되었습니다");
    }
}
