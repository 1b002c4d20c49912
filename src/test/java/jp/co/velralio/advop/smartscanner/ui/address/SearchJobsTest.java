package jp.co.velralio.advop.smartscanner.ui.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.LdapDestinationSetting;
import jp.co.velralio.device.AddressBook;
import jp.co.velralio.device.AppStart;
import jp.co.velralio.device.Device;
import jp.co.velralio.device.rws.DeviceProperties;

/* A taller screen than Robolectric's default, so that the search popups show all their rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h1024dp")
public class SearchJobsTest {
    DestinationScreens s;

    @Before
    public void setUp() {
        s = new DestinationScreens();
    }

    @After
    public void tearDown() {
        Device.uninstall();
    }

    /** The menu's search, the search target, then the search menu's row. */
    private void openSearch(int targetRow, int menuRow) {
        s.addMenu("Search address book");
        SearchTargetFragment t = s.find(SearchTargetFragment.class);
        s.clickRow((ListView) t.getView().findViewById(android.R.id.list), targetRow);
        SearchMenuFragment m = s.find(SearchMenuFragment.class);
        s.clickRow((ListView) m.getView().findViewById(R.id.listview_1row), menuRow);
    }

    /** Types the search word and starts the search. */
    private ScanSearchFragment search(String word) {
        ScanSearchFragment f = s.find(ScanSearchFragment.class);
        View v = f.getView();
        s.click(v.findViewById(R.id.search_edit_area));
        s.type(v.findViewById(R.id.search_edit), word);
        s.click(v.findViewById(R.id.search_start));
        return f;
    }

    private static String firstChosenEntry(DestinationScreens s) {
        return ((AddressbookDestinationSetting) s.chosen().get(0)).getEntryId();
    }

    /** In a multiple-conditions screen: the e-mail address row's keyword, then OK. */
    private void searchByMailAddress(View screen, String word) {
        View row = DestinationScreens.findText(screen, "Email address");
        while (row.findViewById(R.id.list_keyword) == null) {
            row = (View) row.getParent();
        }
        s.click(row.findViewById(R.id.list_left));
        s.type(row.findViewById(R.id.list_keyword), word);
        s.click(screen.findViewById(R.id.popup_btok));
    }

    /** Search the address book by name, look at an entry's details, pick it. */
    @Test
    public void nameSearchFindsShowsAndPicksAnEntry() {
        openSearch(0, 0);
        ScanSearchFragment f = search("Ta");
        assertTrue(DestinationScreens.texts(f), DestinationScreens.texts(f).endsWith("[00001][Yamada Taro][00003][Tanaka Ichiro]"));

        AbsListView results = (AbsListView) f.getView().findViewById(android.R.id.list);
        s.click(results.getChildAt(1).findViewById(R.id.btn_detail));
        SearchDetailFragment detail = s.find(SearchDetailFragment.class);
        assertTrue(DestinationScreens.texts(detail), DestinationScreens.texts(detail).contains("[tanaka@example.com]"));
        s.click(detail.getView().findViewById(R.id.pop_btn_back));

        s.clickRow(results, 1);
        s.click(f.getView().findViewById(R.id.popup_btok));
        assertEquals(null, s.find(ScanSearchFragment.class));
        assertEquals("00003", firstChosenEntry(s));
    }

    /** The menu's registration number entry finds exactly that entry. */
    @Test
    public void registrationNumberFindsThatEntry() {
        s.addMenu("Specify registration number");
        ScanSearchFragment f = search("4");
        assertTrue(DestinationScreens.texts(f), DestinationScreens.texts(f).endsWith("[1][0][00004][Brown Alice]"));
        s.clickRow((AbsListView) f.getView().findViewById(android.R.id.list), 0);
        s.click(f.getView().findViewById(R.id.popup_btok));
        assertEquals("00004", firstChosenEntry(s));
    }

    /** Multiple conditions (here the e-mail address) search the address book. */
    @Test
    public void compositeSearchByMailAddress() {
        openSearch(0, 2);
        ScanCompositeSearchFragment c = s.find(ScanCompositeSearchFragment.class);
        searchByMailAddress(c.getView(), "alice");
        ScanSearchFragment f = s.find(ScanSearchFragment.class);
        assertTrue(DestinationScreens.texts(f), DestinationScreens.texts(f).endsWith("[(alice)][1][0][00004][Brown Alice]"));
    }

    /**
     * A search of more matches than the device answers at once lists each match once, also
     * when the address book is busy while a group on the second page is read.
     */
    @Test
    public void searchOverTwoPagesListsEachMatchOnce() {
        AddressBook book = Device.get().addressBook();
        for (int i = 1; i <= 51; i++) {
            book.addAddress("Member " + i, "Member " + i, "member" + i + "@example.com", false);
        }
        book.addGroup("Member Group", "Member Group", Arrays.asList("00001", "00002"));
        DestinationScreens.settle();
        openSearch(0, 0);
        Device.get().personalization().setBusy(1);
        ScanSearchFragment f = search("Member");

        List<String> names = new ArrayList<String>();
        for (int i = 0; i < f.mAdapter.getCount(); i++) {
            names.add(f.mAdapter.getItem(i).getName());
        }
        assertEquals(names.toString(), 52, names.size());
        assertEquals(names.toString(), 52, new HashSet<String>(names).size());
    }

    /**
     * A search that the device can't answer (its scanner function disconnected) ends after
     * the retries, so that the search screen can be left with OK again.
     */
    @Test
    public void searchWhileDisconnectedEndsAfterTheRetries() {
        openSearch(0, 0);
        Device.get().setConnected(false);
        DestinationScreens.settle();
        ScanSearchFragment f = search("Ta");
        for (int i = 0; i <= 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            AppStart.settle();
        }

        assertEquals(View.GONE, f.getView().findViewById(android.R.id.progress).getVisibility());
        assertTrue(f.getView().findViewById(R.id.popup_btok).isEnabled());
    }

    /** An LDAP server's name search (the target's row 1 or 2) for the word. */
    private ScanLdapSearchFragment ldapSearch(int serverRow, String word) {
        openSearch(serverRow, 0);
        ScanLdapSearchFragment f = s.find(ScanLdapSearchFragment.class);
        View v = f.getView();
        s.click(v.findViewById(R.id.search_edit_area));
        s.type(v.findViewById(R.id.search_edit), word);
        s.click(v.findViewById(R.id.search_start));
        return f;
    }

    /** An LDAP server's name search, a person picked from it. */
    @Test
    public void ldapNameSearchPicksAPerson() {
        ScanLdapSearchFragment f = ldapSearch(1, "Ito");
        assertTrue(DestinationScreens.texts(f), DestinationScreens.texts(f).endsWith("[Ito][1][0][Ito Saburo]"));
        s.clickRow((AbsListView) f.getView().findViewById(android.R.id.list), 0);
        s.click(f.getView().findViewById(R.id.popup_btok));
        LdapDestinationSetting d = (LdapDestinationSetting) s.chosen().get(0);
        assertEquals("ito@example.com", d.getMailAddress());
        assertEquals("cn=Ito Saburo,dc=example,dc=com", d.getEntryId());
    }

    /** A person's details show each attribute under its own display name, also when one has none. */
    @Test
    public void ldapDetailsShowAttributesUnderTheirNames() {
        DeviceProperties.LdapServer server = new DeviceProperties.LdapServer("Staff Directory",
                "ldap3.example.com", "dc=example,dc=com", "unset", "", null)
                .addPerson("Kudo Goro", "kudo@example.com", null, null, null).withAttributes("Tokyo", "", "Room 5");
        server.attributeDisplayNames[1] = "";
        Device.get().rws().properties().setLdapServer(3, server);
        ScanLdapSearchFragment f = ldapSearch(3, "Kudo");
        s.click(((AbsListView) f.getView().findViewById(android.R.id.list)).getChildAt(0).findViewById(R.id.btn_detail));
        String shown = DestinationScreens.texts(s.find(SearchDetailFragment.class));
        assertTrue(shown, shown.endsWith("[Attribute 1][Tokyo][Attribute 3][Room 5]"));
    }

    /** An LDAP server searched by multiple conditions (here the e-mail address). */
    @Test
    public void ldapCompositeSearchByMailAddress() {
        openSearch(1, 2);
        searchByMailAddress(s.find(LdapCompositeSearchFragment.class).getView(), "john");
        ScanLdapSearchFragment f = s.find(ScanLdapSearchFragment.class);
        assertTrue(DestinationScreens.texts(f), DestinationScreens.texts(f).endsWith("[(john)][1][0][Smith John]"));
    }

    /** The device's LDAP time-out shows the app's message. */
    @Test
    public void ldapTimeoutShowsTheAppsMessage() {
        Device.get().rws().properties().setLdapTimeouts(1);
        ldapSearch(1, "Ito");
        assertEquals("[The LDAP search exceeded the time limit.][OK]", s.messages());
    }

    /** A bound server asks for a login; a wrong password is refused with the app's message. */
    @Test
    public void ldapLoginWithAWrongPasswordIsRefused() {
        Device.get().rws().properties().setLdapServer(3, new DeviceProperties.LdapServer("Login Directory",
                "ldap3.example.com", "dc=example,dc=com", "cleartext", "", "").addPerson("Kudo Goro",
                "kudo@example.com", null, null, null));
        ldapSearch(3, "Kudo");
        assertTrue(s.messages(), s.messages().startsWith("[Enter the user name and password.]"));
        View d = DestinationScreens.view(s.byTag("MESSAGE_PROTECT"));
        s.click(d.findViewById(R.id.dialog_listbtn1));
        s.type(d.findViewById(R.id.dialog_listbtn1).findViewById(R.id.dialog_status_feedback_edit), "ldapuser");
        s.click(d.findViewById(R.id.dialog_listbtn3));
        s.type(d.findViewById(R.id.dialog_listbtn3).findViewById(R.id.dialog_status_feedback_edit), "wrong");
        s.click(d.findViewById(R.id.blue_dialog_button3));
        assertEquals("[Authentication with the LDAP server failed.][OK]", s.messages());
    }
}
