/*
 * Robolectric tests for the help section at drawer position 8 and its three tabs: the FAQ list,
 * the contact list and the legal texts. tab opens the section through CatalogueTest.section,
 * switches the tab host to the given index, then passes an always-true condition to
 * StandIn.waitFor. openLegal taps a legal row's button and finds the dialog that opens by its
 * class-name tag; the legal test also checks what the dialog shows when the server is down.
 */
package com.evrorix.kbox.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrorix.kbox.R;
import com.evrorix.kbox.StandIn;
import com.evrorix.kbox.activity.RootActivity;
import com.evrorix.kbox.fragment.dialog.LegalFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    static RootActivity tab(int index) throws Exception {
        RootActivity root = CatalogueTest.section(8);
        ((FragmentTabHost) root.findViewById(R.id.helpTabHost)).setCurrentTab(index);
        // The condition is always true, so this call waits for nothing in particular; the tab's
        // views are read straight after it.
        StandIn.waitFor(() -> true);
        return root;
    }

    @Test
    public void theFaqOpensEachAnswer() throws Exception {
        RootActivity root = tab(0);
        ExpandableListView list = (ExpandableListView) root.findViewById(R.id.faqsExpandableListView);
        String[] titles = root.getResources().getStringArray(R.array.faq_titles);
        // One FAQ group is expected for each entry of the titles string array.
        assertEquals(titles.length, list.getExpandableListAdapter().getGroupCount());
        View group = list.getExpandableListAdapter().getGroupView(1, false, null, list);
        assertEquals(titles[1], ((TextView) group.findViewById(R.id.faqTitle)).getText().toString());
        // expandGroup returns true only when the group was not already expanded.
        assertTrue(list.expandGroup(1));
        // The answer shown for group 1 is the matching entry of the contents array, so titles and
        // contents are paired by index.
        View answer = list.getExpandableListAdapter().getChildView(1, 0, true, null, list);
        assertEquals(root.getResources().getStringArray(R.array.faq_contents)[1],
                ((TextView) answer.findViewById(R.id.faqContent)).getText().toString());
    }

    @Test
    public void contactShowsEachElementWithItsIcon() throws Exception {
        RootActivity root = tab(1);
        ListView list = (ListView) root.findViewById(R.id.contactListView);
        // Two contact entries; the first is the e-mail row.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("E-mail", ((TextView) row.findViewById(R.id.contactTitle)).getText().toString());
        assertEquals("support@kbox.example", ((TextView) row.findViewById(R.id.contactContent)).getText().toString());
        // getCreatedFromResId shows that the icon came from the ic_contact resource.
        assertEquals(R.drawable.ic_contact, shadowOf(((ImageView) row.findViewById(R.id.contactImage)).getDrawable()).getCreatedFromResId());
    }

    static LegalFragment openLegal(RootActivity root, int row) throws Exception {
        ListView list = (ListView) root.findViewById(R.id.legalListView);
        // The button belongs to a row built outside the list, and its click listener still runs.
        list.getAdapter().getView(row, null, list).findViewById(R.id.legalTextBtn).performClick();
        StandIn.waitFor(() -> root.getSupportFragmentManager().findFragmentByTag(LegalFragment.class.getName()) != null);
        return (LegalFragment) root.getSupportFragmentManager().findFragmentByTag(LegalFragment.class.getName());
    }

    @Test
    public void aLegalTextShowsTheServersHtmlOrTheEmptyLabelOnFailure() throws Exception {
        RootActivity root = tab(2);
        assertEquals(2, ((ListView) root.findViewById(R.id.legalListView)).getAdapter().getCount());
        LegalFragment privacy = openLegal(root, 1);
        WebView web = (WebView) privacy.getDialog().findViewById(R.id.legalWebView);
        StandIn.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // The server's HTML reaches the web view through loadDataWithBaseURL, wrapped in a styled
        // paragraph.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p style=\"color:#333;width:100%\">We keep"));
        ((DialogFragment) privacy).dismiss();
        // The lookup uses the same tag, so the privacy dialog must be gone before the terms dialog
        // is opened, or openLegal would return the old fragment.
        StandIn.waitFor(() -> root.getSupportFragmentManager().findFragmentByTag(LegalFragment.class.getName()) == null);

        StandIn.serverDown(true);
        LegalFragment terms = openLegal(root, 0);
        View empty = terms.getDialog().findViewById(R.id.legalEmptyLabel);
        // If the text cannot be fetched, the dialog shows its empty label.
        StandIn.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        StandIn.serverDown(false);
    }
}
